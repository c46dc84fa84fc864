/*
 * Static helpers that build, style and show the library's dialogs and popups in one call, then
 * return the shown instance so callers can update or dismiss it. Each helper creates a dialog,
 * applies fixed corner, size and colour settings and takes its enter and exit animations from the
 * shared static fields. It then calls show(), and the date and area pickers load their initial
 * data only after that. The option, action sheet and popup helpers return null without showing
 * anything when their item list is null or empty, so callers must check the result. In the confirm
 * and action sheet helpers, the dialog dismisses itself before the caller's listener runs.
 */
package com.aldelin.lib.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.flyco.animation.BounceEnter.BounceBottomEnter;
import com.flyco.animation.BounceEnter.BounceTopEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.aldelin.lib.util.ResourceUtils;

import java.util.Date;
import java.util.List;

public class DialogUtils {
    /**
     * Global switches read at call time by the animated helpers, so changing them affects only
     * dialogs shown afterwards. When SHOW_ANIMATION is false, most helpers pass null animators,
     * but showConfirmDialog skips its animation calls altogether.
     */
    public static boolean SHOW_ANIMATION = true;//是否显示动画
    public static int ENTER_ANIMATION_TIME_MILLS = 300;//进入动画时间
    public static int EXIT_ANIMATION_TIME_MILLS = 200;//退出动画时间

    /**
     * Title strip colours shared by both option-list dialogs; the strings are ARGB, so the leading
     * byte is the alpha.
     */
    public static int COLOR_OPTION_TITLE_BG = Color.parseColor("#fffafafa");
    public static int COLOR_OPTION_TITLE_TEXT = Color.parseColor("#8a000000");

    /**
     * Returns null and creates nothing when values is null or empty. A null title falls back to
     * the default prompt. The dialog uses width scale 0.8 and height scale 0.75, with the title
     * and items aligned left.
     */
    public static SingleOptionDialog showSingleOptionDialog(Context context, List<String> values, String text, SingleOptionDialog.SingleOptionDialogListener singleOptionDialogListener) {
        if (values == null || values.size() == 0) {
            return null;
        }
        SingleOptionDialog singleOptionDialog = new SingleOptionDialog(context, values);
        singleOptionDialog.setOnSingleOptionListener(singleOptionDialogListener)
                //标题
                .title(text == null ? "请选择" : text)
                .titleTextSizeSP(18f)
                .titleBgColor(COLOR_OPTION_TITLE_BG)
                .titleTextColor(COLOR_OPTION_TITLE_TEXT)
                .titleGravity(Gravity.LEFT)
                .itemGravity(Gravity.LEFT)
                //圆角设置
                .cornerRadius(5)
                //宽度
                .widthScale(0.8f)
                //高度
                .heightScale(0.75f)
                //动画效果
                .layoutAnimation(null)
                .showAnim(SHOW_ANIMATION ? new BounceBottomEnter() : null, ENTER_ANIMATION_TIME_MILLS)
                .dismissAnim(SHOW_ANIMATION ? new SlideBottomExit() : null, EXIT_ANIMATION_TIME_MILLS)
                .show();
        return singleOptionDialog;
    }

    /**
     * Same empty-list and title rules as showSingleOptionDialog. initSelectedPos is handed to the
     * dialog before show(), and the checkboxes are aligned right.
     */
    public static MultiOptionDialog showMultiOptionDialog(Context context, List<String> values,
                                                          List<Integer> initSelectedPos,
                                                          String text, MultiOptionDialog.MultiOptionDialogListener multiOptionDialogListener) {
        if (values == null || values.size() == 0) {
            return null;
        }
        MultiOptionDialog multiOptionDialog = new MultiOptionDialog(context, values);
        multiOptionDialog.setOnMultiOptionListener(multiOptionDialogListener)
                .setSelectedPosition(initSelectedPos)
                //标题
                .title(text == null ? "请选择" : text)
                .titleTextSizeSp(18f)
                .titleBgColor(COLOR_OPTION_TITLE_BG)
                .titleTextColor(COLOR_OPTION_TITLE_TEXT)
                .titleGravity(Gravity.LEFT)
                .itemGravity(Gravity.LEFT)
                .checkBoxGravity(Gravity.RIGHT)
                //圆角设置
                .cornerRadius(5)
                //宽度
                .widthScale(0.8f)
                //高度
                .heightScale(0.75f)
                //动画效果
                .layoutAnimation(null)
                .showAnim(SHOW_ANIMATION ? new BounceBottomEnter() : null, ENTER_ANIMATION_TIME_MILLS)
                .dismissAnim(SHOW_ANIMATION ? new SlideBottomExit() : null, EXIT_ANIMATION_TIME_MILLS)
                .show();
        return multiOptionDialog;
    }

