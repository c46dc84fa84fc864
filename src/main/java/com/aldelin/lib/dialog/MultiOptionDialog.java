/*
 * A multiple-choice dialog with a title bar holding a select-all text, a list whose rows pair a
 * label with a checkbox image, and up to three buttons below. Rows come either from a caller's
 * adapter or from mContents, which holds DialogItem objects or strings wrapped into them;
 * ListDialogAdapter renders mContents when no adapter is given. The chained setters only store
 * values: onCreateView builds the view tree, and setUiBeforShow applies styling, adapter and
 * listeners, so values must be set before those overrides run. Selection lives in each
 * DialogItem's flag. Row taps, the select-all text and setSelectedPosition change the flags, and
 * the right button reports the selected indexes and names before dismissing.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.internal.BaseAlertDialog;
import com.aldelin.lib.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiOptionDialog extends BaseAlertDialog<MultiOptionDialog> implements View.OnClickListener {
    /**
     * 选项监听
     */
    private OnOperItemClickL mOnOperItemClickL;
    /**
     * 圆角大小
     */
    private float mCornerRadius = 5;
    /**
     * title背景色
     */
    private int mTitleBgColor = Color.parseColor("#303030");
    /**
     * title内容
     */
    private String mTitle = "提示";
    /**
     * title字体颜色
     */
    private int mTitleTextColor = Color.parseColor("#ffffff");
    /**
     * title字体大小
     */
    private float mTitleTextSize = 16.5f;
    /**
     * listView背景色
     */
    private int mLvBgColor = Color.parseColor("#ffffff");
    /**
     * listView分割线颜色
     */
    private int mDividerColor = Color.LTGRAY;
    /**
     * listView分割线高度
     */
    private float mDividerHeight = 0.8f;
    /**
     * listView选项按下背景色
     */
    private int mItemPressColor = Color.parseColor("#fff0f0f0");
    /**
     * listView选项字体颜色
     **/
    private int mItemTextColor = Color.parseColor("#303030");
    /**
     * listView选项字体大小
     */
    private float mItemTextSize = 15;
    /**
     * 是否显示title
     */
    private boolean mIsTitleShow = true;
    /**
     * 选项内容集合
     */
    private ArrayList<DialogItem> mContents = new ArrayList<>();
    /**
     * listView进场动画
     */
    private LayoutAnimationController mLac;
    /**
     * 重载adapter,自定义样式
     */
    private BaseAdapter mAdapter;
    /**
     * 控件引用
     */
    private ListView mLv;
    /**
     * title gravity
     */
    private int mTitleGravity = Gravity.LEFT;
    /**
     * item gravity
     */
    private int mItemGravity = Gravity.LEFT;
    private View mVLineVertical;
    private View mVLineVertical2;
    private View mVLineHorizontal;
    private View mVLineHorizontal2;
    private TextView mTvTitle;
    /**
     * Only Gravity.LEFT puts the checkbox before the text in a row; any other value puts it after.
     */
    private int mCheckBoxGravity = Gravity.RIGHT;
    private int mCheckboxSelectorResId;
    /**
     * These four hold pixels, already converted by setItemExtraPadding, and are added to each
     * row's base padding in getView.
     */
    private int mItemExtraLeft;
    private int mItemExtraTop;
    private int mItemExtraRight;
    private int mItemExtraBottom;
    private MultiOptionDialogListener mMultiOptionDialogListener;
    private TextView mSelectAllText;
    /**
     * Flipped by the select-all text and recomputed by setSelectedPosition; single row taps leave
     * it as it is, so it can be out of step with the items.
     */
    private boolean mIsSelectedAll;
    /**
     * Holds the title on the left and the select-all text on the right, so hiding the title still
     * leaves this bar visible.
     */
    private RelativeLayout mTitleLay;

    /**
     * With a caller's adapter, mContents stays empty, so row taps, select-all and the right
     * button's report all skip their selection work.
     */
    public MultiOptionDialog(Context context, BaseAdapter adapter) {
        super(context);
        mAdapter = adapter;
        init();
    }

    /**
     * The list is copied, but the DialogItem objects are shared, so selection changes show up in
     * the caller's items.
     */
    public MultiOptionDialog(Context context, ArrayList<DialogItem> baseItems) {
        super(context);
        this.mContents.addAll(baseItems);
        init();
    }

    /**
     * Each string becomes an unselected DialogItem, in the same order, so a row's position equals
     * the string's index.
     */
    public MultiOptionDialog(Context context, List<String> dialogItems) {
        super(context);
        this.mContents = new ArrayList<>();
        for (String item : dialogItems) {
            DialogItem dialogItem = new MultiOptionDialog.DialogItem(item);
            this.mContents.add(dialogItem);
        }
        init();
    }

    public void setOnOperItemClickL(OnOperItemClickL onOperItemClickL) {
        this.mOnOperItemClickL = onOperItemClickL;
    }

    private void init() {
        widthScale(0.80f);
        // Each row slides in from two of its own widths to the right (x from 2.0 to 0 relative to
        // itself), with no vertical movement.
        TranslateAnimation t = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 2.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F, TranslateAnimation.RELATIVE_TO_SELF, 0.0F);
        t.setInterpolator(new DecelerateInterpolator());
        t.setDuration(550);
        // The delay is a fraction of the 550 ms animation, so each row starts 0.12 × 550 = 66 ms
        // after the one before it.
        mLac = new LayoutAnimationController(t, 0.12f);
        mLac.setInterpolator(new DecelerateInterpolator());
        // Replaces the inherited button text colors with one semi-transparent black for all three
        // buttons.
        mLeftBtnTextColor = Color.parseColor("#8a000000");
        mRightBtnTextColor = Color.parseColor("#8a000000");
        mMiddleBtnTextColor = Color.parseColor("#8a000000");
        // The default checkbox image; getView sets the image's selected state from the item, which
        // switches what this drawable shows.
        mCheckboxSelectorResId = R.drawable.selector_checkbox;
    }

    @Override
    public View onCreateView() {
        RelativeLayout container = new RelativeLayout(mContext);
        LinearLayout containerLinearLay = new LinearLayout(mContext);
        containerLinearLay.setOrientation(LinearLayout.VERTICAL);

        mTvTitle = new TextView(mContext);
        mTvTitle.setSingleLine(true);
        mTitleLay = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mTitleLay.addView(mTvTitle, layoutParams);

        mSelectAllText = new TextView(mContext);
        mSelectAllText.setText("全选");
        mSelectAllText.setTextColor(mTitleTextColor);
        // Size and color are read here, at view creation, so the select-all text is 0.8 × 16.5 =
        // 13.2 sp by default.
        mSelectAllText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize * 0.8f);
        mSelectAllText.setPadding(dp2px(10), dp2px(10), dp2px(18), dp2px(10));
        ResourceUtils.setBackground(mSelectAllText, CornerUtils.listItemSelector(dp2px(mCornerRadius),
                Color.TRANSPARENT, ResourceUtils.getColor(mContext, R.color.quarter_transparent), false));
        // Routes select-all taps to this class's onClick, which toggles every item at once.
        mSelectAllText.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
        mTitleLay.addView(mSelectAllText, layoutParams2);
        containerLinearLay.addView(mTitleLay);


        //水平分割线
        mVLineHorizontal = new View(mContext);
        // The height is given in pixels, so this divider is one pixel tall; its color is set in
        // setUiBeforShow.
        mVLineHorizontal.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        containerLinearLay.addView(mVLineHorizontal);

        //listView
        mLv = new ListView(mContext);
        LinearLayout.LayoutParams lvLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mLv.setLayoutParams(lvLp);
        mLv.setCacheColorHint(Color.TRANSPARENT);
        mLv.setFadingEdgeLength(0);
        mLv.setVerticalScrollBarEnabled(true);
        // A transparent list selector lets each row's own background show the pressed color
        // instead.
        mLv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        containerLinearLay.addView(mLv);

        //按钮
        mTvBtnLeft.setLayoutParams(new LinearLayout.LayoutParams(0, dp2px(45), 1f));
        mLlBtns.addView(mTvBtnLeft);

        //竖直分割线
        mVLineVertical = new View(mContext);
        mVLineVertical.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
        mLlBtns.addView(mVLineVertical);

        mTvBtnMiddle.setLayoutParams(new LinearLayout.LayoutParams(0, dp2px(45), 1f));
        mLlBtns.addView(mTvBtnMiddle);

        mVLineVertical2 = new View(mContext);
        mVLineVertical2.setLayoutParams(new LinearLayout.LayoutParams(1, LayoutParams.MATCH_PARENT));
        mLlBtns.addView(mVLineVertical2);

        mTvBtnRight.setLayoutParams(new LinearLayout.LayoutParams(0, dp2px(45), 1f));
        mLlBtns.addView(mTvBtnRight);

        mVLineHorizontal2 = new View(mContext);
        mVLineHorizontal2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        // Added to the container before the buttons row, so this line sits between the list and
        // the buttons.
        mLlContainer.addView(mVLineHorizontal2);

        float radius = dp2px(mCornerRadius);
        ResourceUtils.setBackground(mLlContainer, CornerUtils.cornerDrawable(mBgColor, radius));
        // 按钮位置: 0 左, 1 右, -1 中
        ResourceUtils.setBackground(mTvBtnLeft, CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, 0));
        ResourceUtils.setBackground(mTvBtnRight, CornerUtils.btnSelector(radius, mBgColor, mBtnPressColor, 1));
        // The middle button is rounded only when it is the sole button; with two or three buttons
        // it is square, and the outer buttons carry the corners.
        ResourceUtils.setBackground(mTvBtnMiddle, CornerUtils.btnSelector(mBtnNum == 1 ? radius : 0, mBgColor, mBtnPressColor, -1));

        mLlContainer.addView(mLlBtns);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The id lets the content block below be placed ABOVE the bottom-aligned buttons
        // container.
        mLlContainer.setId(R.id.ll_btn_multi_option_dialog);
        container.addView(mLlContainer, lp);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentParams.addRule(RelativeLayout.ABOVE, R.id.ll_btn_multi_option_dialog);

        container.addView(containerLinearLay, contentParams);

        //使高度受控显示动画完全
        mLlControlHeight.setGravity(Gravity.CENTER);
        container.setGravity(Gravity.CENTER);
        return container;
    }

    @Override
    public void setUiBeforShow() {
        float radius = dp2px(mCornerRadius);
        // Only the first four of the eight radius values are non-zero, so the list below, which
        // uses all zeros, meets the title bar with square corners.
        ResourceUtils.setBackground(mTitleLay, CornerUtils.cornerDrawable(mTitleBgColor, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}));
        //title
        mTvTitle.setText(mTitle);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTitleTextSize);
        mTvTitle.setTextColor(mTitleTextColor);
        mTvTitle.setVisibility(mIsTitleShow ? View.VISIBLE : View.GONE);

        // The cast holds because onCreateView added the title to a RelativeLayout. Passing 0 to
        // addRule removes a rule, which is needed because rules persist between calls.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
        // CENTER or CENTER_HORIZONTAL centers the title with no side padding. LEFT or START pins
        // it left with 18 dp padding. Any other value, such as RIGHT, also falls back to the left
        // layout but does not set the text gravity.
        if (mTitleGravity == Gravity.CENTER || mTitleGravity == Gravity.CENTER_HORIZONTAL) {
            mTvTitle.setPadding(0, dp2px(10), 0, dp2px(10));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            mTvTitle.setLayoutParams(layoutParams);

        } else if (mTitleGravity == Gravity.LEFT || mTitleGravity == Gravity.START) {
            mTvTitle.setPadding(dp2px(18), dp2px(10), 0, dp2px(10));
            mTvTitle.setGravity(mTitleGravity);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTvTitle.setLayoutParams(layoutParams);

        } else {
            mTvTitle.setPadding(dp2px(18), dp2px(10), 0, dp2px(10));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mTvTitle.setLayoutParams(layoutParams);
        }

        //listView
        mLv.setDivider(new ColorDrawable(mDividerColor));
        mLv.setDividerHeight(dp2px(mDividerHeight));
        ResourceUtils.setBackground(mLv, CornerUtils.cornerDrawable(mLvBgColor, new float[]{0, 0, 0, 0, 0, 0, 0, 0}));
        // A caller's adapter is kept; the built-in one is made only when none was given.
        if (mAdapter == null) {
            mAdapter = new ListDialogAdapter();
        }
        mLv.setAdapter(mAdapter);
        // The caller's item listener runs before the toggle. The position indexes mContents
        // directly, which matches because the built-in adapter's count is mContents.size().
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mOnOperItemClickL != null) {
                    mOnOperItemClickL.onOperItemClick(parent, view, position, id);
                }

                if (mContents != null && mContents.size() > 0) {
                    DialogItem dialogItem = mContents.get(position);
                    dialogItem.setIsSelected(!dialogItem.isSelected());
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        // This is the slide-in from init, unless layoutAnimation replaced it.
        mLv.setLayoutAnimation(mLac);

        mTvBtnLeft.setText(mBtnLeftText);
        mTvBtnRight.setText(mBtnRightText);
        mTvBtnMiddle.setText(mBtnMiddleText);
        mTvBtnLeft.setTextColor(mLeftBtnTextColor);
        mTvBtnRight.setTextColor(mRightBtnTextColor);
        mTvBtnMiddle.setTextColor(mMiddleBtnTextColor);
        mTvBtnLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, mLeftBtnTextSize);
        mTvBtnRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, mRightBtnTextSize);
        mTvBtnMiddle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mMiddleBtnTextSize);

        if (mBtnNum == 1) {
            mTvBtnLeft.setVisibility(View.GONE);
            mTvBtnRight.setVisibility(View.GONE);
        } else if (mBtnNum == 2) {
            mTvBtnMiddle.setVisibility(View.GONE);
        }

        // A set left listener replaces dismissal, so the dialog stays open unless that listener
        // closes it; the middle button works the same way.
        mTvBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBtnLeftClickL != null) {
                    mOnBtnLeftClickL.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });

        // The right button always dismisses, whether or not a listener is set. With items A, B, C
        // and A and C selected, the report is positions [0, 2] and names [A, C].
        mTvBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBtnRightClickL != null) {
                    mOnBtnRightClickL.onBtnClick();
                }

                if (mContents != null && mContents.size() > 0) {
                    List<Integer> selected = new ArrayList<>();
                    List<String> itemSelected = new ArrayList<>();
                    for (int i = 0; i < mContents.size(); i++) {
                        DialogItem dialogItem = mContents.get(i);
                        if (dialogItem.isSelected()) {
                            selected.add(i);
                            itemSelected.add(dialogItem.mOperName);
                        }
                    }

                    if (mMultiOptionDialogListener != null) {
                        mMultiOptionDialogListener.onMultiOptionItemSelected(selected, itemSelected);
                    }
                }
                dismiss();
            }
        });

        mTvBtnMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBtnMiddleClickL != null) {
                    mOnBtnMiddleClickL.onBtnClick();
                } else {
                    dismiss();
                }
            }
        });

        mVLineHorizontal.setBackgroundColor(mDividerColor);
        mVLineHorizontal2.setBackgroundColor(mDividerColor);
        mVLineVertical.setBackgroundColor(mDividerColor);
        mVLineVertical2.setBackgroundColor(mDividerColor);

        // Buttons are laid out as left, divider one, middle, divider two, right. With one button
        // only the middle shows, with no dividers. With two, the middle and divider one hide,
        // leaving left, divider two, right. Any other count shows all.
        if (mBtnNum == 1) {
            mTvBtnLeft.setVisibility(View.GONE);
            mTvBtnRight.setVisibility(View.GONE);
            mVLineVertical.setVisibility(View.GONE);
            mVLineVertical2.setVisibility(View.GONE);
        } else if (mBtnNum == 2) {
            mTvBtnMiddle.setVisibility(View.GONE);
            mVLineVertical.setVisibility(View.GONE);
        }
    }

    public MultiOptionDialog titleBgColor(int titleBgColor) {
        this.mTitleBgColor = titleBgColor;
        return this;
    }

    @Override
    public MultiOptionDialog title(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Applied in sp, since every text size here is set with COMPLEX_UNIT_SP.
     */
    public MultiOptionDialog titleTextSizeSp(float titleTextSizeSP) {
        this.mTitleTextSize = titleTextSizeSP;
        return this;
    }

    @Override
    public MultiOptionDialog titleTextColor(int titleTextColor) {
        this.mTitleTextColor = titleTextColor;
        return this;
    }

    @Override
    public MultiOptionDialog isTitleShow(boolean isTitleShow) {
        this.mIsTitleShow = isTitleShow;
        return this;
    }

    public MultiOptionDialog lvBgColor(int lvBgColor) {
        this.mLvBgColor = lvBgColor;
        return this;
    }

    @Override
    public MultiOptionDialog cornerRadius(float cornerRadiusDP) {
        this.mCornerRadius = cornerRadiusDP;
        return this;
    }

    public MultiOptionDialog dividerColor(int dividerColor) {
        this.mDividerColor = dividerColor;
        return this;
    }

    /**
     * Converted to pixels before being applied as the list divider height.
     */
    public MultiOptionDialog dividerHeight(float dividerHeightDP) {
        this.mDividerHeight = dividerHeightDP;
        return this;
    }

    /**
     * Used as the pressed color of each row's background in the built-in adapter.
     */
    public MultiOptionDialog itemPressColor(int itemPressColor) {
        this.mItemPressColor = itemPressColor;
        return this;
    }

    public MultiOptionDialog itemTextColor(int itemTextColor) {
        this.mItemTextColor = itemTextColor;
        return this;
    }

    public MultiOptionDialog itemTextSize(float itemTextSizeSP) {
        this.mItemTextSize = itemTextSizeSP;
        return this;
    }

    /**
     * Values are converted to pixels now, not at display time, and later added on top of the row's
     * base padding.
     */
    public MultiOptionDialog setItemExtraPadding(int itemTextSizeLeftDP, int itemTextSizeTopDP, int itemTextSizeRightDP, int itemTextSizeBottomDP) {
        mItemExtraLeft = dp2px(itemTextSizeLeftDP);
        mItemExtraTop = dp2px(itemTextSizeTopDP);
        mItemExtraRight = dp2px(itemTextSizeRightDP);
        mItemExtraBottom = dp2px(itemTextSizeBottomDP);
        return this;
    }

    /**
     * Only CENTER, CENTER_HORIZONTAL, LEFT and START are told apart; other values get the left
     * layout.
     */
    public MultiOptionDialog titleGravity(int titleGravity) {
        this.mTitleGravity = titleGravity;
        return this;
    }

    /**
     * Sets the label's text gravity, and picks the row's left padding: 10 dp for centered labels,
     * otherwise 16 or 18 dp.
     */
    public MultiOptionDialog itemGravity(int itemGravity) {
        this.mItemGravity = itemGravity;
        return this;
    }

    public MultiOptionDialog checkBoxGravity(int checkBoxGravity) {
        this.mCheckBoxGravity = checkBoxGravity;
        return this;
    }

    public MultiOptionDialog checkBoxSelectorResId(int selectorResId) {
        this.mCheckboxSelectorResId = selectorResId;
        return this;
    }

    /**
     * Replaces the slide-in built in init; it takes effect only if set before setUiBeforShow
     * attaches it to the list.
     */
    public MultiOptionDialog layoutAnimation(LayoutAnimationController lac) {
        this.mLac = lac;
        return this;
    }

    /**
     * The duration is set on the animator set before it is handed to the inherited overload; a
     * null set is passed on as is.
     */
    public MultiOptionDialog showAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return showAnim(bas);
    }

    public MultiOptionDialog dismissAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return dismissAnim(bas);
    }


    @Override
    public void onClick(View v) {
        // The flag flips first and every item takes its new value, so with all items preset by
        // setSelectedPosition, the first tap clears them all.
        mIsSelectedAll = !mIsSelectedAll;

        if (mContents != null && mContents.size() > 0) {
            for (DialogItem dialogItem : mContents) {
                dialogItem.setIsSelected(mIsSelectedAll);
            }
            // Refreshing the adapter redraws the rows, so the checkbox images follow the new
            // flags.
            mAdapter.notifyDataSetChanged();

        }
    }

    public interface MultiOptionDialogListener extends OptionListener {
        /**
         * Both lists run in ascending index order and line up entry by entry, one position and one
         * name for each selected item.
         */
        void onMultiOptionItemSelected(List<Integer> position, List<String> itemName);
    }

    /**
     * Holds one row's label and its checked flag; items start unselected, and the dialog changes
     * the flag in place.
     */
    public static class DialogItem {
        public String mOperName;
        public boolean mIsSelected = false;

        public DialogItem(String operName) {
            this.mOperName = operName;
        }

        public boolean isSelected() {
            return mIsSelected;
        }

        public void setIsSelected(boolean mIsSelected) {
            this.mIsSelected = mIsSelected;
        }
    }

    public MultiOptionDialog setOnMultiOptionListener(MultiOptionDialogListener multiOptionDialogListener) {
        this.mMultiOptionDialogListener = multiOptionDialogListener;
        return this;
    }

    /**
     * 设置当前选中的position
     * @param selectedPos
     */
    public MultiOptionDialog setSelectedPosition(List<Integer> selectedPos) {
        // Only sets flags and never clears them. With three items and input [0, 2, 5], items 0 and
        // 2 are selected and 5 is skipped as out of range.
        if (selectedPos == null || selectedPos.size() == 0) {
            return this;
        }

        if (mContents != null && mContents.size() > 0) {
            for (Integer pos : selectedPos) {
                if (pos < mContents.size() && pos >= 0) {
                    mContents.get(pos).setIsSelected(true);
                }
            }

            // Recomputed after presetting so the next select-all tap does the expected thing: if
            // every item is now selected it clears them, otherwise it selects all.
            boolean isAllSelect = true;
            for (DialogItem dialogItem : mContents) {
                if (!dialogItem.isSelected()) {
                    isAllSelect = false;
                    break;
                }
            }
            mIsSelectedAll = isAllSelect;
        }
        return this;
    }

    private class ListDialogAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each call builds a fresh horizontal row: the label takes the free width through
            // weight 1, and the checkbox image is placed before or after it.
            DialogItem dialogItem = mContents.get(position);
            LinearLayout llItem = new LinearLayout(mContext);
            llItem.setOrientation(LinearLayout.HORIZONTAL);
            llItem.setGravity(Gravity.CENTER_VERTICAL);

            TextView tvItem = new TextView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            lp.weight = 1f;
            tvItem.setLayoutParams(lp);
            tvItem.setSingleLine(true);
            tvItem.setTextColor(mItemTextColor);
            tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, mItemTextSize);
            tvItem.setGravity(mItemGravity);

            ImageView ivItem = new ImageView(mContext);
            // The gap between the checkbox and the label is the image's right padding: 15 dp when
            // the box is on the left, 8 dp when it is on the right.
            if (mCheckBoxGravity == Gravity.LEFT) {
                ivItem.setPadding(0, 0, dp2px(15), 0);
                llItem.addView(ivItem);
                llItem.addView(tvItem);
            } else {
                ivItem.setPadding(0, 0, dp2px(8), 0);
                llItem.addView(tvItem);
                llItem.addView(ivItem);
            }

            float radius = dp2px(mCornerRadius);
            // When the title is hidden, the selector is also given the item count and this row's
            // position, which the title-shown call leaves out.
            if (mIsTitleShow) {
                ResourceUtils.setBackground(llItem, CornerUtils.listItemSelector(radius, Color.TRANSPARENT, mItemPressColor, false));
            } else {
                ResourceUtils.setBackground(llItem,
                        CornerUtils.listItemSelector(radius, Color.TRANSPARENT, mItemPressColor, mContents.size(), position));
            }
            // The values are not what the names say: padding15dp is 16 dp with a left checkbox and
            // 18 dp otherwise, and padding8dp is 10 dp.
            int padding15dp;
            if (mCheckBoxGravity == Gravity.LEFT) {
                padding15dp = dp2px(16);
            } else {
                padding15dp = dp2px(18);
            }
            int padding10dp = dp2px(10);
            int padding8dp = dp2px(10);

            // For example, LEFT item gravity, a right-side checkbox and no extra padding give 18
            // dp on the left and 10 dp on the other three sides.
            if (mItemGravity == Gravity.LEFT || mItemGravity == Gravity.START) {
                llItem.setPadding(mItemExtraLeft + padding15dp, mItemExtraTop + padding10dp, mItemExtraRight + padding8dp, mItemExtraBottom + padding10dp);
            } else if (mItemGravity == Gravity.CENTER || mItemGravity == Gravity.CENTER_HORIZONTAL) {
                llItem.setPadding(mItemExtraLeft + padding8dp, mItemExtraTop + padding10dp, mItemExtraRight + padding8dp, mItemExtraBottom + padding10dp);
            } else {
                llItem.setPadding(mItemExtraLeft + padding15dp, mItemExtraTop + padding10dp, mItemExtraRight + padding8dp, mItemExtraBottom + padding10dp);
            }
            ivItem.setImageDrawable(ResourceUtils.getDrawable(mContext, mCheckboxSelectorResId));
            // The image's selected state follows the item's flag, so notifyDataSetChanged after a
            // toggle redraws the checkbox to match.
            ivItem.setSelected(dialogItem.isSelected());
            tvItem.setText(dialogItem.mOperName);

            return llItem;
        }
    }
}
