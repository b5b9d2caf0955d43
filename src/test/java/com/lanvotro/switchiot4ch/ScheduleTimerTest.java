/*
 * Checks the schedule and timer editors, which are reached from a channel's switch screen through
 * its schedule or timer list button. edit() opens the channel with stored key, value pairs, taps
 * the list button and opens the given row. Saved values are read back from the slot's sub node.
 * Schedule keys end in the channel and then the row (card 2, row 1 gives se21), and timer keys end
 * in the channel alone. Expected times are computed in epoch seconds from the pickers or the wall
 * clock and compared with what was written.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.nex3z.togglebuttongroup.MultiSelectToggleGroup;
import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTimerTest {
    private final Phone phone = new Phone();

    /** Opens the editor of a list row (list button of the switch screen) for channel position. */
    private Activity edit(int position, int listButton, int row, Object... stored) {
        phone.openChannel(position, stored);
        phone.tap(listButton);
        phone.row(row).performClick();
        return phone.idle();
    }

    /**
     * The current value of a NumberPicker on the screen.
     */
    private static int picked(Activity screen, int pickerId) {
        return ((NumberPicker) screen.findViewById(pickerId)).getValue();
    }

    /** Epoch seconds of the schedule pickers' date and time in the given year. */
    private static long pickedEpoch(Activity screen, int year) {
        // clear() drops the current time, so seconds and milliseconds are zero. The month picker
        // counts from 1 while Calendar counts from 0, hence the minus one. The year comes from the
        // caller because the form picks it in a dialog.
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, picked(screen, R.id.np_schedule_month) - 1, picked(screen, R.id.np_schedule_day),
                picked(screen, R.id.np_schedule_hour), picked(screen, R.id.np_schedule_min));
        return calendar.getTimeInMillis() / 1000;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void onceScheduleInTheFutureSavesItsTimeAndState() {
        // Card 2 is channel 2 of slot 0, and row 1 of its list is the schedule whose keys end in
        // 21.
        Activity screen = edit(2, R.id.btnSchedule, 1);
        assertTrue(screen instanceof ScheduleActivity);
        assertEquals("Only once", ((TextView) screen.findViewById(R.id.tv_repeat)).getText().toString());
        // In this test, item 1 of the year dialog is the next year, which the expected time below
        // uses.
        phone.choose(R.id.schedule_year, 1);
        // The repeat dialog confirmed untouched keeps its preselected "Only once".
        phone.tap(R.id.schedule_repeat);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // tbgOn selects the state that is written as ss21 true.
        phone.tap(R.id.tbgOn);
        // Taken before the save from the same pickers, so the test matches whatever date and time
        // the form opened on.
        long expected = pickedEpoch(screen, Calendar.getInstance().get(Calendar.YEAR) + 1);
        phone.tap(R.id.btn_schedule_save);
        assertTrue(phone.top() instanceof ToggleListActivity);
        assertEquals(expected, Phone.sub(0, "se21"));
        assertEquals(true, Phone.sub(0, "ss21"));
        // Only once is stored as sr21 false.
        assertEquals(false, Phone.sub(0, "sr21"));
    }

    @Test
    public void repeatingScheduleSavesItsDaysSundayFirst() {
        edit(0, R.id.btnSchedule, 0);
        // Item 1 of the repeat dialog is the repeating choice. Monday is already checked, as the
        // next test shows by unchecking it.
        phone.choose(R.id.schedule_repeat, 1);
        phone.tap(R.id.fri);
        phone.tap(R.id.sun);
        phone.tap(R.id.btn_schedule_save);
        // Friday and Sunday, added to Monday, are written Sunday first: S, M, F.
        assertEquals("SMF", Phone.sub(0, "sd00"));
        assertEquals(true, Phone.sub(0, "sr00"));
    }

    @Test
    public void scheduleErrorsForAPastTimeNoDayAndAnOfflineDevice() {
        Activity screen = edit(1, R.id.btnSchedule, 0);
        // The time the form opens on is refused as not in the future.
        phone.tap(R.id.btn_schedule_save);
        assertEquals("Choose a time in the future", phone.snack());
        phone.choose(R.id.schedule_repeat, 1);
        // Tapping Monday unchecks the only checked day.
        phone.tap(R.id.mon);
        phone.tap(R.id.btn_schedule_save);
        assertEquals("Choose at least one day", phone.snack());
        // From here on the editor's saves meet a device that fell silent an hour ago.
        phone.silence(0);
        phone.tap(R.id.btn_schedule_save);
        phone.tap(R.id.btn_schedule_save);
        assertEquals("Connection error: the device is offline", phone.snack());
        // The refused saves keep the editor open and leave sr10 false.
        assertTrue(phone.top() == screen);
        assertEquals(false, Phone.sub(0, "sr10"));

        // A left editor follows the device no more: the next one starts offline.
        phone.editAsTheDeviceDropsOut(1, R.id.btnSchedule);
        phone.tap(R.id.btn_schedule_save);
        assertEquals("Connection error: the device is offline", phone.snack());
    }

    @Test
    public void scheduleFormOpensOnTheStoredRepeatAndSavesItUnchanged() {
        // Today at 07:30:00.000, which may already have passed; a repeating schedule is saved
        // anyway.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 7);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // Card 3, row 0 uses keys ending in 30, and the stored days MWF check Monday, Wednesday
        // and Friday.
        Activity screen = edit(3, R.id.btnSchedule, 0, "sr30", true, "sd30", "MWF", "ss30", true, "se30", at.getTimeInMillis() / 1000);
        assertEquals("Repeat", ((TextView) screen.findViewById(R.id.tv_repeat)).getText().toString());
        assertEquals(R.id.tbgOn, ((SingleSelectToggleGroup) screen.findViewById(R.id.group_schedule_choices)).getCheckedId());
        assertEquals(new HashSet<>(Arrays.asList(R.id.mon, R.id.wed, R.id.fri)),
                ((MultiSelectToggleGroup) screen.findViewById(R.id.group_weekdays)).getCheckedIds());
        assertEquals(7, picked(screen, R.id.np_schedule_hour));
        assertEquals(30, picked(screen, R.id.np_schedule_min));
        phone.tap(R.id.btn_schedule_save);
        assertTrue(phone.top() instanceof ToggleListActivity);
        assertEquals("MWF", Phone.sub(0, "sd30"));
        // Saving without changes writes back the same days and the same epoch second.
        assertEquals(at.getTimeInMillis() / 1000, Phone.sub(0, "se30"));
    }

    @Test
    public void scheduleFormKeepsAStoredDateOfNextYear() {
        Calendar at = Calendar.getInstance();
        at.clear();
        // 15 January of next year at 08:00, with the seconds cleared.
        at.set(Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 15, 8, 0);
        Activity screen = edit(0, R.id.btnSchedule, 1, "se01", at.getTimeInMillis() / 1000);
        assertEquals("Next year", ((TextView) screen.findViewById(R.id.tv_year)).getText().toString());
        phone.tap(R.id.btn_schedule_save);
        assertTrue(phone.top() instanceof ToggleListActivity);
        // The save keeps the stored year and does not move the date into the current year.
        assertEquals(at.getTimeInMillis() / 1000, Phone.sub(0, "se01"));
    }

    @Test
    public void enablingATimerStartsItFromNow() {
        // Row 0 of the timer list for channel 0. Timer keys end in the channel only (tee0, te0).
        Activity screen = edit(0, R.id.btnTimer, 0);
        assertTrue(screen instanceof TimerActivity);
        // A timer that is not running offers Enable, and a running one offers Save, as the next
        // test checks.
        assertEquals("Enable", ((TextView) screen.findViewById(R.id.btn_save)).getText().toString());
        assertEquals(1, picked(screen, R.id.np_timer_hour));
        phone.tap(R.id.tbgOn);
        long before = now();
        phone.tap(R.id.btn_save);
        assertEquals(3600L, Phone.sub(0, "tee0"));
        long end = (Long) Phone.sub(0, "te0");
        // The end is the save time plus the 1 h duration, so it lies between before + 3600 and now
        // + 3600.
        assertTrue(end >= before + 3600 && end <= now() + 3600);
        assertEquals(true, Phone.sub(0, "ts0"));
        assertEquals(true, Phone.sub(0, "tn0"));
    }

    @Test
    public void savingARunningTimerShiftsItsEnd() {
        long end = now() + 1000;
        // Card 5 is channel 1 of slot 1, with a running timer that ends 1000 s from now and lasts
        // 3600 s.
        Activity screen = edit(5, R.id.btnTimer, 0, "tn1", true, "te1", end, "tee1", 3600L);
        assertEquals("Save", ((TextView) screen.findViewById(R.id.btn_save)).getText().toString());
        phone.spin(R.id.np_timer_hour, 1);
        phone.tap(R.id.btn_save);
        assertEquals(7200L, Phone.sub(1, "tee1"));
        // Raising the duration by one hour, to 7200, shifts the stored end by the same 3600 s
        // instead of restarting it from now.
        assertEquals(end + 3600, Phone.sub(1, "te1"));
    }

    @Test
    public void timerRefusesAZeroDurationAndAnOfflineDevice() {
        // A stored tee0 of 0 makes the duration zero, and the save refuses it.
        Activity screen = edit(0, R.id.btnTimer, 0, "tee0", 0L);
        phone.tap(R.id.btn_save);
        assertEquals("Choose a time in the future", phone.snack());
        assertEquals(false, Phone.sub(0, "tn0"));
        phone.silence(0);
        phone.tap(R.id.btn_save);
        phone.tap(R.id.btn_save);
        assertEquals("Connection error: the device is offline", phone.snack());
        assertTrue(phone.top() == screen);
        assertEquals(false, Phone.sub(0, "tn0"));

        // The reopened editor starts from the card list's offline flag, so its save is refused at
        // once and tn0 stays false.
        phone.editAsTheDeviceDropsOut(0, R.id.btnTimer);
        phone.tap(R.id.btn_save);
        assertEquals("Connection error: the device is offline", phone.snack());
        assertEquals(false, Phone.sub(0, "tn0"));
    }
}
