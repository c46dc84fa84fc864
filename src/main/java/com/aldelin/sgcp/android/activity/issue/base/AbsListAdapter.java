package com.aldelin.sgcp.android.activity.issue.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.android.adapter.LoadingBaseAdapter;
import com.aldelin.sgcp.bean.GridPage;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;
import com.aldelin.sgcp.widget.pull_refresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * Paged list adapter of a pull-to-refresh list that loads its own pages: for each page it posts the
 * parameters of {@link #buildRequestParams} to {@link #buildRequestUrl()} and reads the answer with
 * {@link #parseResult}; the list asks for the next page when its end comes into view. Each row is
 * the layout given, filled by {@link #convert}.
 */
public abstract class AbsListAdapter<T> extends LoadingBaseAdapter<T> {
    protected Context mContext;
    private final int mLayoutId;
    /** false: only the first page is loaded. */
    private final boolean mPaged;
    protected onItemSimpleClickCallable mSimpleClickCallable;

    public AbsListAdapter(PullToRefreshListView pullToRefreshListView, int layoutId, boolean paged) {
        super(pullToRefreshListView.getRefreshableView());
        mContext = pullToRefreshListView.getContext();
        mLayoutId = layoutId;
        mPaged = paged;
    }

    protected abstract GridPage<T> parseResult(String result);

    protected abstract String buildRequestUrl();

    protected abstract void buildRequestParams(Map<String, String> requestParams, int page);

    protected abstract void convert(ViewHolder viewHolder, T item);

    /** Runs on the loading task's thread. */
    @Override
    public GridPage<T> getNextPage(int page) {
        if (!mPaged && page > 1) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        buildRequestParams(params, page);
        HttpSender sender = new HttpSender(mContext, HttpFactory.getInstance().getHttpClient(), buildRequestUrl(),
                HttpUtils.constructParameter(params), null, false, false, null, 0);
        String result = sender.access();
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            return parseResult(result);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void addOnItemClickCallable(onItemSimpleClickCallable callable) {
        mSimpleClickCallable = callable;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public T getItem(int position) {
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return convertView;
    }

    /** What a tap on a row or on its edit/delete actions does with the row's object. */
    public interface onItemSimpleClickCallable<E> {
        void onEdit(E obj);

        void onView(E obj);

        void onDelete(E obj);
    }

    /** The views of one row, found by id once. */
    public static class ViewHolder {
        private final View mConvertView;
        private final SparseArray<View> mViews = new SparseArray<>();

        ViewHolder(View convertView) {
            mConvertView = convertView;
        }

        public View getConvertView() {
            return mConvertView;
        }

        public View getView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = mConvertView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return view;
        }

        public void setText(int viewId, CharSequence text) {
            ((TextView) getView(viewId)).setText(text);
        }

        public void setVisibility(int viewId, int visibility) {
            getView(viewId).setVisibility(visibility);
        }
    }
}
