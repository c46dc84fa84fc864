/*
 * Drives a multi-type adapter through a RecyclerView laid out under Robolectric. Rows starting
 * with "*" get type 2 and the rest get type 1, each type mapped to its own layout, and only type 1
 * rows get a title and a child click. The test first checks the header plus empty view with no
 * data. It then loads three rows, checks the type of every adapter position, clicks a row's title
 * and ends paging. A layout pass runs before each check so that the holders exist.
 */
package com.aldelin.lib.recycler.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.aldelin.lib.recycler.adapter.helper.MultiTypeDelegate;
import com.aldelin.sgcp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The sign-in list's way of using the adapter: header over an empty view, typed rows, child clicks, paging. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BaseRecyclerVewAdapterTest {

    @Test
    public void headerEmptyViewTypedRowsChildClicksAndPaging() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<Object> events = new ArrayList<>();
        BaseMultiTypeRecyclerVewAdapter<String, BaseViewHolder> adapter = new BaseMultiTypeRecyclerVewAdapter<String, BaseViewHolder>(null) {
            @Override
            protected MultiTypeDelegate<String> createMultiTypeDelegate() {
                return new MultiTypeDelegate<String>() {
                    @Override
                    protected int getItemType(String s, int position) {
                        // "a" and "c" give type 1, "*b" gives type 2.
                        return s.startsWith("*") ? 2 : 1;
                    }
                };
            }

            @Override
            protected SparseIntArray rigistItemTypes() {
                SparseIntArray types = new SparseIntArray();
                types.put(1, R.layout.dialog_download_progress);
                types.put(2, R.layout.dialog_picker_time);
                return types;
            }

            @Override
            protected void convert(BaseViewHolder helper, String item) {
                // Type 2 rows are bound with nothing, so only type 1 rows carry a clickable title.
                if (helper.getItemViewType() == 1) {
                    helper.setText(R.id.tv_title, item).addOnClickListener(R.id.tv_title);
                }
            }
        };
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        activity.setContentView(list);
        View header = new TextView(activity);
        View empty = new TextView(activity);
        adapter.addHeaderView(header);
        // With this set, the header is shown together with the empty view; the count of 2 checked
        // below depends on it.
        adapter.setHeaderAndEmpty(true);
        adapter.setEmptyView(empty);
        // Records the adapter position of the clicked child, so events holds positions and the
        // "more" marker in the order they happened.
        adapter.setOnItemChildClickListener((a, view, position) -> events.add(position));
        adapter.setOnLoadMoreListener(() -> events.add("more"));
        list.setAdapter(adapter);
        // Measuring and laying out binds the holders; without it findViewHolderForAdapterPosition
        // would have nothing to return.
        layout(list);
        assertEquals(2, adapter.getItemCount()); // header and empty view
        assertSame(empty, adapter.getEmptyView());

        adapter.setNewData(new ArrayList<>(Arrays.asList("a", "*b", "c")));
        layout(list);
        assertEquals(BaseRecyclerVewAdapter.HEADER_VIEW, adapter.getItemViewType(0));
        // Position 0 is the header, so item i sits at position i + 1: "a" at 1, "*b" at 2, "c" at
        // 3, and the loading footer follows at 4.
        assertEquals(Arrays.asList(1, 2, 1, BaseRecyclerVewAdapter.LOADING_VIEW),
                Arrays.asList(adapter.getItemViewType(1), adapter.getItemViewType(2), adapter.getItemViewType(3), adapter.getItemViewType(4)));
        // Position 3 holds "c", a type 1 row, so its tv_title has the click listener registered in
        // convert.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.tv_title).performClick();
        assertEquals(Arrays.<Object>asList("more", 2), events); // the footer in view asked for the next page; row "c" is item 2

        // With the header and three rows left, the count drops from 5 to 4.
        adapter.loadMoreEnd(true);
        assertEquals(4, adapter.getItemCount()); // no footer once there are no more pages
    }

    private static void layout(RecyclerView list) {
        // The 4000-pixel height lets all five positions, footer included, be laid out at once, and
        // binding the footer is what fires the load-more listener before the click.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Runs the work posted to the main looper during layout before the assertions read the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
