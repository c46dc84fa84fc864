/*
 * Shows a paged list of work diary entries in a ListView, with view, edit and delete actions on
 * each row. getNextPage sends its request to whatever action was last set through setAction. That
 * request carries the current organization, fixed paging and sort values and any extra caller
 * parameters, and the JSON reply is parsed into a GridPage. Row taps and edit taps go to a
 * registered WorkDiaryOnClickListener with the entry id. Delete is handled here: a confirm dialog,
 * then a request on the shared mHttpSender, and the matching entry is removed and the list redrawn
 * only when the server replies with success.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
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
import com.aldelin.sgcp.bean.workdiary.WorkDiary;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.SelectorDrawableTextView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkDiaryAdapter extends LoadingBaseAdapter<WorkDiary> {

    private static final int TAG_SAME_GRADE = 0x00000033;// 同级
    private static final int TAG_ALL_JURISDICTION = 0x00000034;// 全辖区
    private static final int TAG_DIRCT_JURISDICTION = 0x00000035;// 直接辖区
    private static final int TAG_ALL = 0x00000036;
    private static final int EDIT_TAG = 0x00001E61;
    private static final int DELETE_TAG = 0x000022B8;

    private Context mContext;
    /**
     * Holds the page last parsed by getNextPage; it is cleared before each request so a failed
     * load cannot hand back the previous page.
     */
    GridPage<WorkDiary> mWorkDiaryList = null;
    private int mTag = TAG_SAME_GRADE;
    private String action;
    /**
     * The one sender reused for every delete. It is built while action is still unset, and each
     * delete gives it the delete action, parameters and callback through updateParams before it
     * runs.
     */
    public HttpSender mHttpSender;
    /**
     * Extra parameters merged into each page request after the defaults, so a key here overrides a
     * default. setAction(String, Map) may replace the map with null.
     */
    public Map<String, String> mParams;
    private WorkDiaryOnClickListener mWorkDiaryOnClickListener;

    public WorkDiaryAdapter(ListView lv) {
        super(lv);
        this.mContext = lv.getContext();
        mHttpSender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), action,
                null, null, false, true, null, -1);
        mParams = new HashMap<String, String>();
    }

    @Override
    public Object getItem(int pos) {
        return mDataSource.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Clears the texts of a recycled row before it is filled with its new entry.
     */
    public void resetViewHolder(ViewHolder vh) {
        vh.staffView.setText(null);
        vh.contentView.setText(null);
        vh.timeView.setText(null);
    }

    @Override
    public View getView(int pos, View view, ViewGroup arg2) {

        final WorkDiary workDiary = mDataSource.get(pos);
        // A fresh holder is made on each call, but it is kept only when a new row is inflated; a
        // recycled row's holder comes from its tag instead.
        ViewHolder vh = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.fragment_workdiary_item, null);
            vh.staffView = (TextView) view.findViewById(R.id.tv_workdiary_staff);
            vh.timeView = (TextView) view.findViewById(R.id.tv_workdiary_time);
            vh.contentView = (TextView) view.findViewById(R.id.tv_workdiary_content);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
            resetViewHolder(vh);
        }
        // Listeners are set again on every bind because rows are recycled. Each new listener
        // captures this call's entry and position, so a reused row never acts on the entry it
        // showed before.
        View rl = view.findViewById(R.id.ll_item_bg);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWorkDiaryOnClickListener != null) {
                    mWorkDiaryOnClickListener.onWorkDiaryView(workDiary.getId());
                }
            }
        });
        vh.staffView.setText(workDiary.getWorkUserName());
        vh.contentView.setText(workDiary.getWorkContent());
        vh.timeView.setText(workDiary.getWorkTime());
        SelectorDrawableTextView editWorkDiaryTv = (SelectorDrawableTextView) view
                .findViewById(R.id.selecttv_workdiary_edit);
        SelectorDrawableTextView deleteWorkDiaryTv = (SelectorDrawableTextView) view
                .findViewById(R.id.selecttv_workdiary_delete);
        editWorkDiaryTv.setOnClickListener(new SelectorOnClickListener(pos, EDIT_TAG));
        deleteWorkDiaryTv.setOnClickListener(new SelectorOnClickListener(pos, DELETE_TAG));
        return view;
    }

    /**
     * Click handler for the edit and delete buttons, fixed to the row position it was bound with.
     * The tag picks the action, and any other tag does nothing.
     */
    private class SelectorOnClickListener implements View.OnClickListener {
        int position = -1;
        int tag = -1;

        public SelectorOnClickListener(int position, int tag) {
            this.position = position;
            this.tag = tag;
        }

        @Override
        public void onClick(View v) {
            switch (tag) {
            case EDIT_TAG:
                if (mWorkDiaryOnClickListener != null) {
                    mWorkDiaryOnClickListener.onWorkDiaryEdit(((WorkDiary)getItem(position))
                            .getId());
                }
                break;
            case DELETE_TAG:
                showDeleteWorkDiaryDialog(position);
                break;
            }
        }
    }

    /**
     * Confirming sends a delete for the entry found at position when the button is pressed;
     * cancelling only dismisses the dialog.
     */
    private void showDeleteWorkDiaryDialog(final int position) {
        final BaseDialog.Builder dialog = new BaseDialog.Builder(mContext);
        dialog.setTitle(R.string.tip);
        dialog.setMessage(R.string.if_delete);
        dialog.addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

            @Override
            public boolean onDialogButtonClick(View v) {
                // The id is read at this position; the row is removed once the server confirms the
                // delete.
                deleteWorkDiaryRequest(getDatas().get(position).getId());
                return false;
            }
        });
        dialog.addNegativeButton(new BaseDialog.Builder.OnDialogButtonClickListener() {
            @Override
            public boolean onDialogButtonClick(View v) {
                dialog.dismiss();
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 删除工作日志的网络请求
     * @param workDiaryId
     */
    private void deleteWorkDiaryRequest(final String workDiaryId) {
        Map<String, String> deleteWorkDiaryParams = new HashMap<String, String>();
        // The server receives the single id under the selectedIds key.
        deleteWorkDiaryParams.put("selectedIds", workDiaryId + "");
        mHttpSender.updateParams(mContext.getString(R.string.action_workdiary_delete),
                HttpUtils.constructParameter(deleteWorkDiaryParams), false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String data, int... tags) {
                        Utils.showTip("删除成功！", false);
                        // The row is found again by id rather than by the clicked position,
                        // because the list can change between the click and the reply. Only the
                        // first match is removed, and if nothing matches the list is left
                        // unchanged.
                        for (int i = 0; i < mDataSource.size(); i++) {
                            if (TextUtils.equals(workDiaryId, mDataSource.get(i).getId())) {
                                mDataSource.remove(i);
                                notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onFail(String msg, int... tags) {
                        // A failed delete leaves the list untouched and only shows the message.
                        Utils.showTip(msg, false);
                    }
                }, DELETE_TAG);
        HttpFactory.getInstance().execRequest(mHttpSender);
    }

    public void setWorkDiaryOnClickListener(WorkDiaryOnClickListener workDiaryOnClickListener) {
        this.mWorkDiaryOnClickListener = workDiaryOnClickListener;
    }

    private class ViewHolder {
        TextView staffView;
        TextView timeView;
        TextView contentView;
    }

    public interface WorkDiaryOnClickListener {

        void onWorkDiaryEdit(String WorkDiaryId);

        void onWorkDiaryView(String WorkDiaryId);
    }

    @SuppressWarnings("serial")
    @Override
    public GridPage<WorkDiary> getNextPage(int pageindex) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The organization filter is added only when a current organization is selected; without
        // one, the request goes out with no organization key.
        if (CommonVariable.CURRENTORGLIST.getCurrentOrg() != null) {
            params.put("organization.id", CommonVariable.CURRENTORGLIST.getCurrentOrg().getId());
        }
        // Example: pageindex 3 sends page=3, rows=15, sidx=id and sord=desc, asking for fifteen
        // entries per page ordered by id from highest down.
        params.put("page", pageindex + "");
        params.put("rows", "15");
        params.put("sidx", "id");
        params.put("sord", "desc");
        // Caller parameters are merged last, so with pageindex 3 a mParams entry rows=30 would
        // replace the default 15.
        if (mParams != null)
            params.putAll(mParams);
        HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(),
                action, HttpUtils.constructParameter(params), null, false, false, null, 0);
        mWorkDiaryList = null;
        // The request runs here and blocks until the body string comes back; a null or empty body
        // skips parsing.
        final String retMsg = sender.access();
        if (retMsg != null && !retMsg.equals("")) {
            // Date fields in the entries are parsed with the yyyy-MM-dd pattern. A syntax error
            // shows the invalid-data tip and leaves the result null.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
            try {
                mWorkDiaryList = gson.fromJson(retMsg,
                        new TypeToken<GridPage<WorkDiary>>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                Utils.showTip(R.string.error_msg_invalid, false);
            }
        }
        // If the response is empty or the JSON is malformed, null is returned.
        return mWorkDiaryList;
    }

    public void setmTag(int mTag) {
        this.mTag = mTag;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    public String getAction() {
        return action;
    }

    /**
     * Sets the action and replaces the extra parameters instead of merging them. Passing null
     * drops them all, which getNextPage allows for.
     */
    public void setAction(String action, Map<String, String> pm) {
        this.action = action;
        mParams = pm;
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it appear after the next
     * redraw.
     */
    public List<WorkDiary> getDatas() {
        return mDataSource;
    }

    /**
     * Replaces the backing list as a whole and redraws at once.
     */
    public void setDatas(List<WorkDiary> list) {
        this.mDataSource = list;
        notifyDataSetChanged();
    }
}
