/*
 * Wraps an AMap location client as a lazily created, process-wide singleton that runs either a
 * single high-accuracy fix or repeated sensor-based fixes, and forwards each result to one
 * registered callback. Every startLocation overload creates the client on first use, installs a
 * fresh option set and the shared listener, then starts the client. Overloads that take a callback
 * store it first and then delegate. onDestroy stops and releases the client and clears the
 * singleton.
 */
package com.aldelin.sgcp.util.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationManager {

	/**
	 * Created lazily by the first startLocation call and reused until onDestroy; the setter can
	 * also replace it directly.
	 */
	private AMapLocationClient mLocationClient;

	private AMapLocationClientOption mLocationOption;

	/**
	 * Single shared receiver: setLocationResultCallback and the callback-taking overloads each
	 * overwrite it, so only the last registrant receives results.
	 */
	private LocationResultCallback mLocationResultCallback;

	/**
	 * 私有的类构造对象
	 */
	private LocationManager() {
	}

	/**
	 * LocationManager类的唯一实例
	 */
	private static LocationManager mLocationManager = null;

	/**
	 * The null check runs inside the class lock, so two threads calling at once cannot each build
	 * an instance; a new one is created only when none exists yet or after onDestroy cleared it.
	 */
	public static LocationManager getInstance() {
		synchronized (LocationManager.class) {
			if (mLocationManager == null) {
				mLocationManager = new LocationManager();
			}
		}
		return mLocationManager;
	}

	public AMapLocationClient getmLocationClient() {
		return mLocationClient;
	}

	public void setmLocationClient(AMapLocationClient mLocationClient) {
		this.mLocationClient = mLocationClient;
	}

	/**
	 * 开始定位
	 * 
	 * @param context
	 */
	public void startLocation(Context context) {
		// An existing client is reused, so repeated calls reconfigure and restart the same client
		// rather than creating another.
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
		}
		// 设置定位配置属性
		mLocationOption = getOnceLocateOption();
		// Options are replaced on every call, so alternating between the one-shot and interval
		// overloads switches the mode of the same client.
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(mAMapLocationListener);
		// 启动定位
		mLocationClient.startLocation();
	}

	/**
	 * 开始定位
	 * 
	 * @param context
	 * @param locationResultCallback
	 */
	public void startLocation(Context context,
			LocationResultCallback locationResultCallback) {
		// Stored before delegating, so the callback is already in place when the client is
		// started.
		mLocationResultCallback = locationResultCallback;
		startLocation(context);
	}

	/**
	 * 开始定位
	 * 
	 * @param context
	 * @param intervalTime
	 *            定位间隔时间ms
	 */
	public void startLocation(Context context, long intervalTime) {
		if (mLocationClient == null) {
			mLocationClient = new AMapLocationClient(context);
		}
		// 设置定位配置属性
		mLocationOption = getRepeatLocateOption(intervalTime);
		mLocationClient.setLocationOption(mLocationOption);
		// 设置定位监听
		mLocationClient.setLocationListener(mAMapLocationListener);
		// 启动定位
		mLocationClient.startLocation();
	}

	/**
	 * 开始定位
	 * 
	 * @param context
	 * @param intervalTime
	 *            定位间隔时间ms
	 * @param locationResultCallback
	 */
	public void startLocation(Context context, long intervalTime,
			LocationResultCallback locationResultCallback) {
		mLocationResultCallback = locationResultCallback;
		startLocation(context, intervalTime);
	}

	/**
	 * 获取间隔定位的定位配置
	 * 
	 * @param time
	 * @return
	 */
	private AMapLocationClientOption getRepeatLocateOption(long time) {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// Device-sensor mode with sensors on and once-location off keeps the client delivering
		// fixes at the given interval until stopLocation is called.
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Device_Sensors);
		// 开启传感器
		mOption.setSensorEnable(true);
		mOption.setNeedAddress(true);
		// 设置定位周期
		mOption.setInterval(time);
		// 持续定位
		mOption.setOnceLocation(false);
		// 获取WiFi状态
		mOption.setWifiScan(true);
		// 允许使用缓存定位
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	/**
	 * 获取单次定位的定位配置
	 * 
	 * @return
	 */
	private AMapLocationClientOption getOnceLocateOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		// High-accuracy mode with once-location on asks for a single result; address lookup is
		// enabled so the callback receives a street address along with the coordinates.
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 优先使用GPS定位，只有在无法获取GPS信号时，才会调用网络定位。
		mOption.setGpsFirst(true);
		mOption.setNeedAddress(true);
		// 只是一次定位
		mOption.setOnceLocation(true);
		// 关闭传感器
		mOption.setSensorEnable(false);
		// 获取WiFi状态
		mOption.setWifiScan(true);
		// 允许使用缓存定位
		mOption.setLocationCacheEnable(true);
		return mOption;
	}

	/**
	 * 设置定位结果回调
	 * 
	 * @param locationResultCallback
	 */
	public void setLocationResultCallback(
			LocationResultCallback locationResultCallback) {
		mLocationResultCallback = locationResultCallback;
	}

	/**
	 * 定位监听
	 */
	private AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		// Runs for every fix the client reports; the result is dropped when no callback is
		// registered.
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// 纬度
			double latitude = aMapLocation.getLatitude();
			// 经度
			double longitude = aMapLocation.getLongitude();
			// 地址信息
			String address = aMapLocation.getAddress();

			// 错误码
			int errorCode = aMapLocation.getErrorCode();

			// 错误信息
			String errorInfo = aMapLocation.getErrorInfo();

			// 判断是否有定位回调
			if (mLocationResultCallback != null) {
				// An error code of 0 counts as success and forwards latitude, longitude and
				// address; any other code forwards only the code and its message.
				if (errorCode == 0) {
					mLocationResultCallback.onLocationResult(latitude,
							longitude, address);
				} else {
					// 回调结果为失败
					mLocationResultCallback.onLocationFailed(errorCode,
							errorInfo);
				}
			}
		}
	};

	/**
	 * Does nothing when no client has been created. The client and its options are kept, so a
	 * later startLocation restarts the same client.
	 */
	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
		}
	}

	/**
	 * 在定位Acitivty的onDestory方法中调用进行资源释放
	 */
	public void onDestroy() {

		stopLocation();
		mAMapLocationListener = null;

		if (mLocationClient != null) {
			mLocationClient.onDestroy();
		}

		mLocationClient = null;
		// Clearing the singleton makes the next getInstance call return a new manager with no
		// client, no options and no callback.
		mLocationManager = null;
	}

}
