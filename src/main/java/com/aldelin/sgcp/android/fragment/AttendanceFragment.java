/*
 * Drives a photo-backed clock-in and clock-out from two text buttons. Sign-in first asks the
 * server whether a punch is still open today, and opens the camera only on a "true" reply;
 * sign-out opens the camera directly. The camera request code carries the punch type (1 in, 2
 * out). When the photo comes back, onActivityResult reads it from mPhotoUri, re-encodes it as a
 * PNG in the image cache and uploads it. The upload reply yields a server path in mPhotoPath, and
 * three seconds later a second request posts that path with the coordinates stored in the
 * "location_info" preferences.
 */
package com.aldelin.sgcp.android.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.HttpUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * mPhotoUri and mPhotoPath carry state across the camera round trip and the delayed punch request,
 * so a second punch started before the first finishes overwrites them.
 */
public class AttendanceFragment extends Fragment implements View.OnClickListener {
    private View mContentView;
    private TextView mSignInTv, mSignOutTv;
    /**
     * Formats only the "date" parameter sent with the photo upload, using the device's local time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static int REQUEST_CODE_ZOOM = 0x89;
    /**
     * These three are reloaded from preferences on every upLoadSignInfo call, with an empty string
     * when a key is missing.
     */
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    /**
     * Server path of the last uploaded photo, written by the upload callback and read by
     * upLoadSignInfo. It always starts with "/", even when no path was found in the reply.
     */
    private String mPhotoPath;
    private SharedPreferences mSharedPreferences;
    /**
     * Position of "uploadFile" in the last upload reply, or -1 when the reply is null or lacks it.
     */
    private int mIndex;
    private File mCameraStorage;
    /**
     * Must survive until onActivityResult, which reads the captured photo back from this Uri
     * rather than from the result Intent.
     */
    private Uri mPhotoUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same private preferences file that upLoadSignInfo reads longitude, latitude and
        // address from.
        mSharedPreferences = getActivity().getSharedPreferences("location_info",
                Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mContentView = inflater.inflate(R.layout.fragment_attendance, container, false);
        initView();
        initListener();
        return mContentView;
    }

    private void initListener() {
        mSignInTv.setOnClickListener(this);
        mSignOutTv.setOnClickListener(this);
    }

    private void initView() {
        mSignInTv = (TextView) mContentView.findViewById(R.id.tv_sign_in);
        mSignOutTv = (TextView) mContentView.findViewById(R.id.tv_sign_back);
    }

    @Override
    public void onClick(View view) {
        // Sign-in goes through a server check before the camera; sign-out skips the check and uses
        // request code 2.
        switch (view.getId()) {
            case R.id.tv_sign_in://签到
                //发送网络请求  判断今日是否已经打卡
                getClockInInfo();
                break;
            case R.id.tv_sign_back://签退
                signBackAction();
                break;
        }
    }

    private void signBackAction() {
        gotoTakePicture(2);
    }

    /**
     * Sends checkType 1 and cardType 1 to the sign-in action. A "true" body opens the camera with
     * request code 1, any other non-null body shows the already-punched tip, and a null body does
     * nothing.
     */
    private void getClockInInfo() {
        Map<String, String> mParams = new HashMap<>();
        mParams.put("userPunch.checkType", "1");
        mParams.put("cardType", "1");
        HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getString(R.string.action_sign_in),
                HttpUtils.constructParameter(mParams), null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... tag) {
                        if (result != null) {
                            if (result.equals("true")) {
                                gotoTakePicture(1);
                            } else {
                                Utils.showTip("今日已打卡，不必重复打卡！", false);

                            }
                        }
                    }

