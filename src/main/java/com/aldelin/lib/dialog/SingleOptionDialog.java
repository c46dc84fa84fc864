package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;
import com.aldelin.lib.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice dialog: a title bar over a list of rows. Tapping a row hands its text and position
 * to the listener and closes the dialog.
 */
public class SingleOptionDialog extends BaseAlertDialog<SingleOptionDialog> {
    private final List<String> mContents = new ArrayList<>();
    private SingleOptionDialogListener mSingleOptionDialogListener;
    private float mCornerRadius = 5;
    private int mTitleBgColor = Color.parseColor("#303030");
    private String mTitle = "提示";
    private int mTitleTextColor = Color.parseColor("#ffffff");
    private float mTitleTextSize = 16.5f;
    private int mTitleGravity = Gravity.LEFT;
    private int mItemGravity = Gravity.LEFT;
    private int mItemTextColor = Color.parseColor("#303030");
    private float mItemTextSize = 15;
    private int mItemPressColor = Color.parseColor("#fff0f0f0");
    private int mDividerColor = Color.LTGRAY;
    private LayoutAnimationController mLac;
    private TextView mTvTitle;
    private ListView mLv;

    public SingleOptionDialog(Context context, List<String> items) {
        super(context);
        mContents.addAll(items);
        widthScale(0.80f);
    }

    @Override
    public View onCreateView() {
        LinearLayout container = new LinearLayout(mContext);
        container.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(mContext);
        mTvTitle.setSingleLine(true);
        container.addView(mTvTitle, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        View line = new View(mContext);
        line.setBackgroundColor(mDividerColor);
        container.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        mLv = new ListView(mContext);
        mLv.setCacheColorHint(Color.TRANSPARENT);
        mLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        container.addView(mLv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mLlControlHeight.setGravity(Gravity.CENTER);
        return container;
    }

    @Override
    public void setUiBeforShow() {
        float radius = dp2px(mCornerRadius);
        ResourceUtils.setBackground(mTvTitle, CornerUtils.cornerDrawable(mTitleBgColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        mTvTitle.setText(mTitle);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        mTvTitle.setGravity(mTitleGravity | Gravity.CENTER_VERTICAL);
        mTvTitle.setPadding(dp2px(18), dp2px(10), dp2px(18), dp2px(10));
        ResourceUtils.setBackground(mLv, CornerUtils.cornerDrawable(Color.WHITE, new float[]{0, 0, 0, 0, radius, radius, radius, radius}));
        mLv.setDivider(new ColorDrawable(mDividerColor));
        mLv.setDividerHeight(1);
        mLv.setLayoutAnimation(mLac);
        mLv.setAdapter(new ItemAdapter());
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mSingleOptionDialogListener != null) {
                    mSingleOptionDialogListener.onSingleOptionItemSelected(mContents.get(position), position);
                }
            }
        });
    }

    public SingleOptionDialog setOnSingleOptionListener(SingleOptionDialogListener listener) {
        mSingleOptionDialogListener = listener;
        return this;
    }

    @Override
    public SingleOptionDialog title(String title) {
        mTitle = title;
        return this;
    }

    public SingleOptionDialog titleTextSizeSP(float titleTextSizeSP) {
        mTitleTextSize = titleTextSizeSP;
        return this;
    }

    public SingleOptionDialog titleBgColor(int titleBgColor) {
        mTitleBgColor = titleBgColor;
        return this;
    }

    @Override
    public SingleOptionDialog titleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
        return this;
    }

    public SingleOptionDialog titleGravity(int titleGravity) {
        mTitleGravity = titleGravity;
        return this;
    }

    public SingleOptionDialog itemGravity(int itemGravity) {
        mItemGravity = itemGravity;
        return this;
    }

    @Override
    public SingleOptionDialog cornerRadius(float cornerRadiusDP) {
        mCornerRadius = cornerRadiusDP;
        return this;
    }

    public SingleOptionDialog layoutAnimation(LayoutAnimationController lac) {
        mLac = lac;
        return this;
    }

    public SingleOptionDialog showAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return showAnim(bas);
    }

    public SingleOptionDialog dismissAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return dismissAnim(bas);
    }

    public interface SingleOptionDialogListener extends OptionListener {
        void onSingleOptionItemSelected(String item, int position);
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return mContents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tvItem = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
            tvItem.setSingleLine(true);
            tvItem.setTextColor(mItemTextColor);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
            tvItem.setGravity(mItemGravity | Gravity.CENTER_VERTICAL);
            tvItem.setPadding(dp2px(18), dp2px(10), dp2px(18), dp2px(10));
            ResourceUtils.setBackground(tvItem, CornerUtils.listItemSelector(dp2px(mCornerRadius), Color.TRANSPARENT,
                    mItemPressColor, position == mContents.size() - 1));
            tvItem.setText(mContents.get(position));
            return tvItem;
        }
    }
}
