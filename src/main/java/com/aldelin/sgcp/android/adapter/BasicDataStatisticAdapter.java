/*
 * Shows one statistics row per organization, with its type label, total, this-month and today
 * counts, loaded by getNextPage from a JSON endpoint. Tapping a row's type label drills into that
 * organization. Above level 0 it reloads the same endpoint with the organization's id and records
 * the parent id for the current step. At level 0 it opens the module's activity with the chain of
 * organizations picked so far. Each non-total tap also starts a thread that puts the tapped
 * organization's child list into CommonVariable.CURRENTORGLIST.
 */
package com.aldelin.sgcp.android.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.PropertyDictSimple;
import com.aldelin.sgcp.bean.StatisticsBaseInfoAddCountVo;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicDataStatisticAdapter extends LoadingBaseAdapter<StatisticsBaseInfoAddCountVo> {

    private Activity mContext;
    /**
     * Chain of organizations the user has tapped. Each non-total tap appends one, and at level 0
     * the appended one is removed again before the list is sent in the Intent.
     */
    public List<Organization> mOrganizationList = new ArrayList<Organization>();
    private StatisticsBaseInfoAddCountVo statisticsBaseVo;
    /**
     * A single holder shared by all rows and reassigned on every getView call, so it only means
     * something while a row is being bound.
     */
    private ViewHolder viewHolder = null;
    /**
     * Default endpoint; drilling down keeps it and only replaces the request parameters.
     */
    private String action = "/commonPopulation/getLeaderViewCurrentData.json";
    private HashMap<String, String> mParams;
    /**
     * idMap maps a drill-down step to the parent id of the organization opened at that step. For
     * example, the first drill-down stores key 0, then step becomes 1.
     */
    public Map<Integer, String> idMap = new HashMap<Integer, String>();
    public int step = 0;
    private Moudle mMoudle;

    public BasicDataStatisticAdapter(ListView mListView, Moudle moudle) {
        super(mListView);
        // The ListView must live in an Activity; the cast throws ClassCastException otherwise, and
        // startActivity and overridePendingTransition later depend on it.
        mContext = (Activity) mListView.getContext();
        this.mListView = mListView;
        mMoudle = moudle;
    }

    public String getAction() {
        return action;
    }

    /**
     * The new map replaces the previous one as a whole; getNextPage merges it over its page and
     * sord entries.
     */
    public void setAction(String action, HashMap<String, String> mParams) {
        this.action = action;
        this.mParams = mParams;
    }

    public List<StatisticsBaseInfoAddCountVo> getDatas() {
        return mDataSource;
    }

    public void setDatas(
            List<StatisticsBaseInfoAddCountVo> statisticsBaseInfoAddCountVoList) {
        // Keeps the caller's list reference instead of copying it, so later changes to that list
        // show on the next redraw.
        this.mDataSource = statisticsBaseInfoAddCountVoList;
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.statistic_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.statisticsType = (TextView) convertView.findViewById(R.id.statisticsTypeItemId);
            viewHolder.allCount = (TextView) convertView.findViewById(R.id.allCountItemId);
            viewHolder.thisMonthCount = (TextView) convertView.findViewById(R.id.thisMonthCountItemId);
            viewHolder.todayAddCount = (TextView) convertView.findViewById(R.id.todayAddCountItemId);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled row is cleared before being filled again, so no text from its previous
            // position stays visible.
            resetViewHolder(viewHolder);
        }

        // Concatenating the count with a string turns it into text, so setText shows the value
        // instead of taking a number as a string-resource id.
        viewHolder.allCount.setText(mDataSource.get(position).getAllCount()
                + "");
        viewHolder.statisticsType.setText(mDataSource.get(position).getStatisticsType());
        viewHolder.thisMonthCount.setText(mDataSource.get(position).getThisMonthCount() + "");
        viewHolder.todayAddCount.setText(mDataSource.get(position).getTodayAddCount() + "");
        // Only the type label gets a listener; a new one captures this row's position on every
        // bind.
        viewHolder.statisticsType.setOnClickListener(new MyClickListerner(position));
        return convertView;
    }

    private class MyClickListerner implements View.OnClickListener {
        private int position;

        public MyClickListerner(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the type label id is handled; clicks from any other view fall through the
            // switch and do nothing.
            switch (v.getId()) {
                case R.id.statisticsTypeItemId:
                    gettoNewStaticView(position);
                    break;
            }
        }
    }

    /**
     * 新建线程，更新当前组织列表
     *
     * @param organization
     */
    private void operateOrg(final Organization organization) {
        // Work runs off the UI thread. Its only output is the static
        // CommonVariable.CURRENTORGLIST, and nothing signals when it has been set.
        new Thread(new Runnable() {

            @Override
            public void run() {
                OrganizationList organizationList = null;
                DatabaseOperate operate = new DatabaseOperate(mContext);
                // When judgerRepeat returns null or an empty string, the organization is fetched
                // from /orgInfo.json and its children and current org are written to the database;
                // otherwise the fetch is skipped.
                if (operate.judgerRepeat(null, organization) == null
                        || operate.judgerRepeat(null, organization).equals("")) {
                    List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                    params.add(new BasicNameValuePair("orgId", organization.getId()));
                    HttpSender httpSender = new HttpSender(mContext,
                            HttpFactory.getInstance().getHttpClient(), "/orgInfo.json",
                            params, null, false, false, null, new int[]{0});
                    String result = httpSender.access();
                    // On a request error the database is closed and the thread ends, leaving
                    // CURRENTORGLIST unchanged.
                    if (httpSender.isErrorCaught()) {
                        operate.Close();
                        return;
                    }
                    Gson gson = new Gson();
                    organizationList = gson.fromJson(result,
                            new TypeToken<OrganizationList>() {
                            }.getType());

                    new DatabaseOperate(mContext).addCommodityData(
                            organizationList.getChildOrgList(),
                            organizationList.getCurrentOrg());

                }
                // Reached when the server fetch was skipped: the children are then read from the
                // local database by the tapped organization's id.
                if (organizationList == null) {
                    organizationList = new DatabaseOperate(mContext)
                            .getOrgsByParentId(organization.getId());
                }
                CommonVariable.CURRENTORGLIST = organizationList;

                operate.Close();
            }
        }).start();
    }

    /**
     * 跳转到新的页面
     *
     * @param position
     */
    private void gettoNewStaticView(int position) {
        String typeContent = mDataSource.get(position).getStatisticsType();
        // The total row is not tappable in effect: the method does nothing when its label matches
        // R.string.total.
        if (!typeContent.equals(mContext.getString(R.string.total))) {
            statisticsBaseVo = mDataSource.get(position);
            Organization organization = new Organization();
            // The level picks the branch. Above 0 the list drills down in place; at 0, with a
            // module set, the module screen opens; below 0 only the chain and the background
            // update are touched.
            int orgLevel = statisticsBaseVo.getOrgLevel();
            organization.setOrgName(statisticsBaseVo.getStatisticsType());
            organization.setId(statisticsBaseVo.getId());
            organization.setOrgLevel(new PropertyDictSimple().setInternalId(orgLevel));
            mOrganizationList.add(organization);
            //根据id信息
            if (orgLevel > 0) {
                // The parent id is stored under the current step before step is incremented, so
                // idMap keys run 0, 1, 2 as the user goes deeper.
                idMap.put(step, statisticsBaseVo.getParentId());
                HashMap<String, String> mParams = new HashMap<String, String>();
                //根据模块类型
                mParams.put("type", mMoudle.getmRequestMoudleName());
                //根据地区
                mParams.put("orgId", statisticsBaseVo.getId());
                // Passing the unchanged action with a fresh map drops the type and orgId from the
                // previous level. getNextPage then requests the tapped organization's rows.
                setAction(action, mParams);
                resetAdapterAndRefresh();
                step++;
            } else if (orgLevel == 0 && mMoudle != null) {
                // Removes the organization appended just above, so the Intent carries only the
                // levels drilled through before this tap.
                mOrganizationList.remove(mOrganizationList.size() - 1);
                Intent it = new Intent(mContext, mMoudle.getmClass());
                it.putExtra("path", mMoudle.getPath());
                it.putExtra("moudle", mMoudle);
                // The list is an ArrayList, which is Serializable, so the cast lets it travel as
                // an Intent extra.
                it.putExtra("selectOrg", (Serializable) mOrganizationList);
                mContext.startActivity(it);
                mContext.overridePendingTransition(R.anim.in_from_right,
                        R.anim.out_to_left);
            }
            // Runs after either branch, and also when neither applies.
            operateOrg(organization);
        }
    }

    @Override
    public GridPage<StatisticsBaseInfoAddCountVo> getNextPage(int page) {
        GridPage<StatisticsBaseInfoAddCountVo> mStatisticsBaseInfoAddCountVoList = new GridPage<StatisticsBaseInfoAddCountVo>();
        // Only page 1 sends a request; any other page number returns a GridPage made with its
        // no-argument constructor. For example, page 2 makes no network call.
        if (page == 1) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("page", page + "");
            params.put("sord", "desc");
            // putAll lets the drill-down entries override page and sord when keys match. For
            // example, {page:1, sord:desc} merged with {type:T, orgId:5} sends all four entries.
            if (mParams != null) {
                params.putAll(mParams);
            }
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd").create();
            HttpSender httpSender = new HttpSender(mContext,
                    HttpFactory.getInstance().getHttpClient(), action,
                    HttpUtils.constructParameter(params), null, false, false, null, new int[]{0});
            String result = httpSender.access();
            // A null or empty response, or one that fails to parse, leaves the default GridPage as
            // the result. Parse errors are only printed.
            if (result != null && !result.equals("")) {
                try {
                    mStatisticsBaseInfoAddCountVoList = gson.fromJson(
                            result,
                            new TypeToken<GridPage<StatisticsBaseInfoAddCountVo>>() {
                            }.getType());
                } catch (Exception e) {
                    if (e != null) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return mStatisticsBaseInfoAddCountVoList;
    }

    private class ViewHolder {
        private TextView statisticsType;
        private TextView allCount;
        private TextView thisMonthCount;
        private TextView todayAddCount;
    }

    /**
     * Clears all four labels of a recycled row before getView fills them again.
     */
    private void resetViewHolder(ViewHolder viewHolder) {
        viewHolder.allCount.setText(null);
        viewHolder.statisticsType.setText(null);
        viewHolder.thisMonthCount.setText(null);
        viewHolder.todayAddCount.setText(null);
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