                    @Override
                    public void onFail(String result, int... tag) {
                        Utils.showTip(result, false);
                    }
                }, new int[]{0});
        // Runs without a progress dialog, unlike the photo upload, which uses getDialogInstance.
        HttpFactory.getInstance().execRequest(sender);
    }


    /**
     * Creates a new file at a random bitmap path and gives its Uri to the camera. clockInType
     * becomes the request code, so onActivityResult can tell which punch the photo belongs to.
     */
    private void gotoTakePicture(int clockInType) {
        //如果targetSdkVersion小于等于23，拍照存储文件使用file类，
        //如果targetSdkVersion大于23，拍照存储文件需要使用fileprovider类，
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mCameraStorage = new File(FileUtils.getRandomBitmapPath());
        // A failure to create the file is only printed, and the camera is still launched with that
        // Uri.
        try {
            if (!mCameraStorage.exists()) {
                FileUtils.creatNewFileInSdcard(mCameraStorage.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File cameraFile = new File(mCameraStorage.getAbsolutePath());
        //根据targetSdkVersion的版本来判断使用哪种来创建Uri
        if (getActivity().getApplicationInfo().targetSdkVersion > 23) {
            mPhotoUri = FileProvider.getUriForFile(getActivity(), "com.aldelin.sgcp.fileProvider", cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
        } else {
            mPhotoUri = Uri.fromFile(cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        }
        startActivityForResult(intent, clockInType);
    }

    /**
     * Decodes the captured image and writes it as a PNG at quality 100, named "IMG_" plus a
     * yyyyMMdd_HHmmss stamp. Two photos taken in the same second get the same path, and the later
     * one overwrites the earlier.
     */
    private void postImagNoZoom(Uri avatarUri, int clockType) {
        if (avatarUri != null) {
            Bitmap photo = null;
            try {
                // If decoding fails, photo stays null. The PNG file is still created below, but
                // the method returns before writing to it, so nothing is uploaded.
                photo = Utils.getBitmapFormUri(getActivity(), avatarUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            String path = "";
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            int quality = 100;
            OutputStream stream = null;
            try {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                path = CommonConstant.IMAGE_CACHE_PATH + "IMG_" + timeStamp + ".png";
                File mPhoto = FileUtils.creatNewFileInSdcard(path);
                stream = new FileOutputStream(mPhoto);
                if (photo == null) {
                    return;
                }
                if (!photo.compress(format, quality, stream)) {
                    return;
                }
                Debug.Log(photo.getWidth() + ":" + photo.getHeight());
            } catch (FileNotFoundException e) {
                Debug.Log(e);
                return;
            } catch (NullPointerException e) {
                Debug.Log(e);
                return;
            } catch (IOException e) {
                Debug.Log(e);
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        Debug.Log(e);
                    }
                }
            }
            // A logged write error stops the upload. A clockType other than 1 or 2
            // uploads nothing.
            File mPhoto = new File(path);
            // Maps the numeric request code to the cardType string that upLoadSignInfo sends.
            if (clockType == 1) { //ENTERTYPE 签到常量
                upLoadPhoto(mPhoto, "1");

            } else if (clockType == 2) {  //EXITTYPE 签退常量
                upLoadPhoto(mPhoto, "2");

            }

        }
    }


    /**
     * Any result other than RESULT_OK, such as a cancelled capture, does nothing and leaves the
     * file created in gotoTakePicture in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            postImagNoZoom(mPhotoUri, 1);
        }
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            postImagNoZoom(mPhotoUri, 2);
        }
    }

    /**
     * Uploads the PNG with a progress dialog. Any reply counts as success: it shows a tip,
     * extracts the server path and schedules the punch request.
     */
    private void upLoadPhoto(final File mPhoto, final String clockType) {
        if (mPhoto != null) {
            Map<String, String> mParams = new HashMap<>();
            mParams.put("date", sdf.format(new Date()));
            List<File> fileList = new ArrayList<>();
            fileList.add(mPhoto);
            HttpSender httpSender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getString(R.string.action_upload_img),
                    null, fileList, false, true, new HttpCallback() {
                @Override
                public void onReceive(String result, int... tag) {
                    Utils.showTip("上传图片成功！", false);
                    mIndex = result != null ? result.indexOf("uploadFile") : -1;
                    String tempPhotoPath = "";
                    // Example: the reply "x:uploadFile\a.png" gives mIndex 2, tempPhotoPath
                    // "uploadFile\a.png", and after the backslash strip mPhotoPath
                    // "/uploadFilea.png". A reply that starts with "uploadFile" gives index 0,
                    // fails the > 0 test, and leaves the path as "/".
                    if (result != null && result.length() > 0 && mIndex > 0) {
                        tempPhotoPath = result.substring(mIndex, result.length());
                    }
                    mPhotoPath = "/" + tempPhotoPath.replace("\\", "");
                    // run executes on the Timer's own background thread, not the main thread.
                    // Cancelling inside run ends that thread after its single execution.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                                       public void run() {
                                           upLoadSignInfo(clockType);
                                           timer.cancel();
                                       }
                                   },
                            3000);
                }

                // Upload failures show nothing, and no punch request follows.
                @Override
                public void onFail(String result, int... tag) {

                }
            });
            HttpFactory.getDialogInstance(getActivity()).execRequestShowProgress(httpSender);
        }


    }


    /**
     * Posts the punch with cardType, the stored coordinates and mPhotoPath, using clockIn keys for
     * "1" and clockOut keys for "2". It reuses the sign-in action that getClockInInfo queries.
     */
    private void upLoadSignInfo(String clockType) {
        Map<String, String> mParams = new HashMap<>();
        if (!mParams.isEmpty()) {
            mParams.clear();
        }

        // Missing preferences give empty strings, so the punch is still sent, with blank
        // coordinates.
        longitude = mSharedPreferences.getString("longitude", "");
        latitude = mSharedPreferences.getString("latitude", "");
        address = mSharedPreferences.getString("address", "");
        mParams.put("cardType", clockType);
        if (clockType == "1") { //签到
            mParams.put("userPunch.clockInLon", longitude);
            mParams.put("userPunch.clockInLat", latitude);
            mParams.put("userPunch.clockInTimeImg", mPhotoPath);
        } else if (clockType == "2") { //签退
            mParams.put("userPunch.clockOutLon", longitude);
            mParams.put("userPunch.clockOutLat", latitude);
            mParams.put("userPunch.clockOutTimeImg", mPhotoPath);
        }
        HttpSender sender = new HttpSender(getActivity(), HttpFactory.getInstance().getHttpClient(), getString(R.string.action_sign_in),
                HttpUtils.constructParameter(mParams), null, false, true,
                new HttpCallback() {
                    @Override
                    public void onReceive(String result, int... tag) {
                        if (result != null) {
                            // Only a "true" body shows the success tip; any other non-null body
                            // shows nothing.
                            if (result.equals("true")) {
                                Utils.showTip("打卡成功！", false);
                            }
                        }
                    }

                    @Override
                    public void onFail(String result, int... tag) {
                        Utils.showTip(result, false);
                    }
                }, new int[]{0});
        HttpFactory.getInstance().execRequest(sender);
    }
}
