/*
 * Holds the items for a RecyclerView adapter in its own list and tells the RecyclerView after each
 * change to that list. Subclasses supply the view holders and the binding, and read items through
 * getData and getSize. Single inserts and removals send item-level notifications, while whole-list
 * changes send a full refresh.
 */
package com.aldelin.sgcp.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerViewAdapter<D, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /**
     * Filled by copying the caller's elements, so later changes to the caller's list do not show
     * here until setDatas or addAll is called again.
     */
    private List<D> mDatas = new ArrayList<>();

    private LayoutInflater mLayoutInflater;

    public BaseRecyclerViewAdapter(Context context, List<D> datas) {
        mLayoutInflater = LayoutInflater.from(context);
        if (datas != null) {
            mDatas.addAll(datas);
        }
    }

    public LayoutInflater getLayoutInflater() {
        return mLayoutInflater;
    }

    /**
     * 设置数据
     *
     * @param datas 数据列表
     */
    public void setDatas(List<D> datas) {
        // A null argument keeps the current items and sends no notification, while an empty list
        // clears them.
        if (datas != null) {
            mDatas.clear();
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<D> datas) {
        if (datas != null) {
            mDatas.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public int getSize() {
        return mDatas.size();
    }

    public void addData(D data) {
        mDatas.add(data);
        // The new item is always last, so its index is size minus one; for example, the third item
        // added is reported at position 2.
        notifyItemInserted(mDatas.size() - 1);
    }

    public void removeData(int position) {
        // position must be between 0 and size minus 1, or ArrayList throws
        // IndexOutOfBoundsException before any notification is sent.
        mDatas.remove(position);
        notifyItemRemoved(position);
    }

    public D getData(int position) {
        return mDatas.get(position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Declared as an inner class, so every instance needs an enclosing adapter instance.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
