/*
 * A search dialog that slides in from the bottom collects four filters: event status, start date,
 * end date and address. On OK it passes them to a callback the caller registers. initView looks up
 * the widgets, attaches click handling and sets the animations. onClick then routes each tap by
 * view id: the status field opens a single-choice list, the two date fields open date pickers, OK
 * forwards the current values, and cancel or any other id dismisses. An end date earlier than a
 * filled-in start date is rejected.
 */
package com.aldelin.sgcp.android.activity.issue;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.flyco.animation.BounceEnter.BounceBottomEnter;
import com.flyco.animation.SlideExit.SlideBottomExit;
import com.aldelin.lib.dialog.CustomBaseDialog;
import com.aldelin.lib.dialog.DatePickerDialog;
import com.aldelin.lib.dialog.DialogUtils;
import com.aldelin.lib.dialog.SingleOptionDialog;
import com.aldelin.lib.util.TimeUtils;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.InputView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every click in the layout is handled by this dialog itself, dispatched on the view id in
 * onClick.
 */
public class MyEventSearchDialog extends CustomBaseDialog implements View.OnClickListener {

    private InputView mEventStatusInput;
    private InputView mStartTimeInput;
    private InputView mEndTimeInput;
    private InputView mAddressInput;
    private Button mOkBtn;
    private Button mCancelBtn;
    /**
     * Stays null until addOnSearchCallable is called; the OK branch checks for null, so without a
     * callback OK does nothing.
     */
    private OnSearchCallable mOnSearchCallable;

    public MyEventSearchDialog(Context context) {
        super(context);
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.my_event_search_layout;
    }

    @Override
    protected void initView() {
        mOkBtn = (Button) findViewById(R.id.btn_ok);
        mCancelBtn = (Button) findViewById(R.id.btn_cancel);
        mEventStatusInput = (InputView) findViewById(R.id.input_event_status);
        mStartTimeInput = (InputView) findViewById(R.id.input_start_time);
        mEndTimeInput = (InputView) findViewById(R.id.input_end_time);
        mAddressInput = (InputView) findViewById(R.id.input_address);

        // Must run after the findViewById calls above, because iniListener dereferences those
        // fields. The address input gets no click listener here; its content is only read when OK
        // is pressed.
        iniListener();

        BounceBottomEnter showAnim = new BounceBottomEnter();
        SlideBottomExit dismissAnim = new SlideBottomExit();
        // Enter and exit animations both last 500 ms.
        showAnim.duration(500);
        dismissAnim.duration(500);
        showAnim(showAnim).dismissAnim(dismissAnim);
        backgroundColor(Color.parseColor("#ffffff"));
    }

    /**
     * Wires OK, cancel, status and both date fields to onClick.
     */
    public void iniListener() {
        mOkBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mEventStatusInput.setOnClickListener(this);
        mStartTimeInput.setOnClickListener(this);
        mEndTimeInput.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.input_event_status:
                // The list is rebuilt on every tap. The chosen label text, not its position, goes
                // into the status input and is later passed to the callback unchanged.
                List<String> items = new ArrayList<>();
                items.add("未受理");
                items.add("已受理");
                items.add("已结案");
                items.add("已办理");
                items.add("已回复");
                DialogUtils.showSingleOptionDialog(getContext(), items, "状态选择", new SingleOptionDialog.SingleOptionDialogListener() {
                    @Override
                    public void onSingleOptionItemSelected(String name, int position) {
                        mEventStatusInput.setContent(name);
                    }
                });
                break;
            case R.id.input_start_time:
                // The picker opens on today's date, and the chosen string is written as it comes.
                // Start and end are compared only when the end date is picked.
                DialogUtils.showDatePickerDialog(getContext(), DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, new Date(),
                        new DatePickerDialog.DatePickerListener() {
                            @Override
                            public void onDatePickResult(String dateStr, String dateLunar, String timeStr, Date date) {
                                mStartTimeInput.setContent(dateStr);
                            }
                        });
                break;
            case R.id.input_end_time:
                DialogUtils.showDatePickerDialog(getContext(), DatePickerDialog.PickerType.TYPE_DATE_GREGORIAN, new Date(),
                        new DatePickerDialog.DatePickerListener() {
                            @Override
                            public void onDatePickResult(String dateStr, String dateLunar, String timeStr, Date date) {
                                // The order check runs only when a start date is already filled
                                // in; with an empty start, any end date is accepted.
                                if (!TextUtils.isEmpty(mStartTimeInput.getText())) {
                                    try {
                                        // Both strings are parsed as yyyy-MM-dd. If parsing fails,
                                        // the exception is printed and the end date is still set
                                        // below. For example, a start on the 10th and an end on
                                        // the 3rd of the same month make after() true, so the tip
                                        // shows and the end field keeps its old value. Equal dates
                                        // pass, because after() is strict.
                                        Date startTime = TimeUtils.getDateFromString(mStartTimeInput.getText(), "yyyy-MM-dd");
                                        Date endTime = TimeUtils.getDateFromString(dateStr, "yyyy-MM-dd");
                                        if (startTime.after(endTime)) {
                                            Utils.showTip("开始时间不能在结束时间之后", false);
                                            return;
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }
                                mEndTimeInput.setContent(dateStr);
                            }
                        });
                break;
            case R.id.btn_ok:
                if (mOnSearchCallable != null) {
                    // The dialog stays open after OK; only cancel dismisses it. The values are
                    // passed in the order status, address, start, end.
                    mOnSearchCallable.onConfirmed(mEventStatusInput.getContent()
                            , mAddressInput.getContent()
                            , mStartTimeInput.getContent()
                            , mEndTimeInput.getContent());
                }
                break;
            case R.id.btn_cancel:
            // Cancel falls through to default, so any click id not matched above also closes the
            // dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * Replaces any earlier callback and returns this dialog so the call can be chained.
     */
    public MyEventSearchDialog addOnSearchCallable(OnSearchCallable selfEventsSearchDialog) {
        mOnSearchCallable = selfEventsSearchDialog;
        return this;
    }

    public interface OnSearchCallable {

        /**
         * The address is the second argument, not the last, even though it is the last field in
         * the layout.
         */
        void onConfirmed(String eventStatus, String address, String startTime, String endTime);
    }

}
