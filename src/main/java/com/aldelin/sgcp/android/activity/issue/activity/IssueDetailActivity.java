/*
 * Shows an issue read-only by hosting IssueEditFragment and handing it the launching bundle as its
 * arguments. view() marks that bundle with Action.View before starting the activity, so the
 * fragment receives the action along with the caller's extras. The back key finishes the activity
 * directly instead of popping the one back-stack entry.
 */
package com.aldelin.sgcp.android.activity.issue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.fragment.IssueEditFragment;
import com.aldelin.sgcp.android.framework.GridActivity;
import com.aldelin.sgcp.bean.Action;

public class IssueDetailActivity extends GridActivity {
    public static void view(Context context, Bundle bundle) {
        Intent intent = new Intent(context, IssueDetailActivity.class);
        // Writes into the caller's own bundle, so the caller's object also gains the action entry.
        bundle.putSerializable("action", Action.View);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        IssueEditFragment ief = new IssueEditFragment();
        ief.setArguments(getIntent().getExtras());
        fragmentTransaction.replace(R.id.content_frame, ief);
        // Because onKeyDown finishes on back, this back-stack entry is never popped, and the
        // screen never shows an empty content frame.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
