/*
 * Lists service records in a ListView, paging them from the server through getNextPage and letting
 * each row open, edit, delete or add a log to its record. getNextPage sends the current
 * organization id, the page number, a fixed id-descending sort and 15 rows, adds any extra params
 * given to setAction, and parses the reply with Gson. Row taps and the edit and add-log buttons
 * pass the record to the registered onActionListener, and do nothing while no listener is set.
 * Delete first asks for confirmation, then posts the record id and removes the record locally only
 * when the server confirms. setAction must be called before paging, because getNextPage sends its
 * request to the stored action.
 */
package com.aldelin.sgcp.android.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.ServiceRecord;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ServiceRecordAdapter extends LoadingBaseAdapter<ServiceRecord> {

    private Context mContext;

    /**
     * Extra query parameters from setAction. getNextPage merges them last, so a key here overrides
     * the default with the same name, such as "rows".
     */
    private HashMap<String, String> params;

    private ServiceRecordAdapter.onActionListener mOnActionListener;

    /**
     * Request action used by getNextPage. It stays null until setAction is called.
     */
    private String action;

    public ServiceRecordAdapter(ListView listview) {
        super(listview);
        this.mContext = listview.getContext();
    }

    @Override
    public int getCount() {
        // This runs each time the list asks for the count. It disables the ListView while there
        // are no records, so taps are ignored, and enables it again once at least one record is
        // present.
        if (mDataSource.size() <= 0) {
            mListView.setEnabled(false);
        } else {
            mListView.setEnabled(true);
        }
        return mDataSource.size();
    }

    public List<ServiceRecord> getDatas() {
        return mDataSource;
    }

    public void setDatas(List<ServiceRecord> mServiceRecordList) {
        // Stores the caller's list itself, not a copy. Removals made later by postDelete therefore
        // change the caller's list too.
        this.mDataSource = mServiceRecordList;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable when rows are removed.
        return position;
    }

    private class ViewHolder {
        TextView title;

        TextView content;

        TextView org;

        TextView time;

        TextView delete;

        TextView edit;
        
        TextView addLog;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This holder is replaced in both branches below. A reused view gets the holder stored in
        // its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_service_record_item,
                    null);
            holder = new ViewHolder();
            holder.title = (TextView)convertView.findViewById(R.id.service_record_title);
            holder.time = (TextView)convertView.findViewById(R.id.service_record_time);
            holder.content = (TextView)convertView.findViewById(R.id.service_record_content);
            holder.org = (TextView)convertView.findViewById(R.id.service_record_org);
            holder.delete = (TextView)convertView.findViewById(R.id.service_record_delete);
            holder.edit = (TextView)convertView.findViewById(R.id.service_record_edit);
            holder.addLog = (TextView)convertView.findViewById(R.id.service_record_add_log);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The tag is set on every call. For a reused view this stores back the same holder it
        // already carried.
        convertView.setTag(holder);
        holder.title.setText(mDataSource.get(position).getServiceObjects());
        holder.content.setText(mDataSource.get(position).getServiceContent());
        // Concatenating with "" shows the date's string form, or "null" when no date is set.
        holder.time.setText(mDataSource.get(position).getOccurDate() + "");
        holder.org.setText(mDataSource.get(position).getOrganization().getOrgName());
        // A new listener is attached on every bind so that a recycled view acts on the position it
        // shows now, not on the one it was first built for.
        holder.delete.setOnClickListener(new itemSelectorListener(position));
        holder.edit.setOnClickListener(new itemSelectorListener(position));
        holder.addLog.setOnClickListener(new itemSelectorListener(position));
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnActionListener != null) {
                    mOnActionListener.viewAction(mDataSource.get(position));
                }
            }
        });
        return convertView;
    }

    /**
     * Chooses the action from the clicked view's id, so one class serves the edit, delete and
     * add-log buttons.
     */
    private class itemSelectorListener implements View.OnClickListener {

        private int position = -1;

        public itemSelectorListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ids other than the three buttons fall to the default branch and do nothing.
            switch (v.getId()) {
                case R.id.service_record_edit:
                    if (mOnActionListener != null) {
                        mOnActionListener.editAction(mDataSource.get(position));
                    }
                    break;
                case R.id.service_record_delete:
                    showDeleteDialog(position);
                    break;
                case R.id.service_record_add_log:
                    if(mOnActionListener != null){
                        mOnActionListener.turnMoodLogAction(mDataSource.get(position));
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private void showDeleteDialog(final int position) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setMessage(
                        mContext.getString(R.string.if_delete))
                .setPositiveButton(mContext.getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // postDelete reads the record at this position; the row is removed
                                // once the server confirms the delete. A failed delete only shows
                                // the server's message as a tip.
                                postDelete(position);
                            }
                        })
                .setNegativeButton(mContext.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create();
        alertDialog.show();
    }

    private void postDelete(int itemId) {
        Map<String, String> params = new HashMap<String, String>();
        // The record object is taken before the request starts. onReceive then removes that
        // object, even if its position has changed by the time the reply arrives.
        final ServiceRecord record = mDataSource.get(itemId);
        // Only one id is sent, as a string, under the key "recordIds".
        params.put("recordIds", "" + record.getId());
        HttpFactory.getDialogInstance(mContext).execRequest(
                new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
                        mContext.getString(R.string.action_service_record_delete), HttpUtils
                                .constructParameter(params), null, false, true, new HttpCallback() {

                            @Override
                            public void onReceive(String result, int... tags) {
                                Utils.showTip("删除成功！", false);
                                mDataSource.remove(record);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String result, int... tags) {
                                Utils.showTip(result, false);
                            }
                        }, new int[]{0}));
    }

    public onActionListener getOnActionListener() {
        return mOnActionListener;
    }

    public void setOnActionListener(onActionListener mOnActionListener) {
        this.mOnActionListener = mOnActionListener;
    }

    public interface onActionListener {
        public void viewAction(ServiceRecord mServiceRecord);

        public void editAction(ServiceRecord mServiceRecord);

        public void turnMoodLogAction(ServiceRecord mServiceRecord);
    }

    @Override
    public GridPage<ServiceRecord> getNextPage(int page) {
        GridPage<ServiceRecord> mServiceRecordList = null;
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Every page is filtered to the organization that is current when the page is requested.
        hashMap.put("serviceRecordVo.organization.id", ""
                + CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        hashMap.put("page", "" + page);
        hashMap.put("sidx", "id");
        hashMap.put("sord", "desc");
        // The page size is fixed at 15 rows, sorted by id with the newest first.
        hashMap.put("rows", "15");
        if (params != null) {
            hashMap.putAll(params);
        }
        // Date fields in the reply are parsed with the pattern yyyy-MM-dd.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
        HttpSender httpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
                action, HttpUtils.constructParameter(hashMap),
                null, false, false, null, new int[]{0});
        // access returns the response body directly, so this call waits for the server's reply
        // before parsing.
        String result = httpSender.access();
        // A parse failure is only printed. getNextPage then returns null.
        try {
            mServiceRecordList = gson.fromJson(result,
                    new TypeToken<GridPage<ServiceRecord>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mServiceRecordList;
    }

    public String getAction() {
        return action;
    }

    /**
     * Sets the action and params together. Passing null params leaves only the default query keys.
     */
    public void setAction(String action, HashMap<String, String> params) {
        this.action = action;
        this.params = params;
    }
}
