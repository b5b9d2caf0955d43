/*
 * Lets the user edit one timer schedule for one slot of a switch record and writes it to Firebase
 * Realtime Database. onCreate takes the record cached in SimpleListCardsActivity (SWITCH0 or
 * SWITCH1, chosen by tokenNum). It takes the slot from posNum and the schedule from the intent
 * extra, then fills the on/off toggle, the repeat label, the weekday toggles and the time pickers.
 * Picker, year, repeat and weekday listeners keep the padded date strings, epochTimer (Unix
 * seconds) and DAY_SCHEDULE current, and Save checks them and writes them under the record's "sub"
 * node. While the screen is in the foreground, two database listeners refresh the cached record
 * and the online flag and copy them back into the shared static fields.
 */
package com.lanvotro.switchiot4ch;

import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE0;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE1;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE_DELAY;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.READY_TO_PURCHASE;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.SWITCH0;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.SWITCH1;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.androidList;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.bp;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.posNum;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.tokenList;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.tokenNum;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.nex3z.togglebuttongroup.button.CircularToggle;
import com.shawnlin.numberpicker.NumberPicker;

import de.mateware.snacky.Snacky;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Reads and writes static fields of SimpleListCardsActivity directly (tokenNum, posNum, SWITCH0/1,
 * ONLINE0/1, READY_TO_PURCHASE, bp). It needs androidList and tokenList to hold an entry at index
 * tokenNum, because every database path here starts with
 * androidList[tokenNum]/tokenList[tokenNum].
 */
public class ScheduleActivity extends AppCompatActivity {
    AdView mAdView;
    AdRequest request;

    /**
     * Root reference. Each read and write below goes down from it through
     * androidList.get(tokenNum) and tokenList.get(tokenNum) before reaching "alasepo" or "sub".
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();

    private Toolbar toolbar;

    /**
     * True while tbgOn is checked and false for tbgOff. It is set by the loading branches and by
     * the toggle listener, and on save it is written under the schsta key.
     */
    private boolean STATE_SCHEDULE = false;

    /**
     * Checked weekdays as one letter each, in Sunday-to-Saturday order. Only the weekday listener
     * builds it, so it stays empty until the user toggles a day.
     */
    private String DAY_SCHEDULE = "";
    /**
     * The chosen moment in Unix seconds. getEpochFromDate recomputes it, and it stays 0 until a
     * parse succeeds.
     */
    private long epochTimer = 0;
    /**
     * The four strings hold two-digit, zero-padded picker values (7 becomes "07").
     * getEpochFromDate builds its date text from them, and they are empty until setNpTime or a
     * picker listener sets them.
     */
    private String strMonth = "";
    private String strDay = "";
    private String strHour = "";
    private String strMinute = "";

    private TextView tvYear;
    private TextView tvRepeat;
    /**
     * Schedule index from the "prefName" extra, 0 when absent. Only 0 and 1 load stored values,
     * and it is the last character of every key written on save.
     */
    private int scheduleNum;

    NumberPicker npMonth, npDay, npHour, npMinute;
    SingleSelectToggleGroup tbgOnOff;
    MultiSelectToggleGroup tbgWeekDays;
    Button btnCancel, btnSave;

    AlertDialog.Builder dialog;
    LayoutInflater inflater;
    View dialogView;
    FloatingActionButton fab;

    CircularToggle sun, mon, tue, wed, thu, fri, sat;

    int iChecker = 0;
    /**
     * Whether the record reported within ONLINE_DELAY seconds. It starts from the cached
     * ONLINE0/ONLINE1 and presetOnlineStatus updates it. While it is false, Save writes nothing
     * and shows the connection error.
     */
    private boolean ONLINE;
    /**
     * Entry chosen in whichever single-choice dialog is open. The OK handlers read it back.
     */
    private int itemId;
    
    /**
     * Working copy of the selected record. onCreate replaces it with the cached object, and each
     * snapshot of the "sub" node in onResume replaces it again.
     */
    devicePacketData SWITCH = new devicePacketData();

