/*
 * Lists inbox or outbox messages, chosen by the "listType" argument, in a pull-to-refresh list
 * backed by ReceiveMsgAdapter. The flag picks the list endpoint, the action-bar title and buttons,
 * and which options-menu item is hidden. Menu filters switch the adapter to the inbox search
 * action with a comma-joined list of message type codes and reload it. New messages are composed
 * by swapping SendMessageEditFragment into content_frame on the back stack.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.ReceiveMsgAdapter;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessageType;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshBase;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

public class MessageFragmentList extends BaseFragment implements View.OnClickListener {
	private PullToRefreshListView mPullToRefreshListView;
	private ReceiveMsgAdapter mAdapter;
	private View mContentView;
	/**
	 * True for the outbox, false for the inbox; read once in onCreate and unchanged afterwards.
	 */
	private boolean isSender;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and onOptionsItemSelected for this
		// fragment.
		setHasOptionsMenu(true);
		Bundle b = getArguments();
		if (b != null) {
			isSender = b.getBoolean("listType");
		}
	}

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		actionBarActivity = (AppCompatActivity) activity;
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContentView = inflater.inflate(R.layout.fragment_platform, null);
		mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.msg_list);

		mAdapter = new ReceiveMsgAdapter(mPullToRefreshListView.getRefreshableView());
		// The list endpoint is chosen once here; the filter cases in onOptionsItemSelected replace
		// it later.
		mAdapter.setAction(getActivity().getString(
				isSender ? R.string.action_sendmsg_list : R.string.action_receivemsg_list));
		mAdapter.setSender(isSender);
		mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean byTouchEvent) {
				// The refresh indicator is closed right after the reload is requested, without
				// waiting for new data.
				mAdapter.resetAdapterAndRefresh();
				mPullToRefreshListView.onRefreshComplete();
			}
		});

		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar is rebuilt on every resume, so returning from the edit fragment restores
		// this screen's title and buttons.
		View actionBarView = setActionBarLayout(R.layout.activity_moodlog_actionbar);
		TextView textView = (TextView) actionBarView.findViewById(R.id.moodlog_title);
		textView.setVisibility(View.VISIBLE);
		ImageView moodlog_cancle = (ImageView) actionBarView.findViewById(R.id.moodlog_addId);
		moodlog_cancle.setImageResource(R.drawable.cancel);
		moodlog_cancle.setVisibility(View.GONE);

		ImageView moodlog_submit = (ImageView) actionBarView.findViewById(R.id.moodlog_searchId);
		moodlog_submit.setOnClickListener(this);
		Spinner spinner = (Spinner) actionBarView.findViewById(R.id.moodlog_spinner);
		spinner.setVisibility(View.GONE);
		// Only the outbox shows the add button; in the inbox the button stays hidden even though
		// it gets a search icon.
		if (isSender) {
			textView.setText("发件箱");
			moodlog_submit.setImageResource(R.drawable.add);
			moodlog_submit.setVisibility(View.VISIBLE);
		}
		if (!isSender) {
			textView.setText("收件箱");
			moodlog_submit.setImageResource(R.drawable.searchnoword);
			moodlog_submit.setVisibility(View.GONE);

		}
		ImageView moodlog_icon = (ImageView) actionBarView.findViewById(R.id.moodlog_icon);
		moodlog_icon.setImageResource(R.drawable.icon_back);
		moodlog_icon.setOnClickListener(this);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from other fragments out of the menu before this resource is
		// inflated.
		menu.clear();
		inflater.inflate(R.menu.fragment_message_list_action, menu);
		// The menu resource holds one item per list type at positions 0 and 1, and the one that
		// does not match isSender is hidden.
		if (isSender) {
			menu.getItem(0).setVisible(false);
		}
		if (!isSender) {
			menu.getItem(1).setVisible(false);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every type filter below queries this search action, whichever list is showing.
		String action = getActivity().getString(R.string.action_inmsg_search);
		String params = "";
		switch (item.getItemId()) {
			// Both the platform home id and the app's own home id close the host activity.
			case android.R.id.home :
				getActivity().finish();
				break;
			case R.id.home :
				getActivity().finish();
				break;
			// Restores the list endpoint for the current list type; filter params set earlier stay
			// on the adapter.
			case R.id.all :
				mAdapter.setAction(getActivity().getString(
						isSender ? R.string.action_sendmsg_list : R.string.action_receivemsg_list));
				mAdapter.resetAdapterAndRefresh();
				break;
			case R.id.sendmsg_menu_add :
				FragmentTransaction fragmentTransaction = getActivity()
						.getSupportFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.content_frame, new SendMessageEditFragment());
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
				break;
			case R.id.issue :
				// Type codes are joined with commas and no spaces, for example three codes A, B
				// and C give "A,B,C".
				params = PlatformMessageType.NEED_DO_ISSUE_REMIND + ","
						+ PlatformMessageType.SERIOUS_ISSUE_REMIND + ","
						+ PlatformMessageType.ISSUE_FEEDBACK_REMIND;
				mAdapter.setAction(action);
				mAdapter.setParams(params);
				mAdapter.resetAdapterAndRefresh();
				break;
			case R.id.person :
				params = PlatformMessageType.RECTIFICATIVE_PERSON_REMIND + ","
						+ PlatformMessageType.POSITIVEINFO_REMIND + ","
						+ PlatformMessageType.IDLEYOUTH_REMIND + ","
						+ PlatformMessageType.ELDERLY_PEOPLE_REMIND;
				mAdapter.setAction(action);
				mAdapter.setParams(params);
				mAdapter.resetAdapterAndRefresh();
				break;
			case R.id.report :
				params = PlatformMessageType.DAILYDIRECTORY_START_REMIND + ","
						+ PlatformMessageType.STATED_REPORT_REPORT_REMIND + ","
						+ PlatformMessageType.STATED_RUSHTO_REPORT_REMIND + ","
						+ PlatformMessageType.STATED_REPORT_BACK_REMIND + ","
						+ PlatformMessageType.UN_STATED_REPORT_REPORT_REMIND + ","
						+ PlatformMessageType.UN_STATED_REPORT_BACK_REMIND + ","
						+ PlatformMessageType.SIGN_FILE_REMIND + ","
						+ PlatformMessageType.SHARED_FILE_REMIND + ","
						+ PlatformMessageType.EVALUATE_REPORT_REMIND + ","
						+ PlatformMessageType.EVALUATE_BACK_REMIND;
				mAdapter.setAction(action);
				mAdapter.setParams(params);
				mAdapter.resetAdapterAndRefresh();
				break;
			case R.id.sendbyperson :
				params = PlatformMessageType.GENERAL_MESSAGE + "";
				mAdapter.setAction(action);
				mAdapter.setParams(params);
				mAdapter.resetAdapterAndRefresh();
				break;
			default :
				break;
		}
		// The result from super is returned for every item, including those already handled above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.moodlog_icon :
				getActivity().finish();
				break;
			// Only the outbox composes a new message here; in the inbox this button is hidden and
			// the click does nothing.
			case R.id.moodlog_searchId :
				if (isSender) {
					FragmentTransaction fragmentTransaction = getActivity()
							.getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.content_frame, new SendMessageEditFragment());
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
				if (!isSender) {
				}
				break;
			default :
				break;
		}
	}
}
