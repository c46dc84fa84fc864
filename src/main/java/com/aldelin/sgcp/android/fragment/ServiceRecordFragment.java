/*
 * Shows a pull-to-refresh list of service records, filtered by a display level that is sent to the
 * server as "serviceRecordVo.displayLevel". Every reload goes through the same steps: the shared
 * params map is cleared, refilled and handed to the ServiceRecordAdapter with setAction. Reloads
 * come from pull-to-refresh, the spinner in the custom action bar, the search dialog, and the
 * drawer closing. Row callbacks from the adapter fetch or build a record and open an edit fragment
 * in content_frame, with a back stack entry. onAttach must store the activity before onCreateView
 * builds the action bar, and onCreate must create the spinner adapter before initActionBar sets
 * it.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ServiceRecordAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;
import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.bean.moodlog.PeopleLog;
import com.aldelin.sgcp.bean.moodlog.ServiceRecordVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * Acts as the adapter's row listener (edit, view, turn to mood log) and as the click listener for
 * the action bar buttons.
 */
public class ServiceRecordFragment extends Fragment implements ServiceRecordAdapter.onActionListener, View.OnClickListener {
    private View mContentView;
    private TextView mActionBarTitle;
    private ImageButton mAddImgBtn;
    private ImageButton mSearchImgBtn;
    private ImageButton mSelectOrgImgBtn;
    private PullToRefreshListView mPullToRefreshListView;
    private ServiceRecordAdapter mServiceRecordAdapter;
    /**
     * Request path for the list, read from a string resource in onCreateView; it stays empty until
     * then.
     */
    private String action = "";
    /**
     * One of "sameGrade", "directJurisdiction" or "allJurisdiction". It starts at "sameGrade" so
     * the first load matches spinner position 0.
     */
    private String mDisplayLevel = "sameGrade";
    /**
     * The same map instance is passed to setAction for every list request. It is cleared before
     * each refill, so a spinner pick or a pull refresh drops any search name left from the search
     * dialog.
     */
    private HashMap<String, String> params = new HashMap<>();
    private Menu mMenu;
    private MyAdapter adapter;
    private Spinner mSpinner;
    /**
     * Lets the spinner skip its position-0 callback until a pick at position 1 or 2, or an edit
     * request, has set this to false.
     */
    private boolean isFirstTime = true;
    /**
     * Set in onAttach and read by setActionBarLayout to reach the support action bar.
     */
    public AppCompatActivity actionBarActivity;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a GridActivity. onResume casts the
        // same way.
        actionBarActivity = (GridActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Organizations whose level internal id is 0 get the service_record_title1 spinner labels,
        // and every other level gets service_record_title. onDrawerClosed repeats this choice.
        if(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0){
            adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, getActivity().getResources().getStringArray(R.array.service_record_title1));
        }else {
            adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, getActivity().getResources().getStringArray(R.array.service_record_title));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContentView = inflater.inflate(R.layout.fragment_service_record, null);
        mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.service_record_list);
        // Must be set before initAdapter, because setAction reads this field.
        action = getString(R.string.action_service_record_list);
        // The spinner's selection callbacks use mServiceRecordAdapter, which initAdapter creates
        // right after the action bar is built.
        initActionBar();
        initAdapter();
        return mContentView;
    }

    private void initAdapter() {
        // The adapter is bound to the inner list view returned by getRefreshableView.
        mServiceRecordAdapter = new ServiceRecordAdapter(mPullToRefreshListView.getRefreshableView());
        // params is a field and survives when the view is recreated, for example on return from
        // the back stack, so old entries are dropped before the first request.
        if (!params.isEmpty()) {
            params.clear();
        }
        params.put("serviceRecordVo.displayLevel", mDisplayLevel);
        mServiceRecordAdapter.setAction(action, params);
        mPullToRefreshListView.getRefreshableView().setAdapter(mServiceRecordAdapter);
        // A pull refresh always resets to the current mDisplayLevel alone, so any name filter from
        // the search dialog is lost.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh(boolean byTouchEvent) {
                params.clear();
                params.put("serviceRecordVo.displayLevel",mDisplayLevel);
                mServiceRecordAdapter.setAction(action, params);
                mServiceRecordAdapter.resetAdapterAndRefresh();
                // Called right after the reload is requested. This code does not wait for a
                // response before hiding the refresh header.
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        // Row actions are routed back to editAction, viewAction and turnMoodLogAction.
        mServiceRecordAdapter.setOnActionListener(this);
    }

    private void initActionBar() {
        // Replaces the action bar content with a custom layout; every view below is looked up
        // inside that layout.
        View actionBarView = setActionBarLayout(R.layout.activity_list_fragment_actionbar);
        mActionBarTitle = (TextView) actionBarView.findViewById(R.id.tv_actionbar_title);
        mActionBarTitle.setVisibility(View.VISIBLE);
        mAddImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_add);
        mSearchImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_search);
        mAddImgBtn.setVisibility(View.VISIBLE);
        mSelectOrgImgBtn = (ImageButton) actionBarView.findViewById(R.id.imgbtn_actionbar_select_org);
        mSelectOrgImgBtn.setImageResource(R.drawable.org_normal);
        mSelectOrgImgBtn.setOnClickListener(this);
        mSelectOrgImgBtn.setVisibility(View.VISIBLE);
        mAddImgBtn.setOnClickListener(this);
        mSearchImgBtn.setOnClickListener(this);
        mSpinner = (Spinner) actionBarView.findViewById(R.id.spinner);
        mSpinner.setVisibility(View.VISIBLE);
        mSpinner.setAdapter(adapter);
        // Positions 0, 1 and 2 map to "sameGrade", "directJurisdiction" and "allJurisdiction". For
        // example, picking position 2 sets mDisplayLevel to "allJurisdiction", rebuilds params and
        // triggers a refresh.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The initial selection callback is skipped; the list is already loaded with this level
                        if (!isFirstTime){
                            mDisplayLevel = "sameGrade";
                            params.clear();
                            params.put("serviceRecordVo.displayLevel",mDisplayLevel);
                            mServiceRecordAdapter.setAction(action, params);
                            // mDisplayLevel and params are set to the same level first, so the
                            // pull refresh listener, which rebuilds params from mDisplayLevel,
                            // asks for the same level.
                            mPullToRefreshListView.scrollHeaderAndRefresh();
                            mPullToRefreshListView.onRefreshComplete();
                        }
                        break;
                    case 1:
                        // This case has no first-time check. It also clears isFirstTime, so a
                        // later return to position 0 reloads instead of being skipped.
                        mDisplayLevel = "directJurisdiction";
                        params.clear();
                        params.put("serviceRecordVo.displayLevel",mDisplayLevel);
                        mServiceRecordAdapter.setAction(action, params);
                        mPullToRefreshListView.scrollHeaderAndRefresh();
                        mPullToRefreshListView.onRefreshComplete();
                        isFirstTime = false;
                        break;
                    case 2:
                        mDisplayLevel = "allJurisdiction";
                        params.clear();
                        params.put("serviceRecordVo.displayLevel",mDisplayLevel);
                        mServiceRecordAdapter.setAction(action, params);
                        mPullToRefreshListView.scrollHeaderAndRefresh();
                        mPullToRefreshListView.onRefreshComplete();
                        isFirstTime = false;
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Hides the title and home icon and fills the bar with the inflated layout. Returns that view,
     * or null when the activity has no support action bar.
     */
    public View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }

    @Override
    public void onResume(){
        // Each resume installs a new drawer toggle on the host's content layout. Its close handler
        // reloads the list and rebuilds the spinner.
        super.onResume();
        ((GridActivity)getActivity()).setDrawerListener(new ActionBarDrawerToggle(getActivity(),((GridActivity)getActivity()).getContentLayout(),R.drawable.login_logo,R.string.pass,R.string.cancel){
            @Override
            public void onDrawerClosed(View view){
                mPullToRefreshListView.scrollHeaderAndRefresh();
                // The current organization's level is read again here, so the spinner labels
                // follow whichever organization is current when the drawer closes.
                if(CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId() == 0){
                    adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
                            android.R.id.text1, getActivity().getResources().getStringArray(R.array.service_record_title1));
                }else {
                    adapter = new MyAdapter(getActivity(), android.R.layout.simple_list_item_1,
                            android.R.id.text1, getActivity().getResources().getStringArray(R.array.service_record_title));
                }
                // Only this path applies the custom drop-down layout. The adapter built in
                // onCreate keeps the ArrayAdapter default.
                adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                mSpinner.setAdapter(adapter);
            }
            @Override
            public void onDrawerOpened(View drawerView){
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_actionbar_select_org:
                // The organization button leaves the list by popping the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.imgbtn_actionbar_add:
                gotoEditFragment(Action.Add, null);
                break;
            case R.id.imgbtn_actionbar_search:
                showSearchDialog();
                break;
        }
    }

    /**
     * Passes the action and the record (null when adding) as serializable arguments. The fragment
     * replaces content_frame and is added to the back stack, so Back returns to this list.
     */
    private void gotoEditFragment(Action action, ServiceRecord serviceRecord) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        ServiceRecordEditFragment fragment = new ServiceRecordEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("action", action);
        bundle.putSerializable("serviceRecord", serviceRecord);
        fragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void editAction(final ServiceRecord serviceRecord) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceRecord.id", serviceRecord.getId());
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(),
                HttpFactory.getInstance().getHttpClient(), getActivity().getString(
                R.string.action_service_record_before_update), HttpUtils.constructParameter(params),
                null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tags) {
                getActivity().getSupportFragmentManager().beginTransaction();
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    // When this list is shown again from the back stack, its spinner's position-0
                    // callback reloads instead of being skipped.
                    isFirstTime = false;
                    ServiceRecordVo serviceRecord = gson.fromJson(result, ServiceRecordVo.class);
                    gotoEditFragment(Action.Edit, serviceRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result, int... tags) {
                // The failure text from the request is shown as a tip.
                Utils.showTip(result, false);
            }
        }, new int[]{0}));
    }

    @Override
    public void viewAction(final ServiceRecord serviceRecord) {
        HashMap<String, String> params = new HashMap<>();
        params.put("serviceRecord.id", serviceRecord.getId());
        HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(new HttpSender(getActivity(),
                HttpFactory.getInstance().getHttpClient(), getActivity().getString(
                R.string.action_service_record_detail), HttpUtils.constructParameter(params),
                null, false, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tags) {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
                try {
                    ServiceRecordVo serviceRecord = gson.fromJson(result, ServiceRecordVo.class);
                    gotoEditFragment(Action.View, serviceRecord);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(String result, int... tags) {
                Utils.showTip(result, false);
            }
        }, new int[]{0}));
    }

    @Override
    public void turnMoodLogAction(ServiceRecord serviceRecord) {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        PeopleLog peopleLog = new PeopleLog();
        peopleLog.setOrganization(serviceRecord.getOrganization());
        peopleLog.setBelonger(serviceRecord.getServiceMembers());
        try {
            // An occurDate that does not start in yyyy-MM-dd form throws ParseException here,
            // which leaves the publish date null. DateFormat.parse(String) ignores any text after
            // the parsed date.
            date = format.parse(serviceRecord.getOccurDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        peopleLog.setPublishDate(date);
        peopleLog.setAddress(serviceRecord.getOccurPlace());
        peopleLog.setContents(serviceRecord.getServiceContent());
        gotoMoodLogEditFragment(peopleLog, serviceRecord.getId());
    }

    /**
     * The mood log editor receives the request path for adding to the mood log, a string resource
     * id, and the service record id.
     */
    private void gotoMoodLogEditFragment(PeopleLog peopleLog,String id){
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        MoodLogEditFragment moodLog = new MoodLogEditFragment(getActivity().getString(R.string.action_service_record_add_to_mood_log),
        peopleLog,
        R.string.service_record_add_mood_log,id);
        fragmentTransaction.replace(R.id.content_frame,moodLog);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the list menu. Its add and search items are handled in onOptionsItemSelected.
        mMenu = menu;
        inflater.inflate(R.menu.fragment_service_record_list_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // Does the same as gotoEditFragment(Action.Add, null), except that no "serviceRecord"
            // key is put in the bundle.
            case R.id.service_record_menu_add:
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                ServiceRecordEditFragment fragment = new ServiceRecordEditFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("action", Action.Add);
                fragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.service_record_menu_search:
                showSearchDialog();
                break;
        }
        // Returns the superclass result even when an item above has been handled.
        return super.onOptionsItemSelected(item);
    }

    private void showSearchDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_servicerecord_search, null);
        final InputView scope = (InputView) view.findViewById(R.id.record_scope);
        final InputView name = (InputView) view.findViewById(R.id.record_name);
        Button confirm = (Button) view.findViewById(R.id.ok);
        Button cancel = (Button) view.findViewById(R.id.cancel);
        // These labels are ordered direct, current, all, which differs from the spinner order. The
        // confirm handler matches scope by label text, not by position.
        final String[] options = {getString(R.string.administer_directly_under), getString(R.string.current_level),
                getString(R.string.all_level)};
        scope.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BaseDialog.Builder(getActivity())
                        .setTitle(getString(R.string.please_selecter))
                        .addCloseIcon()
                        .setItems(options, new BaseDialog.Builder.OnDialogItemClickListener() {

                            @Override
                            public boolean onDialogItemClick(AdapterView<?> adapterView,
                                                             View view, int position, boolean isClearPosition) {
                                // Only the label text is stored. The confirm handler maps it back
                                // to a level.
                                scope.getEditText().setText(options[position]);
                                return false;
                            }
                        }).show();
            }
        });
        final BaseDialog.Builder dialog = new BaseDialog.Builder(getActivity()).addCloseIcon()
                .setDialogContentView(view).setTitle(getString(R.string.query));
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (null != dialog) {
                    dialog.dismiss();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // An empty or unmatched scope keeps the current mDisplayLevel. For example,
                // choosing the all-level label sends "allJurisdiction". mDisplayLevel itself is
                // not changed, so a later pull refresh goes back to the spinner's level.
                String displayLevel = mDisplayLevel;
                if (scope.getContent()
                        .equals(getString(R.string.administer_directly_under))) {
                    displayLevel = "directJurisdiction";
                }

                else if (scope.getContent().equals(getString(R.string.current_level))) {
                    displayLevel = "sameGrade";
                }

                else if (scope.getContent().equals(getString(R.string.all_level))) {
                    displayLevel = "allJurisdiction";
                }
                params.clear();
                params.put("serviceRecordVo.displayLevel",displayLevel);
                // The name filter is added only when its trimmed text is non-empty, but the
                // untrimmed text is sent, so "  abc " goes out with its spaces.
                if (!name.getText().trim().equals("")) {
                    params.put("serviceRecordVo.serviceObjects", name.getText());
                }

                // Unlike a spinner pick, a search resets the adapter directly, without scrolling
                // to the refresh header.
                mServiceRecordAdapter.setAction(action, params);
                mServiceRecordAdapter.resetAdapterAndRefresh();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
        dialog.show();
    }

    /**
     * String adapter for the action bar spinner. getDropDownView only delegates, so it behaves
     * like a plain ArrayAdapter.
     */
    private class MyAdapter extends ArrayAdapter<String> {
        public MyAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
            super(context, resource, textViewResourceId, objects);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent){
            return super.getDropDownView(position, convertView, parent);
        }
    }
}
