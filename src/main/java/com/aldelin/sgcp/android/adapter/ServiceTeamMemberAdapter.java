/*
 * Lists service team members in a ListView, paging them from the server and letting each row be
 * viewed, edited or deleted. getNextPage adds the current org id when one exists, plus the page
 * number, 15 rows and an id-descending sort. It merges mParams over these and parses the Gson
 * reply, returning null when the reply is empty or malformed. View and edit taps pass the member's
 * base id to the ServiceTeamMemberOnClickListener, which is called without a null check, so it
 * must be registered before rows are tapped. Delete asks for confirmation, reuses the shared
 * mHttpSender to post the id, and removes the matching row once the server confirms.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceTeamMember;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceTeamMemberAdapter extends LoadingBaseAdapter<ServiceTeamMember>{
	/**
	 * Tags that tell SelectorOnClickListener which button it serves. DELETE_TAG is also passed as
	 * the request tag in deleteServiceTeamMemberRequest.
	 */
	private static final int EDIT_TAG = 7777;
	private static final int DELETE_TAG = 8888;
	private static final int COMMENT_TAG = 9999;
	/**
	 * Level tags that can be stored in mTag through setmTag. mTag starts at TAG_SAME_GRADE.
	 */
	private static final int TAG_SAME_GRADE = 51;
	private static final int TAG_ALL_JURISDICTION = 52;
	private static final int TAG_DIRCT_JURISDICTION = 53;
	private static final int TAG_ALL = 54;
	private AlertDialog.Builder dialog;
	private Context mContext;
	private ServiceTeamMemberOnClickListener mServiceTeamMemberOnClickListener;
	private String action;
	/**
	 * Holds the last parsed page. getNextPage resets it to null before each request.
	 */
	GridPage<ServiceTeamMember> mServiceTeamMemberList = null;
	private int mTag = TAG_SAME_GRADE;
	private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Built once in the constructor while action is still null. deleteServiceTeamMemberRequest
	 * sets its action, params and callback through updateParams before each use.
	 */
	public HttpSender mHttpSender;

	public  Map<String, String> mParams;

	public ServiceTeamMemberAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
		mHttpSender = new HttpSender(mContext, HttpFactory.getInstance()
				.getHttpClient(), action, null, null, false, true, null, new int[]{-1});
		// Starts as an empty map. setAction(String, Map) may replace it with null, and getNextPage
		// checks for that before merging.
		mParams = new HashMap<String, String>();
	}

	@Override
	public int getCount() {
		return mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setAction(String action) {
		this.action = action;
	}

	private class ViewHolder {
		TextView name;
		TextView area;
		TextView mobile;
	}

	public void resetViewHolder(ViewHolder viewHolder) {
			viewHolder.name.setText(null);
			viewHolder.area.setText(null);
			viewHolder.mobile.setText(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final ServiceTeamMember serviceTeamMember = mDataSource.get(position);
        // This holder is filled only when a new view is inflated. A reused view gets its holder
        // from the tag and has its text cleared first.
        ViewHolder viewHolder = new ViewHolder();
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_service_team_member_item,
					null);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.serviceteam_member_name);
			viewHolder.area = (TextView) convertView
					.findViewById(R.id.serviceteam_member_area);
			viewHolder.mobile = (TextView) convertView
					.findViewById(R.id.serviceteam_member_mobile);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
			resetViewHolder(viewHolder);
		}
		View view = convertView.findViewById(R.id.serviceteam_member_item_bg);
		// A new listener is attached on every bind so that it captures the member shown at this
		// position.
		view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceTeamMemberOnClickListener.onServiceTeamMemberView(serviceTeamMember.getBaseId());
            }
        });
        viewHolder.name.setText(serviceTeamMember.getName());
        viewHolder.area.setText(serviceTeamMember.getOrg().getOrgName());
        viewHolder.mobile.setText(serviceTeamMember.getMobile());

		SelectorDrawableTextView editView=  ( SelectorDrawableTextView)convertView.findViewById(R.id.serviceteam_member_edit);
		SelectorDrawableTextView deleteView=  ( SelectorDrawableTextView)convertView.findViewById(R.id.serviceteam_member_delete);
		// Each listener carries the position and a tag. onClick switches on the tag, not on the
		// clicked view's id.
		editView.setOnClickListener(new SelectorOnClickListener(position, EDIT_TAG));
		deleteView.setOnClickListener(new SelectorOnClickListener(position, DELETE_TAG));
		return convertView;
	}

    private class SelectorOnClickListener implements android.view.View.OnClickListener {
        int position = -1;
        int tag = -1;

        public SelectorOnClickListener(int position, int tag) {
            this.position = position;
            this.tag = tag;
        }

        public void onClick(View v) {
            switch (tag) {
                case EDIT_TAG:
                    // Reads the item at the stored position when the button is clicked, not when
                    // it is bound.
                    mServiceTeamMemberOnClickListener.onServiceTeamMemberEdit(((ServiceTeamMember) getItem(position))
                            .getBaseId());
                    break;
                case DELETE_TAG:
                    showDeleteServiceTeamDialog(position);
                    break;
                default:
                    break;
            }
        }
    }

	private void showDeleteServiceTeamDialog(final int position) {
		// rebuilt on every call so the confirm action targets the current position
		dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.tip)
				.setMessage(R.string.if_delete)
				.setPositiveButton(R.string.canfirm,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The base id is read at this position; the row is removed once
								// the server confirms the delete.
								deleteServiceTeamMemberRequest(getDatas()
										.get(position).getBaseId());
							}
						}).setNegativeButton(R.string.cancel, null);
		dialog.show();
	}
	
	private void deleteServiceTeamMemberRequest(final String id){
		Map<String, String> params = new HashMap<String,String>();
		// Only one base id is sent, under the key "selectedIds".
		params.put("selectedIds", "" + id);
		mHttpSender.updateParams(mContext.getString(R.string.action_service_team_member_delete),
				HttpUtils.constructParameter(params), false, true,
				new HttpCallback() {

					public void onFail(String result, int... arg1) {
						Utils.showTip(result, false);
					}

					public void onReceive(String result, int... arg1) {
						Utils.showTip("删除成功！", false);
						// The row is found by base id rather than by position, because rows may
						// have shifted while the request ran. Only the first match is removed.
						for (int i = 0; i < mDataSource.size(); i++) {
							if (TextUtils.equals(id, mDataSource.get(i).getBaseId())) {
								mDataSource.remove(i);
								notifyDataSetChanged();
								break;
							}
						}
					}
				}, DELETE_TAG);
		HttpFactory.getInstance().execRequest(mHttpSender);
	}

	public void ServiceTeamMemberOnClickListener(ServiceTeamMemberOnClickListener mServiceTeamMemberOnClickListener) {
		this.mServiceTeamMemberOnClickListener = mServiceTeamMemberOnClickListener;
	}

	public interface ServiceTeamMemberOnClickListener {
		public void onServiceTeamMemberEdit(String id);
		public void onServiceTeamMemberView(String id);
	}

	@Override
	public GridPage<ServiceTeamMember> getNextPage(int page) {
		HashMap<String, String> params = new HashMap<String, String>();

        // Without a current org, the org filter is left out of the query.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg()!= null) {
            params.put("serviceTeamMemberVo.org.id",
                    CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        }
		params.put("page", String.valueOf(page));
		params.put("rows", "15");
		params.put("sidx", "id");
		params.put("sord","desc");
		// Merged last, so caller params override the defaults with the same key.
		if (mParams != null) {
			params.putAll(mParams);
		}

		HttpSender httpSender = new HttpSender(mContext, HttpFactory
				.getInstance().getHttpClient(), action, HttpUtils
				.constructParameter(params), null, false, false, null, new int[]{0});
		mServiceTeamMemberList = null;
		// access returns the body directly, so this call waits for the server's reply.
		String result = httpSender.access();
		// A null or empty response returns null.
		if (result == null || result.equals("")) {
			return mServiceTeamMemberList;
		}
		// Date fields in the reply are parsed with the pattern yyyy-MM-dd.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		try {
			mServiceTeamMemberList = gson.fromJson(result,
						new TypeToken<GridPage<ServiceTeamMember>>() {
						}.getType());
		} catch (JsonSyntaxException e) {
			// On malformed JSON a tip is shown and null is returned.
			Utils.showTip(R.string.error_msg_invalid, false);
			return mServiceTeamMemberList;
		}
		return mServiceTeamMemberList;
	}
	/************************
	 ********* 不同级别标签
	 ****************************/
	public void setmTag(int tag) {
		mTag = tag;
	}

	public String getAction() {
		return action;
	}

	/**
	 * Replaces both values. A null map is allowed and simply adds no extra query keys.
	 */
	public void setAction(String action,Map<String,String> params) {
		this.action = action;
		this.mParams = params;
	}

	public List<ServiceTeamMember> getDatas() {
		  return mDataSource;
	 } 
	  
	 public void setDatas( List<ServiceTeamMember> issueList) { 
		 // Stores the caller's list itself, so delete removals later change that same list.
		 this.mDataSource= issueList;
		 notifyDataSetChanged(); 
	}
}
