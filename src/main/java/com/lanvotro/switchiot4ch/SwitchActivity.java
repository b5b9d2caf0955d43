/*
 * Shows and toggles one relay channel of a device whose state is kept in Firebase Realtime
 * Database. posNum picks the shared model: 0–3 use SWITCH0 and 4–7 use SWITCH1, and the channel is
 * posNum mod 4. tokenNum picks the database path. onResume subscribes to the device heartbeat
 * (alasepo), its token and the chosen channel's state, name and schedule, timer and loop flags,
 * copies each into the model and its badges, and removeListener detaches them again on pause, stop
 * and destroy. A tap writes the inverted state, pings the ichecker node every DELAY_INTERVAL and
 * arms a DELAY_CHECK_CONNECTION timeout. A heartbeat change seen while ONLINE cancels both;
 * otherwise the timeout marks the device offline and inverts the node again.
 */
package com.lanvotro.switchiot4ch;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.ybq.android.spinkit.style.FadingCircle;
import com.github.zagum.switchicon.SwitchIconView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import de.mateware.snacky.Snacky;

import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ADS_LIMIT_COUNT;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.DELAY_CHECK_CONNECTION;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.DELAY_INTERVAL;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.DELAY_SWIPE_REFRESH;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE0;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE1;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.ONLINE_DELAY;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.READY_TO_PURCHASE;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.SWITCH0;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.SWITCH1;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.androidList;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.bp;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.buyPressed;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.posNum;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.tokenList;
import static com.lanvotro.switchiot4ch.SimpleListCardsActivity.tokenNum;

/**
 * Fields are shared between the lifecycle callbacks, the three Handler runnables and the Firebase
 * callbacks. All of these run on the main thread. The Handlers are created in field initializers
 * on that thread, so they bind to its looper, and Firebase delivers ValueEventListener callbacks
 * on the main thread. This is why no locking is needed.
 */
public class SwitchActivity extends AppCompatActivity {

    private View btnSwitchIcon;
    private View btnSchedule;
    private View btnTimer;
    private View btnLooptimer;
    /**
     * siSwitch is the only icon whose image changes (on, off or offline drawable). The other three
     * are feature icons that onCreate enables once and then leaves alone.
     */
    private SwitchIconView siSwitch, siSchedule, siTimer, siLooptimer;
    private SwipeRefreshLayout swipeRefreshRecyclerList;
    /**
     * Each listener instance is kept so removeListener can pass the exact object back to
     * removeEventListener. In a given onResume, only velaToken, velaLasEpo and the four listeners
     * of the current channel are assigned; the other channel fields stay null and are skipped.
     */
    private ValueEventListener velaState0, velaState1, velaState2, velaState3;
    private ValueEventListener velaName0, velaName1, velaName2, velaName3;
    private ValueEventListener velschEna00, velschEna10, velschEna20, velschEna30;
    private ValueEventListener velschEna01, velschEna11, velschEna21, velschEna31;
    private ValueEventListener veltmrEna0, veltmrEna1, veltmrEna2, veltmrEna3;
    private ValueEventListener vellooEna0, vellooEna1, vellooEna2, vellooEna3;
    private ValueEventListener velaToken, velaLasEpo;
    private RelativeLayout rlSwitch;
    private Toolbar toolbar;
    /**
     * Badges mark that at least one schedule, the timer or the loop timer is enabled for this
     * channel. They are driven from the model flags in onResume and from the flag listeners.
     */
    private TextView bdgSchedule, bdgTimer, bdgLooptimer;

    private AppCompatDelegate mDelegate;

    /**
     * This is the last on/off state painted by presetStatusSwitch, where true means on.
     * presetOnlineStatus compares the model against it to decide whether a change happened and
     * feedback is due. The grey offline paint does not touch it. So after offline then online with
     * an unchanged state, no vibration or sound fires.
     */
    boolean statusColor;
    private long epochTimeDatabase = 0;
    /**
     * onCreate replaces this with the static SWITCH0 or SWITCH1 reference itself, so every
     * listener write here mutates that shared object. This fresh instance stays only when posNum
     * is outside 0–7.
     */
    devicePacketData SWITCH = new devicePacketData();
    /**
     * This is a local copy of ONLINE0 or ONLINE1, taken in onCreate. It gates the switch tap and
     * the three feature buttons, and it is copied back only in onBackPressed.
     */
    private boolean ONLINE;
    MediaPlayer mp;
    Vibrator vibrator;
    ProgressBar progressBar;
    /**
     * The ping counter is post-incremented on every write, so each ping stores a different value
     * at ichecker and produces a change on that node. onRefresh and the interval runnable reset it
     * to 0 when it reaches exactly 1000.
     */
    int iChecker = 0;

    /**
     * The root reference. Every path below starts with androidList.get(tokenNum) and
     * tokenList.get(tokenNum). Only alasepo sits directly there; all other nodes sit under the
     * child named by R.string.sub.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();

    /**
     * There is one Handler per runnable, so the timeout, the swipe follow-up and the interval loop
     * can each be cancelled without touching the others.
     */
    Handler myHandler = new Handler();
    Handler myHandlerSwipe = new Handler();
    Handler myHandlerInterval = new Handler();

