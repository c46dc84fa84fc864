// Stand-in for the FlycoDialog library (not served by Maven Central): only the members this project calls, written from its callers.
package com.flyco.dialog.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * A sheet at the bottom of the screen: an optional title, the list of items and a separate
 * "取消" button. A tapped item goes to the OnOperItemClickL (which decides whether to dismiss);
 * without one, the tap just dismisses. The animateView argument is accepted and not used.
 */
public class ActionSheetDialog extends BaseDialog<ActionSheetDialog> {
    private final String[] mItems;
    private OnOperItemClickL mOnOperItemClickL;
    private String mTitle = "提示";
    private boolean mIsTitleShow = true;
    private float mTitleTextSize = 14.5f;
    private int mTitleTextColor = Color.parseColor("#8F8F8F");
    private int mTitleBgColor = Color.parseColor("#ddffffff");
    private int mItemTextColor = Color.parseColor("#44A2FF");
    private float mItemTextSize = 17.5f;
    private int mLvBgColor = Color.parseColor("#ddffffff");
    private int mCancelTextColor = Color.parseColor("#44A2FF");
    private float mCancelTextSize = 17.5f;
    private int mItemPressColor = Color.parseColor("#ffcccccc");
    private int mDividerColor = Color.parseColor("#D7D7D9");
    /**
     * The corner radius is fixed at 5 dp in this stub, while the library's ActionSheetDialog has a
     * cornerRadius setter that changes it.
     */
    private final float mCornerRadius = 5;
    private TextView mTvTitle;
    private View mVLineTitle;
    private ListView mLv;
    private TextView mTvCancel;

    public ActionSheetDialog(Context context, String[] items, View animateView) {
        super(context);
        mItems = items;
        widthScale(0.95f);
        mLlTop.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public View onCreateView() {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        mTvTitle = new TextView(mContext);
        mTvTitle.setGravity(Gravity.CENTER);
        mTvTitle.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
        root.addView(mTvTitle, new LinearLayout.LayoutParams(match, wrap));
        mVLineTitle = new View(mContext);
        root.addView(mVLineTitle, new LinearLayout.LayoutParams(match, 1));
        mLv = new ListView(mContext);
        mLv.setCacheColorHint(Color.TRANSPARENT);
        mLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mLv.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (mOnOperItemClickL != null) {
                mOnOperItemClickL.onOperItemClick(parent, view, position, id);
            } else {
                dismiss();
            }
        });
        root.addView(mLv, new LinearLayout.LayoutParams(match, wrap));
        mTvCancel = new TextView(mContext);
        // The cancel label is fixed here, while the library's dialog also takes a
        // cancelText(String) that replaces it; its cancelText(int) sets the colour, as here.
        mTvCancel.setText("取消");
        mTvCancel.setGravity(Gravity.CENTER);
        mTvCancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams cancelLp = new LinearLayout.LayoutParams(match, dp2px(48));
        cancelLp.topMargin = dp2px(7);
        cancelLp.bottomMargin = dp2px(7);
        root.addView(mTvCancel, cancelLp);
        return root;
    }

    @Override
    public void setUiBeforShow() {
        final float radius = dp2px(mCornerRadius);
        mTvTitle.setText(mTitle);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        mTvTitle.setBackgroundDrawable(CornerUtils.cornerDrawable(mTitleBgColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        mTvTitle.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);
        mVLineTitle.setBackgroundColor(mDividerColor);
        mVLineTitle.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);

        mLv.setDivider(new ColorDrawable(mDividerColor));
        mLv.setDividerHeight(1);
        mLv.setBackgroundDrawable(CornerUtils.cornerDrawable(mLvBgColor,
                mIsTitleShow ? new float[]{0, 0, 0, 0, radius, radius, radius, radius} : new float[]{radius, radius, radius, radius, radius, radius, radius, radius}));
        mLv.setAdapter(new ArrayAdapter<String>(mContext, 0, mItems) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is a bare TextView holding the item text, while the library's rows also
                // have an icon, filled from DialogMenuItem items, which this stub cannot take.
                TextView tv = new TextView(mContext);
                tv.setText(mItems[position]);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(mItemTextColor);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
                tv.setMinHeight(dp2px(48));
                tv.setBackgroundDrawable(mIsTitleShow
                        ? CornerUtils.listItemSelector(radius, mLvBgColor, mItemPressColor, position == mItems.length - 1)
                        : CornerUtils.listItemSelector(radius, mLvBgColor, mItemPressColor, mItems.length, position));
                return tv;
            }
        });

        mTvCancel.setTextColor(mCancelTextColor);
        mTvCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, mCancelTextSize);
        mTvCancel.setBackgroundDrawable(CornerUtils.listItemSelector(radius, mLvBgColor, mItemPressColor, 1, 0));
    }

    public ActionSheetDialog isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return this;
    }

    public ActionSheetDialog title(String title) {
        mTitle = title;
        return this;
    }

    /** Title size in sp. */
    public ActionSheetDialog titleTextSize_SP(float titleTextSizeSp) {
        mTitleTextSize = titleTextSizeSp;
        return this;
    }

    public ActionSheetDialog titleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
        return this;
    }

    public ActionSheetDialog titleBgColor(int titleBgColor) {
        mTitleBgColor = titleBgColor;
        return this;
    }

    public ActionSheetDialog itemTextColor(int itemTextColor) {
        mItemTextColor = itemTextColor;
        return this;
    }

    /** Item size in sp. */
    public ActionSheetDialog itemTextSize(float itemTextSizeSp) {
        mItemTextSize = itemTextSizeSp;
        return this;
    }

    /** Colour of the cancel button's text. */
    public ActionSheetDialog cancelText(int cancelTextColor) {
        mCancelTextColor = cancelTextColor;
        return this;
    }

    /** Cancel button text size in sp. */
    public ActionSheetDialog cancelTextSize(float cancelTextSizeSp) {
        mCancelTextSize = cancelTextSizeSp;
        return this;
    }

    public ActionSheetDialog lvBgColor(int lvBgColor) {
        mLvBgColor = lvBgColor;
        return this;
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        mOnOperItemClickL = onOperItemClickL;
    }
}
