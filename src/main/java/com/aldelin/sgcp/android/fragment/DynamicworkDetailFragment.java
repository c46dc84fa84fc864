/*
 * Shows one JobContent record read-only, taken from the fragment arguments under "content", with a
 * "moduleType" string that picks the action bar title. onAttach reads the arguments, and
 * onCreateView finds the InputView fields, fills them through initData and installs a custom
 * action bar layout in which only the title is visible. The menu's return item pops this fragment
 * off the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.bean.JobContent;
import com.aldelin.sgcp.widget.InputView;
import com.aldelin.sgcp.widget.attachments.AttachmentView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DynamicworkDetailFragment extends Fragment {
  private GridActivity mBaseContext;
  private View mContentView;
  private InputView mOrg, mTitle, mContent, mEditTime, mEndTime, mEditor;
  private AttachmentView mAttachmentView;
  private JobContent mJobContent;
  private TextView titleTv;
  private String moduleType;
  /**
   * Used to format the editor date as "yyyy-MM-dd".
   */
  private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    mBaseContext = (GridActivity) activity;
    // Precondition: arguments must be set and hold a JobContent under "content" and a moduleType
    // string.
    Bundle bundle = getArguments();
    mJobContent = (JobContent) bundle.get("content");
    moduleType = bundle.getString("moduleType");
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContentView = inflater.inflate(R.layout.fragment_dynamicwork_detail, null);
    mOrg = (InputView) mContentView.findViewById(R.id.dynamicwork_org);
    mTitle = (InputView) mContentView.findViewById(R.id.dynamicwork_title);
    mEditor = (InputView) mContentView.findViewById(R.id.dynamicwork_editor);
    mEndTime = (InputView) mContentView.findViewById(R.id.dynamicwork_endtime);
    mContent = (InputView) mContentView.findViewById(R.id.dynamicwork_content);
    mEditTime = (InputView) mContentView.findViewById(R.id.dynamicwork_edittime);
    mAttachmentView = (AttachmentView) mContentView.findViewById(R.id.dynamicwork_attachment_view);

    // Must run after every field view is found, because initData writes into them.
    initData();

    View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
    titleTv = (TextView) actionBarView.findViewById(R.id.moodlog_title);
    titleTv.setVisibility(View.VISIBLE);
    // moduleType must be non-null; a value matching neither string leaves the title from the
    // layout unchanged.
    if (moduleType.equals("info_progress")) {
      titleTv.setText(getString(R.string.view_info_progress));
    }
    if (moduleType.equals("dynmaic_work")) {
      titleTv.setText(getString(R.string.view_dynamic_work));
    }

    // The action bar layout is shared, so its add, process, search, spinner and icon controls are
    // hidden here, leaving only the title.
    ImageButton issue_submit_new =
        (ImageButton) actionBarView.findViewById(R.id.moodlog_addId);
    issue_submit_new.setVisibility(View.GONE);
    ImageButton moodlog_process =
        (ImageButton) actionBarView.findViewById(R.id.moodlog_processId);
    moodlog_process.setVisibility(View.GONE);
    ImageButton issue_cancle_new =
        (ImageButton) actionBarView.findViewById(R.id.moodlog_searchId);
    issue_cancle_new.setImageResource(R.drawable.cancel);
    issue_cancle_new.setVisibility(View.GONE);
    Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
    spinner.setVisibility(View.GONE);
    ImageView issue_icon = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
    issue_icon.setImageResource(R.drawable.org_normal);
    issue_icon.setVisibility(View.GONE);
    return mContentView;
  }

  public void initData() {
    mOrg.setContent(
        mJobContent.getOrganization().getOrgName());
    mTitle.setContent(mJobContent.getJobContentTitle());
    mContent.setContent(mJobContent.getJobContentMatter());
    mEndTime.setContent(mJobContent.getIsoverdate());
    mEditor.setContent(mJobContent.getWorkEditor());
    // Only the date part of the editor date is shown; the time of day is dropped.
    mEditTime.setContent(simpleDateFormat.format(mJobContent.getEditorDate()));
    // Each work file's name and URL are copied into a new AttachFile; with no files, an empty list
    // is still passed so the attachment view gets no entries.
    int size = mJobContent.getWorkFiles().size();
    List<AttachFile> attachFilesList = new ArrayList<AttachFile>();
    AttachFile mAttachFile = null;
    if (mJobContent.getWorkFiles().size() > 0) {
      for (int i = 0; i < size; i++) {
        mAttachFile = new AttachFile();
        mAttachFile.setFileName(mJobContent.getWorkFiles().get(i).getFileName());
        mAttachFile.setFileActualUrl(mJobContent.getWorkFiles().get(i).getFileActualUrl());
        attachFilesList.add(mAttachFile);
      }
    }
    mAttachmentView.convertFileToAttachments(attachFilesList);
  }

  private View setActionBarLayout(int layoutId) {
    View v = null;
    // Returns null when the activity has no support action bar, in which case nothing is
    // installed.
    ActionBar actionBar = mBaseContext.getSupportActionBar();
    if (null != actionBar) {
      actionBar.setTitle("");
      actionBar.setDisplayShowHomeEnabled(false);
      actionBar.setDisplayShowCustomEnabled(true);

      LayoutInflater inflator =
          (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = inflator.inflate(layoutId, null);
      // -1 is MATCH_PARENT, so the custom view fills the action bar in both directions.
      ActionBar.LayoutParams layout = new ActionBar.LayoutParams(-1, -1);
      actionBar.setCustomView(v, layout);
    }
    return v;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu_dispute_static, menu);
    // Hides the second menu item, as in the statistics fragment, so the menu must have at least
    // two items.
    menu.getItem(1).setVisible(false);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.dispute_menu_return:
        // Pops the back stack rather than finishing the activity, returning to the previous
        // fragment; the case falls through to the superclass call.
        getActivity().getSupportFragmentManager().popBackStack();
    }
    return super.onOptionsItemSelected(item);
  }
}