    /**
     * No input check here. pickType and the listener are set before show(), but initData(initDate)
     * runs only after show(). The dialog is sized at width scale 0.9 and height scale 0.65.
     */
    public static DatePickerDialog showDatePickerDialog(Context context, int pickType,
                                                        Date initDate,
                                                        DatePickerDialog.DatePickerListener datePickerListener) {
        DatePickerDialog datePickerDialog = new DatePickerDialog(context);
        datePickerDialog.setOnDatePickerListener(datePickerListener);
        datePickerDialog.setPickType(pickType);
        datePickerDialog
                //圆角设置
                .cornerRadius(5)
                //宽度
                .widthScale(0.9f)
                //高度
                .heightScale(0.65f)
                //显示与消失时的动画效果
                .showAnim(SHOW_ANIMATION ? new BounceBottomEnter() : null, ENTER_ANIMATION_TIME_MILLS)
                .dismissAnim(SHOW_ANIMATION ? new SlideBottomExit() : null, EXIT_ANIMATION_TIME_MILLS)
                .show();
        datePickerDialog.initData(initDate);
        return datePickerDialog;
    }


    /**
     * Exactly one initData overload runs after show(). names wins when both arrays are given,
     * indexs is used only when names is null, and the no-argument form runs when both are null.
     */
    public static AreaPickerDialog showAreaPickerDialog(Context context, String[] names, int[] indexs,
                                                        AreaPickerDialog.AreaPickerListener areaPickerListener) {
        AreaPickerDialog areaPickerDialog = new AreaPickerDialog(context);
        areaPickerDialog.setOnAreaPickerListener(areaPickerListener);
        areaPickerDialog
                //圆角设置
                .cornerRadius(5)
                //宽度
                .widthScale(0.9f)
                //高度
                .heightScale(0.65f)
                //显示与消失时的动画效果
                .showAnim(SHOW_ANIMATION ? new BounceBottomEnter() : null, ENTER_ANIMATION_TIME_MILLS)
                .dismissAnim(SHOW_ANIMATION ? new SlideBottomExit() : null, EXIT_ANIMATION_TIME_MILLS)
                .show();
        if (names != null) {
            areaPickerDialog.initData(names);
        } else if (indexs != null) {
            areaPickerDialog.initData(indexs);
        } else {
            areaPickerDialog.initData();
        }
        return areaPickerDialog;
    }

    /**
     * Shortcut for the full overload with icons shown.
     */
    public static PopupMenu showPopMenuDialog(Activity context, View anchorView, int offsetX, int offsetY,
                                              int itemWidth,
                                              List<PopupMenu.MenuItem> menuItems, PopupMenu.OnMenuItemClickListener listener) {
        return showPopMenuDialog(context, anchorView, offsetX, offsetY, itemWidth, menuItems, listener, true);
    }

