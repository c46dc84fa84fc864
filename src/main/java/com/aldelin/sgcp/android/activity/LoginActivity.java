/*
 * Runs the login screen, which offers either a password form or a gesture-pattern lock, chosen in
 * onResume from the stored "haveLock" flag. Both paths start the same UserLoginTask. The form path
 * validates its input first, and the pattern path matches the drawn pattern against the stored
 * "lockKey". The task posts the login, loads organization data into the database and globals, then
 * fetches the user info. onPostExecute stores the account and the encrypted password, then opens
 * lock setup on an account's first login or the home screen otherwise. mSharedPreferences is only
 * assigned in onResume, so every handler that reads it relies on onResume having run first, and
 * mAuthTask guards against concurrent form logins.
 */
package com.aldelin.sgcp.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.http.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.aldelin.lib.util.rxpermissions.RxPermissions;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.framework.BaseActivity;
import com.aldelin.sgcp.android.service.messagePolling.NotificationAction;
import com.aldelin.sgcp.bean.OrganizationList;
import com.aldelin.sgcp.bean.User;
import com.aldelin.sgcp.util.AESEncryptor;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpConfing;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.widget.LockPatternView;

import io.reactivex.functions.Consumer;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles several views by switching on view id, and the OnPatternListener callbacks
 * drive the gesture login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, LockPatternView.OnPatternListener {

    private static final int GET_ORG_DATA = 1;
    /**
     * These are the form parameter keys for the login request. USERNAME is also the JSON field
     * read from a failed login response in doInBackground.
     */
    private static final String USERNAME = "userName";
    private static final String PASSWORD = "password";
    private static final String MOBILECLIENT = "mobileClient";
    /**
     * TRUE serves both as the value sent with mobileClient and as the login response text that
     * doInBackground treats as not needing JSON parsing.
     */
    private static final String TRUE = "true";
    private static final String EMPTY_STRING = "";
    private static final String HOST = "host";
    private static final String PORT = "port";
    /**
     * Non-null while a login task is running, so attemptLogin returns early. onPostExecute and
     * onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask = null;

    /**
     * Snapshot of the form when attemptLogin runs. A gesture login sets both to null so that
     * onPostExecute keeps the stored credentials unchanged.
     */
    private String mAccounts;
    private String mPassword;
    /**
     * Loaded lazily from the "lockKey" preference on the first detected pattern and cached after
     * that.
     */
    private String mLockPattern;
    // UI references.
    private EditText mAccountsView;
    private ImageButton mAccountsDelBtn, mPasswordDelBtn;
    private CheckBox mAccountsCheckbox;
    private EditText mPasswordView;

    private TextView mLockSetupLeftBtn, mLockSetupRightBtn, mLockAlarm;
    private LockPatternView mLockPatternView;
    private RelativeLayout mLockBtnLayout;
    /**
     * Preferences file named after this class, assigned in onResume.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Holds the lock button layout height, recorded only once layout has given it a positive
     * value.
     */
    private int mLockBtnHeight;
    /**
     * Counts mismatched patterns for this activity instance. At 5 the screen falls back to the
     * password form.
     */
    private int mErrorCounts = 0;
    /**
     * Static handle to the live activity, set in onCreate and cleared in onDestroy.
     */
    public static LoginActivity instance;
    /**
     * True while the gesture view is shown. Together with "haveLock", doInBackground uses it to
     * send the stored credentials instead of the form values.
     */
    private boolean switchGestureLogin;
    /**
     * Set asynchronously by the permission request. Both login paths refuse to start while it is
     * false.
     */
    boolean isAllPermissionGranted;
    /**
     * Kept in fields so onStart can remove the previous watcher before adding a new one; otherwise
     * each restart would stack another listener.
     */
    private TextWatcher mAccountsWatcher, mPasswordWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 全屏显示，隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 设置手机像素密度
        CommonVariable.DENSITY = getResources().getDisplayMetrics().density;

        // The layout must be set before the findViewById calls below, or they would return null.
        setContentView(R.layout.activity_login);
        instance = this;
        // Set up the login form.
        mAccountsView = (EditText)findViewById(R.id.accounts);
        mAccountsCheckbox = (CheckBox)findViewById(R.id.remember_accounts_checkbox);
        mPasswordView = (EditText)findViewById(R.id.password);
        mLockSetupLeftBtn = (TextView)findViewById(R.id.left_text);
        mLockSetupRightBtn = (TextView)findViewById(R.id.right_text);
        mLockPatternView = (LockPatternView)findViewById(R.id.lock_pattern);
        mLockBtnLayout = (RelativeLayout)findViewById(R.id.lock_btn_layout);
        mLockAlarm = (TextView)findViewById(R.id.lock_alarm);
        // Appending "" turns the CharSequence resource into a String.
        mLockAlarm.setText(getText(R.string.lock_pattern) + "");
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action, or a plain Enter that arrives as IME_NULL, submits
                // the form. Returning true consumes the event.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        // These clicks are routed to this class's onClick, which dispatches by view id.
        mLockPatternView.setOnPatternListener(this);
        mLockSetupRightBtn.setOnClickListener(this);
        mLockSetupLeftBtn.setOnClickListener(this);
        findViewById(R.id.login_right_text).setOnClickListener(this);
        findViewById(R.id.login_left_text).setOnClickListener(this);
        findViewById(R.id.login_agreement_text).setOnClickListener(this);
        findViewById(R.id.login_btn_layout).setVisibility(View.VISIBLE);
        // The result arrives asynchronously, so a login attempted before the user answers still
        // sees isAllPermissionGranted as false.
        requestAllPermission();
    }

    /**
     * 帐号删除按钮和密码删除按钮
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Each delete button clears its field. Its visibility follows whether Utils.validateString
        // accepts the current text.
        mAccountsDelBtn = (ImageButton)findViewById(R.id.account_delete_img);
        mAccountsDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAccountsView.setText(EMPTY_STRING);
            }
        });
        // Removing the old watcher first means exactly one watcher from this method stays attached
        // after repeated onStart calls.
        mAccountsView.removeTextChangedListener(mAccountsWatcher);
        mAccountsWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The delete button is shown only while the text passes Utils.validateString and
                // is hidden otherwise.
                if (Utils.validateString(s.toString())) {
                    mAccountsDelBtn.setVisibility(View.VISIBLE);
                } else {
                    mAccountsDelBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mAccountsView.addTextChangedListener(mAccountsWatcher);

        mPasswordDelBtn = (ImageButton)findViewById(R.id.pwd_delete_img);
        mPasswordDelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPasswordView.setText(EMPTY_STRING);
            }
        });
        // The password watcher follows the same remove-then-add pattern as the account watcher.
        mPasswordView.removeTextChangedListener(mPasswordWatcher);
        mPasswordWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Utils.validateString(s.toString())) {
                    mPasswordDelBtn.setVisibility(View.VISIBLE);
                } else {
                    mPasswordDelBtn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mPasswordView.addTextChangedListener(mPasswordWatcher);
    }

    /**
     * 在页面加载完之后才去获取图案解锁的高度
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Before layout the height is 0, so only a measured positive height replaces the stored
        // value.
        if (mLockBtnLayout.getHeight() > 0) {
            mLockBtnHeight = mLockBtnLayout.getHeight();
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height and saved for use
        // elsewhere through Utils.
        int statusBarHeight = frame.top;
        // 设置状态栏高度
        Utils.setStateBarHeight(statusBarHeight);
        // 设置actionbar高度
        TypedArray actionbarSizeTypedArray = obtainStyledAttributes(new int[]{
                R.attr.actionBarSize
        });
        // Reads the theme's actionBarSize, falling back to 0 if the theme does not define it. The
        // TypedArray must be recycled after use.
        Utils.setActionBarHeight((int)actionbarSizeTypedArray.getDimension(0, 0));
        actionbarSizeTypedArray.recycle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.login_action_check_update:
                // In this code the check-update item only shows a progress dialog.
                Utils.showProgressDialog(this);
                break;
            case R.id.login_action_ip:
                // This is the same server dialog as setIpAddress, so changes to one must be copied
                // to the other.
                final View ipConfigView = LayoutInflater.from(this).inflate(
                        R.layout.dialog_ipconfig, null);
                final EditText ipAddress = (EditText)ipConfigView.findViewById(R.id.ipAddress);
                final EditText ipPort = (EditText)ipConfigView.findViewById(R.id.ipPort);
                ipAddress.setText(mSharedPreferences.getString("host", EMPTY_STRING));
                // A stored port of 0 means no port was set, so the field is left empty.
                ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? EMPTY_STRING
                        : mSharedPreferences.getInt("port", 0) + EMPTY_STRING);
                AlertDialog.Builder ipConfigFromBuilder = new AlertDialog.Builder(LoginActivity.this);
                ipConfigFromBuilder
                        .setPositiveButton(getString(R.string.canfirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String ipAddressString = ipAddress.getText().toString();
                                        String ipPortString = ipPort.getText().toString();
                                        // Only when both fields are filled does the new host and
                                        // port go live in HttpConfing and get persisted, with the
                                        // port stored as an int. An empty address is reported
                                        // before an empty port.
                                        if (!ipAddressString.equals(EMPTY_STRING)
                                                && !ipPortString.equals(EMPTY_STRING)) {
                                            HttpConfing.PORT = ipPortString;
                                            HttpConfing.HOST = ipAddressString;
                                            SharedPreferences.Editor editor = mSharedPreferences
                                                    .edit();
                                            editor.putString("host", ipAddressString);
                                            editor.putInt("port", Integer.valueOf(ipPortString));
                                            editor.commit();
                                            // The flag passed to Utils.notAllowDialogdismiss is
                                            // true on success and on cancel, and false on either
                                            // validation error.
                                            Utils.notAllowDialogdismiss(true, dialogInterface);
                                        } else if (ipAddressString.equals(EMPTY_STRING)) {
                                            Utils.showTip(getString(R.string.error_ip_address),
                                                    false);
                                            Utils.notAllowDialogdismiss(false, dialogInterface);
                                        } else {
                                            Utils.showTip(getString(R.string.error_ip_port), false);
                                            Utils.notAllowDialogdismiss(false, dialogInterface);
                                        }
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        Utils.notAllowDialogdismiss(true, dialogInterface);
                                    }
                                }).setView(ipConfigView)
                        .setTitle(getString(R.string.ipcongfig_dialog_title)).show();

                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched here rather than in onCreate; onPause, the dialogs, the pattern callback and the
        // login task all read this field afterwards.
        mSharedPreferences = getSharedPreferences(LoginActivity.class.getSimpleName(),
                Context.MODE_PRIVATE);
        // The checkbox state is stored as the string "true" or "false". Boolean.valueOf treats any
        // other value as false.
        mAccountsCheckbox.setChecked(Boolean.valueOf(mSharedPreferences.getString(
                "checkBoxState", "false")));
        if (mAccountsCheckbox.isChecked()) {
            mAccountsView.setText(mSharedPreferences.getString("accounts", EMPTY_STRING));
        }
        // The saved server is applied only when the host is non-empty and the port is non-zero.
        // For example, a stored port 8080 becomes the string "8080" in HttpConfing.PORT.
        if (!mSharedPreferences.getString(HOST, EMPTY_STRING).equals(EMPTY_STRING)
                && mSharedPreferences.getInt(PORT, 0) != 0) {
            HttpConfing.PORT = mSharedPreferences.getInt(PORT, 0) + EMPTY_STRING;
            HttpConfing.HOST = mSharedPreferences.getString("host", EMPTY_STRING);
        }
        // Each resume starts with an empty password field and a cleared pattern.
        mPasswordView.setText(EMPTY_STRING);
        mLockPatternView.clearPattern();
        // With "haveLock" set, switchLoginWay(false) shows the gesture view; otherwise the
        // password form is shown.
        switchLoginWay(!mSharedPreferences.getBoolean("haveLock", false));
        NotificationAction.notificationPermissionCheck(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The account text and checkbox state are saved on every pause, but onResume restores the
        // account only when the checkbox was checked.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("accounts", mAccountsView.getText().toString());
        editor.putString("checkBoxState", mAccountsCheckbox.isChecked() + EMPTY_STRING);
        editor.commit();
    }

    @SuppressLint("CheckResult")
    private void requestAllPermission() {
        final RxPermissions rxPermissions = new RxPermissions(this);
        // RxPermissions emits one combined boolean for the whole request, true only when every
        // listed permission is granted.
        rxPermissions.request(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        isAllPermissionGranted = aBoolean;
                    }
                });
    }

    /**
     * 登陆操作
     */
    public void attemptLogin() {
        // A login already in progress makes this call a no-op.
        if (mAuthTask != null) {
            return;
        }

        // Without all permissions, the login is refused and the request is shown again.
        if (isAllPermissionGranted == false) {
            Utils.showTip("请同意所有权限后再登录", false);
            requestAllPermission();
            return;
        }

        // Reset errors.
        mAccountsView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        mAccounts = mAccountsView.getText().toString();
        mPassword = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;
        // Check for a valid password.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        } else if (mPassword.length() < 5) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for a valid account.
        if (TextUtils.isEmpty(mAccounts)) {
            mAccountsView.setError(getString(R.string.error_field_required));
            focusView = mAccountsView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            mAuthTask = new UserLoginTask(this);
            mAuthTask.execute((Void)null);
        }
    }

    /**
     * Passing true shows the password form and passing false shows the gesture lock. The chosen
     * logo slides in, and when its animation ends the matching form view is made visible with its
     * own entry animation.
     */
    private void switchLoginWay(final boolean login) {
        switchGestureLogin = !login;
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                View mLoginFormView = findViewById(login ? R.id.login_form : R.id.login_lock);
                mLoginFormView.setVisibility(View.VISIBLE);
                mLoginFormView.setAnimation(AnimationUtils.loadAnimation(LoginActivity.this,
                        R.anim.goin_anim));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The lock layout and the two login layouts are shown in opposite states, so only one mode
        // is visible at a time.
        findViewById(R.id.lock_layout).setVisibility(login ? View.GONE : View.VISIBLE);
        findViewById(R.id.login_background_layout).setVisibility(login ? View.VISIBLE : View.GONE);
        findViewById(R.id.login_layout).setVisibility(login ? View.VISIBLE : View.GONE);
        ((TextView)findViewById(R.id.user_name)).setText(mSharedPreferences.getString(
                "accountsAlways", EMPTY_STRING));
        ImageView logo = (ImageView)findViewById(login ? R.id.login_logo : R.id.lock_logo);
        logo.bringToFront();
        logo.startAnimation(animation);
    }

    /**
     * Opens the home screen and marks that it was reached from login through the "isFromLoginKey"
     * extra.
     */
    public void jumpHome() {
        Intent it = new Intent(this, GuidanceByTabActivity.class);
        it.putExtra("isFromLoginKey", true);
        startActivity(it);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {
        Dialog mDialog;
        /**
         * Holds the text shown as the field error on failure: a server message, a parse-error tip,
         * or the response of the step that failed.
         */
        String result;
        User user;

        public UserLoginTask(Context context) {
            mDialog = Utils.showProgressDialog(context);
            mDialog.setCancelable(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    cancel(true);
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // mobileClient=true is always sent alongside the credentials.
            List<BasicNameValuePair> basicNameValuePairs = new ArrayList<BasicNameValuePair>();
            basicNameValuePairs.add(new BasicNameValuePair(MOBILECLIENT, TRUE));
            // Stored credentials are used only when a lock exists and the gesture view is active.
            // The password is Base64-decoded and then AES-decrypted, reversing the encoding done
            // in onPostExecute.
            if (mSharedPreferences.getBoolean("haveLock", false) && switchGestureLogin) {
                basicNameValuePairs.add(new BasicNameValuePair(USERNAME, mSharedPreferences
                        .getString("accountsAlways", EMPTY_STRING)));
                // If decryption throws, the error is logged and the request goes out with no
                // password parameter.
                try {
                    basicNameValuePairs.add(new BasicNameValuePair(PASSWORD, AESEncryptor.decrypt(
                            "AES_KEY_PLACEHOLDER", new String(Base64.decode(
                                    mSharedPreferences.getString("pwd_encoded",
                                            EMPTY_STRING), 0)))));
                } catch (Exception e1) {
                	Debug.Log(e1);
                    GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e1));
                }
            } else {
                basicNameValuePairs.add(new BasicNameValuePair(USERNAME, mAccounts));
                basicNameValuePairs.add(new BasicNameValuePair(PASSWORD, mPassword));
            }
            HttpSender sender = new HttpSender(LoginActivity.this, HttpFactory
                    .getInstance().getHttpClient(), LoginActivity.this
                    .getString(R.string.action_login), basicNameValuePairs, null, false, false,
                    null, new int[]{0});
            // Three requests run in order on one sender: login, organization info, then user info.
            // The first failure stops the chain and returns false.
            result = sender.access();
            // A response other than "true" that contains "userName" is parsed as JSON, and its
            // userName field becomes result. If parsing fails, result becomes the parse-error tip.
            if (result != null && !result.equals(TRUE) && result.contains(USERNAME)) {
                try {
                    result = new JSONObject(result).getString(USERNAME);
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = getString(R.string.data_parsing_errors_tip);
                }
            }
            // On a caught error this returns false, and result keeps the failure text for
            // onPostExecute.
            if (sender.isErrorCaught()) {
                return !sender.isErrorCaught();
            }

            // The same sender is reused for the organization request with an empty parameter list.
            sender.updateParams(LoginActivity.this
                    .getString(R.string.action_org_info), new ArrayList<BasicNameValuePair>(), false, false,
                    null, 0);
            String result1 = sender.access();
            if (sender.isErrorCaught()) {
                result = result1;
                return !sender.isErrorCaught();
            }

            // The child organizations are stored with the current organization, then a second
            // DatabaseOperate stores the current organization itself. The parsed list is also kept
            // globally.
            try {
                OrganizationList o = new Gson().fromJson(result1,
                        new TypeToken<OrganizationList>() {
                        }.getType());
                DatabaseOperate dbOperate = new DatabaseOperate(LoginActivity.this);
                dbOperate.addCommodityData(o.getChildOrgList(), o.getCurrentOrg());
                dbOperate = new DatabaseOperate(LoginActivity.this);
                dbOperate.addCommodityData(o.getCurrentOrg());
                CommonVariable.CURRENTORGLIST = o;
            } catch (JsonSyntaxException e) {
                GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
                result = getString(R.string.data_parsing_errors_tip);
                return false;
            }
            // User info is fetched with GET. Its failure sets result to that response and returns
            // false.
            sender.updateParams(LoginActivity.this
                    .getString(R.string.action_get_user_info), null, true, true, null,
                    -1);
            String userData = sender.accessByGet();
            if (sender.isErrorCaught()) {
                result = userData;
                return !sender.isErrorCaught();
            }

            try {
                CommonVariable.currentUser = new Gson().fromJson(userData,
                        new TypeToken<User>() {
                        }.getType());
            } catch (JsonSyntaxException e) {
                // an unparsable user info does not fail the login
            }
            // Since the error check just above passed, this yields true.
            return !sender.isErrorCaught();
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Clearing the guard first lets a new attempt start even if later steps throw.
            mAuthTask = null;
            mDialog.dismiss();
            if (success) {
                // A fresh vertical full-size layout is published globally after each successful
                // login.
                UnSerialVariable.ORGLINEARLAYOUT = new LinearLayout(LoginActivity.this);
                UnSerialVariable.ORGLINEARLAYOUT.setOrientation(LinearLayout.VERTICAL);
                UnSerialVariable.ORGLINEARLAYOUT
                        .setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT));
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                // These values are null after a gesture login, which leaves the stored account and
                // password as they were.
                if (mAccounts != null) {
                    editor.putString("accountsAlways", mAccounts);
                }
                if (mPassword != null) {
                    try {
                        // The password is AES-encrypted, its UTF-8 bytes are Base64-encoded with
                        // flags 0, and the result is stored. doInBackground reverses exactly this
                        // chain.
                        editor.putString("pwd_encoded", Base64.encodeToString(
                                AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", mPassword).getBytes(
                                        Charset.forName("utf-8")), 0));
                    } catch (Exception e) {
                        GlobalApplication.getInstance().writeErrorLogs(GlobalApplication.getInstance().fomatCrashInfo(e));
                        e.printStackTrace();
                    }
                }
                // Committing first makes the read of "accountsAlways" below see the account just
                // saved.
                editor.commit();
                // First-login state is tracked per account under "isFirstLoad" plus the account,
                // defaulting to true. For account "u1", the key "isFirstLoad" + "u1" starts true,
                // so the first login opens LockSetupActivity and sets it to false; later logins go
                // home.
                if (mSharedPreferences.getBoolean("isFirstLoad"
                        + mSharedPreferences
                        .getString("accountsAlways", EMPTY_STRING), true)) {
                    editor.putBoolean("isFirstLoad" + mSharedPreferences
                            .getString("accountsAlways", EMPTY_STRING), false);
                    editor.commit();
                    Intent it = new Intent(LoginActivity.this, LockSetupActivity.class);
                    it.putExtra("isFromLoginKey", true);
                    startActivity(it);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    jumpHome();
                }
            } else {
                // On failure, result, or the user's name if user is set, is shown as the error on
                // both fields, and the pattern is cleared for another try.
                GlobalApplication.getInstance().writeErrorLogs(getString(R.string.username_password_empty_tip));
                mPasswordView.setError(user == null ? result : user.getUserName());
                mAccountsView.setError(user == null ? result : user.getUserName());
                mPasswordView.requestFocus();
                mLockPatternView.clearPattern();
            }
        }

        @Override
        protected void onCancelled() {
            mAuthTask = null;
            mDialog.dismiss();
            mLockPatternView.clearPattern();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_text:
                // Resetting the first-load flag for the remembered account sends that account's
                // next successful login to lock setup again, and the form is shown.
                mSharedPreferences
                        .edit()
                        .putBoolean(
                                "isFirstLoad"
                                        + mSharedPreferences.getString(
                                                "accountsAlways", EMPTY_STRING), true).commit();
                switchLoginWay(true);
                break;
            case R.id.right_text:
                switchLoginWay(true);
                break;
            case R.id.login_left_text:
                // Opens the system data roaming settings as a new task.
                Intent intent = new Intent("android.settings.DATA_ROAMING_SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.login_right_text:
                setIpAddress();
                break;
            case R.id.login_agreement_text:
                startActivity(new Intent(this, AgreementActivity.class));
            default:
                break;
        }
    }

    /**
     * Same host and port dialog as the menu item, reached from the login screen's text button.
     */
    private void setIpAddress() {
        final View ipConfigView = LayoutInflater.from(this).inflate(R.layout.dialog_ipconfig, null);
        final EditText ipAddress = (EditText)ipConfigView.findViewById(R.id.ipAddress);
        final EditText ipPort = (EditText)ipConfigView.findViewById(R.id.ipPort);
        ipAddress.setText(mSharedPreferences.getString("host", EMPTY_STRING));
        ipPort.setText(mSharedPreferences.getInt("port", 0) == 0 ? EMPTY_STRING
                : mSharedPreferences.getInt("port", 0) + EMPTY_STRING);
        AlertDialog.Builder ipConfigFromBuilder = new AlertDialog.Builder(LoginActivity.this);
        ipConfigFromBuilder.setPositiveButton(getString(R.string.canfirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String ipAddressString = ipAddress.getText().toString();
                        String ipPortString = ipPort.getText().toString();
                        if (!ipAddressString.equals(EMPTY_STRING)
                                && !ipPortString.equals(EMPTY_STRING)) {
                            HttpConfing.PORT = ipPortString;
                            HttpConfing.HOST = ipAddressString;
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putString("host", ipAddressString);
                            editor.putInt("port", Integer.valueOf(ipPortString));
                            editor.commit();
                            Utils.notAllowDialogdismiss(true, dialogInterface);
                        } else if (ipAddressString.equals(EMPTY_STRING)) {
                            Utils.showTip(getString(R.string.error_ip_address), false);
                            Utils.notAllowDialogdismiss(false, dialogInterface);
                        } else {
                            Utils.showTip(getString(R.string.error_ip_port), false);
                            Utils.notAllowDialogdismiss(false, dialogInterface);
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Utils.notAllowDialogdismiss(true, dialogInterface);
                    }
                }).setView(ipConfigView).setTitle(getString(R.string.ipcongfig_dialog_title))
                .show();
    }

    /**
     * Only a completed pattern matters, so the start, clear and cell-added callbacks do nothing.
     */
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
        // The stored pattern string is read once from "lockKey" and compared against
        // LockPatternView.patternToString of the drawn cells.
        if (mLockPattern == null) {
            mLockPattern = mSharedPreferences.getString("lockKey", null);
        }
        if (mLockPattern.equals(LockPatternView.patternToString(pattern))) {
        	// On a match without permissions, the request is shown again. Otherwise the form
        	// snapshot is cleared so the task uses the stored credentials and onPostExecute leaves
        	// them unchanged.
        	if(isAllPermissionGranted == false) {
        		Utils.showTip("请同意所有权限后再登录", false);
        		requestAllPermission();
        	}else {
        		mAccounts = null;
        		mPassword = null;
        		mAuthTask = new UserLoginTask(this);
                mAuthTask.execute((Void) null);
        	}
        } else {
            // Each mismatch increments the counter and formats it into the alarm text, so a third
            // wrong pattern shows 3. At 5 the password form takes over.
            mErrorCounts++;
            mLockAlarm.setText(String.format(getText(R.string.error_lock_counts).toString(), mErrorCounts));
            if (mErrorCounts >= 5) {
                switchLoginWay(true);
            }
            // The drawn pattern is cleared so the user can try again.
            mLockPatternView.clearPattern();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the static reference lets the destroyed activity be garbage-collected.
        instance = null;
    }
}
