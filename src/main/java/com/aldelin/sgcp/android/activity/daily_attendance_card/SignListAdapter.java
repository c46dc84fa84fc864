/*
 * Maps each sign row to one of four kinds and binds it. The kinds are a finished day, a past day
 * without a clock-out, today before clock-in, and today after clock-in but before clock-out. The
 * kind picks the layout, the fields that are filled and the buttons that are made clickable; those
 * clicks reach SignActivity.onItemChildClick.
 */
package com.aldelin.sgcp.android.activity.daily_attendance_card;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.aldelin.lib.recycler.adapter.BaseMultiTypeRecyclerVewAdapter;
import com.aldelin.lib.recycler.adapter.BaseViewHolder;
import com.aldelin.lib.recycler.adapter.helper.MultiTypeDelegate;
import com.aldelin.sgcp.R;

import java.util.List;

public class SignListAdapter extends BaseMultiTypeRecyclerVewAdapter<SignItem, BaseViewHolder> {

    public SignListAdapter(@Nullable List<SignItem> data) {
        super(data);
    }

    @Override
    protected MultiTypeDelegate<SignItem> createMultiTypeDelegate() {
        return new MultiTypeDelegate<SignItem>() {
            @Override
            protected int getItemType(SignItem signItem, int position) {
                if (signItem.isCurrentDay()) {
                    if (TextUtils.isEmpty(signItem.getClockInTime())) {
                        return 3;
                    } else {
                        if (TextUtils.isEmpty(signItem.getClockOutTime())) {
                            return 4;
                        } else {
                            return 1;
                        }
                    }
                } else {
                    if (TextUtils.isEmpty(signItem.getClockOutTime())) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            }
        };
    }

    @NonNull
    @Override
    protected SparseIntArray rigistItemTypes() {
        // Types 1 and 2 share one layout, while 3 and 4 use the clock-in and clock-out button
        // layouts. These numbers must match those getItemType returns.
        SparseIntArray sparseIntArray = new SparseIntArray(4);
        sparseIntArray.put(1, R.layout.item_sign_list);
        sparseIntArray.put(2, R.layout.item_sign_list);
        sparseIntArray.put(3, R.layout.item_sign_list_clock_in);
        sparseIntArray.put(4, R.layout.item_sign_list_clock_out);
        return sparseIntArray;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignItem item) {
        // Date, weekday and work times are set for every type, so each of the three layouts needs
        // these views.
        helper.setText(R.id.tv_date, item.getDate());
        helper.setText(R.id.tv_week_day, item.getWeekDay());
        helper.setText(R.id.tv_work_start_time, item.getWorkStartTime());
        helper.setText(R.id.tv_work_end_time, item.getWorkEndTime());
        switch (helper.getItemViewType()) {
            case 1:
                helper.setText(R.id.tv_clock_in_time, item.getClockInTime());
                helper.setText(R.id.tv_clock_out_time, item.getClockOutTime());
                helper.setText(R.id.tv_clock_in_location, item.getClockInLocation());
                helper.setText(R.id.tv_clock_out_location, item.getClockOutLocation());
                helper.setText(R.id.tv_work_hours_count, item.getWorkHoursCount());
                break;
            case 2:
                helper.setText(R.id.tv_clock_in_time, item.getClockInTime());
                // Type 2 keeps the standard layout but replaces the clock-out title with 缺卡 and
                // shows 0h worked.
                helper.setText(R.id.tv_clock_out_time_title, "缺卡");
                helper.setText(R.id.tv_clock_in_location, item.getClockInLocation());
                helper.setText(R.id.tv_clock_out_location, item.getClockOutLocation());
                helper.setText(R.id.tv_work_hours_count, "0h");
                break;
            case 3:
                // Both buttons are registered and the activity decides what each does: clock-in
                // sends a sign-in, and clock-out only shows a tip.
                helper.addOnClickListener(R.id.tv_clock_in).addOnClickListener(R.id.tv_clock_out);
                break;
            case 4:
                helper.setText(R.id.tv_clock_in_time, item.getClockInTime());
                helper.setText(R.id.tv_clock_in_location, item.getClockInLocation());
                // Only the second clock-out button is clickable here, and the activity sends the
                // sign-out for it.
                helper.addOnClickListener(R.id.tv_clock_out_second);
                break;
        }
    }
}