    /**
     * A single request object is reused for the banner load and for every interstitial load.
     */
    AdRequest request;
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    // Runs when no database update arrived within DELAY_CHECK_CONNECTION: marks offline and writes the state back
    Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            // A heartbeat of 0 is older than "now minus ONLINE_DELAY" whenever ONLINE_DELAY is
            // smaller than the current epoch seconds, so this takes the offline branch. That
            // branch sets ONLINE false and paints everything grey.
            presetOnlineStatus(0);
            Log.d("qwer-SwitchActivity", "onRunnable");
            // The value written is the inverse of what the model holds at this moment. If the
            // state listener already stored the value written by the tap, this returns the node to
            // its value before the tap. Only the node of the current channel is written.
            if (posNum == 0 || posNum == 4){
                mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate0)).setValue(!SWITCH.getAs0(),null);
            }

            if (posNum == 1 || posNum == 5){
                mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate1)).setValue(!SWITCH.getAs1(),null);
            }

            if (posNum == 2 || posNum == 6){
                mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate2)).setValue(!SWITCH.getAs2(),null);
            }

            if (posNum == 3 || posNum == 7){
                mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate3)).setValue(!SWITCH.getAs3(),null);
            }
            // No heartbeat event arrived to undo the tap's disabled button and visible spinner, so
            // both are restored here.
            btnSwitchIcon.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    };

    // Pings the device again after a swipe refresh and stops the refresh indicator
    Runnable myRunnableSwipe = new Runnable() {
        @Override
        public void run() {
            // This is the second ping of a swipe refresh, sent DELAY_SWIPE_REFRESH after the
            // first. It has no wrap check of its own; the next onRefresh or interval run resets
            // the counter when it equals 1000.
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.ichecker)).setValue(iChecker++,null);
            // Stops the indicator in case no repaint through presetStatusSwitch has already
            // stopped it.
            if (swipeRefreshRecyclerList.isRefreshing()) {
                swipeRefreshRecyclerList.setRefreshing(false);
            }
        }
    };

    // Pings the device every DELAY_INTERVAL until the device answers
    Runnable myRunnableInterval = new Runnable() {
        @Override
        public void run() {

            // Changes ichecker to prompt the device. A device reply then shows up as a change of
            // alasepo, whose listener cancels this loop.
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.ichecker)).setValue(iChecker++,null);

            // The runnable re-posts itself before the wrap check, so it repeats every
            // DELAY_INTERVAL. Only the online branch of the alasepo listener and removeListener
            // cancel it; the timeout runnable leaves it running.
            myHandlerInterval.postDelayed(myRunnableInterval,DELAY_INTERVAL);
            Log.d("qwer-SwitchActivity", "onRunnableInterval");
            // Because of the post-increment, writing 999 leaves iChecker at 1000, which is reset
            // here, so the next ping writes 0 again.
            if (iChecker == 1000){
                iChecker = 0;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch);

        toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        // Shows the up arrow. Its click is handled by the navigation listener set below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Used for a 50 ms pulse when a state change is observed, if vibration feedback is enabled
        // in preferences.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A single player is created once and restarted for each state-change feedback, and it
        // does not loop. It is null on a phone without this sound, which then gives no sound.
        mp = MediaPlayer.create(getBaseContext(), Uri.parse("/system/media/audio/ui/KeypressStandard.ogg"));
        if (mp != null)
            mp.setLooping(false);

        // The toolbar arrow calls finish() directly. Unlike the back key, it does not run
        // onBackPressed, so ONLINE is not copied back to ONLINE0 or ONLINE1 on this path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // siSwitch is the big on/off icon; button1 is the view that actually receives the toggle
        // tap.
        siSwitch = findViewById(R.id.switchIconView1);

        siSchedule = findViewById(R.id.swIcoSchedule);
        siTimer = findViewById(R.id.swIcoTimer);
        siLooptimer = findViewById(R.id.swIcoLooptimer);

        btnSwitchIcon = findViewById(R.id.button1);
        btnSchedule = findViewById(R.id.btnSchedule);
        btnTimer = findViewById(R.id.btnTimer);
        btnLooptimer = findViewById(R.id.btnLooptimer);

        bdgSchedule = findViewById(R.id.badge_schedule);
        bdgTimer = findViewById(R.id.badge_timer);
        bdgLooptimer = findViewById(R.id.badge_looptimer);


        // rlSwitch is the container whose background colour, together with the toolbar's, shows
        // on, off or offline.
        rlSwitch = findViewById(R.id.container);
        swipeRefreshRecyclerList = findViewById(R.id.swipe_refresh_recycler_list);
        progressBar = findViewById(R.id.progress);
        // A SpinKit FadingCircle serves as the indeterminate drawable. The bar stays hidden until
        // a tap is waiting for the device.
        FadingCircle fadingCircle = new FadingCircle();
        progressBar.setIndeterminateDrawable(fadingCircle);
        fadingCircle.setColor(Color.parseColor("#999999"));
        fadingCircle.start();
        progressBar.setVisibility(View.GONE);

        // The interstitial object is always created, but it is only ever loaded from
        // showInterstitialAds, and only when ads are not suppressed.
        mInterstitialAd = new InterstitialAd(SwitchActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        mAdView = findViewById(R.id.adView);

        // The listed test devices receive test ads instead of live ones. The same request is used
        // for the banner and for each interstitial.
        request = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("622BE79B559B384CE57E7B62A3F396C0")
                .addTestDevice("D6A9DEA4F6C32D642B6A4EBEDDE14FA8")
                .addTestDevice("53CE913F030A29C450F329D13C6A47C2")
                .build();

        // Ads are suppressed only when both the one-time product and the subscription are owned.
        // The shared static READY_TO_PURCHASE is then true, and showInterstitialAds returns
        // without counting.
        if (bp.isPurchased("purchase.switchiot4ch") && bp.isSubscribed("subscription.switchiot4ch")) {
            READY_TO_PURCHASE = true;
            Log.d("inapp comment", "tidak pasang iklan");
            mAdView.setVisibility(View.GONE);
        } else {
        //pasang iklan
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                }
            });

            // The banner is made visible only after a successful load and hidden again on failure,
            // so an empty slot does not stay on screen.
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                    Log.d("inapp comment", "adview visible");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    Log.d("inapp comment", "advie gone");
                    mAdView.setVisibility(View.GONE);
                }
            });

            mAdView.loadAd(request);
            Log.d("inapp comment", "iklan dipasang #1");
            // This false value makes showInterstitialAds count taps and load interstitials on this
            // screen.
            READY_TO_PURCHASE = false;
        }

        // Feature icons are always shown enabled; their state is shown by the badges instead.
        siSwitch.setIconEnabled(true);
        siSchedule.setIconEnabled(true);
        siTimer.setIconEnabled(true);
        siLooptimer.setIconEnabled(true);

        // Badges start hidden and are set from the model flags in onResume, which runs right after
        // onCreate.
        bdgSchedule.setVisibility(View.GONE);
        bdgTimer.setVisibility(View.GONE);
        bdgLooptimer.setVisibility(View.GONE);

        database = FirebaseDatabase.getInstance();
        mDatabaseRef = database.getReference();

        // posNum and tokenNum are written into the shared statics from preferences, replacing what
        // they held. Every database path and every channel branch in this class reads them, so
        // they must be set before onResume registers listeners.
        posNum = PreferenceHelper.getPosNum(SwitchActivity.this);
        tokenNum = PreferenceHelper.getTokenNum(SwitchActivity.this);

        // posNum 0–3 belong to the first device's model and online flag, and 4–7 to the second's.
        // If posNum is outside 0–7, neither branch runs, and ONLINE stays false.
        if (posNum == 0 || posNum == 1 || posNum == 2 || posNum == 3){
            SWITCH = SWITCH0;
            ONLINE = ONLINE0;
        };

        if (posNum == 4 || posNum == 5 || posNum == 6 || posNum == 7){
            SWITCH = SWITCH1;
            ONLINE = ONLINE1;
        };

        // posNum and posNum + 4 address the same channel index in different models. For example,
        // posNum 5 uses SWITCH1 and its channel-1 name getAn1.
        if (posNum == 0 || posNum == 4){
            toolbar.setTitle(SWITCH.getAn0());
        };

        if (posNum == 1 || posNum == 5){
            toolbar.setTitle(SWITCH.getAn1());
        };

        if (posNum == 2 || posNum == 6){
            toolbar.setTitle(SWITCH.getAn2());
        };

        if (posNum == 3 || posNum == 7){
            toolbar.setTitle(SWITCH.getAn3());
        };

        btnSwitchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled with the spinner shown until a heartbeat event or the
                // timeout re-enables it. This keeps a second tap from writing again while one
                // write is pending.
                btnSwitchIcon.setEnabled(false);
                progressBar.setVisibility(View.VISIBLE);
                // When offline, nothing is written. A red snackbar appears, and the button and
                // spinner are restored at once.
                if (ONLINE){
                    // Writes the inverse of the model's current state for this channel. The tap
                    // itself does not update the model; the state listener does when the node
                    // changes.
                    if (posNum == 0 || posNum == 4){
                        mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate0)).setValue(!SWITCH.getAs0(),null);
                    }

                    if (posNum == 1 || posNum == 5){
                        mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate1)).setValue(!SWITCH.getAs1(),null);
                    }

                    if (posNum == 2 || posNum == 6){
                        mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate2)).setValue(!SWITCH.getAs2(),null);
                    }

                    if (posNum == 3 || posNum == 7){
                        mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate3)).setValue(!SWITCH.getAs3(),null);
                    }

                    // Pings start after DELAY_INTERVAL and repeat. The offline timeout fires after
                    // DELAY_CHECK_CONNECTION unless a heartbeat change seen while ONLINE cancels
                    // both first.
                    myHandlerInterval.postDelayed(myRunnableInterval,DELAY_INTERVAL);
                    myHandler.postDelayed(myRunnable,DELAY_CHECK_CONNECTION);

                    // Each successful write counts toward the interstitial limit; offline taps are
                    // not counted.
                    showInterstitialAds();

                } else {
                    Log.d("qwer-SwitchActivity", "Snacky-btnSwitchIcon");
                    Snacky.builder()
                            .setActivity(SwitchActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();

                    btnSwitchIcon.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        // Opens ToggleListActivity with prefName "Schedule" only while ONLINE; otherwise it shows
        // the same connection-error snackbar as the switch.
        btnSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ONLINE){
                    Intent toggleListIntent = new Intent(getApplicationContext(), ToggleListActivity.class);
                    toggleListIntent.putExtra("prefName","Schedule");
                    startActivity(toggleListIntent);
                } else {
                    Snacky.builder()
                            .setActivity(SwitchActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                }
            }
        });

        // Opens the same activity as the schedule button, with prefName "Timer", under the same
        // ONLINE check.
        btnTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ONLINE){
                    Intent toggleListIntent = new Intent(getApplicationContext(), ToggleListActivity.class);
                    toggleListIntent.putExtra("prefName","Timer");
                    startActivity(toggleListIntent);
                } else {
                    Snacky.builder()
                            .setActivity(SwitchActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                }
            }
        });

        // Opens the same activity with prefName "Loop timer", under the same ONLINE check.
        btnLooptimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ONLINE){
                    Intent toggleListIntent = new Intent(getApplicationContext(), ToggleListActivity.class);
                    toggleListIntent.putExtra("prefName","Loop timer");
                    startActivity(toggleListIntent);
                } else {
                    Snacky.builder()
                            .setActivity(SwitchActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                }
            }
        });

        /*SWIPE REFRESH*/
        swipeRefreshRecyclerList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pings the device at once and schedules myRunnableSwipe after
                // DELAY_SWIPE_REFRESH, which pings again and stops the indicator. A repaint
                // through presetStatusSwitch can stop the indicator sooner.
                mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.ichecker)).setValue(iChecker++,null);
                myHandlerSwipe.postDelayed(myRunnableSwipe,DELAY_SWIPE_REFRESH);
                // This is the same wrap as in the interval loop: writing 999 leaves 1000, which is
                // reset to 0.
                if (iChecker == 1000){
                    iChecker = 0;
                }
            }
        });

    }

    /**
     * Opens the "support development" dialog from the pro menu item. It offers Later (dismiss
     * only), Rate (open the store listing) and Buy (set the shared buyPressed flag and leave the
     * screen).
     */
    public void RemoveAd(){
        // Calls initialize on the shared billing processor bp each time before the dialog opens.
        bp.initialize();

        AlertDialog alertDialog = new AlertDialog.Builder(SwitchActivity.this).create();
        alertDialog.setIcon(getResources().getDrawable(R.mipmap.ic_launcher));
        alertDialog.setTitle(getString(R.string.support_development));
        // The message is HTML: a line of text, then a small Free/Pro table laid out with em and en
        // space entities, cross and check marks, and a green colour for the Pro checks.
        alertDialog.setMessage(Html.fromHtml("On subscribe the pro version app may not resolve errors or bugs on your device. This will only active the features below:" + "<br><br>&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;&emsp;<b>Free &emsp; &emsp; Pro</b>" + "<br>Removed Ads&emsp;&emsp;&emsp;&ensp;&ensp;&emsp; &#10060; &emsp;&emsp;&emsp; <font color=#229f5f>&#10004;</font>" + "<br>Unlock all widgets&emsp; &emsp;&emsp; &#10060; &emsp;&emsp;&emsp; <font color=#229f5f>&#10004;</font>"));
        // The Later listener is empty; the dialog closes on its own when the button is pressed.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.later_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Tries the store app's market: scheme first. If no app handles it,
        // ActivityNotFoundException is caught and the store's web page is opened instead.
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.rate_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.lanvotro.switchiot4ch")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=com.lanvotro.switchiot4ch")));
                }
            }
        });
        // Buy starts no purchase here. It sets the static buyPressed and calls onBackPressed,
        // which also copies ONLINE back to ONLINE0 or ONLINE1.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.buy_text),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        buyPressed = true;
                        onBackPressed();
                    }
                });
        alertDialog.show();
        // The message view is looked up only after show(), because the dialog builds its content
        // views then. Before show() this lookup would find nothing. The text is set to 14 so the
        // table fits.
        TextView textView = alertDialog.findViewById(android.R.id.message);
        textView.setTextSize(14);
    }

    /**
     * Paints the on or off look (yellow or dark background on both container and toolbar, plus the
     * matching icon) and records it in statusColor. It also restores the title from the channel
     * name and stops a running swipe refresh, so any repaint ends a pending refresh.
     */
    private void presetStatusSwitch(boolean status){
        if (status){
            rlSwitch.setBackgroundColor(Color.parseColor("#ffc108"));
            toolbar.setBackgroundColor(Color.parseColor("#ffc108"));
            siSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_on_b));
            statusColor = true;
        } else {
            rlSwitch.setBackgroundColor(Color.parseColor("#333333"));
            toolbar.setBackgroundColor(Color.parseColor("#333333"));
            siSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_off_b));
            statusColor = false;
        }

        // The title is reset on every repaint, so a name stored in the model by the name listener
        // is shown even if the toolbar title was changed since.
        if (posNum == 0 || posNum == 4){
            toolbar.setTitle(SWITCH.getAn0());
        };

        if (posNum == 1 || posNum == 5){
            toolbar.setTitle(SWITCH.getAn1());
        };

        if (posNum == 2 || posNum == 6){
            toolbar.setTitle(SWITCH.getAn2());
        };

        if (posNum == 3 || posNum == 7){
            toolbar.setTitle(SWITCH.getAn3());
        };

        if(swipeRefreshRecyclerList.isRefreshing()) {
            swipeRefreshRecyclerList.setRefreshing(false);
        }
    }

    /**
     * Decides online or offline from a heartbeat in epoch seconds. If the heartbeat is fresh,
     * feedback is given for a changed state, ONLINE is set and the switch is repainted. If it is
     * stale, ONLINE is cleared and the screen turns grey.
     */
    private void presetOnlineStatus(long aLasEpo) {
        // Milliseconds are divided down to whole seconds to match the unit of aLasEpo.
        long currentTime = System.currentTimeMillis() / 1000;
        // Say ONLINE_DELAY is 30 and now is 1000. A heartbeat at 975 counts as online (970 < 975),
        // but one at 970 or 960 does not. Passing now itself is online whenever ONLINE_DELAY is
        // positive, and passing 0 is offline.
        if (currentTime - ONLINE_DELAY < aLasEpo) {
            if (posNum == 0 || posNum == 4){
                // Feedback fires only when the model's state differs from the last painted one. An
                // unchanged state, or the repaints below, cause no vibration or sound.
                if (SWITCH.getAs0() != statusColor){
                    presetStatusSwitch(SWITCH.getAs0());

                    if (PreferenceHelper.getVibFeed(SwitchActivity.this)){
                        // Vibration and sound each depend on their own preference and are checked
                        // on every change, so toggling a preference takes effect without a
                        // restart.
                        vibrator.vibrate(50);
                    }
                    // The null check covers phones where the system key-press sound could not be
                    // loaded.
                    if (PreferenceHelper.getSoundFeed(SwitchActivity.this) && mp != null){
                        mp.start();
                    }
                }
            }

            if (posNum == 1 || posNum == 5){
                if (SWITCH.getAs1() != statusColor){
                    presetStatusSwitch(SWITCH.getAs1());

                    if (PreferenceHelper.getVibFeed(SwitchActivity.this)){
                        vibrator.vibrate(50);
                    }
                    if (PreferenceHelper.getSoundFeed(SwitchActivity.this) && mp != null){
                        mp.start();
                    }
                }
            }

            if (posNum == 2 || posNum == 6){
                if (SWITCH.getAs2() != statusColor){
                    presetStatusSwitch(SWITCH.getAs2());

                    if (PreferenceHelper.getVibFeed(SwitchActivity.this)){
                        vibrator.vibrate(50);
                    }
                    if (PreferenceHelper.getSoundFeed(SwitchActivity.this) && mp != null){
                        mp.start();
                    }
                }
            }

            if (posNum == 3 || posNum == 7){
                if (SWITCH.getAs3() != statusColor){
                    presetStatusSwitch(SWITCH.getAs3());

                    if (PreferenceHelper.getVibFeed(SwitchActivity.this)){
                        vibrator.vibrate(50);
                    }
                    if (PreferenceHelper.getSoundFeed(SwitchActivity.this) && mp != null){
                        mp.start();
                    }
                }
            }

            // ONLINE is set only after the feedback block. The unconditional repaint below then
            // replaces a grey offline look even when the state equals statusColor.
            ONLINE = true;

            // This repaint is not conditional on a change. Without it, coming back online with an
            // unchanged state would leave the screen grey.
            if (posNum == 0 || posNum == 4){
                presetStatusSwitch(SWITCH.getAs0());
            }

            if (posNum == 1 || posNum == 5){
                presetStatusSwitch(SWITCH.getAs1());
            }

            if (posNum == 2 || posNum == 6){
                presetStatusSwitch(SWITCH.getAs2());
            }

            if (posNum == 3 || posNum == 7){
                presetStatusSwitch(SWITCH.getAs3());
            }


        } else {
            // The offline look leaves statusColor as it was. So after reconnecting, feedback
            // depends on whether the state differs from the last on/off paint before going
            // offline.
            ONLINE = false;
            rlSwitch.setBackgroundColor(Color.parseColor("#d0d0d0"));
            toolbar.setBackgroundColor(Color.parseColor("#d0d0d0"));
            siSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_offline_b));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        /*PREF*/
        if (posNum == 0 || posNum == 4){
            // The title is refreshed from the model, since another screen sharing SWITCH0 or
            // SWITCH1 may have changed the name while this one was paused.
            toolbar.setTitle(SWITCH.getAn0());
        };

        if (posNum == 1 || posNum == 5){
            toolbar.setTitle(SWITCH.getAn1());
        };

        if (posNum == 2 || posNum == 6){
            toolbar.setTitle(SWITCH.getAn2());
        };

        if (posNum == 3 || posNum == 7){
            toolbar.setTitle(SWITCH.getAn3());
        };

        // Paints from the cached model and ONLINE flag before any listener fires. The alasepo
        // listener then corrects it with live data.
        if (ONLINE){
            if (posNum == 0 || posNum == 4){
                presetStatusSwitch(SWITCH.getAs0());
            }

            if (posNum == 1 || posNum == 5){
                presetStatusSwitch(SWITCH.getAs1());
            }

            if (posNum == 2 || posNum == 6){
                presetStatusSwitch(SWITCH.getAs2());
            }

            if (posNum == 3 || posNum == 7){
                presetStatusSwitch(SWITCH.getAs3());
            }

        } else {
            rlSwitch.setBackgroundColor(Color.parseColor("#d0d0d0"));
            toolbar.setBackgroundColor(Color.parseColor("#d0d0d0"));
            siSwitch.setImageDrawable(getResources().getDrawable(R.drawable.ic_switch_offline_b));
        }
        /*DATABASE*/

        velaLasEpo = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.alasepo)).addValueEventListener(new ValueEventListener() {

            // Firebase calls this once on attach with the current heartbeat and again after every
            // change. It is the only path that marks the device online and cancels the pending tap
            // checks.
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // A node that the device has not written (yet) reads as 0: no sign of life.
                Long aLasEpo = dataSnapshot.getValue(Long.class);
                if (aLasEpo == null)
                    aLasEpo = 0L;

                Log.d("qwer-SwitchActivity", "onResume-aLasEpo");
                // Any heartbeat event ends the wait started by a tap, whether the device is online
                // or not.
                btnSwitchIcon.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                // While offline, the stored heartbeat's age decides. Once online, any change to
                // alasepo counts as fresh, so the current time is passed and the device stays
                // online.
                if (!ONLINE){
                    presetOnlineStatus(aLasEpo);
                } else{
                    long currentTime = System.currentTimeMillis() / 1000;
                    presetOnlineStatus(currentTime);
                    /*STATUS COLOR*/
                    if (posNum == 0 || posNum == 4) {
                        // Repaints from the model, which by now holds whatever the state listener
                        // stored. This is where a state written by the device first becomes
                        // visible.
                        presetStatusSwitch(SWITCH.getAs0());
                    }

                    if (posNum == 1 || posNum == 5) {
                        presetStatusSwitch(SWITCH.getAs1());
                    }
                    if (posNum == 2 || posNum == 6) {
                        presetStatusSwitch(SWITCH.getAs2());
                    }
                    if (posNum == 3 || posNum == 7) {
                        presetStatusSwitch(SWITCH.getAs3());
                    }

                    // A heartbeat while ONLINE is taken as the device's answer. The timeout, the
                    // swipe follow-up and the ping loop are all cancelled, so the timeout's revert
                    // write never happens.
                    myHandler.removeCallbacks(myRunnable);
                    myHandlerSwipe.removeCallbacks(myRunnableSwipe);
                    myHandlerInterval.removeCallbacks(myRunnableInterval);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        // Stores the device token string in the shared model; a missing node gives null. This
        // screen never reads the value back.
        velaToken = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.atoken)).addValueEventListener(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                String aToken = dataSnapshot.getValue(String.class);
                Log.d("qwer-SwitchActivity", "onResume-aToken");
                SWITCH.setAt(aToken);
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });


        // Badges are set from cached model flags first, so they are right before the listeners'
        // first callbacks arrive. Each block registers listeners only for its own channel's nodes.
        if (posNum == 0 || posNum == 4){

            // Each channel has two schedule flags. The one schedule badge shows when either flag
            // is set.
            if (SWITCH.getSn00() || SWITCH.getSn01()){
                bdgSchedule.setVisibility(View.VISIBLE);
            } else {
                bdgSchedule.setVisibility(View.GONE);
            }

            if (SWITCH.getTn0()){
                bdgTimer.setVisibility(View.VISIBLE);
            } else {
                bdgTimer.setVisibility(View.GONE);
            }

            if (SWITCH.getLn0()){
                bdgLooptimer.setVisibility(View.VISIBLE);
            } else {
                bdgLooptimer.setVisibility(View.GONE);
            }

            // This listener only updates the model. The screen repaints the new state when alasepo
            // next changes or on the next onResume. A flag that the device has not written reads
            // as false.
            velaState0 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate0)).addValueEventListener(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    boolean aState0 = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-aState0");
                    SWITCH.setAs0(aState0);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Stores the name in the model and shows it as the title on every change.
            velaName0 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname0)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String aName0 = dataSnapshot.getValue(String.class);
                    Log.d("qwer-SwitchActivity", "onResume-aName0");
                    SWITCH.setAn0(aName0);
                    toolbar.setTitle(SWITCH.getAn0());
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Each schedule listener stores its own flag and then re-evaluates both. The badge
            // hides only when neither schedule is enabled, whichever callback comes last.
            velschEna00 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena00)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna00");
                    SWITCH.setSn00(sEna);
                    if (SWITCH.getSn00() || SWITCH.getSn01()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velschEna01 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena01)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna1");
                    SWITCH.setSn01(sEna);
                    if (SWITCH.getSn00() || SWITCH.getSn01()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Timer and loop timer have one flag each per channel, so their badge simply follows
            // that flag.
            veltmrEna0 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena0)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-tmrEna0");
                    SWITCH.setTn0(sEna);
                    if (SWITCH.getTn0()){
                        bdgTimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgTimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            vellooEna0 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena0)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-looEna0");
                    SWITCH.setLn0(sEna);
                    if (SWITCH.getLn0()){
                        bdgLooptimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgLooptimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Channel 1 (posNum 1 or 5) has the same badges and listeners as channel 0, bound to the
        // nodes for index 1.
        if (posNum == 1 || posNum == 5){

            if (SWITCH.getSn10() || SWITCH.getSn11()){
                bdgSchedule.setVisibility(View.VISIBLE);
            } else {
                bdgSchedule.setVisibility(View.GONE);
            }

            if (SWITCH.getTn1()){
                bdgTimer.setVisibility(View.VISIBLE);
            } else {
                bdgTimer.setVisibility(View.GONE);
            }

            if (SWITCH.getLn1()){
                bdgLooptimer.setVisibility(View.VISIBLE);
            } else {
                bdgLooptimer.setVisibility(View.GONE);
            }

            // As for channel 0, this state listener only updates the model; the screen repaints on
            // the next heartbeat event or resume.
            velaState1 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate1)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    boolean aState1 = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-aState1");
                    SWITCH.setAs1(aState1);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velaName1 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname1)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String aName1 = dataSnapshot.getValue(String.class);
                    Log.d("qwer-SwitchActivity", "onResume-aName1");
                    SWITCH.setAn1(aName1);
                    toolbar.setTitle(SWITCH.getAn1());
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // The schedule badge for channel 1 combines schena10 and schena11, as the pre-listener
            // check above does.
            velschEna10 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena10)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna10");
                    SWITCH.setSn10(sEna);
                    if (SWITCH.getSn10() || SWITCH.getSn11()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velschEna11 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena11)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna11");
                    SWITCH.setSn11(sEna);
                    if (SWITCH.getSn10() || SWITCH.getSn11()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            veltmrEna1 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena1)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-tmrEna1");
                    SWITCH.setTn1(sEna);
                    if (SWITCH.getTn1()){
                        bdgTimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgTimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            vellooEna1 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena1)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-looEna1");
                    SWITCH.setLn1(sEna);
                    if (SWITCH.getLn1()){
                        bdgLooptimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgLooptimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Channel 2 (posNum 2 or 6) has the same set of badges and listeners, bound to the nodes
        // for index 2.
        if (posNum == 2 || posNum == 6){

            if (SWITCH.getSn20() || SWITCH.getSn21()){
                bdgSchedule.setVisibility(View.VISIBLE);
            } else {
                bdgSchedule.setVisibility(View.GONE);
            }

            if (SWITCH.getTn2()){
                bdgTimer.setVisibility(View.VISIBLE);
            } else {
                bdgTimer.setVisibility(View.GONE);
            }

            if (SWITCH.getLn2()){
                bdgLooptimer.setVisibility(View.VISIBLE);
            } else {
                bdgLooptimer.setVisibility(View.GONE);
            }

            // This is a model-only state update; the repaint happens through the heartbeat
            // listener or onResume.
            velaState2 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate2)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    boolean aState2 = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-aState2");
                    SWITCH.setAs2(aState2);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velaName2 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname2)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String aName2 = dataSnapshot.getValue(String.class);
                    Log.d("qwer-SwitchActivity", "onResume-aName2");
                    SWITCH.setAn2(aName2);
                    toolbar.setTitle(SWITCH.getAn2());
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velschEna20 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena20)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna20");
                    SWITCH.setSn20(sEna);
                    if (SWITCH.getSn20() || SWITCH.getSn21()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velschEna21 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena21)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna21");
                    SWITCH.setSn21(sEna);
                    if (SWITCH.getSn20() || SWITCH.getSn21()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            veltmrEna2 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena2)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-tmrEna2");
                    SWITCH.setTn2(sEna);
                    if (SWITCH.getTn2()){
                        bdgTimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgTimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            vellooEna2 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena2)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-looEna2");
                    SWITCH.setLn2(sEna);
                    if (SWITCH.getLn2()){
                        bdgLooptimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgLooptimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

        // Channel 3 (posNum 3 or 7) has the same set of badges and listeners, bound to the nodes
        // for index 3.
        if (posNum == 3 || posNum == 7){

            if (SWITCH.getSn30() || SWITCH.getSn31()){
                bdgSchedule.setVisibility(View.VISIBLE);
            } else {
                bdgSchedule.setVisibility(View.GONE);
            }

            if (SWITCH.getTn3()){
                bdgTimer.setVisibility(View.VISIBLE);
            } else {
                bdgTimer.setVisibility(View.GONE);
            }

            if (SWITCH.getLn3()){
                bdgLooptimer.setVisibility(View.VISIBLE);
            } else {
                bdgLooptimer.setVisibility(View.GONE);
            }

            // This is a model-only state update, as in the other three channels.
            velaState3 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate3)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    boolean aState3 = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-aState3");
                    SWITCH.setAs3(aState3);
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
            velaName3 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname3)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    String aName3 = dataSnapshot.getValue(String.class);
                    Log.d("qwer-SwitchActivity", "onResume-aName3");
                    SWITCH.setAn3(aName3);
                    toolbar.setTitle(SWITCH.getAn3());
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            // Together with schena31 below, this drives the one schedule badge for channel 3.
            velschEna30 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena30)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna00");
                    SWITCH.setSn30(sEna);
                    if (SWITCH.getSn30() || SWITCH.getSn31()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            velschEna31 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena31)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-schEna31");
                    SWITCH.setSn31(sEna);
                    if (SWITCH.getSn30() || SWITCH.getSn31()){
                        bdgSchedule.setVisibility(View.VISIBLE);
                    } else {
                        bdgSchedule.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            veltmrEna3 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena3)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-tmrEna3");
                    SWITCH.setTn3(sEna);
                    if (SWITCH.getTn3()){
                        bdgTimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgTimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });

            vellooEna3 = mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena3)).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    boolean sEna = Boolean.TRUE.equals(dataSnapshot.getValue(Boolean.class));
                    Log.d("qwer-SwitchActivity", "onResume-looEna3");
                    SWITCH.setLn3(sEna);
                    if (SWITCH.getLn3()){
                        bdgLooptimer.setVisibility(View.VISIBLE);
                    } else {
                        bdgLooptimer.setVisibility(View.GONE);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }

    }

    /**
     * Copies the local ONLINE back into the static chosen by tokenNum, after super has started
     * finishing the activity. A tokenNum other than 0 or 1 copies nothing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (tokenNum == 0) {
            ONLINE0 = ONLINE;
        }

        if (tokenNum == 1) {
            ONLINE1 = ONLINE;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the settings and pro items that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_switch, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens app settings with a fixed prefName and the current channel's name as the "name"
        // extra. The extra is omitted when posNum is outside 0–7.
        if (item.getItemId() == R.id.im_settings) {
            Intent settings = new Intent(getApplicationContext(), AppSettingsActivity.class);
            settings.putExtra("prefName", getString(R.string.settings_switch));

            if (posNum == 0 || posNum == 4){
                settings.putExtra("name", SWITCH.getAn0());
            };

            if (posNum == 1 || posNum == 5){
                settings.putExtra("name", SWITCH.getAn1());
            };

            if (posNum == 2 || posNum == 6){
                settings.putExtra("name", SWITCH.getAn2());
            };

            if (posNum == 3 || posNum == 7){
                settings.putExtra("name", SWITCH.getAn3());
            };

            startActivity(settings);
        }

        // The pro item opens the support dialog, whose Buy button leaves this screen.
        if (item.getItemId() == R.id.im_pro) {
            RemoveAd();
        }

        // Returns the superclass result for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Repeats the cleanup from onPause and onStop, then releases the player. After that, mp
        // must not be started again.
        removeListener();
        if (mp != null)
            mp.release();
        Log.d("qwer-SwitchActivity", "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Repeats the onPause cleanup. All three runnables are cancelled and the listeners are
        // detached again.
        removeListener();
        Log.d("qwer-SwitchActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onPause() {
        // Listeners come off in onPause, matching their registration in onResume, so each resume
        // adds a fresh set instead of stacking duplicates. Pending pings and the tap timeout are
        // cancelled too, so a toggle left waiting when the screen is left never times out.
        removeListener();
        Log.d("qwer-SwitchActivity", "onPause");
        super.onPause();
    }

    /**
     * Cancels all three runnables and detaches every non-null listener from the path it was added
     * on. Paths are rebuilt from the current tokenNum and string resources, so tokenNum must not
     * change between onResume and this call, or removal targets another node.
     */
    private void removeListener() {
        myHandler.removeCallbacks(myRunnable);
        myHandlerSwipe.removeCallbacks(myRunnableSwipe);
        myHandlerInterval.removeCallbacks(myRunnableInterval);

        // The heartbeat listener lives on alasepo directly under the token path, not under the sub
        // child.
        if(velaLasEpo != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.alasepo)).removeEventListener(velaLasEpo);
        }

        if(velaToken != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.atoken)).removeEventListener(velaToken);
        }

        // The per-channel fields are checked one by one, because only the current channel's fields
        // were assigned by onResume.
        if(velaState0 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate0)).removeEventListener(velaState0);
        }
        if(velaState1 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate1)).removeEventListener(velaState1);
        }

        if(velaState2 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate2)).removeEventListener(velaState2);
        }
        if(velaState3 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.astate3)).removeEventListener(velaState3);
        }

        if(velaName0 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname0)).removeEventListener(velaName0);
        }
        if(velaName1 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname1)).removeEventListener(velaName1);
        }

        if(velaName2 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname2)).removeEventListener(velaName2);
        }
        if(velaName3 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.aname3)).removeEventListener(velaName3);
        }

        if(velschEna00 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena00)).removeEventListener(velschEna00);
        }
        if(velschEna10 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena10)).removeEventListener(velschEna10);
        }

        if(velschEna20 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena20)).removeEventListener(velschEna20);
        }
        if(velschEna30 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena30)).removeEventListener(velschEna30);
        }

        if(velschEna01 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena01)).removeEventListener(velschEna01);
        }
        if(velschEna11 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena11)).removeEventListener(velschEna11);
        }

        if(velschEna21 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena21)).removeEventListener(velschEna21);
        }
        if(velschEna31 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.schena31)).removeEventListener(velschEna31);
        }

        if(veltmrEna0 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena0)).removeEventListener(veltmrEna0);
        }

        if(veltmrEna1 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena1)).removeEventListener(veltmrEna1);
        }

        if(veltmrEna2 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena2)).removeEventListener(veltmrEna2);
        }

        if(veltmrEna3 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.tmrena3)).removeEventListener(veltmrEna3);
        }

        if(vellooEna0 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena0)).removeEventListener(vellooEna0);
        }

        if(vellooEna1 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena1)).removeEventListener(vellooEna1);
        }

        if(vellooEna2 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena2)).removeEventListener(vellooEna2);
        }

        if(vellooEna3 != null) {
            mDatabaseRef.child(androidList.get(tokenNum)).child(tokenList.get(tokenNum)).child(getString(R.string.sub)).child(getString(R.string.looena3)).removeEventListener(vellooEna3);
        }

    }

    /**
     * Counts successful taps in preferences and loads an interstitial once the stored count
     * exceeds ADS_LIMIT_COUNT. The listener from onCreate shows the ad when loading finishes.
     * Nothing happens when ads are suppressed.
     */
    private void showInterstitialAds() {
        if (!READY_TO_PURCHASE) {
            int ads_counter = PreferenceHelper.getInterstitialAdCount(SwitchActivity.this);
            // Say ADS_LIMIT_COUNT is 3 and the count starts at 0. Taps one to four raise it to 1,
            // 2, 3 and 4. The fifth tap reads 4, which is greater than 3, so it loads an ad and
            // resets the count to 0. One ad follows every ADS_LIMIT_COUNT + 2 taps.
            if (ads_counter > ADS_LIMIT_COUNT) {
                mInterstitialAd.loadAd(request);
                PreferenceHelper.setInterstitialAdCount(SwitchActivity.this, 0);
            } else {
                PreferenceHelper.setInterstitialAdCount(SwitchActivity.this, ads_counter + 1);
            }
            // Logs the count as read, before it was reset or incremented.
            Log.d("qwer", "ads limit count : "+ads_counter);
        }
    }
}
