/*
 * Checks pairing through the settings token dialog, and the pro purchase offer. The Phone has a
 * fixed ANDROID_ID, so the token the dialog makes and the android list entry it saves can be
 * checked against the id's first 12 characters. A SwitchDevice started with those saved values
 * then makes the card show OFF, which shows that the pairing worked.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import switchdevice.SwitchDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The fixed id makes the expected prefix c0ffee012345 known in advance.
     */
    private final Phone phone = new Phone("c0ffee0123456789");

    @Test
    public void aWrongTokenIsRefusedAndThePhonesOwnTokenPairsTheDevice() {
        phone.launch();
        // Card 4 is channel 0 of slot 1, which is unpaired, so the tap opens the settings.
        phone.row(4).performClick();
        AppSettingsActivity settings = (AppSettingsActivity) phone.idle();
        assertEquals("Settings", settings.getTitle().toString());
        assertEquals("SwitchIoT 00", settings.getActionBar().getSubtitle().toString());
        // Item 0 of the preference list opens the token dialog.
        settings.getListView().performItemClick(null, 0, 0);
        phone.idle();
        TokenPreference preference = (TokenPreference) settings.findPreference("pref_token");
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        EditText token = preference.getEditText();

        // An empty token and a token with the right prefix but another tail are both refused with
        // a snackbar, and the dialog stays open.
        for (String wrong : new String[]{"", "c0ffee01234500000000000000000000"}) {
            token.setText(wrong);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("The token is not valid", phone.snack());
            assertTrue(dialog.isShowing());
        }
        // Nothing was saved, so the slot's token still reads "-".
        assertEquals("-", PreferenceHelper.getTokenList1(settings));

        // The negative button fills in the phone's own token without closing the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        String own = token.getText().toString();
        // The token has 32 characters and starts with the first 12 characters of the ANDROID_ID.
        assertEquals(32, own.length());
        assertTrue(own.startsWith("c0ffee012345"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertFalse(dialog.isShowing());
        assertEquals(own, PreferenceHelper.getTokenList1(settings));
        // Saving also stores those 12 characters as the slot's entry in the android list.
        assertEquals("c0ffee012345", PreferenceHelper.getAndroidList1(settings));

        phone.back();
        // A device with the saved id and token answers, and card 4 reads OFF.
        new SwitchDevice("c0ffee012345", own).start();
        phone.idle();
        assertEquals("OFF", Phone.text(phone.row(4), R.id.item_txt_message));
    }

    @Test
    public void theProOfferLeadsToAnUnpaidPurchase() {
        SwitchActivity screen = phone.openChannel(0);
        phone.menu(R.id.im_pro);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Support development", shadowOf(offer).getTitle().toString());
        // Declining the offer leaves the switch screen on top.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        phone.idle();
        assertTrue(phone.top() == screen);

        phone.menu(R.id.im_pro);
        // Accepting returns to the card list. The store reports the purchase as not completed, and
        // buyPressed is false again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        phone.idle();
        assertTrue(phone.top() instanceof SimpleListCardsActivity);
        assertEquals("The store did not complete the purchase", phone.snack());
        assertFalse(SimpleListCardsActivity.buyPressed);
        assertFalse(SimpleListCardsActivity.bp.isPurchased("purchase.switchiot4ch"));
    }

    /**
     * Gives the Robolectric shadow of an AlertDialog, from which the offer's title is read.
     */
    private static org.robolectric.shadows.ShadowAlertDialog shadowOf(AlertDialog dialog) {
        return org.robolectric.Shadows.shadowOf(dialog);
    }
}
