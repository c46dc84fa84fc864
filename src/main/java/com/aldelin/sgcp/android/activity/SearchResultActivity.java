/*
 * Runs a search from the action bar and shows results in a pull-to-refresh list whose adapter does
 * the loading. A selector view opens a popup list of categories; picking a row sets the adapter's
 * search category and the selector's label. Pressing the search button with text that passes
 * validation gives the words to the adapter, clears old results and refreshes. One click listener
 * serves both action bar views and keeps the popup between clicks.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.SearchResultAdapter;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

public class SearchResultActivity extends ActionBarActivity {
    private EditText mSearchEdit;
    private PullToRefreshListView mListView;
    private SearchResultAdapter mAdapter;
    private TextView mSelector;

    private View.OnClickListener onClick = new View.OnClickListener() {
        // The last popup opened; kept so a click while it is showing opens no second one, and so a
        // row click can dismiss it.
        private PopupWindow pop;
        private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

            // Rows map in order to the categories matching R.array.popupwindow_items, e.g.
            // position 2 sets HOUSE and labels the selector with array entry 2; a position above 5
            // keeps the current category but still sets the label.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.ALL;
                        break;
                    case 1:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.POPULATION;
                        break;
                    case 2:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.HOUSE;
                        break;
                    case 3:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.ISSUE;
                        break;
                    case 4:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.SERVICERECORD;
                        break;
                    case 5:
                        mAdapter.mSearchParams = SearchResultAdapter.SearchParams.MOODLOG;
                        break;
                    default:
                        break;
                }
                mSelector.setText(getResources().getStringArray(R.array.popupwindow_items)[position]);
                // pop is set by now, because this listener is only attached after the popup is
                // created.
                pop.dismiss();
            }
        };

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gosearch) {
                String searchWords = mSearchEdit.getText().toString();
                // Text that Utils.validateString rejects makes the click do nothing.
                if (Utils.validateString(searchWords)) {
                    mAdapter.setSearchWords(searchWords);
                    // Old results are cleared before the refresh so they do not mix with the new
                    // search.
                    mAdapter.clearData();
                    mAdapter.resetAdapterAndRefresh();
                }
            }
            // A separate check rather than else-if; it opens a popup only when none is currently
            // showing.
            if (v.getId() == R.id.search_selector&&!(pop!=null&&pop.isShowing())) {
                View view = LayoutInflater.from(SearchResultActivity.this).inflate(R.layout.popupwindow_search_result_selector, null);
                pop = new PopupWindow(SearchResultActivity.this);
                pop.setContentView(view);
                // One third of the first value from Utils.getScreenInfo(), the same value that
                // sizes the search box.
                pop.setWidth(Utils.getScreenInfo()[0] / 3);
                pop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // Focusable so the popup takes key input such as Back while it is open.
                pop.setFocusable(true);
                pop.showAsDropDown(v);

                ListView listview = (ListView) view.findViewById(R.id.search_popupwindow_list);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(getBaseContext(),
                        R.layout.simple_textview_for_listview, getBaseContext().getResources()
                        .getStringArray(R.array.popupwindow_items));
                listview.setAdapter(adapter);
                listview.setOnItemClickListener(onItemClick);
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is passed only for layout params; with attachToRoot false the view goes
        // to the action bar instead.
        final View actionBarView = LayoutInflater.from(this).inflate(R.layout.actionbar_search_layout,
                (ViewGroup) findViewById(android.R.id.content), false);
        setContentView(R.layout.activity_search_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(actionBarView);
        actionBar.setDisplayShowCustomEnabled(true);
        // Clears home and title so the custom search view is all that shows.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        mSearchEdit = (EditText) actionBarView.findViewById(R.id.search_box);
        // Capped at the screen value divided by 2.3, e.g. 720 gives 313 after truncation.
        mSearchEdit.setMaxWidth((int) (Utils.getScreenInfo()[0] / 2.3));
        mListView = (PullToRefreshListView) findViewById(R.id.search_listview);
        mListView.getRefreshableView().setCacheColorHint(getResources().getColor(R.color.transparent));
        // Pulling is disabled; loading is driven by the adapter through resetAdapterAndRefresh.
        mListView.setPullToRefreshEnabled(false);
        mListView.getRefreshableView().setDivider(getResources().getDrawable(R.color.sgcp_gray));
        mAdapter = new SearchResultAdapter(mListView);
        mListView.getRefreshableView().setAdapter(mAdapter);
        Button gosearch = (Button) actionBarView.findViewById(R.id.gosearch);
        gosearch.setOnClickListener(onClick);
        mSelector = (TextView) actionBarView.findViewById(R.id.search_selector);
        mSelector.setOnClickListener(onClick);
    }
}
