/*
 * Lists the current user's reported events in a pull-to-refresh list by supplying the hooks of
 * AbsListAdapter: the request URL from a string resource, the request parameters for each page,
 * Gson parsing of the response into a GridPage, and the binding of each row. Search filters set
 * through setSearchParams are merged into every later request. Row clicks pass the nested
 * GriderClueInformations record either to the inherited mSimpleClickCallable or to the comment
 * listener.
 */
package com.aldelin.sgcp.android.activity.issue.adapter;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.issue.base.AbsListAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.bean.issue.GriderClueInformations;
import com.aldelin.sgcp.bean.issue.MyIssueBean;
import com.aldelin.sgcp.util.CommonUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class MyEventListAdapter extends AbsListAdapter<MyIssueBean> {

    /**
     * Extra filters merged into each page request; null or an empty map adds nothing.
     */
    private HashMap<String, String> searchParams;
    /**
     * Read only while a row is being bound, so a listener added later reaches a row only when that
     * row is bound again.
     */
    private OnCommentListener mOnCommentListener;


    public MyEventListAdapter(PullToRefreshListView pullToRefreshListView) {
        super(pullToRefreshListView, R.layout.item_my_event_list, true);
    }

    @Override
    protected GridPage<MyIssueBean> parseResult(String result) {
        // Parses the whole response into a page of MyIssueBean; the anonymous TypeToken keeps the
        // generic element type, which a plain class literal would lose.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(result, new TypeToken<GridPage<MyIssueBean>>() {
        }.getType());
    }

    @Override
    protected String buildRequestUrl() {
        return mContext.getString(R.string.action_myEvent_list);
    }

    @Override
    protected void buildRequestParams(Map<String, String> requestParams, int page) {
        // Insertion order decides which value wins on a shared key: paging keys go in first, then
        // search filters, then userId. A search map can therefore override a paging key but never
        // the user id.
        Map<String, String> pageParams = CommonUtils.getPageParams(page, "create_date");
        requestParams.putAll(pageParams);
        if (searchParams != null && searchParams.size() > 0)
            requestParams.putAll(searchParams);

        requestParams.put("userId", CommonUtils.getCurrentUserId());
    }

    @Override
    protected void convert(ViewHolder viewHolder, MyIssueBean issueBean) {
        // A row without the nested record shows blank text and no edit or delete buttons, and its
        // row click passes null to onView.
        final GriderClueInformations item = issueBean.getGriderClueInformations();

        if (item != null) {
            viewHolder.setText(R.id.tv_party_Name, item.getPartiesName());
            viewHolder.setText(R.id.tv_content, item.getContentText());
            viewHolder.setText(R.id.tv_occur_date, item.getOccurDate());
            viewHolder.setText(R.id.tv_status, getStatusStr(item.getState()));
        } else {
            viewHolder.setText(R.id.tv_party_Name, "");
            viewHolder.setText(R.id.tv_content, "");
            viewHolder.setText(R.id.tv_occur_date, "");
            viewHolder.setText(R.id.tv_status, "");
        }

        // Edit and delete appear only when the record exists and its state is null or 0. For
        // example, state 1 hides both buttons and state null shows both.
        if (item == null || (item.getState() != null && item.getState() != 0)) {
            viewHolder.setVisibility(R.id.tv_edit, View.GONE);
            viewHolder.setVisibility(R.id.tv_delete, View.GONE);
        } else {
            viewHolder.setVisibility(R.id.tv_edit, View.VISIBLE);
            viewHolder.getView(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleClickCallable != null) {
                        mSimpleClickCallable.onEdit(item);
                    }
                }
            });
            viewHolder.setVisibility(R.id.tv_delete, View.VISIBLE);
            viewHolder.getView(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSimpleClickCallable != null) {
                        mSimpleClickCallable.onDelete(item);
                    }
                }
            });
        }

        // The whole row opens the record for viewing, whatever its state.
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSimpleClickCallable != null) {
                    mSimpleClickCallable.onView(item);
                }
            }
        });

        TextView commentTv = (TextView) viewHolder.getView(R.id.tv_comment);
        // The comment button is shown only for pending beans. Its click listener is attached only
        // if a comment listener is already set at bind time.
        if (issueBean.isBooPending()) {
            commentTv.setVisibility(View.VISIBLE);
            if (mOnCommentListener != null) {
                commentTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnCommentListener.onComment(item);
                    }
                });
            }
        } else commentTv.setVisibility(View.GONE);
    }

    /**
     * Maps state codes to labels; null gets the same label as 0, and any code outside 0 to 4, for
     * example 5, gives an empty string.
     */
    private String getStatusStr(Long status) {
        return status == null ? "未受理"
                : 0L == status ? "未受理"
                : 1L == status ? "已受理"
                : 2L == status ? "已结案"
                : 3L == status ? "已办理"
                : 4L == status ? "已回复" : "";
    }

    /**
     * Takes effect on the next request that is built, not on rows already loaded.
     */
    public void setSearchParams(HashMap<String, String> searchParams) {
        this.searchParams = searchParams;
    }


    public interface OnCommentListener {
        void onComment(GriderClueInformations informations);
    }

    public void addOnCommentListener(OnCommentListener commentListener) {
        mOnCommentListener = commentListener;
    }

}