    /**
     * Kept so that onPause, onStop and onDestroy can detach exactly the listeners that onResume
     * attached.
     */
    private ValueEventListener velaLasEpo, velMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle(R.string.schedule);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        mAdView = findViewById(R.id.adView);
        // The request is built on every start. It is loaded only in the else branch below.
        request = new AdRequest
                .Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("622BE79B559B384CE57E7B62A3F396C0")
                .addTestDevice("D6A9DEA4F6C32D642B6A4EBEDDE14FA8")
                .addTestDevice("53CE913F030A29C450F329D13C6A47C2")
                .build();

        // Both the purchase and the subscription must be reported for the ad to be hidden without
        // loading. Otherwise the view becomes visible only after onAdLoaded and is hidden again if
        // loading fails. READY_TO_PURCHASE is shared state and is written in both branches.
        if (bp.isPurchased("purchase.switchiot4ch") && bp.isSubscribed("subscription.switchiot4ch")) {
            READY_TO_PURCHASE = true;
            Log.d("inapp comment", "tidak pasang iklan");
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    Log.d("inapp comment", "adview visible");
                    // Code to be executed when an ad finishes loading.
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
            READY_TO_PURCHASE = false;
        }

        npMonth = findViewById(R.id.np_schedule_month);
        npDay = findViewById(R.id.np_schedule_day);
        npHour = findViewById(R.id.np_schedule_hour);
        npMinute = findViewById(R.id.np_schedule_min);
        tbgOnOff = findViewById(R.id.group_schedule_choices);
        tbgWeekDays = findViewById(R.id.group_weekdays);

        btnCancel = findViewById(R.id.btn_schedule_cancel);
        btnSave = findViewById(R.id.btn_schedule_save);


        tvYear = findViewById(R.id.tv_year);
        tvRepeat = findViewById(R.id.tv_repeat);

        // Defaults to schedule 0 when the extra is missing.
        scheduleNum = getIntent().getIntExtra("prefName", 0);

        //control Firebase data
        tokenNum = PreferenceHelper.getTokenNum(this);
        // posNum selects one of four slots: 0 and 4 map to slot 0, 1 and 5 to slot 1, and so on up
        // to 3 and 7. tokenNum selects which cached record and which androidList/tokenList entry
        // are used. Both values come from preferences and overwrite the shared statics.
        posNum = PreferenceHelper.getPosNum(this);


        // Any tokenNum other than 0 or 1 keeps the fresh devicePacketData and ONLINE false.
        if (tokenNum == 0) {
            SWITCH = SWITCH0;
            ONLINE = ONLINE0;
        }
        if (tokenNum == 1) {
            SWITCH = SWITCH1;
            ONLINE = ONLINE1;
        }


