/*
 * Shows a paged list of service teams for the current organization, fetched as JSON from the
 * server. refresh loads page 1 and replaces the adapter's rows; it runs from onResume, from
 * swipe-to-refresh and from the level spinner. Scrolling to the end calls loadMore, which requests
 * the next page and appends it. Both use createRequestParams and the shared mUrlMap, and both run
 * on the nested AsyncTask, whose result is parsed with Gson on the main thread. Opening a team,
 * its alert screen or the add screen first hides the custom action bar, then calls into
 * ServiceTeamNewActivity. onAttach must run before initView, and initView before initListener,
 * because each step uses fields set by the one before.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ServiceTeamNewActivity;
import com.aldelin.sgcp.android.adapter.ServiceTeamRecyclerViewAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.serviceteamnew.ServiceTeamList;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.decoration.AdapterWrapperWithPullRefresh;
import com.aldelin.sgcp.widget.decoration.HorizontalItemDecoration;
import com.aldelin.sgcp.widget.dialog.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment registers itself as the adapter's item, alert and delete listener and as the click
 * listener for the action-bar buttons, so all of these callbacks arrive in the methods below.
 */
public class ServiceTeamNewFragment extends Fragment implements ServiceTeamRecyclerViewAdapter.OnAlertClickListener, ServiceTeamRecyclerViewAdapter.OnDeleteClickListener, ServiceTeamRecyclerViewAdapter.OnItemClickListener, View.OnClickListener {
    private RecyclerView mRecyclerView;
    private ServiceTeamRecyclerViewAdapter mAdapter;
    /**
     * Host activity, cast in onAttach; setActionBarLayout and hideActionBarSetting use its support
     * action bar.
     */
    private GridActivity mBaseContext;
    /**
     * Wraps mAdapter and is the adapter actually set on the RecyclerView, so list changes are
     * notified through it. Load state 1 is set before a page request, and 2 or 3 after the
     * response, depending on whether all records are loaded.
     */
    private AdapterWrapperWithPullRefresh mAdapterWrapper;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Display level sent as serviceTeamVo.displayLevel; the start value equals what
     * setDisplayLevel gives for spinner position 0.
     */
    private String mCurrentLevel = "sameGrade";
    private ImageButton mAddImgBtn;
    private ImageButton mSearchImgBtn;
    private ImageButton mSelectOrgImgBtn;
    private Spinner mSpinner;
    /**
     * Built in onCreate from one of two string arrays; it stays null when there is no current
     * organization.
     */
    private ArrayAdapter<String> mArrayAdapter;
    /**
     * Starts empty and is handed to the adapter in initListener; rows then arrive through setDatas
     * and addAll.
     */
    private final List<ServiceTeamList.RowsBean> rowsBeans = new ArrayList<>();
    /**
     * Shared by the list requests; it is cleared and refilled with a single "url" entry right
     * before each task runs, and the task reads it as params[0].
     */
    private final HashMap<String, String> mUrlMap = new HashMap<>(1);
    private final String mSelectUrl = "/serviceTeam/serviceTeamManage/findServiceTeams.json";
    /**
     * Page number last reported by the server; loadMore asks for the page after it.
     */
    private int currentPage = 0;

    public ServiceTeamNewFragment() {

    }

    public static ServiceTeamNewFragment newInstance() {
        return new ServiceTeamNewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner's choices depend on the current organization's level: internal id 0 selects
        // the service_team_member_wg array, and any other id selects service_team_member_other.
        Organization mCurrentOrg = CommonVariable.CURRENTORGLIST.getCurrentOrg();
        if (mCurrentOrg != null) {
            if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0) {
                mArrayAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, getActivity()
                        .getResources().getStringArray(R.array.service_team_member_wg));
            } else {
                mArrayAdapter = new ArrayAdapter<>(getActivity(),
                        android.R.layout.simple_list_item_1, android.R.id.text1, getActivity()
                        .getResources()
                        .getStringArray(R.array.service_team_member_other));
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.fragment_service_team_new, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must come first, because initListener attaches listeners and the wrapped
        // adapter to the views that initView looks up.
        initView();
        initListener();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a GridActivity.
        mBaseContext = (GridActivity) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, so the list is rebuilt from the server on each return to
        // the foreground.
        refresh();
    }

