/*
 * Opens DialogUtils dialogs on a Robolectric activity and works them as a user would. The tests
 * tap list rows or click views found by their visible text, walking the dialog's view tree, and
 * then check what reached the listener. The helpers idle the main looper after each click, so work
 * posted by the dialog finishes before the assertions run.
 */
package com.aldelin.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.lib.widget.picker.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class DialogsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void singleOptionDialogReturnsTappedItemAndCloses() {
        // An empty option list opens no dialog and returns null.
        assertNull(DialogUtils.showSingleOptionDialog(activity, Collections.<String>emptyList(), null, null));
        final List<Object> picked = new ArrayList<>();
        SingleOptionDialog dialog = DialogUtils.showSingleOptionDialog(activity, Arrays.asList("一天", "三天", "五天"),
                "延期时间选择", (name, position) -> { picked.add(name); picked.add(position); });
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        // The list gets a measured size and layout before a row is clicked.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        // Clicking row 1 reports its name and position 1, after which the dialog has closed
        // itself.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        assertEquals(Arrays.<Object>asList("三天", 1), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void multiOptionDialogReturnsTickedItems() {
        final List<List<?>> result = new ArrayList<>();
        MultiOptionDialog dialog = DialogUtils.showMultiOptionDialog(activity, Arrays.asList("甲", "乙", "丙"),
                Collections.singletonList(2), null, (positions, names) -> { result.add(positions); result.add(names); });
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        click(dialog, "确定");
        assertEquals(Arrays.asList(Arrays.asList(0, 2), Arrays.asList("甲", "丙")), result);
    }

    @Test
    public void datePickerReturnsGregorianAndLunarDayAndKeepsItsLimits() {
        final List<String> result = new ArrayList<>();
        DatePickerDialog.DatePickerListener listener = (gregorian, lunar, time, date) -> { result.add(gregorian); result.add(lunar); };
        DatePickerDialog dialog = DialogUtils.showDatePickerDialog(activity, DatePickerDialog.PickerType.TYPE_DATE_ALL,
                new GregorianCalendar(2026, Calendar.MARCH, 7).getTime(), listener);
        click(dialog, "确定");
        // Confirming without any change reports the given day in Gregorian form and its lunar
        // form.
        assertEquals(Arrays.asList("2026-03-07", "丙午年正月十九"), result);

        // in lunar mode the user turns the month wheel one on: 二月十九 of the same year
        result.clear();
        dialog = DialogUtils.showDatePickerDialog(activity, DatePickerDialog.PickerType.TYPE_DATE_ALL,
                new GregorianCalendar(2026, Calendar.MARCH, 7).getTime(), listener);
        // After switching to lunar mode, the wheel at index 1 is the lunar month wheel.
        click(dialog, "农历");
        List<NumberPickerView> wheels = findAll(dialog.getWindow().getDecorView(), NumberPickerView.class, new ArrayList<>());
        assertEquals("正月", wheels.get(1).getContentByCurrValue());
        wheels.get(1).smoothScrollToValue(0, 1, true);
        click(dialog, "确定");
        // The Gregorian result follows the lunar pick, so it moves by the length of a lunar month
        // rather than by a calendar month.
        assertEquals(Arrays.asList("2026-04-06", "丙午年二月十九"), result);

        // a day after today is refused when the dialog does not allow it: a toast, no result
        result.clear();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        dialog = DialogUtils.showDatePickerDialog(activity, DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, tomorrow.getTime(), listener);
        // The limit is set after the dialog is shown and is still checked when the user confirms.
        dialog.setNotAllowAfterToday(true);
        click(dialog, "确定");
        assertEquals(Collections.emptyList(), result);
        assertEquals("所选日期不能在今天之后", ShadowToast.getTextOfLatestToast());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the first visible TextView whose text matches exactly. Buttons are TextViews too, so
     * they are found the same way. A missing text fails the test with an AssertionError.
     */
    private static void click(Dialog dialog, String text) {
        for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (text.contentEquals(view.getText()) && view.getVisibility() == View.VISIBLE) {
                view.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + text);
    }

    private static <V extends View> V find(View root, Class<V> type) {
        return findAll(root, type, new ArrayList<>()).get(0);
    }

    /**
     * Walks the tree depth first and checks each parent before its children, so find returns the
     * first match in that order; the root itself counts when it matches.
     */
    private static <V extends View> List<V> findAll(View root, Class<V> type, List<V> found) {
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                findAll(((ViewGroup) root).getChildAt(i), type, found);
            }
        }
        return found;
    }
}
