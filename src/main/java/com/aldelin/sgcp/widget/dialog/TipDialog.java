package com.aldelin.sgcp.widget.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Question dialog with a confirm and a cancel button, shown as a DialogFragment: the title is the
 * question, and the listener hears which button was tapped.
 */
public class TipDialog extends DialogFragment {
    private String mTitle;
    private OnClickListener mListener;

    public static TipDialog getInstance() {
        return new TipDialog();
    }

    public TipDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public TipDialog addClickListener(OnClickListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (the screen was recreated): the caller's listener stayed with the
        // old screen, so the question is closed instead of shown with buttons that do nothing.
        if (mListener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onCancle();
                        }
                    }
                })
                .create();
    }

    public interface OnClickListener {
        void onConfirm();

        void onCancle();
    }
}
