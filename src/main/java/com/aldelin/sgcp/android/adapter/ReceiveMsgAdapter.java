/*
 * Lists platform messages in a ListView, with rows drawn from mDataSource inherited from
 * LoadingBaseAdapter and pages fetched by getNextPage. Each row shows title, content, sender, a
 * month-and-day send date, an attachment icon and an unread dot; in sender mode, set through
 * setSender, the dot is hidden. getNextPage requests a page over HTTP from the path set through
 * setAction, optionally filtered by the types set through setParams, and parses the JSON with
 * Gson. Tapping a row opens MessageDetailFragment with the whole loaded list and the tapped
 * position.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.MessageDetailFragment;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.platformmsg.PlatformMessage;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ReceiveMsgAdapter extends LoadingBaseAdapter<PlatformMessage> {
	private Context mContext;
	/**
	 * Holds the holder of the row currently being bound; getView reassigns it on every call.
	 */
	private ViewHolder viewHolder = null;
	/**
	 * Request path that getNextPage puts before the query string; it stays empty until setAction
	 * is called.
	 */
	private String action = "";
	private String params = null;
	/**
	 * Also used for its calendar: after a successful parse, getCalendar holds the parsed send
	 * date's fields.
	 */
	private SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private boolean isSender;

	/**
	 * The ListView's context is kept and later cast to Activity for HTTP and to FragmentActivity
	 * for the detail view, so it must be a FragmentActivity.
	 */
	public ReceiveMsgAdapter(ListView listView) {
		super(listView);
		mContext = listView.getContext();
	}

	@Override
	public int getCount() {
		return mDataSource == null ? 0 : mDataSource.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataSource.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_receive_message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.msg_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.msg_time);
			viewHolder.sender = (TextView) convertView.findViewById(R.id.msg_sender);
			viewHolder.detail = (TextView) convertView.findViewById(R.id.msg_detail);
			viewHolder.dot = (ImageView) convertView.findViewById(R.id.img_dot);
			viewHolder.attachment = (ImageView) convertView.findViewById(R.id.img_attachment);
			viewHolder.star = (ImageView) convertView.findViewById(R.id.img_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.title.setText(mDataSource.get(position).getTitle());
		viewHolder.detail.setText(mDataSource.get(position).getContent());
		// Null or blank dates skip the parse. A badly formatted date is caught and printed, and
		// the time text is left empty.
		viewHolder.time.setText("");
		if(mDataSource.get(position).getSendDate() != null && mDataSource.get(position).getSendDate().trim().length() >0){
			try {
				sd.parse(mDataSource.get(position).getSendDate());
				Calendar c = sd.getCalendar();
				
				// Calendar.MONTH counts from 0, so 1 is added; a month field of 0 is shown as 1月.
				viewHolder.time.setText(c.get(Calendar.MONTH) + 1 + "月" + c.get(Calendar.DATE) + "日");
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		viewHolder.sender.setText(mDataSource.get(position).getSenderName());
		if(mDataSource.get(position).getHasAttachFiles()){
			viewHolder.attachment.setVisibility(View.VISIBLE);
		} else {
			viewHolder.attachment.setVisibility(View.GONE);
		}
		
		//收件箱
		if(mDataSource.get(position).getReadState() == 0){
			viewHolder.dot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.dot.setVisibility(View.INVISIBLE);
		}
		//发件箱
		if(isSender){
			viewHolder.dot.setVisibility(View.GONE);
		}
		//点击 接收消息 查看消息 详情  的响应事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//从 activity 中 获取FragmentManager对象, 用 FragmentTransaction 打开详情
				FragmentTransaction fragmentTransaction = ((FragmentActivity) mContext).getSupportFragmentManager().beginTransaction() ;
				MessageDetailFragment mdf = new MessageDetailFragment(); 
				//使用 bundle 方式 传值   
				Bundle bundle = new Bundle();
				// This cast needs mDataSource to be an ArrayList; the detail fragment gets the
				// whole loaded list plus the index, not only the tapped message.
				bundle.putSerializable("platformMessages", (ArrayList<PlatformMessage>) mDataSource);
				bundle.putInt("currentPosition", position);
				bundle.putBoolean("listType", isSender);
				mdf.setArguments(bundle);
				fragmentTransaction.replace(R.id.content_frame, mdf);
				// Adding the transaction to the back stack lets Back return to this list.
				fragmentTransaction.addToBackStack(null);
				fragmentTransaction.commit();
			}
		});
		return convertView;
	}

	@Override
	public GridPage<PlatformMessage> getNextPage(int page) {
		GridPage<PlatformMessage> mIssueList = null;
		// This Gson parses Date fields only as yyyy-MM-dd, which differs from the yyyy-MM-dd
		// HH:mm:ss pattern getView uses for send date text.
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
		// For page 2 with params "1" this builds
		// action?page=2&messageTypes=1&sidx=senddate&sord=desc; when params is null, the
		// messageTypes part is dropped. Results are sorted by senddate in descending order.
		String mParams = "";
		if(params == null){
			mParams = "";
		} else {
			mParams = "&messageTypes=" + params;
		}
		HttpSender httpSender = new HttpSender((Activity) mContext,
				HttpFactory.getInstance().getHttpClient(), action + "?page="
						+ page + mParams + "&sidx=senddate&sord=desc", null, null, false,
				false, null, new int[] { 0 });
		String result = httpSender.accessByGet();
		// A parse failure is printed, and the method then returns null.
		try {
			mIssueList = gson.fromJson(result,
					new TypeToken<GridPage<PlatformMessage>>() {
					}.getType());
		} catch (Exception e) {
			if(e !=null){
			e.printStackTrace();
			}
		}
		return mIssueList;
	}

	private class ViewHolder {
		private TextView title;
		private TextView time;
		private TextView sender;
		private TextView detail;
		private ImageView dot;
		private ImageView attachment;
		private ImageView star;
	}
	
	/**
	 * Passing null removes the messageTypes filter from later page requests.
	 */
	public void setParams(String params){
		this.params = params;
	}
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
	
	/**
	 * Takes effect only for rows bound after the call, because the dot and the detail arguments
	 * are set during getView.
	 */
	public void setSender(boolean isSender) {
		this.isSender = isSender;
	}
}
