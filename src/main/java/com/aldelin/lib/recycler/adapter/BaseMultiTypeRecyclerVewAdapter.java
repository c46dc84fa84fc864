/*
 * Base for adapters whose rows use several view types. Each constructor passes its arguments to
 * BaseRecyclerVewAdapter, then installs the delegate from createMultiTypeDelegate and registers
 * the mapping from rigistItemTypes on it. Both hooks run during construction, before a subclass's
 * own fields are assigned, so their implementations must not depend on those fields.
 */
package com.aldelin.lib.recycler.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;

import com.aldelin.lib.recycler.adapter.helper.MultiTypeDelegate;

import java.util.List;

/**
 * <p>class info : 多视图适配器</p>
 */
public abstract class BaseMultiTypeRecyclerVewAdapter<T,K extends BaseViewHolder> extends BaseRecyclerVewAdapter<T,K> {
    public BaseMultiTypeRecyclerVewAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId,data);
        // The delegate must be set first, because the next call fetches it back through
        // getMultiTypeDelegate to register the types.
        setMultiTypeDelegate(createMultiTypeDelegate());
        getMultiTypeDelegate().registerItemTypes(rigistItemTypes());
    }

    public BaseMultiTypeRecyclerVewAdapter(@Nullable List<T> data) {
        super(data);
        setMultiTypeDelegate(createMultiTypeDelegate());
        getMultiTypeDelegate().registerItemTypes(rigistItemTypes());
    }

    public BaseMultiTypeRecyclerVewAdapter(int layoutResId) {
        super(layoutResId);
        setMultiTypeDelegate(createMultiTypeDelegate());
        getMultiTypeDelegate().registerItemTypes(rigistItemTypes());
    }

    /**
     * 创建多视图类型委托类
     */
    protected abstract MultiTypeDelegate<T> createMultiTypeDelegate();
    /**
     * 注册多视图类型资源
     */
    @NonNull
    protected abstract SparseIntArray rigistItemTypes();


}
