/*
 * Hosts the work diary screen by placing a WorkDiaryFragment in the content container.
 */
package com.aldelin.sgcp.android.activity;

import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.WorkDiaryFragment;
import com.aldelin.sgcp.android.framework.GridActivity;

/**
 * 我的日志
 */
public class WorkDiaryActivity extends GridActivity{


    private WorkDiaryFragment mWorkDiaryFragment;


    /**
     * The replace runs on every creation, including recreation, so any fragment the manager
     * restored into content_frame is swapped for a fresh WorkDiaryFragment.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 开始事务
        android.support.v4.app.FragmentTransaction mFragmentTransaction = getSupportFragmentManager().beginTransaction();
         // 实例化
        mWorkDiaryFragment = new WorkDiaryFragment();
        // 替换
        mFragmentTransaction.replace(R.id.content_frame, mWorkDiaryFragment);
         //提交
        mFragmentTransaction.commit();

    }
}
