/*
 * Checks global search after logging in as admin. A query is typed into the action bar's search
 * box and sent with the go button, and the first result row is checked and clicked. A person hit
 * must open the web view at that person's view path, and a service record hit must open
 * ServiceRecordActivity in its read-only view.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.AppTestSupport;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.aldelin.sgcp.android.activity.ServiceTeamTest.layout;
import static com.aldelin.sgcp.android.activity.ServiceTeamTest.openModule;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Global search (全局搜索): a seeded person is found and opens its page, after a real login. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest extends AppTestSupport {

    /** Searches from the bar and gives the first row once the results show. */
    private static View firstHit(final SearchResultActivity search, String words) throws Exception {
        View bar = search.getSupportActionBar().getCustomView();
        ((EditText) bar.findViewById(R.id.search_box)).setText(words);
        bar.findViewById(R.id.gosearch).performClick();
        // The results list sits inside a PullToRefreshListView whose adapter is wrapped in a
        // HeaderViewListAdapter, so the wrapped adapter's count is used, which leaves headers out.
        // Layout runs on each poll so the first child view exists once rows have arrived.
        final ListView list = ((PullToRefreshListView) search.findViewById(R.id.search_listview)).getRefreshableView();
        return await(() -> {
            layout(search);
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0 ? list.getChildAt(0) : null;
        });
    }

    @Test
    public void storedPersonIsFoundAndOpened() throws Exception {
        loginWithPassword(startLogin(), "admin", "admin123");
        final SearchResultActivity search = openModule(SearchResultActivity.class, "全局搜索");
        View row = firstHit(search, "张大山");
        assertEquals("人口", ((TextView) row.findViewById(R.id.search_result_item_title)).getText().toString());
        String hit = ((TextView) row.findViewById(R.id.search_result_item_content)).getText().toString();
        // The content line must hold the name with its population type, the ID number and the
        // address.
        assertTrue(hit, hit.contains("张大山(户籍人口)") && hit.contains("330100196501010011") && hit.contains("东街12号"));

        row.findViewById(R.id.search_result_item_content).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(BaseWebView.class.getName(), opened.getComponent().getClassName());
        // The web view is told which page to load only through the path extra.
        assertEquals("/population/householdStaff/4001/view", opened.getStringExtra("path"));
    }

    @Test
    public void serviceRecordFoundOpensItsView() throws Exception {
        // The record is seeded through ServiceRecordTest's helper before login, with the title
        // searched for below.
        ServiceRecordTest.seedRecord(server, "9101", "送医上门", "王芳");
        loginWithPassword(startLogin(), "admin", "admin123");
        final SearchResultActivity search = openModule(SearchResultActivity.class, "全局搜索");
        firstHit(search, "送医上门").findViewById(R.id.search_result_item_content).performClick();
        // The started intent is used to build the record screen itself; its fields fill
        // asynchronously, so the wait checks that the view exists before reading its text.
        final ServiceRecordActivity record = Robolectric.buildActivity(ServiceRecordActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        // the record's view: filled and without the save button
        await(() -> record.findViewById(R.id.service_record_position) != null
                && "西街3号".equals(((InputView) record.findViewById(R.id.service_record_position)).getText()));
        assertEquals(View.GONE, record.findViewById(R.id.moodlog_addId).getVisibility());
    }
}
