/*
 * Shows dispute statistics per domain, with added and assist-handled counts for the date in
 * mLoadDate. getNextPage loads them for the current organization, or for a tapped row's
 * organization once the user drills down. Tapping a row's type label reloads the list for that
 * row's organization. Tapping either count opens IssueActivity filtered by the date and domain.
 * The total row is disabled, so its labels do nothing.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.IssueActivity;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.DisputeStatistic;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DisputeStatisticAdapter extends LoadingBaseAdapter<DisputeStatistic> {

    /**
     * The date sent as "time" in every request and passed as "choiceDate" to IssueActivity.
     */
    private String mLoadDate;
    private Activity mContext;
    private ListView mListView;
    private ViewHolder viewHolder = null;
    private String action = "/issueStatistic/findIssueTypeData.json";
    private HashMap<String, String> mParams;
    public Map<Integer, String> idMap = new HashMap<Integer, String>();
    public int step = 0;

    public DisputeStatisticAdapter(ListView mListView, String mLoadDate) {
        super(mListView);
        // The ListView must live in an Activity, because startActivity is called on this cast
        // context.
        mContext = (Activity) mListView.getContext();
        this.mListView = mListView;
        this.mLoadDate = mLoadDate;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action, HashMap<String, String> mParams) {
        this.action = action;
        this.mParams = mParams;
    }

    public List<DisputeStatistic> getDatas() {
        return mDataSource;
    }

    public void setDatas(
            List<DisputeStatistic> disputeStatisticList) {
        this.mDataSource = disputeStatisticList;
        notifyDataSetChanged();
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

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.dispute_type_static_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.disputeType = (TextView) convertView.findViewById(R.id.tv_dispute_typeId);
            viewHolder.disputeAdd = (TextView) convertView.findViewById(R.id.tv_dispute_addId);
            viewHolder.disputeAssisthandle = (TextView) convertView.findViewById(R.id.tv_dispute_assisthandleId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            resetViewHolder(viewHolder);
        }

        viewHolder.disputeType.setText(mDataSource.get(position).getDomainName());
        viewHolder.disputeAdd.setText(String.valueOf(mDataSource.get(position).getIssueadd()));
        viewHolder.disputeAssisthandle.setText(mDataSource.get(position).getAssisthandle() + "");
        // The comparison uses the text just set, which is the domain name, so a row counts as the
        // total when its name equals R.string.total.
        String typeContent = viewHolder.disputeType.getText().toString();
        if (typeContent.equals(mContext.getString(R.string.total))) {
            // No listeners are cleared here. A recycled view may keep a listener from an earlier
            // row, but a disabled view does not deliver clicks.
            viewHolder.disputeType.setEnabled(false);
            viewHolder.disputeAdd.setEnabled(false);
            viewHolder.disputeAssisthandle.setEnabled(false);
        } else {
            viewHolder.disputeType.setEnabled(true);
            viewHolder.disputeAdd.setEnabled(true);
            viewHolder.disputeAssisthandle.setEnabled(true);
            // All three labels get a listener for the same position; onClick tells them apart by
            // view id.
            viewHolder.disputeType.setOnClickListener(new MyClickListerner(position));
            viewHolder.disputeAdd.setOnClickListener(new MyClickListerner(position));
            viewHolder.disputeAssisthandle.setOnClickListener(new MyClickListerner(position));
        }
        return convertView;
    }

    private class MyClickListerner implements View.OnClickListener {
        private int position;

        public MyClickListerner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_dispute_typeId:
                    // The row's orgId in this map overrides the current-org orgId that getNextPage
                    // adds first. For example, tapping a row with id 42 requests time plus orgId
                    // 42.
                    HashMap<String, String> mParams = new HashMap<>();
                    mParams.put("time", mLoadDate);
                    mParams.put("orgId", String.valueOf(mDataSource.get(position).getId()));
                    setAction(action, mParams);
                    resetAdapterAndRefresh();
                    break;
                case R.id.tv_dispute_addId:
                    // The add and done cases build the same Intent except for throughType, "add"
                    // or "done".
                    Intent throughDataAddIntent = new Intent();
                    throughDataAddIntent.setClass(mContext, IssueActivity.class);
                    throughDataAddIntent.putExtra("choiceDate", mLoadDate);
                    throughDataAddIntent.putExtra("throughType", "add");
                    throughDataAddIntent.putExtra("operateType", "issue_through");
                    throughDataAddIntent.putExtra("issueType", mDataSource.get(position).getDomainName());
                    mContext.startActivity(throughDataAddIntent);
                    break;
                case R.id.tv_dispute_assisthandleId:
                    Intent throughDataDoneIntent = new Intent();
                    throughDataDoneIntent.setClass(mContext, IssueActivity.class);
                    throughDataDoneIntent.putExtra("choiceDate", mLoadDate);
                    throughDataDoneIntent.putExtra("throughType", "done");
                    throughDataDoneIntent.putExtra("operateType", "issue_through");
                    throughDataDoneIntent.putExtra("issueType", mDataSource.get(position).getDomainName());
                    mContext.startActivity(throughDataDoneIntent);
                    break;
            }
        }
    }

    @Override
    public GridPage<DisputeStatistic> getNextPage(int page) {
        GridPage<DisputeStatistic> mStatisticsBaseInfoAddCountVoList = new GridPage<DisputeStatistic>();
        // Only page 1 sends a request; other page numbers return a GridPage made with its
        // no-argument constructor.
        if (page == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            // CommonVariable.CURRENTORGLIST must already hold a current organization when the
            // first page loads.
            params.put("orgId", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId() + "");
            params.put("time", mLoadDate);
            if (mParams != null) {
                params.putAll(mParams);
            }
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            HttpSender httpSender = new HttpSender(mContext,
                    HttpFactory.getInstance().getHttpClient(), action,
                    HttpUtils.constructParameter(params), null, false, false, null, new int[]{0});
            String result = httpSender.access();
            if (result != null && !result.equals("")) {
                try {
                    // The response is parsed as a plain JSON array of rows and wrapped in a
                    // GridPage here, instead of being parsed as a GridPage.
                    List<DisputeStatistic> rows = gson.fromJson(
                            result,
                            new TypeToken<List<DisputeStatistic>>() {
                            }.getType());
                    mStatisticsBaseInfoAddCountVoList = new GridPage<DisputeStatistic>(rows);
                } catch (Exception e) {
                    // A parse failure is logged, and the GridPage from the no-argument constructor
                    // is returned.
                    Debug.Log(e);
                }
            }
        }
        return mStatisticsBaseInfoAddCountVoList;
    }

    private class ViewHolder {
        private TextView disputeType;
        private TextView disputeAdd;
        private TextView disputeAssisthandle;
    }

    /**
     * Clears the three labels of a recycled row before getView fills them again.
     */
    private void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.disputeType.setText(null);
        viewHolder.disputeAdd.setText(null);
        viewHolder.disputeAssisthandle.setText(null);
    }

    public OnGridStaticClickListener getOnfinish() {
        return onGridClick;
    }

    public void setOnfinish(OnGridStaticClickListener onfinish) {
        this.onGridClick = onfinish;
    }

    public OnGridStaticClickListener onGridClick;

    public interface OnGridStaticClickListener {
        public void onJumpToAddViewClickListener(String value);
    }
}