    /**
     * Returns null when menuItems is null or empty, or when the anchor or activity is null. Height
     * is computed rather than measured: one row height per item plus a third of a row. With a
     * 135px row and 3 items, that is 3*135 + 135/3 = 405 + 45 = 450px, and the integer division
     * drops any remainder. The menu drops down from anchorView, shifted by offsetX and offsetY.
     */
    public static PopupMenu showPopMenuDialog(Activity context, View anchorView, int offsetX, int offsetY,
                                              int itemWidth, List<PopupMenu.MenuItem> menuItems, PopupMenu.OnMenuItemClickListener listener, boolean needShowIcon) {
        if (menuItems == null || menuItems.size() == 0 || anchorView == null || context == null) {
            return null;
        }
        PopupMenu menu = new PopupMenu(context);
        final int oneItemHeight = ResourceUtils.getDimensionPixelSize(context, R.dimen.height_45_dp);
        final int popHeight = menuItems.size() * oneItemHeight + oneItemHeight / 3;
        menu.setHeight(popHeight)
                .setWidth(itemWidth)
                .showIcon(needShowIcon)
                .dimBackground(true)
                .needAnimationStyle(true)
                .setAnimationStyle(R.style.PopMenuAnimation)
                .addMenuList(menuItems)
                .setOnMenuItemClickListener(listener);
        menu.showAsDropDown(anchorView, offsetX, offsetY);
        return menu;
    }

    /**
     * 弹出一个警告提示框
     *
     * @param context
     * @param msg
     * @return
     */
    public static ConfirmDialog showConfirmDialog(Context context, String msg, String title,
                                                  View.OnClickListener onRightClickListener) {
        // Default cancel and confirm labels with no left listener, so the left button only
        // dismisses.
        return showConfirmDialog(context, msg, title, "取消", "确定", null, onRightClickListener);
    }

    /**
     * 弹出一个警告提示框
     *
     * @param context
     * @param msg
     * @return
     */
    public static ConfirmDialog showConfirmDialog(Context context, String msg, String title,
                                                  String leftText, String rightText,
                                                  View.OnClickListener onRightClickListener) {
        // Custom labels with no left listener; empty labels leave the dialog's own labels in place
        // (see the full overload).
        return showConfirmDialog(context, msg, title, leftText, rightText, null, onRightClickListener);
    }

    public static ConfirmDialog showConfirmDialog(Context context, String msg, String title,
                                                  View.OnClickListener onLeftClickListener,
                                                  View.OnClickListener onRightClickListener) {
        // Default labels with listeners on both buttons.
        return showConfirmDialog(context, msg, title, "取消", "确定", onLeftClickListener, onRightClickListener);
    }

