/*
 * Shows an issue's processing log as a list and adds a title bar whose back action returns to the
 * previous fragment. The log list arrives in the fragment arguments, is read in onCreate and is
 * handed to IssueFlowAdapter in onCreateView.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.TitleBar;
import com.aldelin.sgcp.android.adapter.IssueFlowAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.issue.IssueLogNew;

import java.util.List;

/**
 * 事件流程
 */

public class IssueFlowFragment extends Fragment implements View.OnClickListener,TitleBar.OnBackCallable{

    private View mContentView;
    private ListView mFlowLise;
    private GridActivity mBaseContext;
    private IssueFlowAdapter flowAdapter;
    private List<IssueLogNew> issueDealLogs;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for building the TitleBar in onCreate. The cast fails if the host is not a
        // GridActivity.
        mBaseContext = (GridActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply arguments holding a serializable List<IssueLogNew> under
        // "issueDealLogs". This is an unchecked cast.
        issueDealLogs =(List<IssueLogNew>) getArguments().getSerializable("issueDealLogs");
        // The title bar is built on the host activity with back enabled, and this fragment's
        // onBack is registered as the back handler.
        new TitleBar.Builder(mBaseContext)
                .enableOnBack()
                .addOnBackCallable(this)
                .setTitle(getString(R.string.issue_process))
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached here because the fragment manager adds the returned view to
        // the container itself.
        mContentView = inflater.inflate(R.layout.issue_flow_layout, container, false);
        mFlowLise = (ListView) mContentView.findViewById(R.id.issue_flow_list);
        flowAdapter = new IssueFlowAdapter(getActivity(),issueDealLogs);
        mFlowLise.setAdapter(flowAdapter);
        return mContentView;
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onBack() {
        // Popping the back stack undoes the transaction that showed this fragment, bringing back
        // the previous one.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
