/*
 * Shows every stored memo in a list built in code, filling mDataSource from MemoDbOperate.query()
 * each time the view is created. The anonymous adapter reads that same list, so any change to
 * mDataSource must be followed by notifyDataSetChanged. The add menu item or a tap on a row
 * replaces android.R.id.content with a MemoFragment on the back stack. A tap passes the row id as
 * "memoid" so an existing memo opens. A long press asks for confirmation, then deletes the memo
 * from the database and from the list.
 */
package com.aldelin.sgcp.android.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.Memo;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.MemoDbOperate;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用来显示便签的列表，这部分的列表是显示所有的列表
 */
public class MemoListFragment extends Fragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Backing list shared with the adapter; resetData clears and refills it, and the delete
	 * handler removes entries from it in place.
	 */
	private List<Memo> mDataSource = new ArrayList<Memo>();

	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// The ListView recycles rows, so only a new row is inflated and has its child views
			// looked up; they are cached in the tag so later reuse skips findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_memo_list_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mTitleView = (TextView) convertView
						.findViewById(R.id.memo_list_title);
				viewHolder.mDateView = (TextView) convertView
						.findViewById(R.id.memo_list_date);
				viewHolder.mAudioView = (ImageView) convertView
						.findViewById(R.id.memo_list_audio);
				viewHolder.mImageView = (ImageView) convertView
						.findViewById(R.id.memo_list_image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Memo memo = (Memo) getItem(position);
			// The flags are numbers: 0 hides the icon and any other value shows it. Both branches
			// set visibility because a recycled row may still carry the previous memo's state.
			if (memo.getHasAudio() == 0) {
				viewHolder.mAudioView.setVisibility(View.GONE);
			} else {
				viewHolder.mAudioView.setVisibility(View.VISIBLE);
			}
			if (memo.getHasImage() == 0) {
				viewHolder.mImageView.setVisibility(View.GONE);
			} else {
				viewHolder.mImageView.setVisibility(View.VISIBLE);
			}
			viewHolder.mTitleView.setText(memo.getTitle());
			viewHolder.mDateView.setText(memo.getDate());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// The memo's database id becomes the row id, which the ListView passes to onItemClick
			// and onItemLongClick as their id argument.
			return mDataSource.get(position).getId();
		}

		@Override
		public Object getItem(int position) {
			return mDataSource.get(position);
		}

		@Override
		public int getCount() {
			return mDataSource.size();
		}

		class ViewHolder {
			TextView mTitleView;
			TextView mDateView;
			ImageView mAudioView;
			ImageView mImageView;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setBackgroundColor(getActivity().getResources().getColor(
				R.color.white));
		listView.setPadding(20, 0, 20, 0);
		listView.setCacheColorHint(getActivity().getResources().getColor(
				R.color.Transparent));
		// Reloading here means the rows are rebuilt from the database whenever the view is
		// recreated, for example after returning from MemoFragment through the back stack.
		resetData();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setDivider(getActivity().getResources().getDrawable(
				 R.color.sgcp_gray));
		listView.setDividerHeight(2);
		return listView;
	}

	/**
	 * 重新获取所有的数据
	 */
	private void resetData() {
		mDataSource.clear();
		mDataSource.addAll(new MemoDbOperate(getActivity()).query());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_memo_list_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Opens MemoFragment with no arguments. addToBackStack lets Back return to this list.
		case R.id.memo_menu_add:
			FragmentTransaction fragmentTransaction = ((ActionBarActivity) getActivity())
					.getSupportFragmentManager().beginTransaction();
			MemoFragment fragment = new MemoFragment();
			fragmentTransaction.replace(android.R.id.content, fragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
			break;
		}
		// Returns true for every item, so any selection is treated as consumed here.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FragmentTransaction fragmentTransaction = ((ActionBarActivity) getActivity())
				.getSupportFragmentManager().beginTransaction();
		Bundle args = new Bundle();
		// The id comes from getItemId, so it is the memo's database id narrowed to an int.
		args.putInt("memoid", (int) id);
		MemoFragment memoFragment = new MemoFragment();
		memoFragment.setArguments(args);
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.replace(android.R.id.content, memoFragment);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, final long id) {
		new BaseDialog.Builder(getActivity())
				.addCloseIcon()
				.setTitle(R.string.operation)
				.setMessage("确定删除吗?")
				.addPositiveButton(
						new BaseDialog.Builder.OnDialogButtonClickListener() {

							@Override
							public boolean onDialogButtonClick(View view) {
								// The database row is deleted by the long id written as a decimal
								// string, while the list entry is removed by position. Both refer
								// to the same memo because that id was read from that position.
								new MemoDbOperate(getActivity())
										.delete(id + "");
								Utils.showTip("删除成功", false);
								mDataSource.remove(position);
								adapter.notifyDataSetChanged();
								return false;
							}
						}).addNegativeButton(null).show();
		// Returning true consumes the long press, so the normal item click is not also delivered.
		return true;
	}
}
