package com.lanvotro.switchiot4ch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.shawnlin.numberpicker.NumberPicker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import switchdevice.SwitchDevice;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: a phone that runs the app as a user does. It does the host's part (a fresh
 * process, an ANDROID_ID, the key-press sound that SwitchActivity plays), starts the launcher
 * activity from the manifest and keeps the back stack: an activity that the app starts is
 * created over the current one, and one that finishes is destroyed and uncovers the one below.
 */
public class Phone {
    public final Application app = RuntimeEnvironment.getApplication();
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    public SwitchDevice device;

    /** A phone of its own: its id keeps its devices apart from other tests' in the database. */
    public Phone() {
        this(String.format("%016x", System.nanoTime()));
    }

    public Phone(String androidId) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("/system/media/audio/ui/KeypressStandard.ogg")),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        // A new process: the card list's statics start over.
        SimpleListCardsActivity.SWITCH0 = new devicePacketData();
        SimpleListCardsActivity.SWITCH1 = new devicePacketData();
        SimpleListCardsActivity.ONLINE0 = false;
        SimpleListCardsActivity.ONLINE1 = false;
        SimpleListCardsActivity.buyPressed = false;
    }

    /** Taps the app's icon. */
    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return idle();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /** Runs what is due on the main thread, then follows the activities started and finished. */
    public Activity idle() {
        while (true) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() != null) {
                    start(next);
                }
                continue;
            }
            ActivityController<? extends Activity> finished = null;
            for (ActivityController<? extends Activity> controller : stack) {
                if (controller.get().isFinishing()) {
                    finished = controller;
                }
            }
            if (finished == null) {
                return top();
            }
            boolean wasTop = finished == stack.peek();
            stack.remove(finished);
            finished.pause().stop().destroy();
            if (wasTop) {
                stack.peek().restart().resume();
            }
        }
    }

    /** Lets the clock of the main thread run on, as time passes on the phone. */
    public Activity pass(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        return idle();
    }

    public Activity tap(int viewId) {
        top().findViewById(viewId).performClick();
        return idle();
    }

    public Activity back() {
        top().onBackPressed();
        return idle();
    }

    public Activity menu(int itemId) {
        shadowOf(top()).clickMenuItem(itemId);
        return idle();
    }

    /** The row view of a list position, scrolled into sight. */
    public View row(int position) {
        RecyclerView list = top().findViewById(R.id.recycler_view);
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Turns a picker by steps, as a finger does (negative steps turn it down). */
    public Activity spin(int pickerId, int steps) {
        NumberPicker picker = top().findViewById(pickerId);
        for (int i = 0; i < Math.abs(steps); i++) {
            picker.scrollBy(0, (steps > 0 ? -1 : 1) * (picker.getHeight() / 3 + 1));
        }
        return idle();
    }

    /** Taps a row that opens a single-choice dialog, picks item and confirms. */
    public Activity choose(int rowId, int item) {
        tap(rowId);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return idle();
    }

    /** Text of the snackbar on the current screen, or null, once one before it has made way. */
    public String snack() {
        pass(500);
        TextView text = top().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static String text(View view, int textViewId) {
        return ((TextView) view.findViewById(textViewId)).getText().toString();
    }

    /** Pairs device slot position / 4 as a user does: the card opens the settings, RESET, OK. */
    public void pair(int position) {
        row(position).performClick();
        idle();
        AppSettingsActivity settings = (AppSettingsActivity) top();
        TokenPreference token = (TokenPreference) settings.findPreference("pref_token");
        settings.getListView().performItemClick(null, 0, 0);
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) token.getDialog();
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        back();
    }

    /**
     * Launches the app, pairs the device of card position, starts that device with the packet
     * values given as key, value, ... and opens the card's switch screen.
     */
    public SwitchActivity openChannel(int position, Object... stored) {
        launch();
        pair(position);
        device = new SwitchDevice(SimpleListCardsActivity.androidList.get(position / 4), SimpleListCardsActivity.tokenList.get(position / 4));
        device.start();
        store(position / 4, stored);
        row(position).performClick();
        return (SwitchActivity) idle();
    }

    /**
     * From the card list, opens the switch screen of card position as its device drops out: the
     * list saw it offline, the screen saw it come back, then it fell silent again. The screen
     * still counts it online; the screens that it opens start from the list's offline flag.
     */
    public SwitchActivity openAsTheDeviceDropsOut(int position) {
        silence(position / 4);
        row(position).performClick();
        idle();
        device.start();
        idle();
        silence(position / 4);
        return (SwitchActivity) top();
    }

    /**
     * From an editor (card list, switch screen, list, editor), goes back to the card list and
     * opens the first row's editor of list button of card position again as its device drops out.
     */
    public Activity editAsTheDeviceDropsOut(int position, int listButton) {
        back();
        back();
        back();
        openAsTheDeviceDropsOut(position);
        tap(listButton);
        row(0).performClick();
        return idle();
    }

    /** Writes packet values (key, value, ...) under the sub node of device slot token. */
    public void store(int token, Object... stored) {
        for (int i = 0; i < stored.length; i += 2) {
            node(token).child("sub").child((String) stored[i]).setValue(stored[i + 1], null);
        }
        idle();
    }

    /** The device falls silent, and its last sign of life is an hour old. */
    public void silence(int token) {
        device.stop();
        node(token).child("alasepo").setValue(System.currentTimeMillis() / 1000 - 3600, null);
        idle();
    }

    /** A packet value of device slot token, read once from the database. */
    public static Object sub(int token, String key) {
        Object[] value = new Object[1];
        node(token).child("sub").child(key).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        ShadowLooper.idleMainLooper();
        return value[0];
    }

    /** The database node of device slot token. */
    static DatabaseReference node(int token) {
        return FirebaseDatabase.getInstance().getReference().child(SimpleListCardsActivity.androidList.get(token))
                .child(SimpleListCardsActivity.tokenList.get(token));
    }

    /** Waits until the wall clock starts a new second, so that a device's next answer differs. */
    public static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(20);
        }
    }

    private void start(Intent intent) {
        ActivityController<? extends Activity> below = stack.peek();
        if (below != null) {
            below.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
    }
}
