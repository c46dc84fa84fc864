package com.aldelin.sgcp.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.aldelin.lib.util.Tip;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.bean.GetMsgNum;
import com.aldelin.sgcp.bean.PropertyDict;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.google.gson.Gson;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: screen metrics, tips, progress dialogs, validation and
 * the unread-message counters.
 */
public class Utils {
    /** Broadcast sent when CommonVariable.msgNum has been refreshed. */
    public static final String ACTION_MSG_NUM = "com.getMsgNum";

    private static Integer[] sScreenInfo = new Integer[2];
    private static int sStateBarHeight;
    private static int sActionBarHeight;

    public static String getString(int resId) {
        return GlobalApplication.getInstance().getString(resId);
    }

    public static void showTip(String msg, boolean isLong) {
        Tip.show(GlobalApplication.getInstance(), msg, isLong);
    }

    public static void showTip(int msgResId, boolean isLong) {
        showTip(getString(msgResId), isLong);
    }

    public static Integer[] getScreenInfo() {
        return sScreenInfo;
    }

    public static void setScreenInfo(int width, int height) {
        sScreenInfo = new Integer[]{width, height};
    }

    public static int getStateBarHeight() {
        return sStateBarHeight;
    }

    public static void setStateBarHeight(int height) {
        sStateBarHeight = height;
    }

    public static int getActionBarHeight() {
        return sActionBarHeight;
    }

    public static void setActionBarHeight(int height) {
        sActionBarHeight = height;
    }

    public static boolean validateString(String s) {
        return s != null && s.trim().length() > 0 && !"null".equals(s);
    }

    public static boolean validateMobile(String mobile) {
        return mobile != null && Pattern.matches("^1\\d{10}$", mobile.trim());
    }

    /** 18-digit (last may be X) or old 15-digit resident id numbers, with the check digit tested. */
    public static boolean iDCardValidate(String id) {
        if (id == null) {
            return false;
        }
        id = id.trim().toUpperCase(Locale.US);
        if (id.matches("^\\d{15}$")) {
            return true;
        }
        if (!id.matches("^\\d{17}[0-9X]$")) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        String checks = "10X98765432";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return checks.charAt(sum % 11) == id.charAt(17);
    }

    public static boolean isSpecialCharacter(String s) {
        return s != null && Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）【】‘；：”“’。，、？]").matcher(s).find();
    }

    /** True when the array holds the text (case ignored), e.g. a file type among the allowed. */
    public static boolean inArray(CharSequence value, String[] array) {
        if (value == null || array == null) {
            return false;
        }
        for (String s : array) {
            if (s != null && s.equalsIgnoreCase(value.toString())) {
                return true;
            }
        }
        return false;
    }

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    public static String getCurrentLoginUsername() {
        return CommonVariable.currentUser == null ? "" : CommonVariable.currentUser.getUserName();
    }

    /** A drawable's id by its resource name, or -1 when there is none. */
    public static int getDrawableId(String name) {
        if (!validateString(name)) {
            return -1;
        }
        Context c = GlobalApplication.getInstance();
        int id = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        return id == 0 ? -1 : id;
    }

    /** The red dot drawn before a required field's label. */
    public static Drawable getRequiredIcon(int height) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        dot.setSize(height / 2, height / 2);
        dot.setBounds(0, 0, height / 2, height / 2);
        return dot;
    }

    /** The required-field dot, or none when the field is not required. */
    public static Drawable getRequiredIcon(int height, boolean required) {
        return required ? getRequiredIcon(height) : null;
    }

    /** The dictionary cached in SQLite under this domain name (empty until it was fetched). */
    public static List<PropertyDict> getDicts(String domainName) {
        DatabaseOperate db = new DatabaseOperate(GlobalApplication.getInstance());
        List<PropertyDict> list = db.getDictionary(domainName);
        return list == null ? new ArrayList<PropertyDict>() : list;
    }

    /** True when the server's version is newer than the installed one. */
    public static boolean isReadyForUpdate(String serverVersion) {
        try {
            Context c = GlobalApplication.getInstance();
            String current = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            String[] s = serverVersion.split("\\.");
            String[] l = current.split("\\.");
            for (int i = 0; i < Math.max(s.length, l.length); i++) {
                int a = i < s.length ? Integer.parseInt(s[i].trim()) : 0;
                int b = i < l.length ? Integer.parseInt(l[i].trim()) : 0;
                if (a != b) {
                    return a > b;
                }
            }
        } catch (Exception e) {
            Debug.Log(e);
        }
        return false;
    }

    public static Dialog showProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    public static Dialog showProgressMainDialog(Context context) {
        return showProgressDialog(context);
    }

    public static Dialog showNativeProgressDialog(Context context) {
        return showProgressDialog(context);
    }

    /**
     * Keeps an AlertDialog open after a button click (allow == false) or lets it close
     * (allow == true), through Dialog's mShowing flag.
     */
    public static void notAllowDialogdismiss(boolean allow, DialogInterface dialog) {
        try {
            Field field = Dialog.class.getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, allow);
            if (allow) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            Debug.Log(e);
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the action bar's up arrow. */
    public static void hideUP(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null) {
                bar.setDisplayHomeAsUpEnabled(false);
                bar.setHomeButtonEnabled(false);
            }
        }
    }

    public static void setBothSidePadding(View view) {
        int padding = (int) (10 * GlobalApplication.getInstance().getResources()
                .getDisplayMetrics().density);
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /** A short pop on a view, used on the delete marks of attachments. */
    public static void addAnimation(View view) {
        ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    /** Opens an image file in the image viewer the system offers. */
    public static void viewImage(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(path));
        intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "image/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Reads an image from a content or file uri, scaled down to at most about 800 pixels. */
    public static Bitmap getBitmapFormUri(Context context, Uri uri) throws java.io.IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, bounds);
        if (in != null) {
            in.close();
        }
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 800) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        if (in != null) {
            in.close();
        }
        return bitmap;
    }

    /**
     * Asks the server for the to-do and unread-message counts, keeps them in
     * CommonVariable.msgNum and, when they changed, tells the badges by the broadcast ACTION_MSG_NUM.
     */
    public static void requestMsgInfo(final Context context) {
        final Context app = context.getApplicationContext();
        HttpFactory.getInstance().execRequest(new HttpSender(app, HttpFactory.getInstance().getHttpClient(),
                app.getString(R.string.action_msg_info), new ArrayList<BasicNameValuePair>(),
                null, true, true, new HttpCallback() {
            @Override
            public void onReceive(String result, int... tags) {
                try {
                    Gson gson = new Gson();
                    String before = gson.toJson(CommonVariable.msgNum);
                    CommonVariable.msgNum = gson.fromJson(result, GetMsgNum.class);
                    // Only a change is told: the message centre asks again on each broadcast.
                    if (!gson.toJson(CommonVariable.msgNum).equals(before)) {
                        app.sendBroadcast(new Intent(ACTION_MSG_NUM).setPackage(app.getPackageName()));
                    }
                } catch (Exception e) {
                    Debug.Log(e);
                }
            }

            @Override
            public void onFail(String result, int... tags) {
            }
        }));
    }
}
