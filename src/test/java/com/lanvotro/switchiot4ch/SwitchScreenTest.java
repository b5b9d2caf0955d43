/*
 * Robolectric tests that drive the app's per-channel switch screen through the Phone helper: each
 * opens a channel, taps views or writes stored values, and checks what the screen paints, enables
 * or starts. Stored values are addressed by a device index and a key whose digit follows the
 * channel, so channel 1 reads "as1" on index 0 while channel 4 reads "as0" on index 1. Screen
 * state is judged by the container's background colour, the button's enabled flag, badge
 * visibility and snack text.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SwitchScreenTest {
    /**
     * JUnit makes a new test instance for each test method, so every test starts with its own
     * Phone.
     */
    private final Phone phone = new Phone();

    /**
     * Reads the container's background as a plain colour; a background that is not a ColorDrawable
     * makes the cast throw ClassCastException and fails the test.
     */
    private static int background(SwitchActivity screen) {
        return ((ColorDrawable) screen.findViewById(R.id.container).getBackground()).getColor();
    }

    @Test
    public void toggleWaitsForTheDeviceAndPaintsItsAnswer() throws Exception {
        SwitchActivity screen = phone.openChannel(1);
        assertEquals("SwitchIoT 01", screen.getSupportActionBar().getTitle().toString());
        // These tests expect 0xff333333 while the switch is off, 0xffffc108 while it is on and
        // 0xffd0d0d0 while the device counts as offline.
        assertEquals(0xff333333, background(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        Phone.nextSecond();
        phone.tap(R.id.button1);
        // After the tap, true is expected under "as1" for device index 0, with the button enabled
        // again, the on colour painted and the progress view gone.
        assertEquals(true, Phone.sub(0, "as1"));
        assertTrue(screen.findViewById(R.id.button1).isEnabled());
        assertEquals(0xffffc108, background(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void silentDeviceTimesOutTheToggleBackAndShowsOffline() {
        SwitchActivity screen = phone.openChannel(4);
        // With the device stopped, "as0" holds true and the button stays disabled until
        // DELAY_CHECK_CONNECTION has passed; after that the value is back to false, the button is
        // enabled and the screen is painted offline.
        phone.device.stop();
        phone.tap(R.id.button1);
        assertEquals(true, Phone.sub(1, "as0"));
        assertEquals(false, screen.findViewById(R.id.button1).isEnabled());
        phone.pass(SimpleListCardsActivity.DELAY_CHECK_CONNECTION);
        assertEquals(false, Phone.sub(1, "as0"));
        assertTrue(screen.findViewById(R.id.button1).isEnabled());
        assertEquals(0xffd0d0d0, background(screen));
    }

    @Test
    public void offlineTogglesAndListsShowTheConnectionError() {
        phone.openChannel(0);
        // Leaves the screen, silences device 0, then reopens channel 0 from list row 0;
        // phone.idle() returns the activity now on top.
        phone.back();
        phone.silence(0);
        phone.row(0).performClick();
        SwitchActivity screen = (SwitchActivity) phone.idle();
        assertEquals(0xffd0d0d0, background(screen));
        phone.tap(R.id.button1);
        assertEquals("Connection error: the device is offline", phone.snack());
        assertEquals(false, Phone.sub(0, "as0"));
        // While offline the schedule button is expected to open nothing, so the switch screen
        // stays on top.
        phone.tap(R.id.btnSchedule);
        assertSame(screen, phone.top());
    }

    @Test
    public void badgesShowEnabledSchedulesTimerAndLoop() {
        SwitchActivity screen = phone.openChannel(2);
        assertEquals(View.GONE, screen.findViewById(R.id.badge_schedule).getVisibility());
        // Device index first, then key and value pairs: sn21, tn2 and ln2 all true show channel
        // 2's three badges.
        phone.store(0, "sn21", true, "tn2", true, "ln2", true);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.badge_schedule).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.badge_timer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.badge_looptimer).getVisibility());
        // The schedule badge goes as soon as sn21 is false even with sn30 true, so another
        // channel's schedule key does not keep it.
        phone.store(0, "sn21", false, "sn30", true);
        assertEquals(View.GONE, screen.findViewById(R.id.badge_schedule).getVisibility());
    }

    @Test
    public void swipeRefreshPingsTheDevice() throws Exception {
        SwitchActivity screen = phone.openChannel(0);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_recycler_list);
        // What the layout calls at the end of a pull: its refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on by hand because calling the listener directly skips the
        // layout's own pull, so the later check that it is off shows the screen cleared it after
        // DELAY_SWIPE_REFRESH.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        phone.idle();
        // The refresh is expected to have written 0L under "ichecker" for device index 0.
        assertEquals(0L, Phone.sub(0, "ichecker"));
        phone.pass(SimpleListCardsActivity.DELAY_SWIPE_REFRESH);
        assertEquals(false, swipe.isRefreshing());
    }

    @Test
    public void feedbackOnAStateChangeFollowsTheSettings() throws Exception {
        SwitchActivity screen = phone.openChannel(0);
        Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
        Phone.nextSecond();
        // A stored change, not a tap, triggers the feedback here: with default settings the screen
        // vibrates and plays no sound.
        phone.store(0, "as0", true);
        assertEquals(0xffffc108, background(screen));
        assertEquals(true, shadowOf(vibrator).isVibrating());
        assertEquals(false, screen.mp.isPlaying());

        phone.menu(R.id.im_settings);
        AppSettingsActivity settings = (AppSettingsActivity) phone.top();
        // Clicking settings rows 1 and 2 is expected to turn the feedback around, as the second
        // change shows: no vibration, sound playing.
        settings.getListView().performItemClick(null, 1, 1);
        settings.getListView().performItemClick(null, 2, 2);
        phone.back();
        phone.pass(100);
        Phone.nextSecond();
        phone.store(0, "as0", false);
        assertEquals(0xff333333, background(screen));
        assertEquals(false, shadowOf(vibrator).isVibrating());
        assertEquals(true, screen.mp.isPlaying());
    }

    @Test
    public void everyFewTogglesAskForAnInterstitialThatNeverShows() throws Exception {
        SwitchActivity screen = phone.openChannel(0);
        PreferenceHelper.setInterstitialAdCount(screen, SimpleListCardsActivity.ADS_LIMIT_COUNT);
        Phone.nextSecond();
        phone.tap(R.id.button1);
        assertEquals(SimpleListCardsActivity.ADS_LIMIT_COUNT + 1, PreferenceHelper.getInterstitialAdCount(screen));
        Phone.nextSecond();
        phone.tap(R.id.button1);
        assertEquals(0, PreferenceHelper.getInterstitialAdCount(screen));
        assertSame(screen, phone.top());
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void aPairedDeviceThatNeverWroteOpensOffline() {
        phone.launch();
        // Row 3 belongs to a device paired without any written values; the screen it opens is
        // expected to be offline and without a schedule badge.
        phone.pair(3);
        phone.row(3).performClick();
        SwitchActivity screen = (SwitchActivity) phone.idle();
        assertEquals(0xffd0d0d0, background(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.badge_schedule).getVisibility());
    }

    @Test
    public void aPhoneWithoutTheKeyPressSoundStillSwitches() throws Exception {
        // Clears Robolectric's static MediaPlayer state before sound feedback is switched on, the
        // condition under which the tap must still switch the channel on and back must still
        // return to the list.
        ShadowMediaPlayer.resetStaticState();
        PreferenceHelper.setSoundFeed(phone.app, true);
        SwitchActivity screen = phone.openChannel(1);
        Phone.nextSecond();
        phone.tap(R.id.button1);
        assertEquals(0xffffc108, background(screen));
        phone.back();
        assertTrue(phone.top() instanceof SimpleListCardsActivity);
    }
}
