package com.aldelin.lib.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: one row per {@link MenuItem} (icon and text); a tap on a row
 * closes the menu and reports the row's position. Optionally dims the activity while it shows.
 */
public class PopupMenu {
    private final Activity mActivity;
    private final List<MenuItem> mMenuItems = new ArrayList<>();
    private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean mShowIcon = true;
    private boolean mDimBackground = true;
    private boolean mNeedAnimationStyle = true;
    private int mAnimationStyle;
    private OnMenuItemClickListener mListener;
    private PopupWindow mPopupWindow;

    public PopupMenu(Activity activity) {
        mActivity = activity;
    }

    public PopupMenu setHeight(int height) {
        mHeight = height;
        return this;
    }

    public PopupMenu setWidth(int width) {
        mWidth = width;
        return this;
    }

    public PopupMenu showIcon(boolean showIcon) {
        mShowIcon = showIcon;
        return this;
    }

    public PopupMenu dimBackground(boolean dimBackground) {
        mDimBackground = dimBackground;
        return this;
    }

    public PopupMenu needAnimationStyle(boolean needAnimationStyle) {
        mNeedAnimationStyle = needAnimationStyle;
        return this;
    }

    public PopupMenu setAnimationStyle(int animationStyle) {
        mAnimationStyle = animationStyle;
        return this;
    }

    public PopupMenu addMenuList(List<MenuItem> menuItems) {
        mMenuItems.addAll(menuItems);
        return this;
    }

    public PopupMenu setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
        return this;
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        LinearLayout content = new LinearLayout(mActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        // The height given is the rows plus a third of one row as padding (see DialogUtils).
        int rowHeight = mHeight > 0 ? mHeight * 3 / (3 * mMenuItems.size() + 1) : ViewGroup.LayoutParams.WRAP_CONTENT;
        for (int i = 0; i < mMenuItems.size(); i++) {
            final int position = i;
            MenuItem item = mMenuItems.get(i);
            TextView row = new TextView(mActivity);
            row.setText(item.getText());
            row.setTextColor(Color.parseColor("#303030"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(24, 0, 24, 0);
            if (mShowIcon && item.getIcon() != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                row.setCompoundDrawablePadding(16);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onMenuItemClick(position);
                    }
                }
            });
            content.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));
        }
        mPopupWindow = new PopupWindow(content, mWidth, mHeight, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        if (mNeedAnimationStyle && mAnimationStyle != 0) {
            mPopupWindow.setAnimationStyle(mAnimationStyle);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
        if (mDimBackground) {
            setBackgroundAlpha(0.7f);
        }
        mPopupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setBackgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = alpha;
        mActivity.getWindow().setAttributes(lp);
    }

    public static class MenuItem {
        private int mIcon;
        private String mText;

        public MenuItem(int icon, String text) {
            mIcon = icon;
            mText = text;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getText() {
            return mText;
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position);
    }
}
