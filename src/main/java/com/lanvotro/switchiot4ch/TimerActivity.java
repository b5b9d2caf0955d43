/*
 * Lets the user set a countdown timer for one output channel of a device whose state is kept in
 * Firebase Realtime Database. The device comes from the static state in SimpleListCardsActivity:
 * tokenNum selects the database path and the shared packet, and posNum selects the channel, with
 * positions n and n+4 sharing timer n. onCreate fills the day, hour and minute pickers from the
 * channel's stored duration. Save then writes the duration, an end epoch, the target on/off state
 * and, for a timer not yet enabled, an enable flag. While resumed, two database listeners and a
 * minute-tick receiver keep SWITCH, ONLINE and the displayed end time current, and they copy
 * SWITCH and ONLINE back into SimpleListCardsActivity.
 */
package com.lanvotro.switchiot4ch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.shawnlin.numberpicker.NumberPicker;

import de.mateware.snacky.Snacky;

import java.util.Calendar;

public class TimerActivity extends AppCompatActivity {
    Button btnCancel;
    Button btnSave;
    /**
     * Built once in onCreate and used only when the ad view is loaded.
     */
    AdRequest request;
    /**
     * Each picker's listener turns its value into seconds in longDay, longHour or longMinute, plus
     * a text part, then calls printCntdwnTimer.
     */
    NumberPicker npDay, npHour, npMinute;
    /**
     * The checked button sets STATE_TIMER, the on/off value written to the timer's state node on
     * save.
     */
    SingleSelectToggleGroup tbgOnOff;
    /**
     * tvTimer shows the chosen duration as text; tvCountdown shows the wall-clock time the timer
     * would end if saved now.
     */
    TextView tvCountdown, tvTimer;
    /**
     * Created and registered in each onResume and unregistered in onPause, so one instance is live
     * per resumed period.
     */
    private BroadcastReceiver tickReceiver;
    private Toolbar toolbar;
    /**
     * Kept so the same listener objects can be detached; velMain watches the device's sub node and
     * velaLasEpo watches its alasepo node.
     */
    private ValueEventListener velMain, velaLasEpo;
    AdView mAdView;
    private String strCountdown = "Countdown at: ", strTimer = "Timer: ";
    /**
     * Text parts of the duration, such as "2day", "5hour" or "30minute". Each is empty when its
     * value is zero, and printCntdwnTimer concatenates them.
     */
    private String strDay = "", strHour = "", strMinute = "";
    /**
     * All in seconds. epochTimer is recomputed in printCntdwnTimer as longDay + longHour +
     * longMinute. longMinute starts at 1800 (30 × 60), but setNpTime overwrites all three parts
     * when posNum is one of 0 to 7.
     */
    private long epochTimer = 0, longDay = 0, longHour = 0, longMinute = 1800;
    /**
     * Both are assigned again with the same calls in onCreate.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();
    /**
     * The device packet used to read the channel's enable flag, duration and end values. It is
     * replaced by the shared copy in onCreate and by every sub-node snapshot.
     */
    devicePacketData SWITCH = new devicePacketData();
    /**
     * ONLINE starts false and gates saving. STATE_TIMER defaults to true (turn on) until the
     * toggle or the stored packet changes it.
     */
    private boolean ONLINE, STATE_TIMER = true;
    private int timerNum;
    private long epochTimeDatabase = 0;