    /**
     * The full form that the other three overloads delegate to. Button labels are applied only
     * when both leftText and rightText are non-empty; otherwise the dialog keeps its own labels. A
     * null title is replaced by the warning string resource. Both click handlers are attached
     * after show(). Each one dismisses first and then calls the caller's listener with a null
     * View, so listeners must not use that argument.
     */
    public static ConfirmDialog showConfirmDialog(Context context,
                                                  String msg,
                                                  String title,
                                                  String leftText,
                                                  String rightText,
                                                  View.OnClickListener onLeftClickListener,
                                                  View.OnClickListener onRightClickListener) {
        final ConfirmDialog dialog = new ConfirmDialog(context);
        // With animation off, no animators are set at all and the dialog's own defaults apply.
        if (SHOW_ANIMATION) {
            dialog.showAnim(new BounceTopEnter(), ENTER_ANIMATION_TIME_MILLS);
            dialog.dismissAnim(new SlideBottomExit(), EXIT_ANIMATION_TIME_MILLS);
        }
        if (!TextUtils.isEmpty(leftText) && !TextUtils.isEmpty(rightText)) {
            dialog.btnText(leftText, rightText);
        }
        dialog
                .title(title == null ? ResourceUtils.getString(context, R.string.warn) : title)
                .btnTextSize(15.5f, 15.5f)//
                .cornerRadius(5)//
                .content(msg)//
                .contentGravity(Gravity.CENTER)
                .style(1)
                .widthScale(0.85f)
                .show();
        // The left handler keeps whatever exit animation was set above.
        dialog.setOnBtnClickL(new OnBtnClickL() {
                                  @Override
                                  public void onBtnClick() {
                                      dialog.dismiss();
                                      if (onLeftClickListener != null) {
                                          onLeftClickListener.onClick(null);
                                      }
                                  }
                              },
                new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        // Clearing the exit animation makes the right button close the dialog
                        // immediately, unlike the left button.
                        dialog.dismissAnim(null);
                        dialog.dismiss();
                        if (onRightClickListener != null) {
                            onRightClickListener.onClick(null);
                        }
                    }
                });
        return dialog;
    }

    /**
     * Returns null for a null or empty list. The items are copied into an array so the click
     * handler can look up the clicked text by position. A null title hides the title row;
     * otherwise the title is shown at 16sp in gray on white. The items use the primary colour at
     * 18sp, and cancelText also receives that colour.
     */
    public static ActionSheetDialog showActionSheetDialog(Context context, List<String> items, String title, View animateView, ActionSheetDialogListener listener) {
        if (items == null || items.size() == 0) {
            return null;
        }
        final String[] stringItems = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            stringItems[i] = items.get(i);
        }
        final ActionSheetDialog sheetDialog = new ActionSheetDialog(context, stringItems, animateView);
        int itemColor = ResourceUtils.getColor(context, R.color.colorPrimary);
        int titleColor = ResourceUtils.getColor(context, R.color.gray);
        int whiteColor = ResourceUtils.getColor(context, R.color.white);
        if (title == null) {
            sheetDialog.isTitleShow(false)
                    .itemTextColor(itemColor)
                    .itemTextSize(18f)
                    .cancelText(itemColor)
                    .cancelTextSize(18)
                    .lvBgColor(whiteColor)
                    .show();
        } else {
            sheetDialog.title(title)//
                    .titleTextSize_SP(16f)//
                    .titleTextColor(titleColor)
                    .itemTextColor(itemColor)
                    .itemTextSize(18f)
                    .cancelText(itemColor)
                    .cancelTextSize(18)
                    .titleBgColor(whiteColor)
                    .lvBgColor(whiteColor)
                    .show();
        }
        // Each click dismisses the sheet, then reports the position together with
        // stringItems[position]; a null listener only dismisses.
        sheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                sheetDialog.dismiss();
                if (listener != null) {
                    listener.onActionSheetItemClick(position, stringItems[position]);
                }
            }
        });
        return sheetDialog;
    }

    /**
     * cancelable is inverted into setIsForce. A non-cancelable dialog therefore ignores back and
     * outside touches, and its bottom button does not close it either. The button listener
     * receives the stored save path, which this helper never sets.
     */
    public static DownloadProgressDialog showDownloadProgressDialog(
            Context context,
            String title,
            boolean isShowDetail,
            boolean isShowBottomBtn,
            String bottomBtnText,
            DownloadProgressDialog.OnBtnClickListener onBtnClickListener, boolean cancelable) {
        DownloadProgressDialog dialog = new DownloadProgressDialog(context);
        dialog.showAnim(SHOW_ANIMATION ? new BounceTopEnter() : null, ENTER_ANIMATION_TIME_MILLS);
        dialog.dismissAnim(SHOW_ANIMATION ? new SlideBottomExit() : null, EXIT_ANIMATION_TIME_MILLS);
        dialog.title(title)
                .btnText(bottomBtnText)
                .widthScale(0.85f)
                .setIsShowDetail(isShowDetail)
                .setIsShowBottomBtn(isShowBottomBtn)
                .onBtnClickListener(onBtnClickListener)
                .setIsForce(!cancelable)
                .show();
        return dialog;
    }

    /**
     * Framework ProgressDialog with a horizontal bar; the caller advances it with setProgress up
     * to max.
     */
    public static ProgressDialog showHorizontialProgressDialog(Context context, String msg, int max, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(msg);
        progressDialog.setMax(max);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Spinner style shows indeterminate progress, so no max is set.
     */
    public static ProgressDialog showSpinningProgressDialog(Context context, String msg, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * Callback for showActionSheetDialog, receiving the clicked index and its text.
     */
    public interface ActionSheetDialogListener {
        void onActionSheetItemClick(int position, String clickItem);
    }
}
