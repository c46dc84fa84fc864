/*
 * A download progress dialog: a title, a bar with a percentage, optional size and speed text, and
 * a bottom button revealed once the download completes. Callers set the fluent options before
 * show(). onCreateView inflates and caches the views. setUiBeforShow applies the title and button
 * text and resets the progress views through clearState. updateProgress is then called repeatedly.
 * The bottom button passes the stored save path to the listener and closes the dialog unless force
 * mode is on.
 */
package com.aldelin.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.animation.BaseAnimatorSet;
import com.flyco.dialog.utils.CornerUtils;
import com.flyco.dialog.widget.base.BaseDialog;
import com.aldelin.lib.util.ResourceUtils;
import com.aldelin.lib.widget.progressbar.MagicProgressBar;

public class DownloadProgressDialog extends BaseDialog<DownloadProgressDialog> implements View.OnClickListener {
    private Button mInstallBtn;
    private RelativeLayout mBottomLay;
    private TextView mTitleText, mProgressSizeText, mSpeedText;
    private TextView mProgressText;
    private TextView mProgressTitle;

    private String mTitle, mSavePath;
    private String mBtnText;
    private View mBottomLine;
    private OnBtnClickListener mOnBtnClickListener;

    /**
     * When true, setIsForce has disabled cancelling, and onClick leaves the dialog open after the
     * button press.
     */
    private boolean mIsForce;
    /**
     * Both flags default to true. They are read in initView, setUiBeforShow and updateProgress, so
     * they should be set before the dialog is shown.
     */
    private boolean mIsShowDetail = true;
    private boolean mIsShowBottomBtn = true;

    private MagicProgressBar mProgressbar;

    public DownloadProgressDialog(Context context) {
        super(context);
    }


    public DownloadProgressDialog(Context context, boolean isPopupStyle) {
        super(context, isPopupStyle);
    }

    @Override
    public View onCreateView() {
        View customView = View.inflate(mContext, R.layout.dialog_download_progress, null);
        // Gives the layout a white background with 5dp rounded corners.
        ResourceUtils.setBackground(customView, CornerUtils.cornerDrawable(Color.parseColor("#ffffff"), dp2px(5)));
        initView(customView);
        return customView;
    }


    private void initView(View customView) {
        mTitleText = (TextView) customView.findViewById(R.id.tv_title);
        mProgressSizeText = (TextView) customView.findViewById(R.id.tv_progress_size);
        mSpeedText = (TextView) customView.findViewById(R.id.tv_speed);
        mProgressbar = (MagicProgressBar) customView.findViewById(R.id.progressbar_download);
        mProgressText = (TextView) customView.findViewById(R.id.tv_progress);
        mBottomLine = customView.findViewById(R.id.line_bottom);
        mInstallBtn = (Button) customView.findViewById(R.id.btn_install);
        mBottomLay = (RelativeLayout) customView.findViewById(R.id.rl_bottom);
        mProgressTitle = (TextView) customView.findViewById(R.id.tv_progress_title);
        // Hides the size and speed row only at creation. Clearing the flag later just stops
        // updateProgress from writing to that row.
        if (!mIsShowDetail) {
            customView.findViewById(R.id.ll_progress_size).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUiBeforShow() {
        // Without the bottom button, the click listener is not attached here, so onClick never
        // receives the button.
        if (mIsShowBottomBtn) {
            mInstallBtn.setOnClickListener(this);
            if (!TextUtils.isEmpty(mBtnText)) {
                mInstallBtn.setText(mBtnText);
            }
        }
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleText.setText(mTitle);
        }
        // Runs on every show, so a reused dialog starts again at 0% with the downloading title and
        // the bottom area hidden.
        clearState();
    }

    /**
     * Sizes and speed are in bytes, formatted by the platform Formatter. The bar is clamped and
     * the text is not. For example, percent 42 gives ratio 0.42 and "42%", while percent 130 gives
     * ratio 1.0 but the text "130%".
     */
    public void updateProgress(int percent, long downloadSize, long fileSize, long downloadSpeedBytes) {
        if (mIsShowDetail) {
            String downloadLength = Formatter.formatFileSize(getContext(), downloadSize);
            String totalLength = Formatter.formatFileSize(getContext(), fileSize);
            mProgressSizeText.setText(downloadLength + "/" + totalLength);
            String speedFmt = Formatter.formatFileSize(getContext(), downloadSpeedBytes);
            mSpeedText.setText(String.format("%s/s", speedFmt));
        }
        final float ratio = Math.min(1f, (float) percent / 100);
        mProgressbar.setSmoothPercent(ratio);
        mProgressText.setText(percent + "%");
        // Either condition counts as complete. The size check applies only when fileSize is
        // known, that is greater than 0.
        if (percent >= 100 || (fileSize > 0 && downloadSize >= fileSize)) {
            if (mIsShowBottomBtn) {
                mBottomLay.setVisibility(View.VISIBLE);
                mBottomLine.setVisibility(View.VISIBLE);
            }
            mProgressTitle.setText(R.string.text_downloaded);
        }
        // Any report above 50 switches the colour. Once switched, it stays that way until
        // clearState.
        if (percent > 50) {
            mProgressText.setTextColor(Color.rgb(28, 236, 190));
        }
    }

    /**
     * Sets the duration only on a non-null animator; a null animator is passed unchanged to the
     * base setter.
     */
    public DownloadProgressDialog showAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return showAnim(bas);
    }


