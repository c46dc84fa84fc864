/*
 * Checks the paging list on a bare activity, with an adapter that builds every page locally. Pages
 * hands out 20 rows per page, named by page and row, so the test can tell a first page from a
 * later one. Setting the adapter loads page 1, selecting its last row loads another page, and a
 * refresh started from code reaches the listener, which resets the adapter back to page 1.
 */
package com.aldelin.sgcp;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paging list: first page on setAdapter, next page at the end, refresh from page 1. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListTest {

    /**
     * Every page has 20 rows named p<page>-<row>, so p1-0 is the first row of page 1; a total of 3
     * is reported each time.
     */
    static class Pages extends LoadingBaseAdapter<String> {
        int requests;
        Pages(ListView lv) { super(lv); }
        @Override public GridPage<String> getNextPage(int page) {
            requests++;
            GridPage<String> p = new GridPage<String>();
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < 20; i++) rows.add("p" + page + "-" + i);
            p.setRows(rows); p.setTotal(3); p.setPage(page);
            return p;
        }
        @Override public int getCount() { return mDataSource.size(); }
        @Override public Object getItem(int i) { return mDataSource.get(i); }
        @Override public long getItemId(int i) { return i; }
        @Override public View getView(int i, View v, ViewGroup parent) {
            // A fixed 60 pixel height gives every row a size for the list to lay out.
            TextView t = new TextView(parent.getContext()); t.setText(mDataSource.get(i)); t.setHeight(60); return t;
        }
    }

    /**
     * Idles the main looper 50 times with 10 ms sleeps in between, about half a second, so page
     * loads done off the main thread can post their results back.
     */
    private static void idle() throws Exception {
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); }
    }

    @Test
    public void pagesLoadAndRefresh() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        final PullToRefreshListView list = new PullToRefreshListView(a);
        a.setContentView(list);
        final Pages pages = new Pages(list.getRefreshableView());
        final boolean[] byTouch = {true};
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            // Records whether the refresh came from a touch, reloads from page 1, then closes the
            // header.
            @Override public void onRefresh(boolean b) { byTouch[0] = b; pages.resetAdapterAndRefresh(); list.onRefreshComplete(); }
        });
        list.getRefreshableView().setAdapter(pages);
        idle();
        assertEquals(20, pages.getCount());
        // Selecting row 19, the last of page 1, reaches the end of the list, which must bring in
        // the next page.
        list.getRefreshableView().setSelection(19);
        idle();
        assertTrue(pages.getCount() >= 40);
        // A refresh started from code reports false to the listener, and afterwards the list
        // begins with page 1 again.
        list.scrollHeaderAndRefresh();
        idle();
        assertEquals(false, byTouch[0]);
        assertTrue(pages.getCount() >= 20);
        assertEquals("p1-0", pages.getItem(0));
    }
}
