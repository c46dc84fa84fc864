package com.aldelin.sgcp.android.activity;

import android.content.Intent;
import android.os.Bundle;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;

/**
 * The launcher: shows the start picture and opens the login screen. Callers that lose the
 * session come back here (FLAG_ACTIVITY_CLEAR_TOP) to start over.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        startActivity(new Intent(this, LoginActivity.class));
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        finish();
    }
}
