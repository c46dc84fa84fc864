package com.aldelin.sgcp.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.location.LocationManager;
import com.aldelin.sgcp.util.location.LocationResultCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Started-only service that stores each location fix in the "location_info" preferences and then
 * uploads it. Binding gets no interface.
 */
public class LocationService extends Service implements LocationResultCallback {
    private static final String TAG = "LocationService";
    private String mUserName;
    private int mIntervalTime;
    private SharedPreferences mSharePreferences;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * commit() writes synchronously, so the values are stored before the upload task started right
     * after reads them back.
     */
    public void putLocation(String mLongitude, String mLatitude, String address) {
        mSharePreferences = getSharedPreferences("location_info", MODE_PRIVATE);
        SharedPreferences.Editor edit = mSharePreferences.edit();
        edit.putString("longitude", mLongitude);
        edit.putString("latitude", mLatitude);
        edit.putString("address", address);
        edit.commit();
    }

    @Override
    public void onLocationResult(double latitude, double longitude, String address) {
        // putLocation takes longitude first, the reverse of this callback's order. Swapping these
        // would store each coordinate under the other's key.
        putLocation(longitude + "", latitude + "", address);
        // A new task runs for every fix. It reads the coordinates from preferences, not from
        // arguments, so putLocation must come first.
        new GetDataTask().execute();
    }

    @Override
    public void onLocationFailed(int errorCode, String errorInfo) {

    }


    public class GetDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Stays false when nothing is stored, because no request is made then.
            Boolean isTrue = false;
            List<BasicNameValuePair> mParams = new ArrayList<BasicNameValuePair>();
            mSharePreferences = getApplication()
                    .getSharedPreferences("location_info",
                            MODE_PRIVATE);
            String longitude = mSharePreferences.getString("longitude", "");
            String latitude = mSharePreferences.getString("latitude", "");
            Log.e("TAG", "上传坐标信息 latitude =" + latitude + " longitude =" + longitude);

            // When both stored coordinates are empty, nothing is sent and the task returns false.
            if (!TextUtils.isEmpty(latitude) || !TextUtils.isEmpty(longitude)) {
                Log.e(TAG, longitude + ":" + latitude);
                mParams.add(new BasicNameValuePair("positioningTrajectory.centerLon",
                        longitude));
                mParams.add(new BasicNameValuePair("positioningTrajectory.centerLat",
                        latitude));
                mParams.add(new BasicNameValuePair(
                        "positioningTrajectory.locateDate", Utils.getCurrentTime()));
                // With no signed-in user, the userName parameter is left out entirely rather than
                // sent empty.
                if (CommonVariable.currentUser != null) {
                    mParams.add(new BasicNameValuePair("userName", CommonVariable.currentUser.getUserName()));
                }
                mParams.add(new BasicNameValuePair(
                        "positioningTrajectory.deviceNumber", Build.BRAND + " " + Build.MODEL));
                mParams.add(new BasicNameValuePair(
                        "positioningTrajectory.gisType", "2D"));
                HttpSender sender = new HttpSender(LocationService.this,
                        HttpFactory.getInstance().getHttpClient(),
                        getString(R.string.action_upload_gps_location), mParams, null,
                        false, true, new HttpCallback() {

                    @Override
                    public void onReceive(String results, int... num) {
                        if (results != null && !results.equals("")) {
                            Log.v(TAG, "result:" + results);

                        }

                    }

                    @Override
                    public void onFail(String errorMsg, int... num) {

                    }
                }, 0);
                HttpFactory.getInstance().execRequest(sender);
                // True only means the sender caught no error. The reply body is just logged.
                isTrue = !(sender.isErrorCaught());
            }
            return isTrue;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        mUserName = intent.getStringExtra("userName");
        // Seconds. This becomes 10 * 1000 = 10 000 ms between location requests.
        mIntervalTime = 10;
        Log.d("TAG", "开启定位服务");
        LocationManager.getInstance().startLocation(this, mIntervalTime * 1000, this);
        // Not sticky: if the process is killed, tracking stays off until the service is started
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the updates begun in onStartCommand, so the shared LocationManager stops calling
        // back into this service.
        LocationManager.getInstance().stopLocation();
    }
}
