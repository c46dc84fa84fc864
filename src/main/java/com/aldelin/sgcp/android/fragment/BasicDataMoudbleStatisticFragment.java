/*
 * Shows a drill-down statistics list over the organization tree for one basic-data module: people,
 * houses, longBan or new economic organizations. The "moudle" argument decides the search hint,
 * whether the search bar shows, the total-count label and the type parameter sent to the
 * leader-list statistic action. BasicDataStatisticAdapter loads the rows and tracks the drill
 * depth in step, with per-level org ids in idMap. The back menu item and goBack walk up that stack
 * and finish the activity once past the top level. onAttach snapshots the global current
 * organization so initInfos can restore it and ask GridActivity to refresh.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.HouseStaticActivity;
import com.aldelin.sgcp.android.adapter.BasicDataStatisticAdapter;
import com.aldelin.sgcp.android.framework.BaseWebView;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;

public class BasicDataMoudbleStatisticFragment extends Fragment
        implements BasicDataStatisticAdapter.OnGridStaticClickListener, View.OnClickListener {
    private View mContentView;
    private OrganizationList attachOrg;
    private Moudle moudle;
    /**
     * Search type codes set by initHintAndTypeFromMoudle; the search bar can appear only for
     * TAG_PEOPLE and TAG_HOUSE.
     */
    private static final int TAG_PEOPLE = 0;
    private static final int TAG_HOUSE = 1;
    private static final int TAG_LONGBAN = 2;
    private static final int TAG_ORGANIZATIONS = 3;
    /**
     * Module names compared against getmRequestMoudleName(). The longBan and organization names
     * are also reused as search hints.
     */
    private static final String LONG_BAN = "longBan";
    private static final String ACTUAL_HOUSE = "actualHouse";
    private static final String RENTAL_HOUSE = "rentalHouse";
    private static final String NEW_ECONOMIC_ORGANIZATION = "newEconomicOrganizations";
    private int SearchMoubleType = TAG_PEOPLE;
    private EditText searchContentEditText;
    private TextView searchTextView;
    private TextView statisticsTypeView;
    private TextView allCountView;
    public PullToRefreshListView mPullToRefreshListView;
    private ListView statisticListView;
    /**
     * Set once in onCreateView, then reused with a new orgId on every level change.
     */
    private String action = "";
    private BasicDataStatisticAdapter statisticAdapter = null;
    private LinearLayout searchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moudle is used without null checks from onCreateView on, so a Serializable "moudle"
        // argument is required.
        if (getArguments() != null) {
            moudle = (Moudle) getArguments().getSerializable("moudle");
        }
        // Lets onCreateOptionsMenu add the back and chart items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.population_list, null);
        searchLayout = (LinearLayout) mContentView.findViewById(R.id.basedata_layout_search);
        searchContentEditText = (EditText) mContentView.findViewById(R.id.basedata_edittext_search);
        searchTextView = (TextView) mContentView.findViewById(R.id.basedata_tv_search);
        // Must run after searchContentEditText is looked up, because it sets that field's hint.
        initHintAndTypeFromMoudle();
        searchTextView.setOnClickListener(this);
        // The bar appears only for a non-empty module name of people or house type; otherwise it
        // keeps the layout's default visibility.
        if (!TextUtils.isEmpty(moudle.getmRequestMoudleName())
                && (SearchMoubleType == TAG_PEOPLE || SearchMoubleType == TAG_HOUSE)) {
            searchLayout.setVisibility(View.VISIBLE);
        }

        statisticsTypeView = (TextView) mContentView.findViewById(R.id.statisticsType);
        allCountView = (TextView) mContentView.findViewById(R.id.allCount);
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.population_statistic_refreshlist);
        statisticListView = (ListView) mContentView.findViewById(R.id.populcation_statistic_listview);
        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener() {

                    @Override
                    public void onRefresh(boolean isTouch) {
                        // Reloads the current level and clears the search text. statisticAdapter
                        // is already set, because initInfos runs before the view is returned.
                        statisticAdapter.resetAdapterAndRefresh();
                        mPullToRefreshListView.onRefreshComplete();
                        searchContentEditText.setText("");
                    }
                });

        statisticsTypeView.setText(getString(R.string.jurisdiction));
        action = getResources().getString(R.string.action_people_statistic_leader_list);

        // Chooses the total-count label with the same module-name tests as
        // initHintAndTypeFromMoudle. Any unmatched name gets the person label.
        if (moudle.getmRequestMoudleName().equals(ACTUAL_HOUSE) || moudle.getmRequestMoudleName().equals(RENTAL_HOUSE)) {
            allCountView.setText(getString(R.string.house_total_number));
        } else {

            if (moudle.getmRequestMoudleName().equals(LONG_BAN)) {
                allCountView.setText(getString(R.string.loudongchang_total_number));
            } else if (moudle.getmRequestMoudleName().equals(NEW_ECONOMIC_ORGANIZATION)) {
                allCountView.setText(getString(R.string.organization_total_number));
            } else {
                allCountView.setText(getString(R.string.person_total_number));
            }
        }
        initInfos();
        return mContentView;
    }

    /**
     * actualHouse and rentalHouse map to TAG_HOUSE with an address hint, longBan and
     * newEconomicOrganizations map to their own tags with their names as hints, and any other
     * name, including an empty one, maps to people with a name-or-ID hint.
     */
    private void initHintAndTypeFromMoudle() {
        if (moudle.getmRequestMoudleName().equals(ACTUAL_HOUSE) || moudle.getmRequestMoudleName().equals(RENTAL_HOUSE)) {
            SearchMoubleType = TAG_HOUSE;
            searchContentEditText.setHint("搜索：地址");
        } else {
            if (moudle.getmRequestMoudleName().equals(LONG_BAN)) {
                SearchMoubleType = TAG_LONGBAN;
                searchContentEditText.setHint(LONG_BAN);
            } else if (moudle.getmRequestMoudleName().equals(NEW_ECONOMIC_ORGANIZATION)) {
                SearchMoubleType = TAG_ORGANIZATIONS;
                searchContentEditText.setHint(NEW_ECONOMIC_ORGANIZATION);
            } else {
                SearchMoubleType = 0;
                searchContentEditText.setHint("搜索：姓名或身份证");
            }
        }
    }

    /**
     * Shows the pull-to-refresh list, hides the plain list, restores the attached organization if
     * needed, installs a drawer toggle, and binds a new adapter to the module type and current org
     * id.
     */
    private void initInfos() {
        mPullToRefreshListView.setVisibility(View.VISIBLE);
        statisticListView.setVisibility(View.GONE);
        // If the global organization changed between onAttach and view creation, the attach-time
        // snapshot is put back and GridActivity refreshes to match.
        if (!TextUtils.equals(attachOrg.getCurrentOrg().getId(), CommonVariable.CURRENTORGLIST.getCurrentOrg().getId())) {
            CommonVariable.CURRENTORGLIST = attachOrg;
            ((GridActivity) getActivity()).refresh();
        }
        ((GridActivity) getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),
                ((GridActivity) getActivity()).getContentLayout(), R.drawable.login_logo, R.string.pass,
                R.string.cancel) {
            // These overrides don't call super, so opening or closing the drawer runs no work from
            // this toggle.
            public void onDrawerClosed(View view) {
            }

            ;

            public void onDrawerOpened(View drawerView) {
            }
        });
        statisticAdapter = new BasicDataStatisticAdapter(
                mPullToRefreshListView.getRefreshableView(), moudle);
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("type", moudle.getmRequestMoudleName());
        // The empty-string prefix turns the id into the String value the parameter map needs.
        mParams.put("orgId", "" + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        statisticAdapter.setAction(action, mParams);
        mPullToRefreshListView.getRefreshableView().setAdapter(statisticAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears the activity's items, then reuses the issue-edit menu, renaming item 0 to back
        // and item 1 to chart. It relies on that menu having at least two items in this order.
        menu.clear();
        inflater.inflate(R.menu.menu_issue_edit, menu);
        menu.getItem(0).setTitle(getString(R.string.back));
        menu.getItem(1).setTitle("图表");
        // The chart item is hidden when the module name is empty.
        if (TextUtils.isEmpty(moudle.getmRequestMoudleName())) {
            menu.getItem(1).setVisible(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each back press lowers step and drops the last breadcrumb organization. Example: at step
        // 2 it becomes 1 and reloads idMap.get(1); at step 0 it becomes -1, takes the top-level
        // exit and finishes.
        if (item.getItemId() == R.id.issue_menu_return) {
            statisticAdapter.step--;
            if (statisticAdapter.mOrganizationList != null
                    && statisticAdapter.mOrganizationList.size() > 0) {
                statisticAdapter.mOrganizationList.remove(statisticAdapter.mOrganizationList.size() - 1);
            }
            if (statisticAdapter.step < 0) {
                if (((GridActivity) getActivity()).mSelectOrgList != null
                        && ((GridActivity) getActivity()).mSelectOrgList.size() > 0) {
                    ((GridActivity) getActivity()).mSelectOrgList.clear();
                }
                // At the top level, clears the global org breadcrumb view and resets
                // CURRENTORGLIST to the children of the user's own organization, read from the
                // database, before finishing.
                UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
                CommonVariable.CURRENTORGLIST = new DatabaseOperate(getActivity()).getOrgsByParentId(CommonVariable.currentUser.getOrganization().getId());
                getActivity().finish();
                return false;
            } else {
                String newId = statisticAdapter.idMap.get(statisticAdapter.step);
                HashMap<String, String> mParams = new HashMap<String, String>();
                mParams.put("type", moudle.getmRequestMoudleName());
                mParams.put("orgId", newId);
                statisticAdapter.setAction(action, mParams);
                statisticAdapter.resetAdapterAndRefresh();
            }
        }
        // Opens HouseStaticActivity. Both house modules send moudleType "house", and any unmatched
        // name sends "peopleNum"; the raw module name goes along as moduleName.
        if (item.getItemId() == R.id.issue_menu_edit) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (moudle.getmRequestMoudleName().equals(ACTUAL_HOUSE) || moudle.getmRequestMoudleName().equals(RENTAL_HOUSE)) {
                bundle.putString("moudleType", "house");
            } else {
                if (moudle.getmRequestMoudleName().equals(LONG_BAN)) {
                    bundle.putString("moudleType", "longBan");
                } else if (moudle.getmRequestMoudleName().equals(NEW_ECONOMIC_ORGANIZATION)) {
                    bundle.putString("moudleType", "newEconomicOrganizations");
                } else {
                    bundle.putString("moudleType", "peopleNum");
                }
            }
            bundle.putString("moduleName", moudle.getmRequestMoudleName());
            Log.e("BasicDataMoudb", moudle.getmRequestMoudleName());
            intent.putExtras(bundle);
            intent.setClass(getActivity(), HouseStaticActivity.class);
            getActivity().startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttach(Activity activity) {
        // A new OrganizationList holder, so a later reassignment of CURRENTORGLIST leaves the
        // current org recorded at attach time unchanged.
        attachOrg = new OrganizationList();
        attachOrg.setChildOrgList(CommonVariable.CURRENTORGLIST.getChildOrgList());
        attachOrg.setCurrentOrg(CommonVariable.CURRENTORGLIST.getCurrentOrg());
        super.onAttach(activity);
    }

    /**
     * Adapter callback that opens the module's own activity with its path, the module and the
     * chosen id. It finishes this activity even when moudle is null.
     */
    @Override
    public void onJumpToAddViewClickListener(String id) {
        if (moudle != null) {
            Intent it = new Intent(getActivity(), moudle.getmClass());
            it.putExtra("path", moudle.getPath());
            it.putExtra("moudle", moudle);
            it.putExtra("id", id);
            startActivity(it);
            getActivity().overridePendingTransition(R.anim.in_from_right,
                    R.anim.out_to_left);
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // Opens BaseWebView in search mode (optType true) with the typed text; an empty search
        // field does nothing.
        if (v.getId() == R.id.basedata_tv_search) {
            String content = searchContentEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                Intent it = new Intent(getActivity(), BaseWebView.class);
                it.putExtra("path", moudle.getPath());
                it.putExtra("moudle", moudle);
                it.putExtra("optType", true);
                it.putExtra("searchValue", content);
                startActivity(it);
                getActivity().overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
        }
    }

    /**
     * Same level-up logic as the back menu item but with no return value, for callers outside the
     * options menu; changes to one should be mirrored in the other.
     */
    public void goBack() {


        statisticAdapter.step--;
        if (statisticAdapter.mOrganizationList != null
                && statisticAdapter.mOrganizationList.size() > 0) {
            statisticAdapter.mOrganizationList.remove(statisticAdapter.mOrganizationList.size() - 1);
        }
        if (statisticAdapter.step < 0) {
            if (((GridActivity) getActivity()).mSelectOrgList != null
                    && ((GridActivity) getActivity()).mSelectOrgList.size() > 0) {
                ((GridActivity) getActivity()).mSelectOrgList.clear();
            }
            UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
            CommonVariable.CURRENTORGLIST = new DatabaseOperate(getActivity()).getOrgsByParentId(CommonVariable.currentUser.getOrganization().getId());
            getActivity().finish();
        } else {
            String newId = statisticAdapter.idMap.get(statisticAdapter.step);
            HashMap<String, String> mParams = new HashMap<String, String>();
            mParams.put("type", moudle.getmRequestMoudleName());
            mParams.put("orgId", newId);
            statisticAdapter.setAction(action, mParams);
            statisticAdapter.resetAdapterAndRefresh();
        }
    }

}