    /**
     * Sets up the toolbar, ads, views and listeners, then presets the pickers, button text and
     * toggle from the selected channel. The database listeners are attached later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        //toolbar
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle(R.string.timer);
        setSupportActionBar(toolbar);
        // The up arrow and the toolbar navigation click both just finish this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //membuat adView hanya 1 kali dan pasang hanya jika token belum dibeli
        mAdView = findViewById(R.id.adView);
        // Requests from the listed test devices receive test ads; the IDs are passed through as
        // given.
        request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("622BE79B559B384CE57E7B62A3F396C0")
                .addTestDevice("D6A9DEA4F6C32D642B6A4EBEDDE14FA8")
                .addTestDevice("53CE913F030A29C450F329D13C6A47C2")
                .build();
        //remove iklan karena token sudah dibeli
        if (SimpleListCardsActivity.bp.isPurchased("purchase.switchiot4ch") &&
                SimpleListCardsActivity.bp.isSubscribed("subscription.switchiot4ch")) {
            // Ads are hidden only when the purchase and the subscription are both active. The
            // shared READY_TO_PURCHASE flag is set true here and false in the else branch; its
            // effect lies outside this activity.
            SimpleListCardsActivity.READY_TO_PURCHASE = true;
            Log.d("inapp comment", "tidak pasang iklan");
            mAdView.setVisibility(View.GONE);
        } else {
            // The view is made visible only after an ad actually loads and is hidden again if
            // loading fails, so no empty banner space is left.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    mAdView.setVisibility(View.VISIBLE);
                    Log.d("inapp comment", "adview visible");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Code to be executed when an ad request fails.
                    Log.d("inapp comment", "advie gone");
                    mAdView.setVisibility(View.GONE);

                }
            });
            mAdView.loadAd(request);
            Log.d("inapp comment", "iklan dipasang #1");
            SimpleListCardsActivity.READY_TO_PURCHASE = false;
        }

        tvCountdown = findViewById(R.id.tv_countdown);
        tvTimer = findViewById(R.id.tv_timer);
        npDay = findViewById(R.id.np_timer_day);
        npHour = findViewById(R.id.np_timer_hour);
        npMinute = findViewById(R.id.np_timer_min);
        tbgOnOff = findViewById(R.id.group_choices);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSave = findViewById(R.id.btn_save);

        // Same instance and root reference as the field initializers. All paths below start from
        // this root reference.
        database = FirebaseDatabase.getInstance();
        mDatabaseRef = database.getReference();

        //noinspection ConstantConditions
        if (SimpleListCardsActivity.tokenNum == 0) {
            // tokenNum 0 and 1 each select the matching shared packet and online flag. Any other
            // value keeps the new empty devicePacketData and ONLINE false, which blocks saving
            // until a listener updates them.
            SWITCH = SimpleListCardsActivity.SWITCH0;
            ONLINE = SimpleListCardsActivity.ONLINE0;
        }
        //noinspection ConstantConditions
        if (SimpleListCardsActivity.tokenNum == 1) {
            SWITCH = SimpleListCardsActivity.SWITCH1;
            ONLINE = SimpleListCardsActivity.ONLINE1;
        }

        timerNum = getIntent().getIntExtra("prefName", 0);
        // This runs after SWITCH and ONLINE were picked above, so those used the tokenNum value
        // from before this line. Every database path built later (in onResume, on save and on
        // removal) uses the value read here.
        SimpleListCardsActivity.tokenNum = PreferenceHelper.getTokenNum(this);

        // Checked IDs other than tbgOn and tbgOff leave STATE_TIMER unchanged.
        tbgOnOff.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                if (checkedId == R.id.tbgOn) {
                    STATE_TIMER = true;
                }
                if (checkedId == R.id.tbgOff) {
                    STATE_TIMER = false;
                }
            }
        });
        // onBackPressed only delegates to the superclass, so cancel closes the activity without
        // writing anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Save validates the online state and the duration, then writes the timer nodes of the
        // selected channel and closes the activity.
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The single read of alasepo refreshes ONLINE through presetOnlineStatus, but its
                // callback arrives later. The ONLINE check below therefore runs with the value
                // held when the button was pressed, and the refreshed value applies to the next
                // press.
                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                        .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                        .child(getString(R.string.alasepo))
                        .addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                Log.d("qwer-TimerActivity", "btnSave-single-aLasEpo");
                                //determining online status/connection between android device and database.
                                Long aLasEpo = snapshot.getValue(long.class);
                                presetOnlineStatus(aLasEpo == null ? 0 : aLasEpo);
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                // Offline: nothing is written, a connection error snackbar is shown, and the
                // activity stays open.
                if (ONLINE) {
                    // Seconds since the epoch, the same unit as epochTimer and as the value
                    // compared in presetOnlineStatus.
                    long currentEpoch = (System.currentTimeMillis() / 1000L);
                    // epochTimer is 0 only when all three pickers are 0. Such a timer is refused
                    // with an error snackbar, and the activity stays open.
                    if (epochTimer == 0) {
                        Snacky.builder()
                                .setActivity(TimerActivity.this)
                                .setBackgroundColor(getResources().getColor(R.color.red30))
                                .setText(getString(R.string.outdated_error))
                                .setDuration(Snacky.LENGTH_SHORT)
                                .setIcon(R.drawable.ic_error)
                                .build()
                                .show();
                    } else {
                        // An exception thrown by any write or getter is printed, and execution
                        // still reaches finish below.
                        try {
                            // Positions 0 and 4 use channel 0. The four nodes written are the
                            // duration (tmrelaepo0), the end epoch (tmrepo0), the target state
                            // (tmrsta0) and, when enabling, tmrena0. Each setValue has a null
                            // completion listener, so the writes are separate and unconfirmed.
                            if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
                                // Timer already enabled: the end is recomputed from the existing
                                // Te0 − Tee0 rather than from now. Example: Te0 = 10000 and Tee0 =
                                // 1800 give 8200, and a new duration of 3600 stores 11800. The
                                // enable node is left as it is.
                                if (SWITCH.getTn0()) {
                                    long tmrepo = SWITCH.getTe0() - SWITCH.getTee0();
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo0))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo0))
                                            .setValue(tmrepo + epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta0))
                                            .setValue(STATE_TIMER, null);
                                } else {
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo0))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo0))
                                            .setValue(epochTimer + currentEpoch, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta0))
                                            .setValue(STATE_TIMER, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrena0))
                                            .setValue(true, null);
                                }
                            }
                            // Positions 1 and 5, channel 1: the same two cases as channel 0, using
                            // Te1, Tee1, Tn1 and the nodes ending in 1.
                            if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
                                // Enabled: end = Te1 − Tee1 + epochTimer, with no enable write.
                                if (SWITCH.getTn1()) {
                                    long tmrepo = SWITCH.getTe1() - SWITCH.getTee1();
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo1))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo1))
                                            .setValue(tmrepo + epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta1))
                                            .setValue(STATE_TIMER, null);
                                } else {
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo1))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo1))
                                            .setValue(epochTimer + currentEpoch, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta1))
                                            .setValue(STATE_TIMER, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrena1))
                                            .setValue(true, null);
                                }
                            }
                            // Positions 2 and 6, channel 2: the same pattern, using Te2, Tee2, Tn2
                            // and the nodes ending in 2.
                            if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
                                // Enabled: end = Te2 − Tee2 + epochTimer, with no enable write.
                                if (SWITCH.getTn2()) {
                                    long tmrepo = SWITCH.getTe2() - SWITCH.getTee2();
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo2))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo2))
                                            .setValue(tmrepo + epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta2))
                                            .setValue(STATE_TIMER, null);
                                } else {
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo2))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo2))
                                            .setValue(epochTimer + currentEpoch, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta2))
                                            .setValue(STATE_TIMER, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrena2))
                                            .setValue(true, null);
                                }
                            }
                            // Positions 3 and 7, channel 3: the same pattern, using Te3, Tee3, Tn3
                            // and the nodes ending in 3.
                            if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
                                // Enabled: end = Te3 − Tee3 + epochTimer, with no enable write.
                                if (SWITCH.getTn3()) {
                                    long tmrepo = SWITCH.getTe3() - SWITCH.getTee3();
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo3))
                                            .setValue(epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo3))
                                            .setValue(tmrepo + epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta3))
                                            .setValue(STATE_TIMER, null);
                                } else {
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrelaepo3))
                                            .setValue(epochTimer, null);
                                    // Same sum as the other channels' now + epochTimer; the
                                    // operand order has no effect.
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrepo3))
                                            .setValue(currentEpoch + epochTimer, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrsta3))
                                            .setValue(STATE_TIMER, null);
                                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                                            .child(getString(R.string.sub))
                                            .child(getString(R.string.tmrena3))
                                            .setValue(true, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached for every posNum once online with a nonzero duration. A posNum
                        // outside 0 to 7 writes nothing but still closes the activity.
                        finish();
                    }
                } else {
                    Snacky.builder()
                            .setActivity(TimerActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                }
            }
        });
        // Example: 2 days gives longDay 2 × 86400 = 172800 seconds and the text "2day". Zero
        // clears the text part, so it disappears from the display.
        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                longDay = 86400 * newVal;
                if (newVal != 0) strDay = newVal + "day";
                else strDay = "";
                printCntdwnTimer();
            }
        });
        // Example: 5 hours gives longHour 18000 seconds and the text "5hour".
        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                longHour = 3600 * newVal;
                if (newVal != 0) strHour = newVal + "hour";
                else strHour = "";
                printCntdwnTimer();
            }
        });
        // Example: 30 minutes gives longMinute 1800 seconds and the text "30minute".
        npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                longMinute = 60 * newVal;
                if (newVal != 0) strMinute = newVal + "minute";
                else strMinute = "";
                printCntdwnTimer();
            }
        });

        //untuk posNum 0 dan 4 gunakan timer 0
        //untuk posNum 1 dan 5 gunakan timer 1
        //untuk posNum 2 dan 6 gunakan timer 2
        //untuk posNum 3 dan 7 gunakan timer 3
        if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
            // Presets the pickers from the stored duration Tee0. The button reads save when the
            // timer is already enabled and enable otherwise, matching the two write branches in
            // the save handler.
            setNpTime(SWITCH.getTee0(), SWITCH.getTe0());
            if (SWITCH.getTn0()) {
                btnSave.setText(getString(R.string.save_txt));
            } else {
                btnSave.setText(getString(R.string.enable_txt));
            }
            if (SWITCH.getTs0()) {
                tbgOnOff.check(R.id.tbgOn);
            } else {
                tbgOnOff.check(R.id.tbgOff);
            }
        }
        if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
            // Same preset for channel 1: pickers from Tee1, button text from Tn1, toggle from Ts1.
            setNpTime(SWITCH.getTee1(), SWITCH.getTe1());
            if (SWITCH.getTn1()) {
                btnSave.setText(getString(R.string.save_txt));
            } else {
                btnSave.setText(getString(R.string.enable_txt));
            }
            if (SWITCH.getTs1()) {
                tbgOnOff.check(R.id.tbgOn);
            } else {
                tbgOnOff.check(R.id.tbgOff);
            }
        }
        if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
            // Same preset for channel 2: pickers from Tee2, button text from Tn2, toggle from Ts2.
            setNpTime(SWITCH.getTee2(), SWITCH.getTe2());
            if (SWITCH.getTn2()) {
                btnSave.setText(getString(R.string.save_txt));
            } else {

                btnSave.setText(getString(R.string.enable_txt));
            }
            if (SWITCH.getTs2()) {
                tbgOnOff.check(R.id.tbgOn);
            } else {

                tbgOnOff.check(R.id.tbgOff);
            }
        }
        if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
            // Same preset for channel 3: pickers from Tee3, button text from Tn3, toggle from Ts3.
            setNpTime(SWITCH.getTee3(), SWITCH.getTe3());
            if (SWITCH.getTn3()) {
                btnSave.setText(getString(R.string.save_txt));
            } else {

                btnSave.setText(getString(R.string.enable_txt));
            }
            if (SWITCH.getTs3()) {
                tbgOnOff.check(R.id.tbgOn);
            } else {

                tbgOnOff.check(R.id.tbgOff);
            }
        }
    }
    /**
     * Splits a duration in seconds (tee) into days, hours and minutes, sets the pickers and text
     * parts, and refreshes the display. Seconds under a minute are dropped: tee 93784 gives 1 day,
     * 2 hours, 3 minutes, and 90 gives 1 minute, so epochTimer becomes 60.
     */
    private void setNpTime(long tee, long te) {
        // Converted to milliseconds so the same millisecond divisors apply. The int divisor 1000 ×
        // 60 × 60 × 24 = 86400000 fits in an int.
        long delta = tee * 1000 ;
        long day = delta / (1000 * 60 * 60 * 24);
        long hour = (delta % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minute = ((delta % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60);
        long second = (((delta % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000;
        npDay.setValue((int)day);
        npHour.setValue((int) hour);
        npMinute.setValue((int) minute);
        if (day > 0) strDay = day + "day";
        else strDay = "";
        if (hour > 0) strHour = hour + "hour";
        else strHour = "";
        if (minute > 0) strMinute = minute + "minute";
        else strMinute = "";
        // Rebuilt from the whole units so epochTimer matches what the pickers show rather than the
        // raw stored seconds.
        longDay = 86400 * day;
        longHour = 3600 * hour;
        longMinute = 60 * minute;
        printCntdwnTimer();
    }
    /**
     * Attaches fresh listeners on the device's alasepo and sub nodes and registers the minute-tick
     * receiver. onPause detaches all three, so each resume starts with one of each.
     */
    @Override
    protected void onResume() {
        super.onResume();
        velaLasEpo = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                .child(getString(R.string.alasepo))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        // A node that the device has not written (yet) reads as 0: no sign of life.
                        Long aLasEpo = snapshot.getValue(long.class);
                        if (aLasEpo == null)
                            aLasEpo = 0L;
                        Log.d("qwer-TimerActivity","onResume-aLasEpo");
                        // This publishes ONLINE to the shared list state before
                        // presetOnlineStatus recomputes it below, so the shared flag holds the
                        // value from before this update.
                        reloadDataSwitch();
                        // If already online, the current time is passed instead of aLasEpo. When
                        // ONLINE_DELAY is positive, now exceeds now − ONLINE_DELAY, so ONLINE
                        // stays true on every later change of this node.
                        if (ONLINE){
                            presetOnlineStatus((System.currentTimeMillis() / 1000L));
                        } else {
                            // Offline: the device counts as online again only when its aLasEpo is
                            // newer than now − ONLINE_DELAY.
                            presetOnlineStatus(aLasEpo);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
        velMain = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                .child(getString(R.string.sub))
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        Log.d("qwer-TimerActivity","onResume-main");
                        // Replaces the whole packet with the latest sub node. The save handler
                        // reads this newest copy, but the pickers, button text and toggle keep the
                        // values set in onCreate.
                        SWITCH = snapshot.getValue(devicePacketData.class);
                        // Publishes the new packet, together with the current ONLINE, to the
                        // shared fields for the active tokenNum.
                        reloadDataSwitch();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
        // ACTION_TIME_TICK arrives once a minute. Redrawing then moves the shown end time forward
        // with the clock while the duration stays fixed.
        tickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0){
                    printCntdwnTimer();
                }
            }
        };
        registerReceiver(tickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    /**
     * Copies this activity's packet and online flag into the shared fields for token 0 or 1. Any
     * other tokenNum leaves the shared state untouched.
     */
    private void reloadDataSwitch(){
        //noinspection ConstantConditions
        if (SimpleListCardsActivity.tokenNum == 0) {
            SimpleListCardsActivity.SWITCH0 = SWITCH;
            SimpleListCardsActivity.ONLINE0 = ONLINE;
        }
        //noinspection ConstantConditions
        if (SimpleListCardsActivity.tokenNum == 1) {
            SimpleListCardsActivity.SWITCH1 = SWITCH;
            SimpleListCardsActivity.ONLINE1 = ONLINE;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the duration text, recomputes epochTimer, and shows now + epochTimer as yyyy-MM-dd
     * HH:mm in the device's default time zone. Example: 1 day and 30 minutes shows "Timer:
     * 1day30minute" and an end 88200 seconds from now.
     */
    private void printCntdwnTimer(){
        String timerText = strDay + strHour + strMinute;
        // With every part zero the display still reads "0minute", while epochTimer becomes 0,
        // which the save handler refuses.
        if (timerText.equals("")) timerText = "0minute";
        tvTimer.setText(strTimer + timerText);
        epochTimer = longDay + longHour + longMinute;
        Calendar calendar = Calendar.getInstance();
        // epochTimer is in seconds, and Calendar expects milliseconds.
        calendar.setTimeInMillis(System.currentTimeMillis() + (epochTimer*1000));
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added for display.
        int month = calendar.get(Calendar.MONTH)+1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // These locals shadow the strDay, strHour and strMinute fields, so the duration text parts
        // are not overwritten here.
        String strMonth = String.format("%02d",month);
        String strDay = String.format("%02d",day);
        String strHour = String.format("%02d",hour);
        String strMinute = String.format("%02d",minute);

        tvCountdown.setText(strCountdown + year+ "-" + strMonth + "-" + strDay + " " + strHour + ":" + strMinute);
    }
    /**
     * ONLINE becomes true only when aLasEpo is strictly later than now − ONLINE_DELAY. Example:
     * now 10000 and delay 60 give a margin of 9940, so 9950 is online, while 9940 and 0 are
     * offline.
     */
    private void presetOnlineStatus(long aLasEpo){
        long epochOnlineMargin = (System.currentTimeMillis() / 1000L) - SimpleListCardsActivity.ONLINE_DELAY;
        if (epochOnlineMargin < aLasEpo) ONLINE = true;
        else ONLINE = false;
    }
    /**
     * Removes velMain from the sub node. The path is rebuilt from the current tokenNum, so removal
     * reaches the listener only if tokenNum still names the device it was attached to.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (velMain != null) {
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                    .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                    .child(getString(R.string.sub))
                    .removeEventListener(velMain);
        }
        Log.d("qwer-TimerActivity","onDestroy");
    }
    /**
     * Also removes velMain from the sub node of the current tokenNum when the activity is no
     * longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (velMain != null) {
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                    .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                    .child(getString(R.string.sub))
                    .removeEventListener(velMain);
        }
        Log.d("qwer-TimerActivity","onStop");
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(tickReceiver);
        // onResume attaches a new velMain and velaLasEpo each time, so they are detached here to
        // keep a single listener of each per resume.
        if (velMain != null) {
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                    .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                    .child(getString(R.string.sub))
                    .removeEventListener(velMain);
        }
        if (velaLasEpo != null) {
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                    .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                    .child(getString(R.string.alasepo))
                    .removeEventListener(velaLasEpo);
        }
        Log.d("qwer-TimerActivity","onPause");
    }
}
