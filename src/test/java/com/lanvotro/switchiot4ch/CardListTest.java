package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import switchdevice.SwitchDevice;

@RunWith(RobolectricTestRunner.class)
public class CardListTest {

    @Test
    public void launcherOpensTheCardListAndClosesItself() {
        Phone phone = new Phone("a1b2c3d4e5f60001");
        Activity list = phone.launch();
        assertTrue(list instanceof SimpleListCardsActivity);
        View card = phone.row(0);
        assertEquals("SwitchIoT 00", Phone.text(card, R.id.item_txt_title));
        assertEquals("Offline", Phone.text(card, R.id.item_txt_message));
    }

    @Test
    public void pairedDeviceShowsLive() throws Exception {
        Phone phone = new Phone("a1b2c3d4e5f60002");
        phone.launch();
        phone.pair(0);
        System.out.println("paired " + SimpleListCardsActivity.androidList.get(0) + " " + SimpleListCardsActivity.tokenList.get(0));
        new SwitchDevice(SimpleListCardsActivity.androidList.get(0), SimpleListCardsActivity.tokenList.get(0)).start();
        phone.idle();
        assertEquals("OFF", Phone.text(phone.row(0), R.id.item_txt_message));
        Phone.nextSecond();
        phone.row(0).findViewById(R.id.img_user).performClick();
        phone.idle();
        assertEquals("ON", Phone.text(phone.row(0), R.id.item_txt_message));
        assertEquals(Boolean.TRUE, Phone.read(Phone.device(0).child("sub").child("as0"), Boolean.class));
        assertEquals(View.GONE, phone.row(0).findViewById(R.id.progress).getVisibility());
    }
}
