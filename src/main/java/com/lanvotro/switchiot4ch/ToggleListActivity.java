/*
 * Shows the schedule, timer or loop-timer rows of one channel of a device and lets the user switch
 * them on and off; the device state lives in a Firebase Realtime Database tree under
 * androidList[tokenNum]/tokenList[tokenNum]. onCreate takes the cached device snapshot and online
 * flag from the SimpleListCardsActivity statics, builds one or two AbstractModel rows depending on
 * the prefName extra, and wires the adapter's click and toggle callbacks. onResume attaches two
 * value listeners. One, on the alasepo node, recomputes ONLINE. The other, on the sub node,
 * replaces SWITCH, publishes it back to the statics and rewrites each row's text and checked
 * state. A toggle writes enable flags (and, for a restarted timer, a new end) under sub, then
 * bumps the ichecker key; each channel-specific choice maps posNum 0/4, 1/5, 2/6 and 3/7 to the
 * getter and key suffix 0 to 3.
 */
package com.lanvotro.switchiot4ch;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.mateware.snacky.Snacky;

import java.util.ArrayList;
import java.util.Calendar;

public class ToggleListActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private ToggleListAdapter mAdapter;
    private Toolbar toolbar;
    /**
     * Mode string from the launching intent. The code recognises exactly "Schedule", "Timer" and
     * "Loop timer"; for any other value no row is added and no mode-specific write happens.
     */
    private String prefName;
    /**
     * Whether the device counts as reachable; toggles are written only while this is true.
     * onCreate seeds it from the static per-token flag, and the alasepo listener recomputes it.
     */
    private boolean ONLINE;
    FirebaseDatabase database;
    DatabaseReference mDatabaseRef;
    /**
     * Latest decoded contents of the sub node. It starts as the static snapshot for the current
     * token and is replaced on each velMain event. Its getters end in the channel digit, plus a
     * slot digit for schedule fields (for example Se01 is channel 0, slot 1).
     */
    devicePacketData SWITCH;

    private int switchNum;

    /**
     * Handles returned by addValueEventListener in onResume, kept so that exactly these listener
     * objects can later be removed from the same paths.
     */
    private ValueEventListener velMain, velaLasEpo;
    AdView mAdView;
    /**
     * Row models, one per possible row. All four are built in onCreate, but only those for the
     * current prefName are placed in modelList and refreshed by velMain.
     */
    AbstractModel schedule0, schedule1, timer0, looptimer0;

    /**
     * Holds 2 rows for Schedule and 1 for Timer or Loop timer. velMain writes back by index 0 and
     * 1, so these counts must match what onCreate adds.
     */
    private ArrayList<AbstractModel> modelList = new ArrayList<>();
    AdRequest request;
    /**
     * Starts at 0 for every new instance of this screen, so the written sequence restarts whenever
     * the activity is recreated.
     */
    int iChecker = 0;

    /**
     * Obtains the shared database instance and its root reference at construction; onCreate
     * assigns the same two fields again.
     */
    public ToggleListActivity() {
        database         =    FirebaseDatabase.getInstance();
        mDatabaseRef     =    database.getReference();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toggle_list);
        recyclerView = findViewById(R.id.recycler_view);

        // The mode string; it is also used as the toolbar and action bar title just below.
        prefName = getIntent().getStringExtra("prefName");


        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(prefName);
        getSupportActionBar().setTitle(prefName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Toolbar click event
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        database         =    FirebaseDatabase.getInstance();
        mDatabaseRef     =    database.getReference();

        // Restores from preferences which device (tokenNum) and which channel entry (posNum) are
        // selected, storing them into the shared statics. Every database path and getter choice
        // below reads these statics, so they must be set before the sel* helpers run.
        SimpleListCardsActivity.tokenNum = PreferenceHelper.getTokenNum(this);
        SimpleListCardsActivity.posNum = PreferenceHelper.getPosNum(this);

        // Only tokenNum 0 and 1 have static snapshots. The matching snapshot and online flag are
        // taken by reference, and reloadDataSwitch later writes them back the same way.
        if(SimpleListCardsActivity.tokenNum == 0) {
            SWITCH =SimpleListCardsActivity.SWITCH0;
            ONLINE = SimpleListCardsActivity.ONLINE0;
        }

        if(SimpleListCardsActivity.tokenNum == 1) {
            SWITCH =SimpleListCardsActivity.SWITCH1;
            ONLINE = SimpleListCardsActivity.ONLINE1;
        }

        // Initial checked states come from the cached snapshot through the sel* helpers. The
        // titles and messages start as fixed placeholders until the first velMain event replaces
        // them.
        schedule0 = new AbstractModel("", "", selSn0());
        schedule1 = new AbstractModel("", "", selSn1());
        timer0 = new AbstractModel("", "\n\n\n", selTn());
        looptimer0 = new AbstractModel("\n", "", selLn());


        // Schedule gets two rows (slot 0 at index 0, slot 1 at index 1); Timer and Loop timer get
        // a single row at index 0.
        if(prefName.equals("Schedule")) {
            modelList.add(schedule0);
            modelList.add(schedule1);
        } else if(prefName.equals("Timer")) {
            modelList.add(timer0);
        } else if(prefName.equals("Loop timer")) {
            modelList.add(looptimer0);
        }

        mAdapter = new ToggleListAdapter(this, modelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Draws the app's divider drawable between rows, in the layout manager's vertical
        // orientation.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_recyclerview));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(mAdapter);

        // Tapping a row opens the editor screen for the current mode. The row index is sent under
        // the key "prefName" as an int, unlike the String this screen reads under that key: 0 or 1
        // for Schedule, and always 0 for the other modes.
        mAdapter.SetOnItemClickListener(new ToggleListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AbstractModel obj) {
                if(prefName.equals("Schedule")) {
                    Intent myintent = new Intent(getApplicationContext(), ScheduleActivity.class);
                    myintent.putExtra("prefName", position);
                    startActivity(myintent);
                } else  if(prefName.equals("Timer")) {
                    Intent myintent = new Intent(getApplicationContext(), TimerActivity.class);
                    myintent.putExtra("prefName", position);
                    startActivity(myintent);
                } else  if(prefName.equals("Loop timer")) {
                    Intent myintent = new Intent(getApplicationContext(), LooptimerActivity.class);
                    myintent.putExtra("prefName", position);
                    startActivity(myintent);
                }
            }
        });

        // Runs on each switch change in a row. When offline, nothing is written, the model's
        // checked state is left unchanged and a connection snackbar is shown. When online, the
        // mode-specific writes run first, followed by the ichecker write.
        mAdapter.SetOnCheckedListener(new ToggleListAdapter.OnCheckedListener() {
            @Override
            public void onChecked(View view, boolean isChecked, int position, AbstractModel obj) {
                if(ONLINE) {
                    try {
                        if (prefName.equals("Schedule")) {
                            // posNum 0 and 4 both select suffix 0. The four blocks below differ
                            // only in the suffix of the getters and keys (0x, 1x, 2x, 3x), and at
                            // most one of them matches.
                            if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
                                // Enabling is refused for a one-shot schedule (Sr false) whose
                                // epoch Se is not in the future. For example, Se00 1000 and now
                                // 1200 give -200, which is <= 0. The error snackbar then shows,
                                // the model is unchecked and the list is redrawn to flip the
                                // switch back; nothing is written.
                                if ((position == 0) && (isChecked == true) && (SWITCH.getSr00() == false) && (((SWITCH.getSe00() - (System.currentTimeMillis()/1000)) <= 0))) {
                                    showErrorTime();
                                    schedule0.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else if ((position == 1) && (isChecked == true) && (SWITCH.getSr01() == false) && ((SWITCH.getSe01() - (System.currentTimeMillis()/1000)) <= 0)){
                                    showErrorTime();
                                    schedule1.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else {
                                    // Accepted change: update the model and write the enable flag
                                    // for the tapped slot. Disabling is always accepted, and so is
                                    // enabling a repeating schedule, whatever its epoch.
                                    obj.setChecked(isChecked);

                                    if (position == 0) {
                                        // The path is
                                        // androidList[tokenNum]/tokenList[tokenNum]/sub/<key>,
                                        // with the last two segments taken from resource strings.
                                        // Passing a null completion listener means a failed write
                                        // is not reported here.
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena00)).setValue(isChecked, null);
                                    }

                                    if (position == 1) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena01)).setValue(isChecked, null);
                                    }
                                }
                            }

                            // Same check and writes as the block above, for suffix 1 (posNum 1 or
                            // 5).
                            if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
                                if ((position == 0) && (isChecked == true) && (SWITCH.getSr10() == false) && (((SWITCH.getSe10() - (System.currentTimeMillis()/1000)) <= 0))) {
                                    showErrorTime();
                                    schedule0.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else if ((position == 1) && (isChecked == true) && (SWITCH.getSr11() == false) && ((SWITCH.getSe11() - (System.currentTimeMillis()/1000)) <= 0)){
                                    showErrorTime();
                                    schedule1.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else {
                                    obj.setChecked(isChecked);

                                    if (position == 0) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena10)).setValue(isChecked, null);
                                    }

                                    if (position == 1) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena11)).setValue(isChecked, null);
                                    }
                                }
                            }

                            // Same again for suffix 2 (posNum 2 or 6).
                            if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
                                if ((position == 0) && (isChecked == true) && (SWITCH.getSr20() == false) && (((SWITCH.getSe20() - (System.currentTimeMillis()/1000)) <= 0))) {
                                    showErrorTime();
                                    schedule0.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else if ((position == 1) && (isChecked == true) && (SWITCH.getSr21() == false) && ((SWITCH.getSe21() - (System.currentTimeMillis()/1000)) <= 0)){
                                    showErrorTime();
                                    schedule1.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else {
                                    obj.setChecked(isChecked);

                                    if (position == 0) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena20)).setValue(isChecked, null);
                                    }

                                    if (position == 1) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena21)).setValue(isChecked, null);
                                    }
                                }
                            }

                            // Same again for suffix 3 (posNum 3 or 7).
                            if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
                                if ((position == 0) && (isChecked == true) && (SWITCH.getSr30() == false) && (((SWITCH.getSe30() - (System.currentTimeMillis()/1000)) <= 0))) {
                                    showErrorTime();
                                    schedule0.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else if ((position == 1) && (isChecked == true) && (SWITCH.getSr31() == false) && ((SWITCH.getSe31() - (System.currentTimeMillis()/1000)) <= 0)){
                                    showErrorTime();
                                    schedule1.setChecked(false);
                                    mAdapter.updateList(modelList);
                                } else {
                                    obj.setChecked(isChecked);

                                    if (position == 0) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena30)).setValue(isChecked, null);
                                    }

                                    if (position == 1) {
                                        mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena31)).setValue(isChecked, null);
                                    }
                                }
                            }
                        } else if (prefName.equals("Timer")) {
                            // Only row 0 exists in Timer mode. Turning it on while the stored end
                            // Te is at or before now restarts the timer, with the new end set to
                            // now + Tee. For example, Tee0 3600 and now 5000 give 8600; that value
                            // goes to tmrepo0, and the message shows start 5000 and completion
                            // 8600. If the end is still ahead, the timer is only re-enabled and
                            // its end is kept.
                            if (position == 0) {
                                if (isChecked == true) {
                                    if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
                                        if (SWITCH.getTe0() <= (System.currentTimeMillis()/1000)) {
                                            obj.setTitle(obj.getTitle());
                                            obj.setMessage(getTmrStatus(SWITCH.getTee0(), ((System.currentTimeMillis()/1000) + SWITCH.getTee0()), SWITCH.getTs0()));
                                            obj.setChecked(true);

                                            // Writes the new end epoch in seconds, computed from
                                            // the same clock reading pattern as the message above
                                            // it.
                                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrepo0)).setValue((System.currentTimeMillis()/1000) + SWITCH.getTee0(), null);
                                        } else {
                                            obj.setChecked(true);
                                        }
                                    }

                                    if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
                                        if (SWITCH.getTe1() <= (System.currentTimeMillis()/1000)) {
                                            obj.setTitle(obj.getTitle());
                                            obj.setMessage(getTmrStatus(SWITCH.getTee1(), ((System.currentTimeMillis()/1000) + SWITCH.getTee1()), SWITCH.getTs1()));
                                            obj.setChecked(true);

                                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrepo1)).setValue((System.currentTimeMillis()/1000) + SWITCH.getTee1(), null);
                                        } else {
                                            obj.setChecked(true);
                                        }
                                    }

                                    if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
                                        if (SWITCH.getTe2() <= (System.currentTimeMillis()/1000)) {
                                            obj.setTitle(obj.getTitle());
                                            obj.setMessage(getTmrStatus(SWITCH.getTee2(), ((System.currentTimeMillis()/1000) + SWITCH.getTee2()), SWITCH.getTs2()));
                                            obj.setChecked(true);

                                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrepo2)).setValue((System.currentTimeMillis()/1000) + SWITCH.getTee2(), null);
                                        } else {
                                            obj.setChecked(true);
                                        }
                                    }

                                    if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
                                        if (SWITCH.getTe3() <= (System.currentTimeMillis()/1000)) {
                                            obj.setTitle(obj.getTitle());
                                            obj.setMessage(getTmrStatus(SWITCH.getTee3(), ((System.currentTimeMillis()/1000) + SWITCH.getTee3()), SWITCH.getTs3()));
                                            obj.setChecked(true);

                                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrepo3)).setValue((System.currentTimeMillis()/1000) + SWITCH.getTee3(), null);
                                        } else {
                                            obj.setChecked(true);
                                        }
                                    }
                                } else {
                                    // Turning the timer off changes only the model here; the
                                    // stored end is left as it is.
                                    obj.setChecked(false);
                                }
                            }

                            // For the channel, tmrena is written with isChecked in both
                            // directions. On a restart this write follows the tmrepo write.
                            if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena0)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena1)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena2)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena3)).setValue(isChecked, null);
                            }

                            // Redraws the list from the models changed above.
                            mAdapter.updateList(modelList);
                        } else if (prefName.equals("Loop timer")) {
                            // Loop timer has no time check: the model follows the switch, and
                            // looena for the channel is written.
                            obj.setChecked(isChecked);
                            if (SimpleListCardsActivity.posNum == 0 || SimpleListCardsActivity.posNum == 4) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena0)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 1 || SimpleListCardsActivity.posNum == 5) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena1)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 2 || SimpleListCardsActivity.posNum == 6) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena2)).setValue(isChecked, null);
                            }

                            if (SimpleListCardsActivity.posNum == 3 || SimpleListCardsActivity.posNum == 7) {
                                mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena3)).setValue(isChecked, null);
                            }

                            mAdapter.updateList(modelList);
                        }
                    } catch (Exception exc) {
                        // Any exception raised by the getters or writes above is printed and
                        // swallowed; the ichecker write below still runs.
                        exc.printStackTrace();
                    }

                    // The post-increment writes the old value, so the written values run 0..999.
                    // After 999 is written the counter reaches 1000 and is reset to 0. Each toggle
                    // therefore changes ichecker, and because that node sits under sub, velMain
                    // fires as well. It is written after the flags, so that no velMain event sees
                    // a restarted timer with its old, expired end and clears its flag again.
                    mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.ichecker)).setValue(iChecker++, null);
                    if (iChecker == 1000)
                        iChecker = 0;
                } else {
                    // Red short snackbar with the connection_error text and a Wi-Fi-off icon.
                    Snacky.builder().setActivity(ToggleListActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build().show();
                }
            }
        });

        mAdapter.updateList(modelList);

        //Load admob ads
        mAdView = findViewById(R.id.adView);
        // Builds the banner request with a fixed set of registered test device ids.
        request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("622BE79B559B384CE57E7B62A3F396C0")
                .addTestDevice("D6A9DEA4F6C32D642B6A4EBEDDE14FA8")
                .addTestDevice("53CE913F030A29C450F329D13C6A47C2")
                .build();

        //check ads status purchase or subscribed inapp
        if(SimpleListCardsActivity.bp.isPurchased("purchase.switchiot4ch") && SimpleListCardsActivity.bp.isSubscribed("subscription.switchiot4ch")) {
            SimpleListCardsActivity.READY_TO_PURCHASE = true;
            Log.d("inapp comment", "tidak pasang iklan");
            mAdView.setVisibility(View.GONE);
        }  else {
            // The banner's visibility follows the load result: shown once an ad has loaded, and
            // removed from layout (GONE) when loading fails.
            mAdView.setAdListener(new AdListener(){
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    Log.d("inapp comment", "adview visible");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    Log.d("inapp comment", "advie gone");
                    mAdView.setVisibility(View.GONE);
                }
            });
            mAdView.loadAd(request);
            Log.d("inapp comment", "iklan dipasang #1");
            SimpleListCardsActivity.READY_TO_PURCHASE = false;
        }
    }

    /**
     * Red short snackbar with the outdated_error text. It is used when enabling a one-shot
     * schedule whose time has already passed.
     */
    private void showErrorTime() {
        Snacky.builder().setActivity(ToggleListActivity.this)
                .setBackgroundColor(getResources().getColor(R.color.red30))
                .setText(getString(R.string.outdated_error))
                .setDuration(Snacky.LENGTH_SHORT)
                .setIcon(R.drawable.ic_error)
                .build().show();
    }

    /**
     * Returns the slot 0 schedule enable flag for the channel that posNum selects, read from the
     * cached snapshot SWITCH. A posNum outside 0..7 gives false.
     */
    private boolean selSn0() {
        boolean sn0 = false;

        if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
            sn0=SWITCH.getSn00();

        if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
            sn0=SWITCH.getSn10();

        if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
            sn0=SWITCH.getSn20();

        if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
            sn0=SWITCH.getSn30();

        return sn0;
    }

    /**
     * Same mapping as selSn0, for the slot 1 schedule enable flag.
     */
    private boolean selSn1() {
        boolean sn1 = false;

        if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
            sn1=SWITCH.getSn01();

        if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
            sn1=SWITCH.getSn11();

        if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
            sn1=SWITCH.getSn21();

        if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
            sn1=SWITCH.getSn31();

        return sn1;
    }

    /**
     * Same mapping, returning the timer enable flag Tn for the channel.
     */
    private boolean selTn() {
        boolean tn = false;

        if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
            tn=SWITCH.getTn0();

        if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
            tn=SWITCH.getTn1();

        if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
            tn=SWITCH.getTn2();

        if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
            tn=SWITCH.getTn3();

        return tn;
    }

    /**
     * Same mapping, returning the loop-timer enable flag Ln for the channel.
     */
    private boolean selLn() {
        boolean ln = false;

        if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
            ln=SWITCH.getLn0();

        if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
            ln=SWITCH.getLn1();

        if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
            ln=SWITCH.getLn2();

        if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
            ln=SWITCH.getLn3();

        return ln;
    }

    /**
     * Publishes this screen's SWITCH and ONLINE back into the per-token statics so other screens
     * see the latest snapshot; a tokenNum other than 0 or 1 publishes nothing. It is called after
     * every velMain snapshot, and when the alasepo listener finds the device online.
     */
    private void reloadDataSwitch() {
        if(SimpleListCardsActivity.tokenNum == 0) {
            SimpleListCardsActivity.SWITCH0 = SWITCH;
            SimpleListCardsActivity.ONLINE0 = ONLINE;
        }

        if(SimpleListCardsActivity.tokenNum == 1) {
            SimpleListCardsActivity.SWITCH1 = SWITCH;
            SimpleListCardsActivity.ONLINE1 = ONLINE;
        }
    }

    /**
     * Splits a duration in seconds into days, hours and minutes for the timer row title, dropping
     * seconds and any zero part. For example, 90061 gives 1 day with 3661 left, then 1 hour with
     * 61 left, then 1 minute, so the result is "1day 1hour 1minute " with a trailing space.
     * Anything below 60 seconds gives an empty string.
     */
    private String getTime(long timer) {
        String message = "";
        long dayTimer = 0;
        long hourTimer = 0;
        long minuteTimer = 0;
        long secondTimer = 0;

        // Works in milliseconds, so the divisors are 86400000 per day, 3600000 per hour and 60000
        // per minute.
        long lastSecond = timer * 1000;
        dayTimer = lastSecond / 86400000;
        lastSecond = lastSecond % 86400000;
        hourTimer = lastSecond / 3600000;
        lastSecond = lastSecond % 3600000;
        minuteTimer = lastSecond / 60000;
        lastSecond = lastSecond % 60000;
        secondTimer = lastSecond / 1000;

        if (dayTimer > 0) {
            message += (dayTimer + "day ");
        }

        if (hourTimer > 0) {
            message += (hourTimer + "hour ");
        }

        if (minuteTimer > 0) {
            message += (minuteTimer + "minute ");
        }

        return message;
    }

    /**
     * Renders an epoch in seconds in the device's default time zone. A repeating schedule (repeat
     * true) shows only "HH:mm". A one-shot schedule shows "yyyy-MM-dd   HH:mm" with three spaces.
     */
    private String getSchTitle(long epoch, boolean repeat) {
        String message = "";

        Calendar cal = Calendar.getInstance();
        // The epoch is in seconds, while Calendar takes milliseconds.
        cal.setTimeInMillis(epoch * 1000);

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January becomes 1 and is then padded to "01".
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String monthTxt = String.format("%02d", month);
        String dateTxt = String.format("%02d", date);
        String hourTxt = String.format("%02d", hour);
        String minuteTxt = String.format("%02d", minute);

        if (repeat == true) {
            message = hourTxt + ":" + minuteTxt;
        } else {
            message = year + "-" + monthTxt + "-" + dateTxt + "   " + hourTxt + ":" + minuteTxt;
        }

        return message;
    }

    /**
     * slot 0 or 1 selects the first or second row's day string (Sd?0 or Sd?1) for the channel.
     * The day letters are S Sun, M Mon, T Tue, W Wed, H Thu, F Fri, R Sat. When repeat is false
     * the schedule is one-shot and the days are ignored.
     */
    private String getSchStatus(int slot, boolean repeat, boolean on) {
        String message="";

        if(repeat == true) {
            // If slot is not 0 or 1, or posNum is outside 0..7, days stays empty and no day names
            // are listed.
            String days = "";

            if(slot == 0) {
                if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
                    days=SWITCH.getSd00();

                if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
                    days=SWITCH.getSd10();

                if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
                    days=SWITCH.getSd20();

                if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
                    days=SWITCH.getSd30();
            }

            if(slot == 1) {
                if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4))
                    days=SWITCH.getSd01();

                if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5))
                    days=SWITCH.getSd11();

                if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6))
                    days=SWITCH.getSd21();

                if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7))
                    days=SWITCH.getSd31();
            }

            // Each letter is tested independently, so the names always come out in Sun..Sat order,
            // whatever order the string holds. For example, "FWM" with on true gives "Turn ON at:
            // Mon Wed Fri " with a trailing space.
            String daySun = days.contains("S") ? "Sun ": "";
            String dayMon = days.contains("M") ?"Mon ":"";
            String dayTue = days.contains("T") ?"Tue ":"";
            String dayWed = days.contains("W") ?"Wed ":"";
            String dayThu = days.contains("H") ?"Thu ":"";
            String dayFri = days.contains("F") ?"Fri ":"";
            String daySat = days.contains("R") ?"Sat ":"";

            // Everyday is used only when the exact substring SMTWHFR appears; the same seven
            // letters in another order list all seven names instead.
            if(days.contains("SMTWHFR")){
                if(on == true) {
                    message = "Turn ON at: Everyday";
                } else {
                    message = "Turn OFF at: Everyday";
                }
            }else{
                if(on == true) {
                    message = "Turn ON at: " + daySun + dayMon + dayTue + dayWed + dayThu + dayFri + daySat;
                } else {
                    message = "Turn OFF at: " + daySun + dayMon + dayTue + dayWed + dayThu + dayFri + daySat;
                }
            }
        } else {
            // One-shot schedule: the wording depends only on the on flag.
            if(on == true) {
                message = "Turn ON only once";
            } else {
                message = "Turn OFF only once";
            }
        }

        return message;
    }

    /**
     * duration is in seconds and end is an epoch; the start shown is end - duration. For example,
     * duration 3600 and end 8600 give a start of 5000.
     */
    private String getTmrStatus(long duration, long end, boolean on) {
        String message = "";
        long start = end-duration;
        // Both lines use getEpochToDate, which separates date and time with two spaces; a blank
        // line follows before the ON/OFF wording.
        message = "Start at   : " + getEpochToDate(start) + "\n";
        message += "Complete at: " + getEpochToDate(end) + "\n\n";
        if(on == true) {
            message += "Only once turn ON";
        } else {
            message += "Only once turn OFF";
        }

        return message;
    }

    /**
     * Works like getTime but shows only hours and minutes, with no trailing space after minute.
     * For example, 5400 gives 1 hour with 1800 left, then 30 minutes, so "1hour 30minute". Whole
     * days are not included in the text.
     */
    private String getElapsedTime(long timer) {
        String message = "";
        long dayTimer = 0;
        long hourTimer = 0;
        long minuteTimer = 0;
        long secondTimer = 0;

        long lastSecond = timer * 1000;
        dayTimer = lastSecond / 86400000;
        lastSecond = lastSecond % 86400000;
        hourTimer = lastSecond / 3600000;
        lastSecond = lastSecond % 3600000;
        minuteTimer = lastSecond / 60000;
        lastSecond = lastSecond % 60000;
        secondTimer = lastSecond / 1000;

        if (hourTimer > 0) {
            message += (hourTimer + "hour ");
        }

        if (minuteTimer > 0) {
            message += (minuteTimer + "minute");
        }

        return message;
    }

    /**
     * every is the loop period and after the "after" delay. afterEnabled adds the second line, and
     * afterOn picks that line's ON/OFF wording independently of everyOn.
     */
    private String getLprTitle(long every, long after, boolean afterEnabled, boolean everyOn, boolean afterOn) {
        String message = "";
        if (everyOn) {
            message = "Turn ON every  " + getElapsedTime(every);
        } else {
            message = "Turn OFF every  " + getElapsedTime(every);
        }

        //using "after function"
        if (afterEnabled == true) {
            if (afterOn) {
                message += "\nTurn ON after  " + getElapsedTime(after);
            } else {
                message += "\nTurn OFF after  " + getElapsedTime(after);
            }
        }

        return message;
    }

    /**
     * Formats the loop timer's start epoch in the one-shot style of getSchTitle: full date, three
     * spaces, then HH:mm.
     */
    private String getLprStatus(long start) {
        return "Start at: " + getSchTitle(start,false);
    }

    /**
     * Uses the same fields and padding as the one-shot form of getSchTitle, but with two spaces
     * between date and time; getTmrStatus uses it for both of its lines.
     */
    private String getEpochToDate(long epoch) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(epoch * 1000);

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        String monthTxt = String.format("%02d", month);
        String dateTxt = String.format("%02d", date);
        String hourTxt = String.format("%02d", hour);
        String minuteTxt = String.format("%02d", minute);

        return year + "-" + monthTxt + "-" + dateTxt + "  " + hourTxt + ":" + minuteTxt;
    }

    /**
     * Attaches both listeners each time the screen comes to the foreground, and onPause removes
     * them. Firebase delivers the current value right after a value listener is attached, so the
     * rows are refreshed from the database on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // alasepo sits beside sub under the token path, not inside it, so writes under sub do not
        // trigger this listener.
        velaLasEpo =  mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.alasepo)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A node that the device has not written (yet) reads as 0: no sign of life.
                Long aLasEpo = dataSnapshot.getValue(long.class);
                if (aLasEpo == null)
                    aLasEpo = 0L;
                Log.d("qwer-ToggleListActivity", "onResume-aLasEpo");
                // While ONLINE is already true, passing the current time keeps it true whenever
                // ONLINE_DELAY is positive (now - delay < now), and the snapshot is published.
                // Only while offline is aLasEpo compared, and that result is not published.
                if (ONLINE)
                {
                    presetOnlineStatus((System.currentTimeMillis()/1000));
                    reloadDataSwitch();
                } else {
                    presetOnlineStatus(aLasEpo);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Fires for any change under sub, including this screen's own flag writes and the ichecker
        // bump. The whole node is decoded into devicePacketData and published before the rows are
        // rebuilt.
        velMain = mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Log.d("qwer-ToggleListActivity", "onResume-main");
                SWITCH = dataSnapshot.getValue(devicePacketData.class);
                reloadDataSwitch();
                // For a one-shot schedule whose epoch has passed, the row is unchecked and its
                // schena flag is written false; otherwise the row follows the stored enable flag
                // Sn. The title shows the time only or the full date, and the message shows the
                // days and the ON/OFF action from Ss.
                if(prefName.equals("Schedule")) {
                    if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4)) {
                        if ((SWITCH.getSe00() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr00() == false)) {
                            schedule0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena00)).setValue(false, null);
                        } else {
                            schedule0.setChecked(SWITCH.getSn00());
                        }
                        schedule0.setTitle(getSchTitle(SWITCH.getSe00(), SWITCH.getSr00()));
                        schedule0.setMessage(getSchStatus(0,SWITCH.getSr00(),SWITCH.getSs00()));

                        if ((SWITCH.getSe01() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr01() == false)) {
                            schedule1.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena01)).setValue(false, null);
                        } else {
                            schedule1.setChecked(SWITCH.getSn01());
                        }
                        schedule1.setTitle(getSchTitle(SWITCH.getSe01(), SWITCH.getSr01()));
                        schedule1.setMessage(getSchStatus(1,SWITCH.getSr01(),SWITCH.getSs01()));
                    }

                    if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5)) {
                        if ((SWITCH.getSe10() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr10() == false)) {
                            schedule0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena10)).setValue(false, null);
                        } else {
                            schedule0.setChecked(SWITCH.getSn10());
                        }
                        schedule0.setTitle(getSchTitle(SWITCH.getSe10(), SWITCH.getSr10()));
                        schedule0.setMessage(getSchStatus(0,SWITCH.getSr10(),SWITCH.getSs10()));

                        if ((SWITCH.getSe11() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr11() == false)) {
                            schedule1.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena11)).setValue(false, null);
                        } else {
                            schedule1.setChecked(SWITCH.getSn11());
                        }
                        schedule1.setTitle(getSchTitle(SWITCH.getSe11(), SWITCH.getSr11()));
                        schedule1.setMessage(getSchStatus(1,SWITCH.getSr11(),SWITCH.getSs11()));
                    }

                    if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6)) {
                        if ((SWITCH.getSe20() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr20() == false)) {
                            schedule0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena20)).setValue(false, null);
                        } else {
                            schedule0.setChecked(SWITCH.getSn20());
                        }
                        schedule0.setTitle(getSchTitle(SWITCH.getSe20(), SWITCH.getSr20()));
                        schedule0.setMessage(getSchStatus(0,SWITCH.getSr20(),SWITCH.getSs20()));

                        if ((SWITCH.getSe21() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr21() == false)) {
                            schedule1.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena21)).setValue(false, null);
                        } else {
                            schedule1.setChecked(SWITCH.getSn21());
                        }
                        schedule1.setTitle(getSchTitle(SWITCH.getSe21(), SWITCH.getSr21()));
                        schedule1.setMessage(getSchStatus(1,SWITCH.getSr21(),SWITCH.getSs21()));
                    }

                    if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7)) {
                        if ((SWITCH.getSe30() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr30() == false)) {
                            schedule0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena30)).setValue(false, null);
                        } else {
                            schedule0.setChecked(SWITCH.getSn30());
                        }
                        schedule0.setTitle(getSchTitle(SWITCH.getSe30(), SWITCH.getSr30()));
                        schedule0.setMessage(getSchStatus(0,SWITCH.getSr30(),SWITCH.getSs30()));

                        if ((SWITCH.getSe31() <= (System.currentTimeMillis()/1000)) && (SWITCH.getSr31() == false)) {
                            schedule1.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena31)).setValue(false, null);
                        } else {
                            schedule1.setChecked(SWITCH.getSn31());
                        }
                        schedule1.setTitle(getSchTitle(SWITCH.getSe31(), SWITCH.getSr31()));
                        schedule1.setMessage(getSchStatus(1,SWITCH.getSr31(),SWITCH.getSs31()));
                    }

                    // The list already holds these objects from onCreate. set needs indexes 0 and
                    // 1 to exist, which the two Schedule rows added there provide.
                    modelList.set(0, schedule0);
                    modelList.set(1, schedule1);
                } else if (prefName.equals("Timer")) {
                    // Timer row: the title is the duration Tee, and the message gives start and
                    // completion from Tee and the end Te. Once the end is at or before now (for
                    // example Te 8600 at now 8600), the row is unchecked and tmrena is written
                    // false, so an expired timer shows as off.
                    if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4)) {
                        timer0.setTitle(getTime(SWITCH.getTee0()));
                        timer0.setMessage(getTmrStatus(SWITCH.getTee0(), SWITCH.getTe0(), SWITCH.getTs0()));

                        if (SWITCH.getTe0() <= (System.currentTimeMillis()/1000)) {
                            timer0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena0)).setValue(false, null);
                        } else {
                            timer0.setChecked(SWITCH.getTn0());
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5)) {
                        timer0.setTitle(getTime(SWITCH.getTee1()));
                        timer0.setMessage(getTmrStatus(SWITCH.getTee1(), SWITCH.getTe1(), SWITCH.getTs1()));

                        if (SWITCH.getTe1() <= (System.currentTimeMillis()/1000)) {
                            timer0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena1)).setValue(false, null);
                        } else {
                            timer0.setChecked(SWITCH.getTn1());
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6)) {
                        timer0.setTitle(getTime(SWITCH.getTee2()));
                        timer0.setMessage(getTmrStatus(SWITCH.getTee2(), SWITCH.getTe2(), SWITCH.getTs2()));

                        if (SWITCH.getTe2() <= (System.currentTimeMillis()/1000)) {
                            timer0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena2)).setValue(false, null);
                        } else {
                            timer0.setChecked(SWITCH.getTn2());
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 3) ||  (SimpleListCardsActivity.posNum == 7)) {
                        timer0.setTitle(getTime(SWITCH.getTee3()));
                        timer0.setMessage(getTmrStatus(SWITCH.getTee3(), SWITCH.getTe3(), SWITCH.getTs3()));

                        if (SWITCH.getTe3() <= (System.currentTimeMillis()/1000)) {
                            timer0.setChecked(false);
                            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena3)).setValue(false, null);
                        } else {
                            timer0.setChecked(SWITCH.getTn3());
                        }
                    }

                    modelList.set(0, timer0);
                } else if (prefName.equals("Loop timer")) {
                    // Loop timer row: the title comes from the period and after settings, the
                    // message from the start epoch Le, and the checked state is copied from Ln.
                    // There is no expiry check here.
                    if ((SimpleListCardsActivity.posNum == 0) || (SimpleListCardsActivity.posNum == 4)) {
                        looptimer0.setTitle(getLprTitle(SWITCH.getLse0(), SWITCH.getLae0(), SWITCH.getLan0(), SWITCH.getLss0(), SWITCH.getLas0()));
                        looptimer0.setMessage(getLprStatus(SWITCH.getLe0()));

                        if (SWITCH.getLn0()) {
                            looptimer0.setChecked(true);
                        } else {
                            looptimer0.setChecked(false);
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 1) || (SimpleListCardsActivity.posNum == 5)) {
                        looptimer0.setTitle(getLprTitle(SWITCH.getLse1(), SWITCH.getLae1(), SWITCH.getLan1(), SWITCH.getLss1(), SWITCH.getLas1()));
                        looptimer0.setMessage(getLprStatus(SWITCH.getLe1()));

                        if (SWITCH.getLn1()) {
                            looptimer0.setChecked(true);
                        } else {
                            looptimer0.setChecked(false);
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 2) || (SimpleListCardsActivity.posNum == 6)) {
                        looptimer0.setTitle(getLprTitle(SWITCH.getLse2(), SWITCH.getLae2(), SWITCH.getLan2(), SWITCH.getLss2(), SWITCH.getLas2()));
                        looptimer0.setMessage(getLprStatus(SWITCH.getLe2()));

                        if (SWITCH.getLn2()) {
                            looptimer0.setChecked(true);
                        } else {
                            looptimer0.setChecked(false);
                        }
                    }

                    if ((SimpleListCardsActivity.posNum == 3) || (SimpleListCardsActivity.posNum == 7)) {
                        looptimer0.setTitle(getLprTitle(SWITCH.getLse3(), SWITCH.getLae3(), SWITCH.getLan3(), SWITCH.getLss3(), SWITCH.getLas3()));
                        looptimer0.setMessage(getLprStatus(SWITCH.getLe3()));

                        if (SWITCH.getLn3()) {
                            looptimer0.setChecked(true);
                        } else {
                            looptimer0.setChecked(false);
                        }
                    }

                    modelList.set(0, looptimer0);
                }

                // Redraws all rows once per snapshot.
                mAdapter.updateList(modelList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void presetOnlineStatus(long aLasEpo) {
        // Online when aLasEpo lies within the last ONLINE_DELAY seconds. For example, with a delay
        // of 30 and now 1000, aLasEpo must be above 970; exactly 970 counts as offline.
        if (((System.currentTimeMillis()/1000) - SimpleListCardsActivity.ONLINE_DELAY) < aLasEpo)
            ONLINE = true;
        else
            ONLINE = false;
    }

    /**
     * No menu resource is inflated. Returning true lets the options menu be displayed, though no
     * items are added here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes velMain from a path rebuilt from the same statics that onResume used; velaLasEpo
        // is removed only in onPause.
        if(velMain != null)
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);

        Log.d("qwer-ToggleListActivity", "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // In the activity lifecycle onPause runs before onStop, so velMain has normally been
        // removed already and this call repeats that removal.
        if(velMain != null)
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);

        Log.d("qwer-ToggleListActivity", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // velMain is detached on pause, stop and destroy. onResume attaches a new one, so
        // detaching on pause keeps only one main listener active across resume cycles. The same
        // holds for velaLasEpo, which would otherwise keep publishing this screen's stale state.
        if(velMain != null)
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);
        // velaLasEpo is detached only here, never in onStop or onDestroy.
        if(velaLasEpo != null)
            mDatabaseRef.child(SimpleListCardsActivity.androidList.get(SimpleListCardsActivity.tokenNum)).child(SimpleListCardsActivity.tokenList.get(SimpleListCardsActivity.tokenNum)).child(getString(R.string.alasepo)).removeEventListener(velaLasEpo);

        Log.d("qwer-ToggleListActivity", "onPause");
    }
}
