/*
 * Builds eight cards, four per device, and keeps them in step with the realtime database. onCreate
 * loads the twelve stored phone ids and tokens into the shared lists, starts billing, creates the
 * cards and wires taps. A card tap records the slot and position, then opens the channel or, for a
 * device without a token, its settings. An image tap flips the channel's state and waits for the
 * device to answer. onResume attaches a pair of listeners for each device that has a token; they
 * update the shared packets and online flags and repaint every card through showCards. onPause
 * removes those listeners and any pending timeouts.
 */
package com.lanvotro.switchiot4ch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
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
import java.util.Arrays;

/**
 * The card list: channels 0-3 of device 0 (posNum 0-3) and of device 1 (posNum 4-7), live from
 * the database. Its statics hold what the other screens share: the device slots, the last packet
 * and online flag of each device, the delays and the billing processor.
 */
public class SimpleListCardsActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    /** Device slot and card position of the channel last opened. */
    public static int tokenNum = 0;
    /**
     * Ranges 0-7. tokenNum is posNum / 4 and the channel is posNum % 4.
     */
    public static int posNum = 0;
    /** Phone id and token of each PreferenceHelper slot 0-11; "-" while a slot has no token. */
    public static ArrayList<String> androidList = new ArrayList<>();
    public static ArrayList<String> tokenList = new ArrayList<>();
    /**
     * The last packet received for device 0 and device 1. A new packet replaces the object rather
     * than updating it.
     */
    public static devicePacketData SWITCH0 = new devicePacketData();
    public static devicePacketData SWITCH1 = new devicePacketData();
    /**
     * Written by the card list and copied back by the other screens.
     */
    public static boolean ONLINE0 = false;
    public static boolean ONLINE1 = false;
    /** Seconds after its last sign of life (alasepo) that a device still counts as online. */
    public static final int ONLINE_DELAY = 30;
    /** Milliseconds: the wait for a device's answer, the ping interval and the swipe refresh. */
    public static final int DELAY_CHECK_CONNECTION = 10000;
    public static final int DELAY_INTERVAL = 2000;
    public static final int DELAY_SWIPE_REFRESH = 3000;
    /** Toggles between two interstitial ads. */
    public static final int ADS_LIMIT_COUNT = 3;
    /**
     * True when both the purchase and the subscription are owned, as found by each screen with a
     * banner in onCreate.
     */
    public static boolean READY_TO_PURCHASE = false;
    /** Set by SwitchActivity's pro-upgrade dialog; this screen then starts the purchase. */
    public static boolean buyPressed = false;
    /**
     * Other screens call isPurchased and isSubscribed on this static, so this activity must have
     * been created before they open.
     */
    public static BillingProcessor bp;

    /**
     * Indexed by channel 0-3 to name the state key an image tap writes.
     */
    private static final int[] ASTATE_KEYS = {R.string.astate0, R.string.astate1, R.string.astate2, R.string.astate3};

    private SimpleListCardsAdapter mAdapter;
    /**
     * Eight cards whose index equals posNum. showCards rewrites them in place.
     */
    private ArrayList<AbstractModel> modelList = new ArrayList<>();
    private AdView mAdView;

    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference mDatabaseRef = database.getReference();
    /** Per device: the node listened to, its two listeners and the wait for its answer. */
    private DatabaseReference[] deviceRef = new DatabaseReference[2];
    private ValueEventListener[] velaLasEpo = new ValueEventListener[2];
    private ValueEventListener[] velMain = new ValueEventListener[2];
    /**
     * One handler per device, so a device's answer cancels only its own pending timeouts.
     */
    private Handler[] myHandler = {new Handler(), new Handler()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list_cards);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        // TokenPreference's RESET derives this phone's device tokens from the id kept here.
        if (PreferenceHelper.getFirstRun(this)) {
            // Only the first 12 characters of ANDROID_ID are stored.
            String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            PreferenceHelper.setAndroid(this, androidId.substring(0, 12));
            PreferenceHelper.setFirstRun(this, false);
        }

        // Index i of each list holds the phone id or token of PreferenceHelper slot i. The cards
        // use slots 0 and 1.
        androidList = new ArrayList<>(Arrays.asList(PreferenceHelper.getAndroidList0(this), PreferenceHelper.getAndroidList1(this),
                PreferenceHelper.getAndroidList2(this), PreferenceHelper.getAndroidList3(this), PreferenceHelper.getAndroidList4(this),
                PreferenceHelper.getAndroidList5(this), PreferenceHelper.getAndroidList6(this), PreferenceHelper.getAndroidList7(this),
                PreferenceHelper.getAndroidList8(this), PreferenceHelper.getAndroidList9(this), PreferenceHelper.getAndroidList10(this),
                PreferenceHelper.getAndroidList11(this)));
        tokenList = new ArrayList<>(Arrays.asList(PreferenceHelper.getTokenList0(this), PreferenceHelper.getTokenList1(this),
                PreferenceHelper.getTokenList2(this), PreferenceHelper.getTokenList3(this), PreferenceHelper.getTokenList4(this),
                PreferenceHelper.getTokenList5(this), PreferenceHelper.getTokenList6(this), PreferenceHelper.getTokenList7(this),
                PreferenceHelper.getTokenList8(this), PreferenceHelper.getTokenList9(this), PreferenceHelper.getTokenList10(this),
                PreferenceHelper.getTokenList11(this)));

        // Created on every onCreate and shared through the static bp.
        bp = new BillingProcessor(this, null, this);
        bp.initialize();

        // Placeholder cards, so showCards can index positions 0-7 before any packet arrives.
        for (int i = 0; i < 8; i++) {
            modelList.add(new AbstractModel("", "", false));
        }
        mAdapter = new SimpleListCardsAdapter(this, modelList);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
        // The first paint uses whatever packets and flags the statics hold, which are empty and
        // offline on a fresh start.
        showCards();

        mAdapter.SetOnItemClickListener(new SimpleListCardsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, AbstractModel model) {
                // For example, position 6 gives tokenNum 1 and channel 2. Both values are saved so
                // that other screens can reload them from preferences.
                posNum = position;
                tokenNum = position / 4;
                PreferenceHelper.setPosNum(SimpleListCardsActivity.this, posNum);
                PreferenceHelper.setTokenNum(SimpleListCardsActivity.this, tokenNum);
                // A device with no token has no nodes to follow yet: its token is entered first.
                if (tokenList.get(tokenNum).equals("-")) {
                    Intent settings = new Intent(getApplicationContext(), AppSettingsActivity.class);
                    settings.putExtra("prefName", getString(R.string.settings_switch));
                    settings.putExtra("name", model.getTitle());
                    startActivity(settings);
                } else {
                    startActivity(new Intent(getApplicationContext(), SwitchActivity.class));
                }
            }
        });

        mAdapter.SetOnImageClickListener(new SimpleListCardsAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(View view, int position, final AbstractModel model) {
                final int token = position / 4;
                // The old state is captured before the write so that the timeout can restore it.
                final boolean state = getState(token == 0 ? SWITCH0 : SWITCH1, position % 4);
                // An offline device gets no write, only a message.
                if (token == 0 ? ONLINE0 : ONLINE1) {
                    final DatabaseReference stateRef = mDatabaseRef.child(androidList.get(token)).child(tokenList.get(token))
                            .child(getString(R.string.sub)).child(getString(ASTATE_KEYS[position % 4]));
                    // Writes the opposite state. The device's next sign of life counts as its
                    // answer and cancels the timeout.
                    stateRef.setValue(!state, null);
                    // The card's spinner shows until the answer or the timeout clears it.
                    model.setPbWait(View.VISIBLE);
                    showCards();
                    // With no answer in time the device is offline, and the state it did not
                    // take is written back, as SwitchActivity does.
                    myHandler[token].postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            stateRef.setValue(state, null);
                            setOnline(token, false);
                            model.setPbWait(View.GONE);
                            showCards();
                        }
                    }, DELAY_CHECK_CONNECTION);
                } else {
                    Snacky.builder()
                            .setActivity(SimpleListCardsActivity.this)
                            .setBackgroundColor(getResources().getColor(R.color.red30))
                            .setText(getString(R.string.connection_error))
                            .setDuration(Snacky.LENGTH_SHORT)
                            .setIcon(R.drawable.ic_wifi_off)
                            .build()
                            .show();
                }
            }
        });

        mAdView = findViewById(R.id.adView);
        // Same banner rule as the other screens: hidden only when both the purchase and the
        // subscription are owned.
        if (bp.isPurchased("purchase.switchiot4ch") && bp.isSubscribed("subscription.switchiot4ch")) {
            READY_TO_PURCHASE = true;
            mAdView.setVisibility(View.GONE);
        } else {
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
            mAdView.loadAd(new AdRequest.Builder().build());
            READY_TO_PURCHASE = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before purchasing, so coming back to this screen after the purchase
        // flow does not start the purchase again.
        if (buyPressed) {
            buyPressed = false;
            // Without a store that answers, the purchase does not start.
            if (!bp.purchase(this, "purchase.switchiot4ch")) {
                Snacky.builder()
                        .setActivity(SimpleListCardsActivity.this)
                        .setBackgroundColor(getResources().getColor(R.color.gray30))
                        .setText(getString(R.string.purchase_unavailable))
                        .setDuration(Snacky.LENGTH_LONG)
                        .setIcon(R.drawable.ic_info)
                        .build()
                        .show();
            }
        }
        // Only slots 0 and 1 are followed, and only when their token is set. Their listeners stay
        // attached until onPause.
        for (int token = 0; token < 2; token++) {
            if (!tokenList.get(token).equals("-")) {
                listenDevice(token);
            }
        }
    }

    /** Follows device token's sign of life and packet until onPause. */
    private void listenDevice(final int token) {
        // The path is kept so that onPause removes the listeners from the same node, even if the
        // token list changes meanwhile.
        deviceRef[token] = mDatabaseRef.child(androidList.get(token)).child(tokenList.get(token));
        velaLasEpo[token] = deviceRef[token].child(getString(R.string.alasepo)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A device that never signed its life is offline.
                Long aLasEpo = dataSnapshot.getValue(Long.class);
                Log.d("qwer-SimpleListCards", "onResume-aLasEpo" + token);
                // With ONLINE_DELAY at 30 and now at 1000, an aLasEpo of 971 is online and 970 is
                // not.
                setOnline(token, aLasEpo != null && System.currentTimeMillis() / 1000 - ONLINE_DELAY < aLasEpo);
                // The device answered: the toggles that waited on it are done.
                myHandler[token].removeCallbacksAndMessages(null);
                // Positions 4 * token to 4 * token + 3, so device 1 covers 4-7.
                for (int position = 4 * token; position < 4 * token + 4; position++) {
                    modelList.get(position).setPbWait(View.GONE);
                }
                showCards();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        velMain[token] = deviceRef[token].child(getString(R.string.sub)).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // An empty node reads as null and keeps the previous packet, but the cards are
                // repainted anyway.
                devicePacketData packet = dataSnapshot.getValue(devicePacketData.class);
                if (packet != null && token == 0) {
                    SWITCH0 = packet;
                }
                if (packet != null && token == 1) {
                    SWITCH1 = packet;
                }
                showCards();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Any token other than 0 sets device 1's flag.
     */
    private void setOnline(int token, boolean online) {
        if (token == 0) {
            ONLINE0 = online;
        } else {
            ONLINE1 = online;
        }
    }

    /** Paints every card from SWITCH0/SWITCH1 and ONLINE0/ONLINE1. */
    private void showCards() {
        for (int position = 0; position < 8; position++) {
            devicePacketData packet = position < 4 ? SWITCH0 : SWITCH1;
            AbstractModel card = modelList.get(position);
            card.setTitle(getName(packet, position % 4));
            // Offline takes precedence over the packet's state, so an offline device's card always
            // shows the offline message and image.
            if (!(position < 4 ? ONLINE0 : ONLINE1)) {
                card.setMessage(getString(R.string.state_offline));
                card.setImage(getResources().getDrawable(R.drawable.ic_switch_offline_b));
            } else if (getState(packet, position % 4)) {
                card.setMessage(getString(R.string.state_on));
                card.setImage(getResources().getDrawable(R.drawable.ic_switch_on_b));
            } else {
                card.setMessage(getString(R.string.state_off));
                card.setImage(getResources().getDrawable(R.drawable.ic_switch_off_b));
            }
        }
        mAdapter.updateList(modelList);
    }

    /**
     * Picks the field for channel 0-3. Any other channel throws ArrayIndexOutOfBoundsException.
     */
    private static String getName(devicePacketData packet, int channel) {
        return new String[]{packet.getAn0(), packet.getAn1(), packet.getAn2(), packet.getAn3()}[channel];
    }

    /**
     * Reads the as fields the same way getName reads the an fields, with the same 0-3 range.
     */
    private static boolean getState(devicePacketData packet, int channel) {
        return new boolean[]{packet.getAs0(), packet.getAs1(), packet.getAs2(), packet.getAs3()}[channel];
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null velaLasEpo marks a device that was not followed. It is set back to null after
        // removal, so the next pause skips that device unless onResume attached it again.
        for (int token = 0; token < 2; token++) {
            myHandler[token].removeCallbacksAndMessages(null);
            if (velaLasEpo[token] != null) {
                deviceRef[token].child(getString(R.string.alasepo)).removeEventListener(velaLasEpo[token]);
                deviceRef[token].child(getString(R.string.sub)).removeEventListener(velMain[token]);
                velaLasEpo[token] = null;
            }
        }
    }

    /**
     * These billing callbacks are left empty. Ownership is checked with isPurchased and
     * isSubscribed when screens open.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
    }

    @Override
    public void onBillingInitialized() {
    }
}