    /**
     * Loads page 1 for mCurrentLevel and replaces all rows. It returns early without a current
     * organization, because createRequestParams reads that organization's id.
     */
    private void refresh() {
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg() == null) {
            return;
        }
        HashMap<String, String> params = createRequestParams(1, mCurrentLevel);
        // The shared map is cleared before the URL is written, because loadMore fills the same map
        // for its own requests.
        mUrlMap.clear();
        mUrlMap.put("url", mSelectUrl);
        // The refresh indicator is turned on for every refresh, not only swipes; the callback
        // turns it off.
        mRefreshLayout.setRefreshing(true);
        new ServiceTeamAsycTask(new ServiceTeamAsycTask.OnResponseListener() {
            @Override
            public void onResult(String res) {
                ServiceTeamList serviceTeamList = parseResponse(res);
                // Stores the server's page number so that loadMore continues from the page
                // actually returned.
                currentPage = serviceTeamList.getPage();
                List<ServiceTeamList.RowsBean> data = serviceTeamList.getRows();
                // Replaces the existing rows instead of appending, so a refresh drops any pages
                // loaded earlier.
                mAdapter.setDatas(data);
                mAdapterWrapper.notifyDataSetChanged();
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                // Load state 3 is set when the loaded row count equals the server's total;
                // otherwise state 2, so further pages can be requested.
                if (mAdapter.getSize() == serviceTeamList.getRecords()) {
                    mAdapterWrapper.setLoadState(3);
                } else {
                    mAdapterWrapper.setLoadState(2);
                }
            }
        }).execute(mUrlMap, params);
    }

    /**
     * Maps the response text onto ServiceTeamList with a new Gson instance on each call.
     */
    private ServiceTeamList parseResponse(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, ServiceTeamList.class);
    }

    private void initView() {
        final View view = getView();
        // getView is already set when onViewCreated runs, and initView is only called from there.
        assert view != null;
        // The add, search and org buttons and the spinner live in the custom action-bar view, not
        // in the fragment layout, so they are looked up on the returned view.
        View actionBarView = setActionBarLayout();
        mAddImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_add);
        mAddImgBtn.setVisibility(View.VISIBLE);
        mSearchImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_search);
        mSelectOrgImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_select_org);
        mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);
        mSpinner = (Spinner) actionBarView.findViewById(R.id.spinner);
        mSpinner.setVisibility(View.VISIBLE);
        mSpinner.setAdapter(mArrayAdapter);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.fragment_service_team_new_rv);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The refresh layout is needed by refresh, which can first run from onResume after the
        // view exists.
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_service_team_refresh);
    }

    private void initListener() {
        mSelectOrgImgBtn.setOnClickListener(this);
        mAddImgBtn.setOnClickListener(this);
        mSearchImgBtn.setOnClickListener(this);
        // The adapter starts on the empty rowsBeans list.
        mAdapter = new ServiceTeamRecyclerViewAdapter(getActivity(), rowsBeans);
        mRecyclerView.addItemDecoration(new HorizontalItemDecoration(Color.LTGRAY, 20));
        mAdapterWrapper = new AdapterWrapperWithPullRefresh(mAdapter);
        mRecyclerView.setAdapter(mAdapterWrapper);
        mAdapter.addOnItemClickListener(this);
        mAdapter.addOnAlertClickListener(this);
        mAdapter.addOnDeleteClickListener(this);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // Fires loadMore when the list is scrolled to its end.
        mRecyclerView.setOnScrollListener(new AdapterWrapperWithPullRefresh.OnSimpleScrollListener() {

            @Override
            protected void loadMore() {
                // State 1 is set before the request is sent.
                mAdapterWrapper.setLoadState(1);
                // Pre-increments to request the next page, and the response then overwrites
                // currentPage. For example, after refresh returns page 1, this asks for page 2.
                HashMap<String, String> params = createRequestParams(++currentPage,
                        mCurrentLevel);
                mUrlMap.clear();
                mUrlMap.put("url", mSelectUrl);
                new ServiceTeamAsycTask(new ServiceTeamAsycTask.OnResponseListener() {
                    @Override
                    public void onResult(String res) {
                        ServiceTeamList serviceTeamList = parseResponse(res);
                        currentPage = serviceTeamList.getPage();
                        List<ServiceTeamList.RowsBean> data = serviceTeamList.getRows();
                        // Appends the new page after the rows already shown.
                        mAdapter.addAll(data);
                        // Same end test as refresh. With 5 rows per page and 12 records: after
                        // pages 1 and 2 the size is 5, then 10, so state 2; after page 3 it is 12,
                        // so state 3.
                        if (mAdapter.getSize() == serviceTeamList.getRecords()) {
                            mAdapterWrapper.setLoadState(3);
                        } else {
                            mAdapterWrapper.setLoadState(2);
                        }
                    }
                }).execute(mUrlMap, params);
            }

        });

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position becomes a level string first, because refresh reads mCurrentLevel.
                setDisplayLevel(position);
                refresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Replaces the action bar's title and home icon with a custom view that fills the bar, and
     * returns that view so initView can find its buttons and spinner.
     */
    private View setActionBarLayout() {
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.activity_list_fragment_actionbar, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
        return v;
    }

    /**
     * Removes the custom view and hides the spinner before control passes to another screen of the
     * host activity.
     */
    private void hideActionBarSetting() {
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(false);
        mSpinner.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(ServiceTeamList.RowsBean rowsBean) {
        // Hides the custom bar, then opens the details for the tapped team's id.
        hideActionBarSetting();
        ((ServiceTeamNewActivity) getActivity()).jumpToServiceTeamInfo(rowsBean.getId());
    }

    @Override
    public void onAlertClick(ServiceTeamList.RowsBean bean, int position) {
        // The whole row bean is passed on, not just its id.
        hideActionBarSetting();
        ((ServiceTeamNewActivity) getActivity()).switchToAlertFragment(bean);
    }

    @Override
    public void onDeleteClick(final String id, final int position) {
        // setCancelable(false) stops the dialog from being dismissed by back or outside touches,
        // so only confirm or cancel closes it.
        final TipDialog tipDialog = TipDialog.getInstance();
        tipDialog.setCancelable(false);
        tipDialog.setTitle("确认删除？").addClickListener(new TipDialog.OnClickListener() {
            @Override
            public void onConfirm() {
                // The delete request builds its own URL map instead of using mUrlMap.
                HashMap<String, String> urlMap = new HashMap<>(1);
                urlMap.put("url", "/serviceTeam/serviceTeamManage/deleteServiceTeam.json");
                HashMap<String, String> params = new HashMap<>();
                // The id passed by the adapter is sent as selectedIds.
                params.put("selectedIds", id);
                new ServiceTeamAsycTask(new ServiceTeamAsycTask.OnResponseListener() {
                    @Override
                    public void onResult(String result) {
                        // The response text is not inspected; once the request completes, the row
                        // at the position captured when delete was tapped is removed.
                        mAdapter.removeData(position);
                        mAdapterWrapper.notifyDataSetChanged();
                    }
                }).execute(urlMap, params);
            }

            @Override
            public void onCancle() {
            }
        }).show(getActivity().getFragmentManager(), "Cancle");
    }

    @Override
    public void onClick(View v) {
        // The search button is registered for clicks but has no case here, so its clicks do
        // nothing.
        switch (v.getId()) {
            case R.id.imgbtn_actionbar_select_org:
                // Toggles the host's navigation drawer from the left side.
                if (((GridActivity) getActivity()).mContentLayout.isDrawerOpen(Gravity.START)) {
                    ((GridActivity) getActivity()).mContentLayout.closeDrawer(Gravity.START);
                } else {
                    ((GridActivity) getActivity()).mContentLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.imgbtn_actionbar_add:
                // Hides the custom bar before the activity shows the add-team screen.
                hideActionBarSetting();
                ((ServiceTeamNewActivity) getActivity()).addNewTeam();
                break;
        }

    }

    /**
     * Builds the form fields for a list request: five rows per page, sorted by id descending,
     * logOut 0, and the current organization's id and the given level. For example, page 2 with
     * "all" gives page "2", rows "5" and serviceTeamVo.displayLevel "all".
     */
    private static HashMap<String, String> createRequestParams
            (int page, String displayLevel) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceTeamVo.org.id", "" +
                CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        params.put("page", "" + page);
        params.put("rows", "5");
        params.put("sord", "desc");
        params.put("serviceTeamVo.displayLevel", displayLevel);
        params.put("serviceTeamVo.logOut", "0");
        params.put("sidx", "id");
        return params;
    }

    /**
     * Runs one HTTP request off the main thread. params[0] holds the URL under "url" and params[1]
     * holds the form fields; the returned string reaches the listener on the main thread.
     */
    private static class ServiceTeamAsycTask extends AsyncTask<HashMap<String, String>, Integer,
            String> {
        private final OnResponseListener meRsponseListener;

        public ServiceTeamAsycTask(OnResponseListener listener) {
            meRsponseListener = listener;
        }

        private interface OnResponseListener {
            void onResult(String result);
        }

        @Override
        protected String doInBackground(HashMap<String, String>[] params) {
            // Sends the request through the shared client from HttpFactory; the string that access
            // returns becomes this task's result.
            HttpSender httpSender = new HttpSender(GlobalApplication.getInstance(),
                    HttpFactory.getInstance().getHttpClient(), params[0].get("url"),
                    HttpUtils.constructParameter(params[1]), null, false, false, null,
                    new int[]{0});
            return httpSender.access();
        }

        @Override
        protected void onPostExecute(String s) {
            // Runs on the main thread, so listeners may update views directly.
            meRsponseListener.onResult(s);
        }
    }

    /**
     * Maps spinner positions 0 to 3 to the level strings sent to the server; any other position
     * leaves mCurrentLevel unchanged. For example, position 2 gives directJurisdiction.
     */
    private void setDisplayLevel(int level) {
        if (0 == level) {
            mCurrentLevel = "sameGrade";
        } else if (1 == level) {
            mCurrentLevel = "allJurisdiction";
        } else if (2 == level) {
            mCurrentLevel = "directJurisdiction";
        } else if (3 == level) {
            mCurrentLevel = "all";
        }
    }
}
