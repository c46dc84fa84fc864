/*
 * Gives every activity the status bar color, a shared Handler and the recorded screen size. It
 * also keeps the static fields of CommonVariable across activity recreation: onSaveInstanceState
 * copies each field into the Bundle under its own name, and onCreate writes them back by
 * reflection. Subclasses get the restored values as soon as super.onCreate returns.
 */
package com.aldelin.sgcp.android.framework;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.StatusBarCompat;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;

public class BaseActivity extends AppCompatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarCompat.setColorWithFullTransparent(this, StatusBarCompat.getColor(this, R.color.action_bar_dark_blue));
		// Created once and kept static so later activities reuse it; because onCreate runs on the
		// main thread, the handler binds to the main looper.
		if (UnSerialVariable.HANDLER == null) {
			UnSerialVariable.HANDLER = new Handler();
		}
		// A null width at index 0 means no activity has recorded the screen size yet, so only the
		// first one does it.
		if (Utils.getScreenInfo()[0] == null) {
			Utils.setScreenInfo(getWindow().getWindowManager().getDefaultDisplay().getWidth(),
					getWindow().getWindowManager().getDefaultDisplay().getHeight());
		}
		if (savedInstanceState != null) {
			try {
				// Restore the static fields of CommonVariable saved in onSaveInstanceState
				Class<?> clazz = Class.forName(getString(R.string.pkg_name) + ".util.CommonVariable");
				// Each field name is the Bundle key written by onSaveInstanceState; a key absent
				// from the Bundle gives null for that field.
				Field[] fields = clazz.getDeclaredFields();
				for (Field field : fields) {
					field.set(null, savedInstanceState.get(field.getName()));
				}
			} catch (ClassNotFoundException e) {
				Debug.Log(e);
			} catch (IllegalAccessException e) {
				Debug.Log(e);
			} catch (IllegalArgumentException e) {
				Debug.Log(e);
			} catch (Exception e) {
				Debug.Log(e);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			// Built from the same pkg_name string as in onCreate, so saving and restoring walk the
			// same fields.
			Class<?> clazz = Class.forName(getString(R.string.pkg_name) + ".util.CommonVariable");
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				// Each value is cast to Serializable; a value that is not throws
				// ClassCastException, which is caught below and ends the loop, so later fields are
				// not saved.
				outState.putSerializable(field.getName(), (Serializable) field.get(null));
			}
		} catch (ClassNotFoundException e) {
			Debug.Log(e);
		} catch (IllegalAccessException e) {
			Debug.Log(e);
		} catch (IllegalArgumentException e) {
			Debug.Log(e);
		} catch (ClassCastException e) {
			Debug.Log(e);
		} catch (Exception e) {
			Debug.Log(e);
		}
	}
}