    public DownloadProgressDialog dismissAnim(BaseAnimatorSet bas, long duration) {
        if (bas != null) {
            bas.duration(duration);
        }
        return dismissAnim(bas);
    }


    public DownloadProgressDialog title(String title) {
        mTitle = title;
        return this;
    }

    public DownloadProgressDialog btnText(String btnText) {
        mBtnText = btnText;
        return this;
    }

    public DownloadProgressDialog onBtnClickListener(OnBtnClickListener listener) {
        mOnBtnClickListener = listener;
        return this;
    }

    /**
     * Calls the listener first with mSavePath, which stays null unless setSavePath was called. It
     * then dismisses only when force mode is off.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_install) {
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onBtnClick(mSavePath);
            }
            if (!mIsForce) {
                dismiss();
            }
        }
    }

    /**
     * Each view is null-checked, so calling this before the views are cached changes nothing. It
     * also sets the percentage text back to white, undoing the colour set above 50%.
     */
    private void clearState() {
        if (mBottomLay != null) {
            mBottomLay.setVisibility(View.GONE);
        }
        if (mBottomLine != null) {
            mBottomLine.setVisibility(View.GONE);
        }
        if (mProgressSizeText != null) {
            mProgressSizeText.setText("");
        }
        if (mSpeedText != null) {
            mSpeedText.setText("");
        }
        if (mProgressbar != null) {
            mProgressbar.setPercent(0);
        }
        if (mProgressText != null) {
            mProgressText.setText("");
        }
        if (mProgressText != null) {
            mProgressText.setTextColor(Color.WHITE);
        }
        if (mProgressTitle != null) {
            mProgressTitle.setText(R.string.text_downloading);
        }
    }

    public interface OnBtnClickListener {
        void onBtnClick(String saveFile);
    }

    public DownloadProgressDialog setSavePath(String savePath) {
        mSavePath = savePath;
        return this;
    }

    /**
     * true also turns off cancelling and outside-touch dismissal. false only clears the flag and
     * does not restore those settings.
     */
    public DownloadProgressDialog setIsForce(boolean isForce) {
        mIsForce = isForce;
        if (isForce) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
        return this;
    }

    public DownloadProgressDialog setIsShowDetail(boolean isShowDetail) {
        mIsShowDetail = isShowDetail;
        return this;
    }

    public DownloadProgressDialog setIsShowBottomBtn(boolean isShowBottomBtn) {
        mIsShowBottomBtn = isShowBottomBtn;
        return this;
    }
}