        // Each of the eight branches below reads the same four things for one slot/schedule pair:
        // the repeat flag into tvRepeat, the on/off flag into tbgOnOff, the weekday letters into
        // tbgWeekDays and the stored epoch into the pickers through setNpTime. For example, posNum
        // 5 with scheduleNum 0 uses the getters ending in 10.
        if (scheduleNum == 0) {
            
            // tvRepeat is set first on purpose, because setNpTime reads that label to decide
            // whether a past epoch is replaced by the current time.
            if (posNum == 0 || posNum == 4) {
                if (SWITCH.getSr00()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs00()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                // The day letters are S Sunday, M Monday, T Tuesday, W Wednesday, H Thursday, F
                // Friday and R Saturday, the same mapping the weekday listener uses. These checks
                // run before that listener is attached, so they do not rebuild DAY_SCHEDULE.
                if (SWITCH.getSd00().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd00().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd00().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd00().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd00().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd00().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd00().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                // Besides the pickers, this also sets the year label and epochTimer for this slot.
                setNpTime(SWITCH.getSe00());

            }
            if (posNum == 1 || posNum == 5) {
                if (SWITCH.getSr10()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs10()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd10().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd10().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd10().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd10().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd10().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd10().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd10().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                setNpTime(SWITCH.getSe10());

            }
            if (posNum == 2 || posNum == 6) {
                if (SWITCH.getSr20()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs20()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd20().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd20().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd20().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd20().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd20().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd20().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd20().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }

                setNpTime(SWITCH.getSe20());

            }
            if (posNum == 3 || posNum == 7) {
                if (SWITCH.getSr30()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs30()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd30().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd30().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd30().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd30().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd30().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd30().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd30().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                setNpTime(SWITCH.getSe30());

            }

        }
        // Same reads for schedule 1, using the getters whose last digit is 1.
        if (scheduleNum == 1) {
            if (posNum == 0 || posNum == 4) {
                if (SWITCH.getSr01()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs01()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd01().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd01().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd01().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd01().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd01().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd01().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd01().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                setNpTime(SWITCH.getSe01());

            }
            if (posNum == 1 || posNum == 5) {
                if (SWITCH.getSr11()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs11()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd11().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd11().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd11().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd11().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd11().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd11().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd11().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                setNpTime(SWITCH.getSe11());

            }
            if (posNum == 2 || posNum == 6) {
                if (SWITCH.getSr21()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs21()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd21().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd21().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd21().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd21().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd21().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd21().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd21().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }
                setNpTime(SWITCH.getSe21());

            }
            if (posNum == 3 || posNum == 7) {
                if (SWITCH.getSr31()) {
                    tvRepeat.setText(getResources().getString(R.string.repeat));
                } else {
                    tvRepeat.setText(getResources().getString(R.string.only_once));
                }
                if (SWITCH.getSs31()) {
                    STATE_SCHEDULE = true;
                    tbgOnOff.check(R.id.tbgOn);
                } else {
                    STATE_SCHEDULE = false;
                    tbgOnOff.check(R.id.tbgOff);
                }
                if (SWITCH.getSd31().contains("S")) {
                    tbgWeekDays.check(R.id.sun);
                }
                if (SWITCH.getSd31().contains("M")) {
                    tbgWeekDays.check(R.id.mon);
                }
                if (SWITCH.getSd31().contains("T")) {
                    tbgWeekDays.check(R.id.tue);
                }
                if (SWITCH.getSd31().contains("W")) {
                    tbgWeekDays.check(R.id.wed);
                }
                if (SWITCH.getSd31().contains("H")) {
                    tbgWeekDays.check(R.id.thu);
                }
                if (SWITCH.getSd31().contains("F")) {
                    tbgWeekDays.check(R.id.fri);
                }
                if (SWITCH.getSd31().contains("R")) {
                    tbgWeekDays.check(R.id.sat);
                }

                setNpTime(SWITCH.getSe31());

            }

        }


        // A tap opens a two-choice dialog. The label text it sets is what getEpochFromDate later
        // tests to pick the current or the next year.
        LinearLayout llYear = findViewById(R.id.schedule_year);
        llYear.setClickable(true);
        llYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is this year and 1 is next year. getEpochFromDate matches on the
                // this_year text, so these entries must stay the resource strings.
                final CharSequence[] items = {getString(R.string.this_year), getString(R.string.next_year)};
                AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
                builder.setTitle(getString(R.string.year));
                // The second entry is preselected only when the label does not contain the "this
                // year" text. itemId starts at that entry, so OK without a tap keeps it.
                itemId = !tvYear.getText().toString().contains(getString(R.string.this_year)) ? 1 : 0;
                builder.setSingleChoiceItems(items, itemId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemId = which;
                    }
                });
                builder.setPositiveButton(getString(R.string.ok_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Recomputes right away so that epochTimer follows the new year without a
                        // picker change. If the date strings are still empty, the parse fails and
                        // epochTimer keeps its old value.
                        tvYear.setText(items[itemId]);
                        getEpochFromDate(strMonth, strDay, strHour, strMinute);
                    }
                });
                // Cancel closes the dialog without touching the label or epochTimer.
                builder.setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        LinearLayout llRepeat = findViewById(R.id.schedule_repeat);
        llRepeat.setClickable(true);

        llRepeat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Position 0 is only once and 1 is repeat. The Save checks compare tvRepeat with
                // these exact strings.
                final CharSequence[] items = {getString(R.string.only_once), getString(R.string.repeat)
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(ScheduleActivity.this);
                builder.setTitle(getString(R.string.repeat));
                // "Repeat" is preselected unless the label contains the "only once" text. itemId
                // starts at that entry, so OK without a tap keeps it.
                itemId = !tvRepeat.getText().toString().contains(getString(R.string.only_once)) ? 1 : 0;
                builder.setSingleChoiceItems(items, itemId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        itemId = which;
                    }
                });
                builder.setPositiveButton(getString(R.string.ok_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvRepeat.setText(items[itemId]);
                        // Repeat dims and disables the month and day pickers, hides the year row
                        // and shows the weekdays. Only once reverses all of this. The block after
                        // the Save listener applies the same layout once at start.
                        if (items[itemId].equals(getString(R.string.repeat))) {
                            npMonth.setAlpha(.2f);
                            npDay.setAlpha(.2f);
                            npMonth.setEnabled(false);
                            npDay.setEnabled(false);
                            llYear.setVisibility(View.GONE);
                            tbgWeekDays.setVisibility(View.VISIBLE);
                        } else {
                            npMonth.setAlpha(1);
                            npDay.setAlpha(1);
                            npMonth.setEnabled(true);
                            npDay.setEnabled(true);
                            llYear.setVisibility(View.VISIBLE);
                            tbgWeekDays.setVisibility(View.GONE);
                        }
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel_txt), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        // Keeps STATE_SCHEDULE in step with the user's choice. The initial check calls in onCreate
        // happen before this listener exists and set the flag themselves.
        tbgOnOff.setOnCheckedChangeListener(new SingleSelectToggleGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SingleSelectToggleGroup group, int checkedId) {
                if (checkedId == R.id.tbgOn) {
                    STATE_SCHEDULE = true;
                }
                if (checkedId == R.id.tbgOff) {
                    STATE_SCHEDULE = false;
                }
            }
        });


        // Leaves without writing anything.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        
        
                // Save refreshes the online flag, then checks the one-off date and the chosen
                // days, and only then writes the four schedule keys and closes the screen.
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) 
            		{ 
	    	            // A one-time read of "alasepo". The callback arrives later on the main
	    	            // thread, so its result updates ONLINE for later taps, while the test
	    	            // below reads ONLINE as it stands at this tap.
	    	            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.alasepo)).addListenerForSingleValueEvent(new ValueEventListener() {
            				@Override
            				public void onDataChange(DataSnapshot snapshot) {
            					Log.d("qwer-ScheduleActivity", "btnSave-single-aLasEpo");
            					// An empty node reads as null and is passed on as 0.
            					// presetOnlineStatus then reports online only if ONLINE_DELAY
            					// exceeds the current time in seconds.
            					Long aLasEpo = snapshot.getValue(long.class);
            					presetOnlineStatus(aLasEpo == null ? 0 : aLasEpo);
            				}
            				@Override
            				public void onCancelled(DatabaseError e) {
            					// some error occured when connect to the database
            				}
            			});
                        // Checks run in a fixed order: first a one-off time that has already
                        // passed, then a repeat schedule with no day chosen. Only when both pass
                        // is anything written.
                        if (ONLINE) {
                            // Example: an epochTimer 600 seconds ahead passes, while one equal to
                            // now or earlier shows outdated_error. Repeat schedules skip this
                            // check because they hide the month, day and year.
                            if (epochTimer - System.currentTimeMillis() / 1000L <= 0 && tvRepeat.getText().toString().equals(getString(R.string.only_once))) {
                                Snacky.builder()
                                        .setActivity(ScheduleActivity.this)
                                        .setBackgroundColor(getResources().getColor(R.color.red30))
                                        .setText(getString(R.string.outdated_error))
                                        .setDuration(Snackbar.LENGTH_SHORT)
                                        .setIcon(R.drawable.ic_error)
                                        .build()
                                        .show();
                            } else if (tbgWeekDays.getCheckedIds().isEmpty() && tvRepeat.getText().toString().equals(getString(R.string.repeat))) {
                                // A repeat schedule needs at least one checked weekday, judged
                                // from the group itself rather than from DAY_SCHEDULE.
                                Snacky.builder()
                                        .setActivity(ScheduleActivity.this)
                                        .setBackgroundColor(getResources().getColor(R.color.red30))
                                        .setText(getString(R.string.select_day_error))
                                        .setDuration(Snackbar.LENGTH_SHORT)
                                        .setIcon(R.drawable.ic_error)
                                        .build()
                                        .show();
                            } else {
                                try {

                                    // Folds posNum 0-7 into the slot digit 0-3. For example,
                                    // posNum 6 gives "2", and with scheduleNum 1 every key below
                                    // ends in "21". A posNum outside 0-7 keeps "0".
                                    String posCode = "0";
                                    if (posNum == 0 || posNum == 4)
                                        posCode = "0";
                                    if (posNum == 1 || posNum == 5)
                                        posCode = "1";
                                    if (posNum == 2 || posNum == 6)
                                        posCode = "2";
                                    if (posNum == 3 || posNum == 7)
                                        posCode = "3";
                                    Log.d("qwer-scch", "posNum:" + posCode + " schNum:" + scheduleNum);


                                    // Repeat writes both the day string and repeat=true. Only once
                                    // writes just repeat=false and leaves any stored day string in
                                    // place.
                                    if (tvRepeat.getText().toString().equals(getString(R.string.repeat))) {
                                        // setValue with a null completion listener queues the
                                        // write in the Firebase client and does not wait for it,
                                        // so finish() below runs as soon as the calls return.
                                        mDatabaseRef.child(androidList.get(tokenNum)).
                                                child(tokenList.get(tokenNum)).
                                                child(getString(R.string.sub)).
                                                child(getString(R.string.schday) + posCode + scheduleNum).
                                                setValue(DAY_SCHEDULE, null);
                                        mDatabaseRef.child(androidList.get(tokenNum)).
                                                child(tokenList.get(tokenNum)).
                                                child(getString(R.string.sub)).
                                                child(getString(R.string.schrep) + posCode + scheduleNum).
                                                setValue(true, null);
                                    } else {
                                        mDatabaseRef.child(androidList.get(tokenNum)).
                                                child(tokenList.get(tokenNum)).
                                                child(getString(R.string.sub)).
                                                child(getString(R.string.schrep) + posCode + scheduleNum).
                                                setValue(false, null);
                                    }

                                    // The epoch is written in both modes. For a repeat schedule it
                                    // still carries the month and day the pickers last held.
                                    mDatabaseRef.child(androidList.get(tokenNum)).
                                            child(tokenList.get(tokenNum)).
                                            child(getString(R.string.sub)).
                                            child(getString(R.string.schepo) + posCode + scheduleNum).
                                            setValue(epochTimer, null);

                                    // The on/off choice is written last, after the repeat flag and
                                    // the epoch.
                                    mDatabaseRef.child(androidList.get(tokenNum)).
                                            child(tokenList.get(tokenNum)).
                                            child(getString(R.string.sub)).
                                            child(getString(R.string.schsta) + posCode + scheduleNum).
                                            setValue(STATE_SCHEDULE, null);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Runs after the try block whether or not an exception was caught,
                                // so the screen closes after the writes issued before any
                                // exception.
                                finish();
                            }
                        }else{
                    	                // Shown when ONLINE is false. Nothing is written and the
                    	                // screen stays open.
                    	                Snacky.builder()
                                    	        .setActivity(ScheduleActivity.this)
                                    	        .setBackgroundColor(getResources().getColor(R.color.red30))
                                    	        .setText(getString(R.string.connection_error))
                                    	        .setDuration(Snackbar.LENGTH_SHORT)
                                    	        .setIcon(R.drawable.ic_wifi_off)
                                    	        .build()
                                    	        .show();

                    	                    }
                    }
                });

        // Sets the start layout from the label that the loading branches set. If no branch ran,
        // tvRepeat keeps the text from the layout and the test depends on that text.
        if (tvRepeat.getText().toString().contains(getString(R.string.repeat))) {
            npMonth.setAlpha(.2f);
            npDay.setAlpha(.2f);
            npMonth.setEnabled(false);
            npDay.setEnabled(false);
            llYear.setVisibility(View.GONE);
            tbgWeekDays.setVisibility(View.VISIBLE);
        } else {
            npMonth.setAlpha(1);
            npDay.setAlpha(1);
            npMonth.setEnabled(true);
            npDay.setEnabled(true);
            llYear.setVisibility(View.VISIBLE);
            tbgWeekDays.setVisibility(View.GONE);
        }

        // Rebuilds DAY_SCHEDULE from the whole checked set on every change, not from the toggled
        // id. The result is therefore always in Sunday-to-Saturday order: checking Saturday and
        // then Monday gives "MR", and clearing every day gives "".
        tbgWeekDays.setOnCheckedChangeListener(new MultiSelectToggleGroup.OnCheckedStateChangeListener() {
            @Override
            public void onCheckedStateChanged(MultiSelectToggleGroup group, int checkedId, boolean isChecked) {

                String _sun = "";
                String _mon = "";
                String _tue = "";
                String _wed = "";
                String _thu = "";
                String _fri = "";
                String _sat = "";

                if (group.getCheckedIds().contains(R.id.sun)) {
                    _sun = "S";
                }
                if (group.getCheckedIds().contains(R.id.mon)) {
                    _mon = "M";
                }
                if (group.getCheckedIds().contains(R.id.tue)) {
                    _tue = "T";
                }
                if (group.getCheckedIds().contains(R.id.wed)) {
                    _wed = "W";
                }
                if (group.getCheckedIds().contains(R.id.thu)) {
                    _thu = "H";
                }
                if (group.getCheckedIds().contains(R.id.fri)) {
                    _fri = "F";
                }
                if (group.getCheckedIds().contains(R.id.sat)) {
                    _sat = "R";
                }
                DAY_SCHEDULE = _sun + _mon + _tue + _wed + _thu + _fri + _sat;
            }
        });

        // Each picker listener pads its value to two digits and recomputes epochTimer from all
        // four strings. The fields not just changed keep the values setNpTime or an earlier change
        // gave them.
        npMonth.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 10)
                    strMonth = "0" + newVal;
                else
                    strMonth = String.valueOf(newVal);
                getEpochFromDate(strMonth, strDay, strHour, strMinute);
            }
        });

        npDay.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 10)
                    strDay = "0" + newVal;
                else
                    strDay = String.valueOf(newVal);
                getEpochFromDate(strMonth, strDay, strHour, strMinute);
            }
        });

        npHour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 10)
                    strHour = "0" + newVal;
                else
                    strHour = String.valueOf(newVal);
                getEpochFromDate(strMonth, strDay, strHour, strMinute);
            }
        });

        npMinute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (newVal < 10)
                    strMinute = "0" + newVal;
                else
                    strMinute = String.valueOf(newVal);
                getEpochFromDate(strMonth, strDay, strHour, strMinute);
            }
        });


    }

    /**
     * Builds a "yyyy-MM-dd HH:mm:ss" string from the chosen year and the four padded fields and
     * stores its Unix seconds in epochTimer. The parameters shadow the fields of the same names,
     * and every caller passes those fields.
     */
    private void getEpochFromDate(String strMonth, String strDay, String strHour, String strMinute) {
        String date_ = "";
        // Any label that does not contain the this_year text, including an empty one, selects the
        // current year plus one.
        if (tvYear.getText().toString().contains(getString(R.string.this_year))) {
            date_ = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        } else {
            date_ = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        }
        // Example: month "03", day "07", hour "09" and minute "05" give "<year>-03-07 09:05:00".
        // Seconds are fixed at 00.
        date_ = date_ + "-" + strMonth + "-" + strDay + " " + strHour + ":" + strMinute + ":00";

        // Parsed in the device's default time zone, the same zone setNpTime's Calendar uses.
        // SimpleDateFormat is lenient by default, so day 31 in a 30-day month rolls into the first
        // of the next month instead of failing.
        SimpleDateFormat sdf_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date mdate = null;
        try {
            mdate = sdf_.parse(date_);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // On a failed parse, such as an empty field, mdate stays null and epochTimer keeps its
        // previous value.
        if (mdate != null)
            epochTimer = (mdate.getTime() / 1000L);
    }
    
    /**
     * Sets ONLINE true when iLasEpo lies within the last ONLINE_DELAY seconds. For example, with
     * an ONLINE_DELAY of 60 and a current time of 10,000, iLasEpo 9,950 gives true and 9,940 gives
     * false, because the comparison is strict.
     */
    private void presetOnlineStatus(long iLasEpo){
    	if (System.currentTimeMillis() / 1000L - ONLINE_DELAY < iLasEpo)
            ONLINE = true;
        else
            ONLINE = false;
    }

    /**
     * Loads a stored epoch (in seconds) into the four pickers and the padded strings, sets the
     * year label, then derives epochTimer again. It must run after tvRepeat is set for the slot.
     */
    private void setNpTime(long epoch) {

        Calendar calendar = Calendar.getInstance();
        // The stored value is in seconds and Calendar takes milliseconds, hence the factor of
        // 1000.
        calendar.setTimeInMillis(epoch * 1000L);

        int year_ = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so adding 1 gives the 1-12 the month picker and the string
        // use.
        int month_ = calendar.get(Calendar.MONTH) + 1;
        int day_ = calendar.get(Calendar.DAY_OF_MONTH);
        int hour_ = calendar.get(Calendar.HOUR_OF_DAY);
        int minute_ = calendar.get(Calendar.MINUTE);

        // A one-off schedule already in the past falls back to the current time
        if (epoch - System.currentTimeMillis() / 1000L <= 0 && tvRepeat.getText().toString().equals(getString(R.string.only_once))) {
            // Only month, day, hour and minute are replaced. year_ still comes from the stored
            // epoch, and because that epoch is in the past it is never above the current year, so
            // the label below becomes this year.
            Calendar calendar2 = Calendar.getInstance();
            month_ = calendar2.get(Calendar.MONTH) + 1;
            day_ = calendar2.get(Calendar.DAY_OF_MONTH);
            hour_ = calendar2.get(Calendar.HOUR_OF_DAY);
            minute_ = calendar2.get(Calendar.MINUTE);

            strMonth = month_ < 10 ? "0" + month_ : String.valueOf(month_);
            strDay = day_ < 10 ? "0" + day_ : String.valueOf(day_);
            strHour = hour_ < 10 ? "0" + hour_ : String.valueOf(hour_);
            strMinute = minute_ < 10 ? "0" + minute_ : String.valueOf(minute_);

            npMonth.setValue(month_);
            npDay.setValue(day_);
            npHour.setValue(hour_);
            npMinute.setValue(minute_);
        } else {
            strMonth = month_ < 10 ? "0" + month_ : String.valueOf(month_);
            strDay = day_ < 10 ? "0" + day_ : String.valueOf(day_);
            strHour = hour_ < 10 ? "0" + hour_ : String.valueOf(hour_);
            strMinute = minute_ < 10 ? "0" + minute_ : String.valueOf(minute_);

            npMonth.setValue(month_);
            npDay.setValue(day_);
            npHour.setValue(hour_);
            npMinute.setValue(minute_);
        }
        // Any stored year above the current one is labelled next year. The recomputed epoch then
        // uses the current year plus one, so a value two years ahead is pulled back to next year.
        if (year_ > Calendar.getInstance().get(Calendar.YEAR)) {
            tvYear.setText(getString(R.string.next_year));
        } else {
            tvYear.setText(getString(R.string.this_year));
        }
        // Recomputes epochTimer from the strings just set and that year label. The stored epoch
        // is not used directly.
        getEpochFromDate(strMonth, strDay, strHour, strMinute);

    }

    /**
     * Attaches two persistent listeners each time the screen comes to the foreground, and onPause
     * removes both. Neither listener updates the widgets; they refresh SWITCH, ONLINE and the
     * shared copies.
     */
    @Override
    protected void onResume() {
        super.onResume();
        velaLasEpo = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.alasepo)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A node that the device has not written (yet) reads as 0: no sign of life.
                Long iLasEpo = snapshot.getValue(long.class);
                // With no data, the check below compares against 0.
                if (iLasEpo == null)
                    iLasEpo = 0L;
                Log.d("qwer-ScheduleActivity", "onResume-aLasEpo");
                // This copy runs before presetOnlineStatus, so the shared ONLINE0/ONLINE1 receive
                // the value ONLINE had before this update.
                reloadDataSwitch();
                // Once ONLINE is true, the current time is passed instead of the stored value, so
                // the flag stays true as long as ONLINE_DELAY is positive.
                if(ONLINE){
                    presetOnlineStatus(System.currentTimeMillis() / 1000);
                }else{
                    presetOnlineStatus(iLasEpo);
                }

            }
            @Override
            public void onCancelled(DatabaseError e) {
                // some error occured when connect to the database
            }
        });
        // Follows the whole "sub" node of the selected record. Each change replaces the working
        // record and copies it into the shared field.
        velMain = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Log.d("qwer-ScheduleActivity", "onResume-main");
                // Maps the node's children onto devicePacketData. Only the cached record changes;
                // the pickers and toggles filled in onCreate are not reloaded.
                SWITCH = snapshot.getValue(devicePacketData.class);
                reloadDataSwitch();
            }

            @Override
            public void onCancelled(DatabaseError e) {
                // some error occured when connect to the database
            }
            
        });
    }
    
    /**
     * Writes the working record and online flag back into the shared slot that tokenNum selects,
     * so other screens reading SWITCH0/ONLINE0 or SWITCH1/ONLINE1 see them. Any other tokenNum
     * copies nothing.
     */
    private void reloadDataSwitch(){
        if(tokenNum == 0) {
            SWITCH0 = SWITCH;
            ONLINE0 = ONLINE;
        }
        if(tokenNum == 1) {
            SWITCH1 = SWITCH;
            ONLINE1 = ONLINE;
        }
    }

    /**
     * The toolbar's up arrow, enabled in onCreate, behaves like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates a delegate once with a null callback and reuses it. Because AppCompatActivity routes
     * its own work through getDelegate, this single instance serves both the framework and the
     * toolbar methods below.
     */
    @Override
    public AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    /**
     * Installs the toolbar through the same delegate that getSupportActionBar reads from.
     */
    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    // Return our ActionBar instance from the delegate
    @Override
    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    /**
     * Created on the first getDelegate call and reused afterwards.
     */
    private AppCompatDelegate mDelegate;

    /**
     * Detaches the "sub" listener by the same path it was attached to. The "alasepo" listener is
     * handled in onPause.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (velMain != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);
        }
        Log.d("qwer-ScheduleActivity", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detaches the "sub" and "alasepo" listeners when the screen leaves the foreground.
        // onResume attaches new ones.
        if (velMain != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);
        }
        if (velaLasEpo != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.alasepo)).removeEventListener(velaLasEpo);
        }
        Log.d("qwer-ScheduleActivity", "onPause");
    }

    /**
     * Repeats the "sub" detach that onPause has already done for the listener attached in
     * onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (velMain != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).removeEventListener(velMain);
        }
        Log.d("qwer-ScheduleActivity", "onStop");
    }

}
