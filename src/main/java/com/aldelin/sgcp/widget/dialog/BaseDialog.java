/*
 * Builds and tracks modal dialogs on top of BaseDialogWindow. Builder collects a title, message,
 * option list, custom content, extra view and buttons, and create places them into the inflated
 * dialog layout in a fixed order before setting that layout as the window's content. show skips
 * the window when setItems was given no options. A static list shared by all builders holds the
 * dialogs registered through put, and removeDialog pops from its end to close the topmost showing
 * dialog or all of them. Button and list-item listeners find their dialog through the view tag and
 * fall back to that list, while the clear-selection mode is also static and is reset by each new
 * Builder.
 */
package com.aldelin.sgcp.widget.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.sound_recorder.MP3Recorder;

import java.util.ArrayList;
import java.util.List;

public class BaseDialog extends BaseDialogWindow {

    /**
     * Style codes passed to addButton and buildButton. Only the confirm and cancel codes select a
     * text and a background.
     */
    public static final int CANCEL_BUTTON_STYLE = 1;
    public static final int CONFIRM_BUTTON_STYLE = CANCEL_BUTTON_STYLE + 1;
    public static final int DEFAULT_BUTTON_STYLE = CONFIRM_BUTTON_STYLE + 1;

    public BaseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        public static boolean parentCanDismiss = true;
        /**
         * Shared by all builders. Each constructor resets it and the three-argument setItems sets
         * it, while an options adapter copies the value at the moment it is created.
         */
        private static boolean mClearSelectionMode = false;
        /**
         * Holds the dialogs registered with put. removeDialog treats the last entry as the topmost
         * dialog.
         */
        private static List<BaseDialogWindow> mDialogList = new ArrayList<BaseDialogWindow>();

        private Context mContext = null;
        private BaseDialogWindow mDialog = null;

        private final int MSG_TEXT_COLOR = Color.rgb(0x70, 0x92, 0xbe);
        private View mDialogBaseLayout = null;
        private FrameLayout mDialogTitleLayout = null;
        private FrameLayout mDialogContentLayout = null;
        private LinearLayout mDialogButtonLayout = null;

        private String mTitle = null;
        private String mMessage = null;
        private boolean mAddCloseIcon = false;
        private View mContent = null;
        private View mMoreView = null;

        private ArrayList<Button> mButtons = null;
        private ListView mOptionsList = null;
        private String[] mOptions = new String[] {};

        public Builder(Context c) {
            mClearSelectionMode = false;
            // Cleared only by setItems when it gets no options, which makes show do nothing.
            this.mShow = true;

            mContext = c;
            init();
        }

        private void init() {
            // The anonymous window forwards focus changes and dismissal to the builder's hooks, so
            // a Builder subclass sees every dismissal, including the one started from
            // Builder.dismiss.
            mDialog = new BaseDialogWindow(mContext) {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    super.onWindowFocusChanged(hasFocus);
                    onDialogWindowFocusChanged(hasFocus);
                }

                @Override
                public void dismiss() {
                    super.dismiss();
                    dismissDialog();
                }
            };

