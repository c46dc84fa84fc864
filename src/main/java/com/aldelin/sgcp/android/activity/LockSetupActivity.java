/*
 * Walks the user through drawing a gesture lock pattern twice and saving it. onPatternDetected
 * records each drawing and sets mStep, then updateView acts on that step. Step 1 resets, step 2
 * asks for the pattern again, and step 3 either saves it under lockKey with haveLock true or shows
 * a mismatch dialog that restarts at step 1. Skipping stores haveLock false instead. jumpHome then
 * opens GuidanceByTabActivity or just finishes, depending on the launch flag that planData reads.
 */
package com.aldelin.sgcp.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.widget.LockPatternView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends AppCompatActivity implements LockPatternView.OnPatternListener, View.OnClickListener {

    /**
     * Steps read by updateView: 1 starts over, 2 waits for the confirming drawing, and 3 compares
     * it with the first.
     */
    private static final int STEP_1 = 1;
    private static final int STEP_2 = 2;
    private static final int STEP_3 = 3;

    /**
     * Holds whether the second drawing matched the first; it is set just before step 3 and read
     * only there.
     */
    private boolean mConfirm = false;
    private int mStep;
    private boolean mIsFromLogin = false;
    /**
     * Stays null until a first pattern of at least four cells is accepted; onPatternDetected uses
     * the null test to tell a first drawing from a confirming one.
     */
    private List<LockPatternView.Cell> mChoosePattern = null;

    private LockPatternView mLockPatternView;
    private LockPatternView mMiniLockPatternView;
    private TextView mLockSetupLeftBtn;
    private TextView mLockSetupRightBtn;
    private TextView mLockAlarm;

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_lock_setup);

        planData(savedInstanceState);

        mLockSetupLeftBtn = (TextView) findViewById(R.id.left_text);
        mLockSetupRightBtn = (TextView) findViewById(R.id.right_text);
        mLockAlarm = (TextView) findViewById(R.id.lock_alarm);
        //主锁屏内容
        mLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
        //第一次画锁屏时屏幕上方的小框
        mMiniLockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_mini);
        // The mini view only previews the first pattern, so it draws no path and takes no touch
        // input.
        mMiniLockPatternView.setmAllowDrawPath(false);
        mMiniLockPatternView.disableInput();
        mMiniLockPatternView.setFocusable(false);

        mLockPatternView.setOnPatternListener(this);
        mLockSetupRightBtn.setOnClickListener(this);
        mLockSetupLeftBtn.setOnClickListener(this);

        // lockKey and haveLock are kept in the preferences file named LoginActivity.
        mSharedPreferences = getSharedPreferences("LoginActivity", Context.MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the drawings are cleared here; mStep and mChoosePattern survive, so returning to
        // the screen mid-setup still expects the confirming drawing.
        mLockPatternView.clearPattern();
        mMiniLockPatternView.clearPattern();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

    }

    /**
     * 判断跳到创建手势界面的来源
     *
     * @param savedInstanceState
     */
    private void planData(Bundle savedInstanceState) {
        // Intent extras take precedence. Saved state is read only when extras exist but lack
        // isFromLoginKey, and with no extras at all the flag is false even if saved state held
        // true.
        if (getIntent().getExtras() == null) {
            mIsFromLogin = false;
        } else {

            if (getIntent().getExtras().containsKey("isFromLoginKey")) {
                mIsFromLogin = getIntent().getExtras().getBoolean("isFromLoginKey");

            } else {
                mIsFromLogin = savedInstanceState != null && savedInstanceState.getBoolean("isFromLoginKey");
            }

        }
    }

    private void updateView() {
        // The retry button is hidden at every step and shown again only in the mismatch branch
        // below.
        mLockSetupLeftBtn.setVisibility(View.INVISIBLE);
        switch (mStep) {
            case STEP_1:
                mChoosePattern = null;
                mConfirm = false;
                mLockPatternView.clearPattern();
                mMiniLockPatternView.clearPattern();
                mLockPatternView.enableInput();
                mLockAlarm.setText(getText(R.string.setting_gesture_password));
                break;
            case STEP_2:
                mLockPatternView.clearPattern();
                mLockPatternView.enableInput();
                mLockAlarm.setText(getText(R.string.setting_gesture_password_second));
                break;
            case STEP_3:
                if (mConfirm) {
                    mLockPatternView.disableInput();
                    // The pattern is stored in its patternToString form and then haveLock is set,
                    // each with its own synchronous commit, before leaving the screen.
                    mSharedPreferences.edit().putString("lockKey",
                            LockPatternView.patternToString(mChoosePattern)).commit();
                    mSharedPreferences.edit().putBoolean("haveLock", true).commit();
                    jumpHome();
                } else {
                    mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    mLockPatternView.disableInput();
                    mLockSetupLeftBtn.setVisibility(View.VISIBLE);
                    mLockAlarm.setText(getText(R.string.lockpattern_error));
                    // Setting an empty list wipes the preview of the first pattern.
                    mMiniLockPatternView.setPattern(LockPatternView.DisplayMode.Correct, new ArrayList<LockPatternView.Cell>());
                    new BaseDialog.Builder(this).setMessage(R.string.error_dual_gesture_pwd)
                            .setTitle(R.string.tip).addPositiveButton(new BaseDialog.Builder.OnDialogButtonClickListener() {

                        @Override
                        public boolean onDialogButtonClick(View view) {
                            mStep = STEP_1;
                            updateView();
                            return false;
                        }
                    }).show();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                mStep = STEP_1;
                updateView();
                break;
            case R.id.right_text:

                // Skip records that no lock is set and leaves without writing lockKey.
                mSharedPreferences.edit().putBoolean("haveLock", false).commit();
                jumpHome();

                break;
        }
    }

    @Override
    public void onPatternStart() {

    }

    @Override
    public void onPatternCleared() {

    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // Patterns under four cells are rejected without changing step. For example, a three-cell
        // drawing on the first try leaves mChoosePattern null, and on the confirming try the
        // screen stays in step 2.
        if (pattern.size() < 4) {
            mLockAlarm.setText(getText(R.string.lockpattern_recording_incorrect_too_short));
            mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        } else if (mChoosePattern == null) {
            // A copy of the drawn list is kept as the first pattern and shown in the mini view.
            mChoosePattern = new ArrayList<>(pattern);
            mMiniLockPatternView.setPattern(LockPatternView.DisplayMode.Correct, mChoosePattern);
            mStep = STEP_2;
            updateView();
            return;
        } else {
            // List.equals compares cell by cell in order, so the same dots drawn in a different
            // order count as a mismatch.
            if (mChoosePattern.equals(pattern)) {
                mConfirm = true;
            } else {
                mConfirm = false;
            }
            mStep = STEP_3;
            updateView();
        }
    }

    /**
     * 跳转到首页
     */
    private void jumpHome() {
        // From login the user goes on to GuidanceByTabActivity with a slide transition; otherwise
        // the screen just closes and returns to its caller.
        if (mIsFromLogin) {
            //从登录进入时跳转到首页
            Intent it = new Intent(this, GuidanceByTabActivity.class);
            startActivity(it);
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            finish();
        } else {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so planData can recover the flag after recreation when the intent lacks it.
        outState.putBoolean("isFromLoginKey", mIsFromLogin);
    }
}
