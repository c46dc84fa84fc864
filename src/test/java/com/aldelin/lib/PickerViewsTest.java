/*
 * Drives the picker widgets under Robolectric, either with smoothScrollToValue or with raw touch
 * events, then reads the selection back through their getters. It covers how the area picker fills
 * in names and cascades its wheels, how the time picker formats its text, and how NumberPickerView
 * snaps a drag to whole rows without wrapping.
 */
package com.aldelin.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.aldelin.lib.widget.picker.AreaPickerView;
import com.aldelin.lib.widget.picker.NumberPickerView;
import com.aldelin.lib.widget.picker.TimePickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PickerViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void areaPickerReturnsInitialAndPickedArea() {
        AreaPickerView view = new AreaPickerView(app);
        view.init(new String[]{"海南省", "海口", "龙华区"});
        // The short city name given to init comes back as the full name from the picker's data.
        assertArrayEquals(new String[]{"海南省", "海口市", "龙华区"}, view.getResults());

        // the user turns the province wheel to 浙江: city and district land on the middle entries
        ((NumberPickerView) view.getNumberPickerProvince()).smoothScrollToValue(view.getProvincePickerIndex(), 1, true);
        assertArrayEquals(new String[]{"浙江省", "宁波市", "鄞州区"}, view.getResults());
        ((NumberPickerView) view.getNumberPickerDistrict()).smoothScrollToValue(1, 0, true);
        // Moving the district wheel from index 1 to 0 changes only the district, and the full name
        // joins the three parts with no separator.
        assertEquals("浙江省宁波市海曙区", view.getFullNameResult());
    }

    @Test
    public void timePickerReturnsPickedTime() {
        TimePickerView view = new TimePickerView(app);
        view.initHMSTime(new GregorianCalendar(2024, Calendar.MAY, 1, 9, 5, 7));
        assertEquals("09:05:07", view.getSelectTime());
        // Moves the minute wheel from its current value 5 to 30; hours and seconds stay.
        view.getNumberPickerMinute().smoothScrollToValue(5, 30, true);
        assertEquals("09:30:07", view.getSelectTime());
        view.setPickerSecondVisibility(View.GONE);
        // Hiding the seconds wheel drops the seconds field from the text.
        assertEquals("09:30", view.getSelectTime());
    }

    @Test
    public void dragMovesWholeRowsAndReportsOnRelease() {
        NumberPickerView picker = new NumberPickerView(app);
        picker.setShowCount(3);
        picker.setDisplayedValuesAndPickedIndex(new String[]{"a", "b", "c", "d", "e"}, 0, false);
        picker.setWrapSelectorWheel(false);
        // A height of 300 px with showCount 3 gives rows of 100 px.
        picker.layout(0, 0, 100, 300); // rows of 100 px
        final int[] change = new int[2];
        picker.setOnValueChangedListener((p, oldVal, newVal) -> { change[0] = oldVal; change[1] = newVal; });
        // 210 px up snaps to two whole rows, so index 0 "a" becomes index 2 "c", and the listener
        // gets old 0 and new 2.
        drag(picker, 250, 40); // up by 210 px: two rows
        assertEquals("c", picker.getContentByCurrValue());
        assertArrayEquals(new int[]{0, 2}, change);
        // 900 px down would be nine rows, but with wrapping off the picker stops at index 0.
        drag(picker, 0, 900); // down past the top: stops at the first value without wrapping
        assertEquals("a", picker.getContentByCurrValue());
    }

    /**
     * Sends a down, one move halfway and an up, each 10 ms apart at x 50, so the view sees one
     * continuous drag.
     */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
