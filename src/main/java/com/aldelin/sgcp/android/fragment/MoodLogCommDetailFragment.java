/*
 * Shows a read-only list of comments received in the fragment arguments under "commentInfo", with
 * the shared custom action bar set up for a detail screen. onAttach reads the list first, and
 * onCreateView later hands it to MoodLogCommDetailAdapter. In the action bar the left icon and the
 * add button are hidden, the title shows the comment title string, and the right icon becomes a
 * cancel button that finishes the host activity.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.MoodLogCommDetailAdapter;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.moodlog.CommentLog;

import java.util.ArrayList;
import java.util.List;

public class MoodLogCommDetailFragment extends Fragment {
    private GridActivity mBaseContext;
    private View mContentView = null;
    private ListView mDataListView = null;
    /**
     * The empty list is replaced in onAttach by whatever is stored under "commentInfo". The cast
     * is unchecked, and the field becomes null if that key is absent. Arguments must be set before
     * the fragment is attached, because getArguments() is dereferenced directly.
     */
    private List<CommentLog> mLogList = new ArrayList<CommentLog>();
    private MoodLogCommDetailAdapter mMoodLogAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a GridActivity, because setActionBarLayout needs its support action
        // bar. Any other activity throws ClassCastException here.
        mBaseContext = (GridActivity) activity;
        mLogList = (List<CommentLog>) this.getArguments().getSerializable("commentInfo");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             final Bundle savedInstanceState) {
        // setActionBarLayout returns null when the host has no support action bar, so the
        // findViewById calls below depend on one being present.
        View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
        ImageView imgView = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
        imgView.setVisibility(View.GONE);
        View addmoodlogImgView = actionBarView.findViewById(R.id.moodlog_addId);
        addmoodlogImgView.setVisibility(View.GONE);
        // This id names a search icon in the shared layout, but here the icon is given the cancel
        // drawable and acts as the close button.
        ImageView returnImgView = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
        returnImgView.setImageResource(R.drawable.cancel);
        returnImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        TextView textView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
        textView.setVisibility(View.VISIBLE);
        textView.setText(getResources().getString(R.string.comm_title));
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(R.layout.fragment_moodlog_detail_layout, container, false);
        mDataListView = (ListView) mContentView.findViewById(R.id.moodlogdetailListId);
        mMoodLogAdapter = new MoodLogCommDetailAdapter(getActivity(), mLogList);
        mDataListView.setAdapter(mMoodLogAdapter);
        return mContentView;
    }

    /**
     * Clears the default title, hides the home icon and installs the inflated layout as a custom
     * view that fills the action bar. Returns that view, or null when there is no support action
     * bar.
     */
    private View setActionBarLayout(int layoutId) {
        View v = null;
        ActionBar actionBar = mBaseContext.getSupportActionBar();
        if (null != actionBar) {
            actionBar.setTitle("");
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(v, layout);
        }
        return v;
    }
}
