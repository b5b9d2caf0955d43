/*
 * Lets the user edit one channel's loop timer and write it to the realtime database. onCreate
 * takes the cached packet and online flag of device slot 0 or 1 from SimpleListCardsActivity's
 * statics, fills the pickers and toggles once from that packet, and wires Save and Cancel. Between
 * onResume and onPause two listeners follow the device's sign-of-life node and its sub node. Each
 * update refreshes this screen's SWITCH or ONLINE and copies both back to the shared statics
 * through reloadDataSwitch. Save reads the pickers and ONLINE when tapped, so it sees whatever the
 * listeners last delivered, while the form itself is never refilled after onCreate.
 */
package com.lanvotro.switchiot4ch;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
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

/**
 * Edits the loop timer of the channel that posNum picks (n and n+4 share loop timer n): the
 * period that turns it ON or OFF every so often (lse, lss), and the delay after which it turns ON
 * or OFF (lae, las), used when lan is set. Save writes them under the device's sub node while the
 * device is online, and starts a loop that is not running yet from now (le, ln).
 */
public class LooptimerActivity extends AppCompatActivity {
    Button btnCancel;
    Button btnSave;
    AdRequest request;
    AdView mAdView;
    NumberPicker npLoopHour, npLoopMinute, npAfterHour, npAfterMinute;
    SingleSelectToggleGroup tbgLoopState, tbgAfterState;
    SwitchCompat swAfter;
    private Toolbar toolbar;
    /**
     * Kept so onPause can remove exactly the listener objects that onResume added.
     */
    private ValueEventListener velMain, velaLasEpo;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();
    /**
     * Starts as an empty packet. onCreate replaces it with the cached packet of slot 0 or 1, and
     * the sub listener replaces it again with each new packet.
     */
    devicePacketData SWITCH = new devicePacketData();
    /**
     * Stays false unless the slot's cached flag or a recent sign of life sets it. Save refuses to
     * write while it is false.
     */
    private boolean ONLINE;
    /**
     * Always 0-3. Card positions 0-3 of device 0 and 4-7 of device 1 both map onto it, so position
     * 6 gives channel 2.
     */
    private int channel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_looptimer);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle(R.string.looptimer);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mAdView = findViewById(R.id.adView);
        request = new AdRequest.Builder().build();
        // The banner is hidden only when both the one-time purchase and the subscription are
        // owned. READY_TO_PURCHASE is set true in that case and false otherwise.
        if (SimpleListCardsActivity.bp.isPurchased("purchase.switchiot4ch") &&
                SimpleListCardsActivity.bp.isSubscribed("subscription.switchiot4ch")) {
            SimpleListCardsActivity.READY_TO_PURCHASE = true;
            mAdView.setVisibility(View.GONE);
        } else {
            // The banner's visibility follows the load result: shown once the ad loads, hidden if
            // it fails.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mAdView.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(request);
            SimpleListCardsActivity.READY_TO_PURCHASE = false;
        }

        npLoopHour = findViewById(R.id.np_loop_hour);
        npLoopMinute = findViewById(R.id.np_loop_min);
        npAfterHour = findViewById(R.id.np_after_hour);
        npAfterMinute = findViewById(R.id.np_after_min);
        tbgLoopState = findViewById(R.id.group_loop_state);
        tbgAfterState = findViewById(R.id.group_after_state);
        swAfter = findViewById(R.id.sw_after);
        btnCancel = findViewById(R.id.btn_cancel);
        btnSave = findViewById(R.id.btn_save);

        // The static slot is overwritten with the value the card list saved to preferences when
        // the card was tapped.
        SimpleListCardsActivity.tokenNum = PreferenceHelper.getTokenNum(this);
        // If the stored slot is neither 0 nor 1, SWITCH keeps the empty packet from its field and
        // ONLINE stays false.
        if (SimpleListCardsActivity.tokenNum == 0) {
            SWITCH = SimpleListCardsActivity.SWITCH0;
            ONLINE = SimpleListCardsActivity.ONLINE0;
        }
        if (SimpleListCardsActivity.tokenNum == 1) {
            SWITCH = SimpleListCardsActivity.SWITCH1;
            ONLINE = SimpleListCardsActivity.ONLINE1;
        }
        channel = SimpleListCardsActivity.posNum % 4;

        // The form opens on the stored loop timer.
        long every = new long[]{SWITCH.getLse0(), SWITCH.getLse1(), SWITCH.getLse2(), SWITCH.getLse3()}[channel];
        long after = new long[]{SWITCH.getLae0(), SWITCH.getLae1(), SWITCH.getLae2(), SWITCH.getLae3()}[channel];
        // Stored values are seconds. For example, 5400 shows as 1 hour and (5400 % 3600) / 60 = 30
        // minutes, and any leftover seconds below a minute are dropped.
        npLoopHour.setValue((int) (every / 3600));
        npLoopMinute.setValue((int) (every % 3600 / 60));
        npAfterHour.setValue((int) (after / 3600));
        npAfterMinute.setValue((int) (after % 3600 / 60));
        // A true flag checks the On button and a false flag checks Off, so one of the two is
        // always selected after opening.
        tbgLoopState.check(new boolean[]{SWITCH.getLss0(), SWITCH.getLss1(), SWITCH.getLss2(), SWITCH.getLss3()}[channel] ? R.id.tbgOn : R.id.tbgOff);
        tbgAfterState.check(new boolean[]{SWITCH.getLas0(), SWITCH.getLas1(), SWITCH.getLas2(), SWITCH.getLas3()}[channel] ? R.id.afterOn : R.id.afterOff);
        swAfter.setChecked(new boolean[]{SWITCH.getLan0(), SWITCH.getLan1(), SWITCH.getLan2(), SWITCH.getLan3()}[channel]);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Converts the pickers back to seconds, so 1 h 30 min gives 5400. The 3600L and
                // 60L factors keep the sum in long.
                long every = npLoopHour.getValue() * 3600L + npLoopMinute.getValue() * 60L;
                // The online check comes first, so an offline device gets the connection message
                // even when the period is zero.
                if (!ONLINE) {
                    Snacky.builder()
                            .setActivity(LooptimerActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                } else if (every == 0) {
                    // A zero period is rejected with a message, and nothing is written.
                    Snacky.builder()
                            .setActivity(LooptimerActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.outdated_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_error)
                            .build()
                            .show();
                } else {
                    // Each key is the resource string followed by the channel, so lse of channel 2 is "lse2".
                    DatabaseReference sub = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                            .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum))
                            .child(getString(R.string.sub));
                    // Each field is a separate setValue with no completion listener, so the five
                    // writes are sent independently and nothing waits for them.
                    sub.child(getString(R.string.loostpepo) + channel).setValue(every, null);
                    // The delay is stored in seconds like the period, and it is written even when
                    // the switch leaves it unused.
                    sub.child(getString(R.string.looautepo) + channel).setValue(npAfterHour.getValue() * 3600L + npAfterMinute.getValue() * 60L, null);
                    // Only the On button stores true; Off stores false.
                    sub.child(getString(R.string.loostpsta) + channel).setValue(tbgLoopState.getCheckedId() == R.id.tbgOn, null);
                    sub.child(getString(R.string.looautsta) + channel).setValue(tbgAfterState.getCheckedId() == R.id.afterOn, null);
                    sub.child(getString(R.string.looautena) + channel).setValue(swAfter.isChecked(), null);
                    // A loop that is not running yet starts now, as the timer's Enable does; a
                    // running one keeps its start.
                    if (!new boolean[]{SWITCH.getLn0(), SWITCH.getLn1(), SWITCH.getLn2(), SWITCH.getLn3()}[channel]) {
                        // The start time is in Unix seconds, the same unit that alasepo is
                        // compared in.
                        sub.child(getString(R.string.looepo) + channel).setValue(System.currentTimeMillis() / 1000L, null);
                        // Unlike the other keys, the enable key comes from its own per-channel
                        // resource rather than a prefix plus the channel.
                        sub.child(getString(new int[]{R.string.looena0, R.string.looena1, R.string.looena2, R.string.looena3}[channel])).setValue(true, null);
                    }
                    // The screen closes right after queueing the writes. The cached packet changes
                    // only when the sub listener delivers them.
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners hang under phone id and token of the current slot. onPause rebuilds the
        // same path to remove them, so the slot must not change in between.
        DatabaseReference device = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum));
        // The listener is attached again on every resume and fires once at once with the node's
        // current value.
        velaLasEpo = device.child(getString(R.string.alasepo)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A node that the device has not written (yet) reads as 0: no sign of life.
                Long aLasEpo = snapshot.getValue(long.class);
                if (aLasEpo == null)
                    aLasEpo = 0L;
                Log.d("qwer-LooptimerActivity", "onResume-aLasEpo");
                // Once online, any sign of life keeps it so.
                ONLINE = ONLINE || System.currentTimeMillis() / 1000L - SimpleListCardsActivity.ONLINE_DELAY < aLasEpo;
                // Shares the new flag with the other screens at once.
                reloadDataSwitch();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        velMain = device.child(getString(R.string.sub)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.d("qwer-LooptimerActivity", "onResume-main");
                // Only the cached packet changes here; the form keeps what the user has entered.
                SWITCH = snapshot.getValue(devicePacketData.class);
                reloadDataSwitch();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    /** Copies this screen's packet and online flag back into the shared slot of device 0 or 1. */
    private void reloadDataSwitch() {
        // Any other slot leaves the shared statics untouched.
        if (SimpleListCardsActivity.tokenNum == 0) {
            SimpleListCardsActivity.SWITCH0 = SWITCH;
            SimpleListCardsActivity.ONLINE0 = ONLINE;
        }
        if (SimpleListCardsActivity.tokenNum == 1) {
            SimpleListCardsActivity.SWITCH1 = SWITCH;
            SimpleListCardsActivity.ONLINE1 = ONLINE;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        DatabaseReference device = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum))
                .child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum));
        // Removes the same listener objects from the same two nodes that onResume used.
        device.child(getString(R.string.alasepo)).removeEventListener(velaLasEpo);
        device.child(getString(R.string.sub)).removeEventListener(velMain);
    }
}
