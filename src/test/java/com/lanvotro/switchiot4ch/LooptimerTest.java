/*
 * Checks the loop timer editor, which is reached from a channel's switch screen. edit() opens the
 * channel with stored packet values, taps the loop timer list button and opens that list's first
 * row. Saved values are read back from the slot's sub node, where keys end in the channel number,
 * so card 5 uses slot 1 and lse1.
 */
package com.lanvotro.switchiot4ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Checkable;

import com.nex3z.togglebuttongroup.SingleSelectToggleGroup;
import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LooptimerTest {
    private final Phone phone = new Phone();

    /**
     * stored goes on as key, value pairs to Phone.store before the switch screen opens.
     */
    private Activity edit(int position, Object... stored) {
        phone.openChannel(position, stored);
        phone.tap(R.id.btnLooptimer);
        phone.row(0).performClick();
        return phone.idle();
    }

    private static int picked(Activity screen, int pickerId) {
        return ((NumberPicker) screen.findViewById(pickerId)).getValue();
    }

    /**
     * Wall-clock epoch seconds, the unit in which le1 is compared.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    @Test
    public void savingANewLoopStartsItAndTheListShowsIt() {
        Activity screen = edit(5);
        assertEquals(1, picked(screen, R.id.np_loop_hour));
        assertEquals(0, picked(screen, R.id.np_loop_min));
        assertEquals(30, picked(screen, R.id.np_after_min));
        assertEquals(R.id.tbgOn, ((SingleSelectToggleGroup) screen.findViewById(R.id.group_loop_state)).getCheckedId());
        assertEquals(R.id.afterOff, ((SingleSelectToggleGroup) screen.findViewById(R.id.group_after_state)).getCheckedId());
        assertEquals(true, ((Checkable) screen.findViewById(R.id.sw_after)).isChecked());

        // Fifteen steps raise the minutes from 0 to 15. The period becomes 1 h 15 min = 3600 + 900
        // = 4500, which is the value lse1 holds after the save.
        phone.spin(R.id.np_loop_min, 15);
        phone.tap(R.id.afterOn);
        phone.tap(R.id.sw_after);
        long before = now();
        phone.tap(R.id.btn_save);

        assertTrue(phone.top() instanceof ToggleListActivity);
        assertEquals(4500L, Phone.sub(1, "lse1"));
        // The after period, left at its default of 30 min, gives 1800.
        assertEquals(1800L, Phone.sub(1, "lae1"));
        assertEquals(true, Phone.sub(1, "lss1"));
        assertEquals(true, Phone.sub(1, "las1"));
        assertEquals(false, Phone.sub(1, "lan1"));
        // A new loop gets the save time as its start, so le1 lies between the clock before the tap
        // and the clock after it.
        long start = (Long) Phone.sub(1, "le1");
        assertTrue(start >= before && start <= now());
        assertEquals(true, Phone.sub(1, "ln1"));
        assertEquals("Turn ON every  1hour 15minute", Phone.text(phone.row(0), R.id.item_txt_title));
        assertEquals(true, ((Checkable) phone.row(0).findViewById(R.id.item_switch)).isChecked());
    }

    @Test
    public void savingARunningLoopKeepsItsStart() {
        // This loop is already running from 12345, so the save changes only its period. One step
        // up from hour 1 gives 2 h = 7200, and le0 stays the same.
        edit(0, "ln0", true, "le0", 12345L);
        phone.spin(R.id.np_loop_hour, 1);
        phone.tap(R.id.btn_save);
        assertEquals(7200L, Phone.sub(0, "lse0"));
        assertEquals(12345L, Phone.sub(0, "le0"));
        assertEquals(true, Phone.sub(0, "ln0"));
    }

    @Test
    public void aZeroPeriodAndAnOfflineDeviceAreRefused() {
        // A stored lse2 of 0 loads a zero period, and the save is refused without starting the
        // loop.
        Activity screen = edit(2, "lse2", 0L);
        phone.tap(R.id.btn_save);
        assertEquals("Choose a time in the future", phone.snack());
        assertTrue(phone.top() == screen);
        assertEquals(false, Phone.sub(0, "ln2"));

        phone.editAsTheDeviceDropsOut(2, R.id.btnLooptimer);
        phone.spin(R.id.np_loop_min, 10);
        phone.tap(R.id.btn_save);
        assertEquals("Connection error: the device is offline", phone.snack());
        // lse2 reads 3600 and not the spun period, and the loop stays off, so the offline save
        // wrote neither.
        assertEquals(3600L, Phone.sub(0, "lse2"));
        assertEquals(false, Phone.sub(0, "ln2"));
    }
}
