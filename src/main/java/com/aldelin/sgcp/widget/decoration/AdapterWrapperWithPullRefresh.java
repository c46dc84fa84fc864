/*
 * Wraps a BaseRecyclerViewAdapter so the RecyclerView shows its items followed by one extra footer
 * row that reflects a load state. The item count is the inner count plus one. The last position is
 * the footer, created from the footer layout and bound according to the current state. Every other
 * position is created and bound by the inner adapter at the same index. Callers change the footer
 * through setLoadState, which redraws the whole list, and can pair the wrapper with
 * OnSimpleScrollListener, whose loadMore hook runs when scrolling stops.
 */
package com.aldelin.sgcp.widget.decoration;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.adapter.BaseRecyclerViewAdapter;

public class AdapterWrapperWithPullRefresh extends RecyclerView.Adapter {
    /**
     * Every non-footer position reports this single content type, so the inner adapter's
     * onCreateViewHolder receives this value rather than view types of its own.
     */
    private static final int ITEN_TYPE_CONTENT = 1;
    private static final int ITEN_TYPE_FOOTER = 2;

    private BaseRecyclerViewAdapter mInnerAdapter;

    public static final int LOAD_STATE_LOADING = 1;
    public static final int LOAD_STATE_LOADING_COMPLETE = 2;
    public static final int LOAD_STATE_LOADING_END = 3;
    /**
     * Starts as complete, so the footer first shows the info text that comes from its layout.
     */
    private int mCurrentLoadState = LOAD_STATE_LOADING_COMPLETE;

    public AdapterWrapperWithPullRefresh(BaseRecyclerViewAdapter adapter) {
        if (adapter == null) {
            throw new IllegalArgumentException("adapter不能为空");
        }
        this.mInnerAdapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer: 5 inner items give a count of 6, and position 5 is the
        // footer. With an empty inner adapter the count is 1, so position 0 is the footer.
        if ((position + 1) == getItemCount()) {
            return ITEN_TYPE_FOOTER;
        }
        return ITEN_TYPE_CONTENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ITEN_TYPE_FOOTER) {
            return new FooterViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.pull_refresh_footer, parent, false));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ITEN_TYPE_FOOTER) {
            // The cast holds because holders of the footer type come only from the footer branch
            // of onCreateViewHolder, and RecyclerView reuses holders by view type.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // A state other than the three public constants leaves the footer views as they were
            // last bound.
            if (mCurrentLoadState == LOAD_STATE_LOADING) {
                footerViewHolder.loading();
            } else if (mCurrentLoadState == LOAD_STATE_LOADING_COMPLETE) {
                footerViewHolder.loadComplete();
            } else if (mCurrentLoadState == LOAD_STATE_LOADING_END) {
                footerViewHolder.loadEnd();
            }
        } else {
            // Content positions map one to one onto the inner adapter, because the footer is
            // appended after them rather than inserted before.
            mInnerAdapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return mInnerAdapter.getItemCount() + 1;
    }

    public void setLoadState(int loadState) {
        this.mCurrentLoadState = loadState;
        // Rebinds every row, not just the footer, so the new state reaches the footer holder
        // through onBindViewHolder.
        notifyDataSetChanged();
    }

    private static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView pull_refresh_tv_info;
        private LinearLayout pull_refresh_ll_loading;
        private ProgressBar pull_refresh_pb_loading;
        private TextView pull_refresh_tv_loading;
        /**
         * Keeps the layout's original info text, so loadComplete can restore it after loadEnd has
         * replaced it with the end-of-list text.
         */
        private CharSequence mInfoText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            pull_refresh_tv_info = (TextView) itemView.findViewById(R.id.pull_refresh_tv_info);
            pull_refresh_ll_loading = (LinearLayout) itemView.findViewById(R.id.pull_refresh_ll_loading);
            pull_refresh_pb_loading = (ProgressBar) itemView.findViewById(R.id.pull_refresh_pb_loading);
            pull_refresh_tv_loading = (TextView) itemView.findViewById(R.id.pull_refresh_tv_loading);
            mInfoText = pull_refresh_tv_info.getText();
        }

        public void loadComplete() {
            pull_refresh_ll_loading.setVisibility(View.GONE);
            pull_refresh_pb_loading.setVisibility(View.GONE);
            pull_refresh_tv_loading.setVisibility(View.GONE);
            pull_refresh_tv_info.setVisibility(View.VISIBLE);
            pull_refresh_tv_info.setText(mInfoText);
        }

        public void loading() {
            pull_refresh_ll_loading.setVisibility(View.VISIBLE);
            pull_refresh_pb_loading.setVisibility(View.VISIBLE);
            pull_refresh_tv_loading.setVisibility(View.VISIBLE);
            pull_refresh_tv_info.setVisibility(View.GONE);
        }

        public void loadEnd() {
            pull_refresh_ll_loading.setVisibility(View.GONE);
            pull_refresh_pb_loading.setVisibility(View.GONE);
            pull_refresh_tv_loading.setVisibility(View.GONE);
            pull_refresh_tv_info.setVisibility(View.VISIBLE);
            pull_refresh_tv_info.setText("—————— 我是有底线的 ——————");
        }
    }

    /**
     * Subclasses supply loadMore. Nothing here checks the wrapper's load state, so loadMore can
     * run again each time scrolling stops while the list is away from its top.
     */
    public static abstract class OnSimpleScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // 停止滚动且列表可以往上滑时加载更多
                if (recyclerView.canScrollVertically(-1)) {
                    loadMore();
                }
            }
        }

        protected abstract void loadMore();

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    }
}