            mDialogBaseLayout = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout, null);
            // Uses the window width at construction time, so a later setDialogWidth does not
            // change this minimum.
            mDialogBaseLayout.setMinimumWidth(mDialog.getWidth());

            mDialogTitleLayout = (FrameLayout) this.mDialogBaseLayout
                    .findViewById(R.id.dialog_title_layout);
            mDialogContentLayout = (FrameLayout) this.mDialogBaseLayout
                    .findViewById(R.id.dialog_content_layout);
            mDialogButtonLayout = (LinearLayout) this.mDialogBaseLayout
                    .findViewById(R.id.dialog_buttons_layout);

            mButtons = new ArrayList<Button>();

            this.mDialogTitleLayout.findViewById(R.id.dialog_title_close_icon)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The close icon stops any recorder playback and sets the music stream
                            // mute from CommonVariable.isstate before it closes the dialog.
                            if (getmRecorder() != null) {
                                closeRecorder(mRecorder);
                            }
                            if (CommonVariable.isstate) {
                                AudioManager mgr = (AudioManager) mContext
                                        .getSystemService(Context.AUDIO_SERVICE);
                                mgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
                            } else {
                                AudioManager mgr = (AudioManager) mContext
                                        .getSystemService(Context.AUDIO_SERVICE);
                                mgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
                            }
                            // This is the Builder's dismiss, which closes this builder's window.
                            dismiss();
                        }
                    });
            mDialog.setCanceledOnTouchOutside(false);
        }

        public MP3Recorder mRecorder = null;

        public MP3Recorder getmRecorder() {
            return mRecorder;
        }

        public void setmRecorder(MP3Recorder mRecorder) {
            this.mRecorder = mRecorder;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setContentPadding(int pad) {
            // Applies at once to the content frame, so the padding surrounds whatever create later
            // puts into it.
            this.mDialogContentLayout.setPadding(pad, pad, pad, pad);
            return this;
        }

        public Builder setTitle(int titleResID) {
            this.mTitle = mContext.getString(titleResID);
            return this;
        }

        public Builder addCloseIcon() {
            this.mAddCloseIcon = true;
            return this;
        }

        public Builder addLayout() {
            // Hides the whole title frame, so a title or close icon set later stays inside a
            // hidden view.
            this.mDialogTitleLayout.setVisibility(View.GONE);
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        public Builder setMessage(int msgResID) {
            this.mMessage = mContext.getString(msgResID);
            return this;
        }

        public Builder setDialogContentView(View contentView) {
            this.mContent = contentView;
            return this;
        }

        public Builder setDialogContentView(int contentViewID) {
            // Inflated with no parent, so the resource's root layout params are dropped, and
            // create applies MATCH_PARENT instead.
            this.mContent = LayoutInflater.from(mContext).inflate(contentViewID, null);
            return this;
        }

        public View getContentView() {
            return this.mContent;
        }

        /**
         * 在Dialog中添加view
         * 
         * @param view，此view添加在Dialog消息内容的下方
         */
        public Builder addView(View view) {
            // Only the last view given is kept.
            this.mMoreView = view;
            return this;
        }

        private boolean mShow;

        public Builder setItems(String[] options, boolean addClearSelection,
                OnDialogItemClickListener onDialogItemClick) {
            mClearSelectionMode = addClearSelection;
            if (!mClearSelectionMode) {
                return this.setItems(options, onDialogItemClick);
            } else {
                // Shifts every option down by one behind the clear-selection text. For example
                // ["A","B"] becomes [clear text, "A", "B"], and OnDialogItemClickListener later
                // maps the positions back.
                String[] newOptions = new String[options.length + 1];
                newOptions[0] = mContext.getString(R.string.bi_clear_selection);
                for (int i = 1; i < newOptions.length; i++) {
                    newOptions[i] = options[i - 1];
                }
                return this.setItems(newOptions, onDialogItemClick);
            }
        }

        public Builder setItems(String[] options, OnDialogItemClickListener onDialogItemClick) {
            if (options == null || options.length == 0) {
                // No list is built and show becomes a no-op, but a list built by an earlier
                // setItems call on this builder is kept.
                mShow = false;

            } else {
                // The adapter reads this array on each getCount and getView, so the options are
                // not copied.
                this.mOptions = options;

                mOptionsList = new ListView(mContext);
                // The tag lets OnDialogItemClickListener dismiss this dialog rather than the
                // topmost registered one.
                mOptionsList.setTag(mDialog);
                // Item clicks normally arrive from the adapter's touch handling after the release
                // animation, not through the list's own click dispatch.
                mOptionsList.setAdapter(new BaseDialogAdapter(onDialogItemClick));
                mOptionsList.setOnItemClickListener(onDialogItemClick);
                mOptionsList.setBackgroundColor(Color.TRANSPARENT);
                mOptionsList.setCacheColorHint(Color.TRANSPARENT);

                mOptionsList.setDivider(new ColorDrawable(mContext.getResources().getColor(
                        R.color.sgcp_gray_hide)));
                mOptionsList.setDividerHeight(2);
                mOptionsList.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return this;
        }

        public Builder addButton(Button button) {
            this.mButtons.add(button);
            return this;
        }

        public Builder addPositiveButton(OnDialogButtonClickListener onButtonClick) {
            // Clears only when two or more buttons exist. A negative then a positive call keeps
            // both, while a third call starts over with one button.
            if (this.mButtons.size() > 1)
                this.mButtons.clear();
            return this.addButton(CONFIRM_BUTTON_STYLE, onButtonClick);
        }

        public Builder addNegativeButton(OnDialogButtonClickListener onButtonClick) {
            if (this.mButtons.size() > 1)
                this.mButtons.clear();
            return this.addButton(CANCEL_BUTTON_STYLE, onButtonClick);
        }

        public Builder addButton(int srcResID, OnDialogButtonClickListener onButtonClick) {
            // The int is a style code, not a resource id. Values other than the two styles give a
            // button with no text or background.
            Button button = buildButton(mContext, srcResID);
            // The tag tells OnDialogButtonClickListener which window to close.
            button.setTag(mDialog);
            if (onButtonClick == null) {
                // A null listener becomes one that returns false, so a click simply closes the
                // dialog.
                button.setOnClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onDialogButtonClick(View view) {
                        return false;
                    }
                });
            } else {
                button.setOnClickListener(onButtonClick);
            }
            mButtons.add(button);
            return this;
        }

        public static Button buildButton(Context c, int backgroundResource) {
            Button newbtn = new Button(c);
            if (backgroundResource == CONFIRM_BUTTON_STYLE) {
                newbtn.setText(R.string.confirm);
                newbtn.setBackgroundResource(R.drawable.common_btn_confirm_selector);
            } else if (backgroundResource == CANCEL_BUTTON_STYLE) {
                newbtn.setText(R.string.cancel);
                newbtn.setBackgroundResource(R.drawable.common_btn_cancel_selector);
            }
            return newbtn;
        }

        public Builder setDialogWidth(int width) {
            // Adds 20 to the width given, so 300 becomes 320.
            mDialog.setWidth(width + 20);
            return this;
        }

        public Builder setDialogHeight(int height) {
            mDialog.setHeight(height);
            return this;
        }

        /**
         * Set whether this dialog is cancelable with the BACK key.
         */
        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public BaseDialogWindow create() {

            if (mTitle != null) {
                TextView title = (TextView) this.mDialogTitleLayout.findViewById(R.id.dialog_title);
                title.setShadowLayer(2, 2, 2, 0xAAAAAAAA);
                title.setVisibility(View.VISIBLE);
                title.setText(mTitle);
            }

            if (mAddCloseIcon) {
                this.mDialogTitleLayout.findViewById(R.id.dialog_title_close_icon).setVisibility(
                        View.VISIBLE);
            }

            if (mMessage != null) {
                TextView message = (TextView) this.mDialogContentLayout
                        .findViewById(R.id.dialog_message);
                message.setText(mMessage);
                message.setPadding(0, 30, 0, 30);
                message.setTextColor(MSG_TEXT_COLOR);
                message.setVisibility(View.VISIBLE);
            }

            // Order matters here. The option list replaces the message, custom content then
            // replaces the option list, and the extra view is added after whichever of them
            // remains.
            if (mOptionsList != null) {
                mDialogContentLayout.removeAllViews();
                mDialogContentLayout.addView(mOptionsList);
            }

            if (mContent != null) {
                mDialogContentLayout.removeAllViews();
                mDialogContentLayout
                        .addView(mContent, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT));
            }

            if (mMoreView != null) {
                mDialogContentLayout.addView(mMoreView);
            }

            if (mButtons.size() != 0) {
                addButtonInLayout();
            }

            // The base layout becomes the window's content only here, so builder settings made
            // after create do not reach an already created window except through the views it
            // shares.
            this.mDialog.setContentView(this.mDialogBaseLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            return this.mDialog;
        }

        public void show() {
            // With mShow false, neither create nor the window runs.
            if (mShow)
                create().show();
        }

        public static void put(BaseDialogWindow dialog) {
            mDialogList.add(dialog);
        }

        public static void remove(BaseDialogWindow dialog) {
            mDialogList.remove(dialog);
        }

        public static List<BaseDialogWindow> getDialogList() {

            return mDialogList;
        }

        private void addButtonInLayout() {

            mDialogButtonLayout.removeAllViews();
            // One button keeps its wrap-content size with small margins. The first params set on
            // it are replaced by the second.
            if (mButtons.size() == 1) {
                Button button = mButtons.get(0);
                button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(3, 10, 3, 10);
                button.setLayoutParams(lp);
                this.mDialogButtonLayout.setVisibility(View.VISIBLE);
                this.mDialogButtonLayout.addView(button);
            } else if (mButtons.size() == 2) {
                // Both buttons share one weighted params object with zero width, so they split the
                // row equally.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.weight = 1;
                lp.setMargins(5, 5, 5, 5);
                for (Button btn : mButtons) {
                    btn.setLayoutParams(lp);
                    this.mDialogButtonLayout.setVisibility(View.VISIBLE);
                    this.mDialogButtonLayout.addView(btn);
                }
            } else {
                // Three or more buttons each get an equal fixed width, with room left for one
                // more. For example, a width of 600 with three buttons gives 150 each and leaves
                // 150 unused.
                int maxWidth = mDialog.getWidth() / (mButtons.size() + 1);
                for (int i = 0; i < mButtons.size(); i++) {
                    Button button = mButtons.get(i);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(maxWidth,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    button.setLayoutParams(lp);
                    this.mDialogButtonLayout.setVisibility(View.VISIBLE);
                    this.mDialogButtonLayout.addView(button);
                }
            }
        }

        public boolean isShowing() {
            return mDialog.isShowing();
        }

        /** Called when this builder's window gains or loses focus; a subclass hooks in here. */
        public void onDialogWindowFocusChanged(boolean hasFocus) {
        }

        /** Called when this builder's window is dismissed; a subclass hooks in here. */
        public void dismissDialog() {
        }

        /**
         * 关闭dialog
         */
        public void dismiss() {
            // Hides the soft keyboard for the custom content's window before closing, so an edit
            // field in the content does not leave the keyboard open.
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getContentView() != null)
                imm.hideSoftInputFromWindow(getContentView().getWindowToken(), 0);
            // Closes this builder's window and drops it from the shared list.
            mDialogList.remove(mDialog);
            // Dismissing the window also runs the dismissDialog hook through the anonymous window
            // built in init.
            mDialog.dismiss();
        }

        private void closeRecorder(MP3Recorder recorder) {
            recorder.stopPlayback();
        }

        public static void removeDialog(boolean removeAll) {
            try {
                // Pops entries from the end. Null or hidden dialogs are discarded, and with
                // removeAll false the loop stops after the first dialog it dismisses. For example,
                // with [A showing, B hidden], B is dropped, then A is dismissed and the loop
                // stops, leaving the list empty.
                while (mDialogList.size() > 0) {
                    BaseDialogWindow dialog = mDialogList.remove(mDialogList.size() - 1);
                    if (dialog == null || !dialog.isShowing()) {
                        continue;
                    } else {
                        dialog.dismiss();
                        if (!removeAll)
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception ends the loop and is only logged, so some entries may stay in the
                // list.
                Debug.Log(e);
            }
        }

        public static abstract class OnDialogItemClickListener implements
                android.widget.AdapterView.OnItemClickListener {

            public abstract boolean onDialogItemClick(AdapterView<?> adapterView, View view,
                    int position, boolean isClearSelection);

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The tagged dialog, or the top dialog when there is no tag, is closed before the
                // callback runs, and the callback's return value is ignored.
                Object tag = adapterView.getTag();
                if (tag instanceof BaseDialogWindow) {
                    ((BaseDialogWindow) tag).dismiss();
                } else {
                    removeDialog(false);
                }
                // Uses the flag captured by this list's adapter, or the shared static flag for
                // other lists. Position 0 becomes -1 with isClearSelection true, and
                // every other position shifts down by one, e.g. 2 becomes 1.
                boolean clearSelectionMode = adapterView.getAdapter() instanceof BaseDialogAdapter
                        ? ((BaseDialogAdapter) adapterView.getAdapter()).mClearSelection
                        : mClearSelectionMode;
                if (clearSelectionMode) {
                    int i = position;
                    boolean isClearSelection = false;
                    if (position == 0) {
                        isClearSelection = true;
                        i = -1;
                    } else {
                        i--;
                    }
                    onDialogItemClick(adapterView, view, i, isClearSelection);
                } else {
                    onDialogItemClick(adapterView, view, position, false);
                }
            }
        }

        public static abstract class OnDialogButtonClickListener implements View.OnClickListener {

            public abstract boolean onDialogButtonClick(View view);

            @Override
            public void onClick(View v) {
                // Returning true from onDialogButtonClick keeps the dialog open. Returning false
                // closes the tagged window, or the topmost showing registered dialog when the
                // button has no tag.
                if (!onDialogButtonClick(v)) {
                    Object tag = v.getTag();
                    if (tag != null) {
                        final BaseDialogWindow dialog = (BaseDialogWindow) tag;
                        dialog.dismiss();
                    } else {
                        removeDialog(false);
                    }
                }
            }
        }

        private class BaseDialogAdapter extends BaseAdapter {

            int mTouchSlop = 0;
            float startY = 0;
            /**
             * Copies the static mode when the adapter is built, so a later Builder resetting it
             * does not change how this list maps its positions.
             */
            private final boolean mClearSelection = mClearSelectionMode;
            private OnDialogItemClickListener mOnItemClick = null;

            public BaseDialogAdapter(OnDialogItemClickListener ll) {
                this.mOnItemClick = ll;
                // Press-to-release movement below this distance counts as a click.
                mTouchSlop = ViewConfiguration.get(mContext).getScaledTouchSlop();
            }

            @Override
            public int getCount() {
                // Before setItems the default empty array gives zero rows.
                return mOptions.length;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                final int index = position;

                // A new row is built on every call, and convertView is not reused.
                LinearLayout ll = new LinearLayout(mContext);
                ll.setGravity(Gravity.CENTER);

                ll.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_gray_hide));
                // The height comes from a dimension resource and is applied to the option text
                // inside the gray row.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) mContext.getResources()
                                .getDimension(R.dimen.abc_action_button_min_width));

                TextView option = new TextView(mContext);
                option.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        mContext.getResources().getDimensionPixelSize(R.dimen.text_xmedium));

                option.setText(mOptions[position]);
                option.setGravity(Gravity.CENTER);
                option.setTextColor(Color.BLACK);
                option.setBackgroundColor(mContext.getResources().getColor(R.color.white));

                // 按下时缩小，抬起时恢复；未明显滑动则在动画结束后回调点击
                option.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(final View v, MotionEvent event) {

                        final View itemView = v;
                        // A press shrinks the option to 95% width and 80% height around its centre
                        // and records the Y position for the slop check.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {

                            v.startAnimation(getAnimation(true));
                            startY = event.getY();
                        }
                        // Cancel is handled like up, so a cancelled touch that moved less than the
                        // slop still fires the click.
                        if (event.getAction() == MotionEvent.ACTION_CANCEL
                                || event.getAction() == MotionEvent.ACTION_UP) {

                            final int yDetal = (int) Math.abs(event.getY() - startY);
                            // If the shrink has finished, the grow animation starts now. Otherwise
                            // it is set on the view to run in its place.
                            if (v.getAnimation().hasEnded()) {
                                v.startAnimation(getAnimation(false));

                            } else {
                                v.setAnimation(getAnimation(false));
                            }
                            v.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // Only vertical movement is measured. For example, with a slop
                                    // of 16 px, a 10 px drift still clicks but a 20 px drag does
                                    // not.
                                    if (yDetal < mTouchSlop && mOnItemClick != null) {
                                        // Passes the options list as the AdapterView, so its
                                        // dialog tag drives the dismissal in
                                        // OnDialogItemClickListener.
                                        mOnItemClick.onItemClick(mOptionsList, itemView, index,
                                                getItemId(index));
                                    }

                                    itemView.clearAnimation();
                                }
                            });

                        }
                        // Consumes every event, so the option's touches are handled here rather
                        // than by the list.
                        return true;
                    }
                });

                ll.addView(option, lp);

                return ll;
            }

            private ScaleAnimation getAnimation(boolean actionDown) {
                ScaleAnimation scale = null;
                if (actionDown) {
                    scale = new ScaleAnimation(1.0f, 0.95f, 1.0f, 0.8f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                } else {
                    scale = new ScaleAnimation(0.95f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF,
                            0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                }
                scale.setDuration(200);
                // Fill-after keeps the scaled size once the 200 ms animation ends, until
                // clearAnimation runs after the release animation.
                scale.setFillEnabled(true);
                scale.setFillAfter(true);
                return scale;
            }
        }
    }
}
