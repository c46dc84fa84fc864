package com.aldelin.sgcp.widget;

import android.app.Activity;

/**
 * Folder that opens over the module grid of an activity (HomeFragment's module groups). One
 * folder per activity: getInstance hands back the folder of that activity, made on first use.
 */
public class OpenFolder {

	private static OpenFolder sInstance;

	private final Activity mActivity;

	private OpenFolder(Activity activity) {
		mActivity = activity;
	}

	public static OpenFolder getInstance(Activity activity) {
		if (sInstance == null || sInstance.mActivity != activity) {
			sInstance = new OpenFolder(activity);
		}
		return sInstance;
	}
}
