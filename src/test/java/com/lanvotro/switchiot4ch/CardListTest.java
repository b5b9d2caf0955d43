/*
 * Checks the card list that the launcher opens, with Phone driving the app against the database
 * and simulated SwitchDevice instances. A test launches the app, may pair a device slot through
 * the settings screen, and may start a device for that slot's androidList and tokenList entries;
 * then it reads or taps rows. Card position p belongs to slot p / 4, and its keys under sub end in
 * p % 4, so card 5 is slot 1 with keys as1 and an1. A Phone.idle() call follows the actions so
 * that database callbacks and started or finished activities are processed before the asserts.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import switchdevice.SwitchDevice;

@RunWith(RobolectricTestRunner.class)
public class CardListTest {
    private final Phone phone = new Phone();

    private String message(int position) {
        return Phone.text(phone.row(position), R.id.item_txt_message);
    }

    @Test
    public void launcherOpensTheCardListAndClosesItself() {
        Activity list = phone.launch();
        assertTrue(list instanceof SimpleListCardsActivity);
        assertEquals("SwitchIoT 00", Phone.text(phone.row(0), R.id.item_txt_title));
        // Nothing is paired yet, so the first card reads Offline.
        assertEquals("Offline", message(0));
        assertEquals(View.GONE, list.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void cardsFollowTheDatabase() {
        phone.launch();
        // pair(4) pairs slot 4 / 4 = 1. Only that slot's device is started, so card 5 turns OFF
        // while card 1 of slot 0 stays Offline.
        phone.pair(4);
        new SwitchDevice(SimpleListCardsActivity.androidList.get(1), SimpleListCardsActivity.tokenList.get(1)).start();
        phone.idle();
        assertEquals("OFF", message(5));
        assertEquals("Offline", message(1));
        // Writing as1 true and an1 "Lamp" under slot 1's sub node is enough for card 5 to redraw
        // with ON and the new title.
        phone.store(1, "as1", true, "an1", "Lamp");
        assertEquals("ON", message(5));
        assertEquals("Lamp", Phone.text(phone.row(5), R.id.item_txt_title));
    }

    @Test
    public void tappingTheImageTogglesAndWaitsForTheDevice() throws Exception {
        phone.launch();
        phone.pair(0);
        new SwitchDevice(SimpleListCardsActivity.androidList.get(0), SimpleListCardsActivity.tokenList.get(0)).start();
        phone.idle();
        // Waits for a new wall-clock second so that the device's answer after the tap differs from
        // its first one.
        Phone.nextSecond();
        phone.row(2).findViewById(R.id.img_user).performClick();
        phone.idle();
        // The tap on card 2's image wrote as2 true into slot 0. Once the device answered, the card
        // reads ON and the progress indicator is hidden again.
        assertEquals(true, Phone.sub(0, "as2"));
        assertEquals("ON", message(2));
        assertEquals(View.GONE, phone.row(2).findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void silentDeviceTimesOutOfflineAndItsStateIsWrittenBack() {
        phone.launch();
        phone.pair(0);
        phone.device = new SwitchDevice(SimpleListCardsActivity.androidList.get(0), SimpleListCardsActivity.tokenList.get(0));
        phone.device.start();
        phone.idle();
        // The device answered once and is then stopped, so the tap below gets no answer.
        phone.device.stop();
        phone.row(3).findViewById(R.id.img_user).performClick();
        phone.idle();
        assertEquals(true, Phone.sub(0, "as3"));
        // While the card waits, the progress shows and the image is disabled, which keeps a second
        // tap out.
        assertEquals(View.VISIBLE, phone.row(3).findViewById(R.id.progress).getVisibility());
        assertEquals(false, phone.row(3).findViewById(R.id.img_user).isEnabled());
        // After DELAY_CHECK_CONNECTION ms without an answer, as3 is written back to false and the
        // card shows Offline.
        phone.pass(SimpleListCardsActivity.DELAY_CHECK_CONNECTION);
        assertEquals(false, Phone.sub(0, "as3"));
        assertEquals("Offline", message(3));
        assertEquals(View.GONE, phone.row(3).findViewById(R.id.progress).getVisibility());
        // A tap on a card now marked offline is refused with a snackbar and writes nothing.
        phone.row(3).findViewById(R.id.img_user).performClick();
        phone.idle();
        assertEquals("Connection error: the device is offline", phone.snack());
        assertEquals(false, Phone.sub(0, "as3"));
    }

    @Test
    public void onlineOnlyWhileTheLastSignOfLifeIsRecent() {
        phone.launch();
        phone.pair(0);
        assertEquals("Offline", message(0));
        phone.device = new SwitchDevice(SimpleListCardsActivity.androidList.get(0), SimpleListCardsActivity.tokenList.get(0));
        phone.device.start();
        phone.idle();
        assertEquals("OFF", message(0));
        // silence() stops the device and sets alasepo an hour back, and that alone turns the card
        // Offline again.
        phone.silence(0);
        assertEquals("Offline", message(0));
    }

    @Test
    public void tappingACardOpensItsSwitchOrThePairingSettings() {
        phone.launch();
        // Card 5 is unpaired, so the tap opens the settings for slot 5 / 4 = 1.
        phone.row(5).performClick();
        Activity settings = phone.idle();
        assertTrue(settings instanceof AppSettingsActivity);
        assertEquals(1, PreferenceHelper.getTokenNum(settings));
        phone.back();
        phone.pair(0);
        new SwitchDevice(SimpleListCardsActivity.androidList.get(0), SimpleListCardsActivity.tokenList.get(0)).start();
        // Card 2 of the paired slot 0 opens its switch screen, with position 2 and slot 0 kept in
        // the preferences.
        phone.row(2).performClick();
        Activity screen = phone.idle();
        assertTrue(screen instanceof SwitchActivity);
        assertEquals(2, PreferenceHelper.getPosNum(screen));
        assertEquals(0, PreferenceHelper.getTokenNum(screen));
    }

    @Test
    public void aTapWhileTheCardsAreReplacedIsLetGo() {
        Activity list = phone.launch();
        phone.pair(0);
        View card = phone.row(1);
        // A change from the database replaces the cards; the tap comes before the next layout pass.
        Phone.node(0).child("sub").child("an1").setValue("Lamp", null);
        // Runs only the database callback, so the replaced cards are not laid out yet when the old
        // view is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        card.performClick();
        // The stale card's click starts nothing, so the list stays on top.
        assertSame(list, phone.idle());
        assertEquals("Lamp", Phone.text(phone.row(1), R.id.item_txt_title));
    }
}
