/*
 * Robolectric tests of the schedule, timer and loop-timer lists reached from a channel's screen:
 * each seeds keys through openChannel, opens a list and checks row text, switch state, which
 * editor a row opens and what flipping a row's switch writes. Schedule keys carry the channel
 * digit and then the row digit: se00 and sd00 feed row 0, se01 and sn01 row 1. Times are stored in
 * whole seconds since the epoch.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ToggleListTest {
    /**
     * Each test method gets a fresh instance and so its own Phone.
     */
    private final Phone phone = new Phone();

    /**
     * Wall-clock seconds, the unit of the stored times, as te2 compared with now() + 3600 shows.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String title(int row) {
        return Phone.text(phone.row(row), R.id.item_txt_title);
    }

    private String message(int row) {
        return Phone.text(phone.row(row), R.id.item_txt_message);
    }

    /**
     * The row's switch must implement Checkable or the cast throws.
     */
    private boolean checked(int row) {
        return ((Checkable) phone.row(row).findViewById(R.id.item_switch)).isChecked();
    }

    private void flip(int row) {
        phone.row(row).findViewById(R.id.item_switch).performClick();
        phone.idle();
    }

    @Test
    public void listsShowTheStoredRowsAndOpenTheirEditors() {
        // Row 0 starts today at 06:05, stored in seconds; the days "SMTWHFR" are expected to read
        // "Everyday".
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 6);
        at.set(Calendar.MINUTE, 5);
        // One day ahead, so the once-only row 1 lies in the future; its title uses the pattern
        // "yyyy-MM-dd   HH:mm", three spaces included.
        long once = now() + 86400;
        phone.openChannel(0, "sr00", true, "sd00", "SMTWHFR", "ss00", true, "se00", at.getTimeInMillis() / 1000,
                "se01", once, "sn01", true, "te0", now() + 1800, "tn0", true);

        phone.tap(R.id.btnSchedule);
        // Only row 1 has its flag set (sn01 true, sn00 unset), so only its switch is checked.
        assertEquals(2, ((RecyclerView) phone.top().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("06:05", title(0));
        // ss00 true makes row 0 read "Turn ON"; row 1 has no ss01 and reads "Turn OFF only once".
        assertEquals("Turn ON at: Everyday", message(0));
        assertEquals(false, checked(0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd   HH:mm").format(new Date(once * 1000)), title(1));
        assertEquals("Turn OFF only once", message(1));
        assertEquals(true, checked(1));
        phone.row(1).performClick();
        assertTrue(phone.idle() instanceof ScheduleActivity);
        // The editor receives the row's index as the int extra "prefName".
        assertEquals(1, phone.top().getIntent().getIntExtra("prefName", -1));
        // Two backs, one for the editor and one for the list, before the next button is tapped.
        phone.back();
        phone.back();

        phone.tap(R.id.btnTimer);
        assertEquals("1hour ", title(0));
        assertTrue(message(0).startsWith("Start at   : ") && message(0).endsWith("Only once turn OFF"));
        assertEquals(true, checked(0));
        phone.row(0).performClick();
        assertTrue(phone.idle() instanceof TimerActivity);
        phone.back();
        phone.back();

        phone.tap(R.id.btnLooptimer);
        // No loop-timer keys are seeded, so this is the row shown without stored loop values.
        assertEquals("Turn ON every  1hour \nTurn OFF after  30minute", title(0));
        assertTrue(message(0).startsWith("Start at: "));
        assertEquals(false, checked(0));
        phone.row(0).performClick();
        assertTrue(phone.idle() instanceof LooptimerActivity);
    }

    @Test
    public void aPastOnceScheduleIsRefusedAndARepeatingOneEnabled() {
        // se10 = 1000 s lies far in the past, so flipping row 0 shows a snack and leaves sn10
        // false; row 1 repeats (sr11 true) and sn11 follows each flip.
        phone.openChannel(1, "se10", 1000L, "sr11", true);
        phone.tap(R.id.btnSchedule);
        flip(0);
        assertEquals("Choose a time in the future", phone.snack());
        assertEquals(false, checked(0));
        assertEquals(false, Phone.sub(0, "sn10"));
        flip(1);
        assertEquals(true, checked(1));
        assertEquals(true, Phone.sub(0, "sn11"));
        flip(1);
        assertEquals(false, Phone.sub(0, "sn11"));
    }

    @Test
    public void anExpiredTimerRestartsAndDisablingKeepsItsEnd() {
        // Worked case: te2 = 1000 is past, so enabling restarts it at the flip time plus tee2,
        // here between before + 3600 and now() + 3600; disabling only sets tn2 false and keeps
        // te2.
        phone.openChannel(6, "te2", 1000L, "tee2", 3600L);
        phone.tap(R.id.btnTimer);
        assertEquals(false, checked(0));
        long before = now();
        flip(0);
        long end = (Long) Phone.sub(1, "te2");
        assertTrue(end >= before + 3600 && end <= now() + 3600);
        assertEquals(true, Phone.sub(1, "tn2"));
        assertEquals(true, checked(0));
        flip(0);
        assertEquals(false, Phone.sub(1, "tn2"));
        assertEquals(end, Phone.sub(1, "te2"));
    }

    @Test
    public void theLoopFlagIsWrittenAsGiven() {
        phone.openChannel(3);
        phone.tap(R.id.btnLooptimer);
        flip(0);
        assertEquals(true, Phone.sub(0, "ln3"));
        flip(0);
        assertEquals(false, Phone.sub(0, "ln3"));
    }

    @Test
    public void offlineFlipsShowTheConnectionErrorAndWriteNothing() {
        phone.openChannel(0);
        phone.back();
        // The flip while the device drops out must show the offline snack and leave tn0 false and
        // te0 at 0L.
        phone.openAsTheDeviceDropsOut(0);
        phone.tap(R.id.btnTimer);
        flip(0);
        assertEquals("Connection error: the device is offline", phone.snack());
        assertEquals(false, Phone.sub(0, "tn0"));
        assertEquals(0L, Phone.sub(0, "te0"));
    }

    @Test
    public void screensBearADeviceWhoseSignOfLifeIsGone() {
        phone.openChannel(0);
        phone.tap(R.id.btnTimer);
        phone.device.stop();
        // setValue(null) deletes "alasepo" under device 0 from the in-memory tree; the editors
        // still open, and saving a schedule reports the device offline.
        Phone.node(0).child("alasepo").setValue(null, null);
        phone.row(0).performClick();
        assertTrue(phone.idle() instanceof TimerActivity);
        phone.back();
        phone.back();
        phone.tap(R.id.btnLooptimer);
        phone.row(0).performClick();
        assertTrue(phone.idle() instanceof LooptimerActivity);
        phone.back();
        phone.back();
        phone.tap(R.id.btnSchedule);
        phone.row(0).performClick();
        phone.idle();
        phone.tap(R.id.btn_schedule_save);
        phone.tap(R.id.btn_schedule_save);
        assertEquals("Connection error: the device is offline", phone.snack());
    }
}
