/*
 * Builds and sends one HTTP request, as a multipart POST or a GET, through a caller-supplied
 * Apache client, and hands the response text to an HttpCallback. run chooses access or accessByGet
 * by mPostRequest, stores the text in mResult and posts runCallBack to UnSerialVariable.HANDLER,
 * which calls onFail or onReceive according to mIsErrorCaught. Each request may first wait on the
 * lock flag, resolves its URL through URLManager, posts UI runnables for status 417 or 408, copies
 * cookies into WebView storage after a successful login, and then trims idle pooled connections.
 * updateParams lets one sender be reused for a later request.
 */
package com.aldelin.sgcp.util.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class HttpSender implements Runnable, Cancelable {

	/**
	 * Supplied by the caller and possibly shared; shutdown closes its whole connection manager,
	 * while closeUselessConnection only trims it after each request.
	 */
	private DefaultHttpClient mClient = null;
	private Context mContext;
	private String mAction = null;
	/**
	 * Response body or error text from the last run, read later by runCallBack on the handler
	 * thread.
	 */
	private String mResult = null;
	private List<BasicNameValuePair> mParams = null;
	private List<File> mFiles = null;
	/**
	 * Cleared at the start of each request and set for any non-200 status or caught exception;
	 * processException clears it again for NoHttpResponseException.
	 */
	private boolean mIsErrorCaught = false;
	private boolean mIgnoreLock = false;
	private boolean mPostRequest = true;
	private boolean mIsMultiFiles = false;
	private Map<String, List<File>> mFileEntities = null;
	/**
	 * Non-zero between lock() and unlock(); both request methods poll it once a second before
	 * sending unless mIgnoreLock is true.
	 */
	private AtomicInteger mLock = new AtomicInteger(0);
	/**
	 * Handed back unchanged to the callback so it can tell its requests apart.
	 */
	private int[] mTags;
	private HttpCallback mHttpCallback;
	/**
	 * Seconds a pooled connection may stay idle before closeUselessConnection closes it.
	 */
	private static final long IDLE_TIME = 5;

	/**
	 * Set to an empty string after each successful login request; the session cookies themselves
	 * are copied into the WebView CookieManager.
	 */
	public static String COOKIE = null;

	public static class StatusCode {
		public static final int OK = 200;
		public static final int BAD_REQUEST = 400;
		public static final int PARAMS_ERROR = 417;
		public static final int MOVE_TEMPORARILY = 302;
		public static final int NOT_FOUND = 404;
		public static final int TIME_OUT = 408;
		public static final int NOT_IMPLEMENTED = 502;
		public static final int UNAVAILIABLE = 505;
	}

	/**
	 * Single-list form: every file is sent under the part name "file", and mIsMultiFiles stays
	 * false, so mFileEntities is never read.
	 */
	public HttpSender(final Context c, final DefaultHttpClient client,
			final String action, final List<BasicNameValuePair> params,
			final List<File> fils, boolean ignoreLock, boolean usePost,
			final HttpCallback httpCallback, final int... tags) {
		mContext = c;
		mClient = client;
		mAction = action;
		mParams = params;
		mFiles = fils;
		mIgnoreLock = ignoreLock;
		mTags = tags;
		mHttpCallback = httpCallback;
		mPostRequest = usePost;
	}

	/**
	 * Map form: when isMultiFiles is true, fileEntities must be non-null and each key's files go
	 * out under that key; mFiles stays null until access swaps in an empty list.
	 */
	public HttpSender(final Context c, final DefaultHttpClient client,
			final String action, final List<BasicNameValuePair> params,
			boolean isMultiFiles, Map<String, List<File>> fileEntities,
			boolean ignoreLock, boolean usePost, final HttpCallback httpCallback,
			final int... tags) {
		mContext = c;
		mClient = client;
		mAction = action;
		mParams = params;
		mIsMultiFiles = isMultiFiles;
		mFileEntities = fileEntities;
		mIgnoreLock = ignoreLock;
		mTags = tags;
		mHttpCallback = httpCallback;
		mPostRequest = usePost;
	}

	/**
	 * A null action, params or callback keeps the earlier value, but ignoreLock, tags and usePost
	 * are always overwritten, and the file fields are left as they are.
	 */
	public void updateParams(final String action,
			final List<BasicNameValuePair> params, boolean ignoreLock,
			boolean usePost, final HttpCallback httpCallback, final int... tags) {
		if (action != null) {
			mAction = action;
		}

		if (params != null) {
			mParams = params;
		}

		mIgnoreLock = ignoreLock;
		mTags = tags;
		if (httpCallback != null) {
			mHttpCallback = httpCallback;
		}

		mPostRequest = usePost;
	}

	public void lock() {
		mLock.set(1);
	}

	public void unlock() {
		mLock.set(0);
	}

	public String access() {

		if (!mIgnoreLock) {
			// wait up to 300 seconds for the lock, then send anyway
			int count = 0;
			while (mLock.get() != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt abandons the request before anything is sent and returns null,
					// leaving mIsErrorCaught as it was.
					return null;
				}

				if (++count == 300) {
					break;
				}
			}
		}

		HttpPost request = null;
		String responseBody = null;

		// Null lists are replaced here so getPostEntity can iterate them without null checks.
		if (mParams == null) {
			mParams = new ArrayList<BasicNameValuePair>(0);
		}

		if (mFiles == null) {
			mFiles = new ArrayList<File>(0);
		}

		try {
			mIsErrorCaught = false;
			request = new HttpPost(URLManager.getRealUrl(mAction));
			// Logging only: the parameters are shown in unencoded query form, but the request
			// carries them in the multipart body.
			Debug.Log(request.getURI().toString()
					+ URLManager.formatParamsForGetMethod(mParams));
			Debug.Log(mParams);

			MultipartEntity entity = getPostEntity();
			request.setEntity(entity);
			HttpResponse httpResponse = mClient.execute(request);
			// A 417 posts runToLogin, yet processing goes on and the body is still read and
			// returned as an error below.
			if (httpResponse.getStatusLine().getStatusCode() == StatusCode.PARAMS_ERROR) {
				UnSerialVariable.HANDLER.post(runToLogin);
			}
			if (httpResponse.getStatusLine().getStatusCode() == StatusCode.TIME_OUT) {
				UnSerialVariable.HANDLER.post(timeOut);

			}
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			Log.d("HttpSender", "statusCode==" + statusCode);
			if (statusCode == StatusCode.OK) {
				mIsErrorCaught = false;
				// Only a successful call to the action named by R.string.action_login copies
				// cookies into WebView storage.
				if (mAction.equals(URLManager
						.getAction(R.string.action_login))) {
					COOKIE = "";
					Debug.Log("setCookie");
					syncCookie();
				}
				responseBody = processResponse(httpResponse);
			} else {
				// A non-200 response still yields its body, so onFail receives the server's own
				// error text.
				mIsErrorCaught = true;
				responseBody = processResponse(httpResponse);
			}
		} catch (HttpHostConnectException e) {
			GlobalApplication
					.getInstance()
					.writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
			mIsErrorCaught = true;
			// HttpHostConnectException is a SocketException, so processException turns it into the
			// http_conn_timeout text in addition to this tip.
			UnSerialVariable.HANDLER.post(timeOut);
			responseBody = processException(e);
		} catch (Exception e) {
			GlobalApplication
					.getInstance()
					.writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
			mIsErrorCaught = true;
			Debug.Log(e);
			responseBody = processException(e);
		} finally {
			if (request != null) {
				// The connection is released before idle trimming so that it is back in the pool
				// and can be closed if stale.
				request.releaseConnection();
			}
			closeUselessConnection();

		}

		return responseBody;
	}

	/**
	 * Posted on a 417 response: shows the duplicate-user tip, then, for versionType "cmcc" or
	 * "cdma", opens the login or launch activity with CLEAR_TOP; any other version shows only the
	 * tip.
	 */
	Runnable runToLogin = new Runnable() {
		@Override
		public void run() {
			if (mContext != null) {

				showErrorMsg(R.string.error_duplicate_user);
				if (CommonVariable.versionType.equals("cmcc")) {
					Intent i = new Intent(mContext, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				} else if (CommonVariable.versionType.equals("cdma")) {
					Intent i = new Intent(mContext, LaunchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					mContext.startActivity(i);
				}
			}
		}
	};

	/**
	 * Posted on a 408 response or when the host refuses the connection.
	 */
	Runnable timeOut = new Runnable() {
		public void run() {
			showErrorMsg(R.string.error_net_closed);
		};
	};

	private void showErrorMsg(int res) {
		Utils.showTip(res, true);
	}

	/**
	 * Part order is mobileClient, each parameter as UTF-8 text, the files, then mobileClient
	 * again; with mIsMultiFiles set, mFileEntities must be non-null.
	 */
	private MultipartEntity getPostEntity() {
		MultipartEntity fromEntity = new MultipartEntity();
		try {
			fromEntity.addPart("mobileClient", new StringBody("true", Charset
					.forName("utf-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		for (BasicNameValuePair pair : mParams) {
			try {
				fromEntity.addPart(pair.getName(), new StringBody(pair
						.getValue(), Charset.forName("utf-8")));
			} catch (UnsupportedEncodingException e) {
				GlobalApplication.getInstance().writeErrorLogs(
						GlobalApplication.getInstance().fomatCrashInfo(e));
				e.printStackTrace();
			}
		}
		if (mIsMultiFiles) {
			Set<String> keySet = mFileEntities.keySet();
			for (String key : keySet) {
				List<File> files = mFileEntities.get(key);
				for (File file : files) {
					fromEntity.addPart(key, new FileBody(file));
				}
			}
		} else {
			if (mFiles != null) {
				Log.d("HttpSender", "mFiles size=" + mFiles.size());
			}
			for (File file : mFiles) {
				fromEntity.addPart("file", new FileBody(file));
			}
		}

		try {
			fromEntity.addPart("mobileClient", new StringBody("true", Charset
					.forName("utf-8")));
		} catch (UnsupportedEncodingException e) {
			GlobalApplication.getInstance().writeErrorLogs(
					GlobalApplication.getInstance().fomatCrashInfo(e));
			e.printStackTrace();
		}

		return fromEntity;
	}

	private void syncCookie() {
		List<Cookie> cookies = mClient.getCookieStore().getCookies();

		if (!cookies.isEmpty()) {
			CookieSyncManager.createInstance(GlobalApplication.getInstance());
			CookieManager cookieManager = CookieManager.getInstance();
			for (Cookie cookie : cookies) {
				String cookieString = cookie.getName() + "="
						+ cookie.getValue() + "; domain=" + cookie.getDomain();
				cookieManager.setCookie(URLManager.getRealUrl(""), cookieString);
				CookieSyncManager.getInstance().sync();
			}
		}
	}

	public String accessByGet() {

		if (!mIgnoreLock) {
			// wait up to 300 seconds for the lock, then send anyway
			int count = 0;
			while (mLock.get() != 0) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return null;
				}

				if (++count == 300) {
					break;
				}
			}
		}

		HttpGet request = null;
		String responseBody = null;

		try {
			mIsErrorCaught = false;
			// "list?id=3" becomes "list?id=3&mobileClient=true" and "list" becomes
			// "list?mobileClient=true"; mParams is not added to the GET URL.
			String action = (mAction.indexOf("?") != -1) ? (mAction + "&mobileClient=true")
					: (mAction + "?mobileClient=true");
			request = new HttpGet(URLManager.getRealUrl(action));
			Debug.Log(request.getURI().toString());
			HttpResponse response = mClient.execute(request);
			if (response.getStatusLine().getStatusCode() == StatusCode.PARAMS_ERROR) {
				UnSerialVariable.HANDLER.post(runToLogin);
			}
			if (response.getStatusLine().getStatusCode() == StatusCode.TIME_OUT) {
				UnSerialVariable.HANDLER.post(timeOut);
			}

			if (response.getStatusLine().getStatusCode() == StatusCode.OK) {
				if (mAction.equals(URLManager
						.getAction(R.string.action_login))) {
					COOKIE = "";
					Debug.Log("setCookie");
					syncCookie();
				}
				responseBody = processResponse(response);
			} else {
				mIsErrorCaught = true;
				responseBody = processResponse(response);
			}
		} catch (HttpHostConnectException e) {
			GlobalApplication
					.getInstance()
					.writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
			mIsErrorCaught = true;
			UnSerialVariable.HANDLER.post(timeOut);
			responseBody = processException(e);
		} catch (Exception e) {
			GlobalApplication
					.getInstance()
					.writeErrorLogs(
							GlobalApplication.getInstance().fomatCrashInfo(e));
			mIsErrorCaught = true;
			Debug.Log(e);
			responseBody = processException(e);
		} finally {
			if (request != null) {
				request.releaseConnection();
			}

			closeUselessConnection();
		}

		return responseBody;
	}

	/**
	 * Every named type here is an IOException subclass, so each test must come before the generic
	 * IOException branch or its message would be lost.
	 */
	private String processException(Exception e) {
		String result;

		if (e instanceof SocketTimeoutException) {
			result = Utils.getString(R.string.http_conn_timeout);
		} else if (e instanceof UnsupportedEncodingException) {
			result = Utils.getString(R.string.http_encode_unsupport) + ":"
					+ e.getLocalizedMessage();
		} else if (e instanceof ClientProtocolException) {
			result = Utils.getString(R.string.http_protocal_ept) + ":"
					+ e.getLocalizedMessage();
		} else if (e instanceof NoHttpResponseException) {
			// An empty server reply counts as success with the body "true", so runCallBack calls
			// onReceive.
			mIsErrorCaught = false;
			result = "true";
		} else if (e instanceof ConnectTimeoutException) {
			result = Utils.getString(R.string.http_conn_timeout);
		} else if (e instanceof SocketException) {
			result = Utils.getString(R.string.http_conn_timeout);
		} else if (e instanceof IOException) {
			result = e.getLocalizedMessage();
		} else {
			result = e.getMessage();
		}

		return result;
	}

	/**
	 * Closes connections past their keep-alive and those idle more than IDLE_TIME seconds, keeping
	 * the shared pool small after each request.
	 */
	public void closeUselessConnection() {
		mClient.getConnectionManager().closeExpiredConnections();
		mClient.getConnectionManager().closeIdleConnections(IDLE_TIME,
				TimeUnit.SECONDS);

	}

	public boolean isErrorCaught() {
		return mIsErrorCaught;
	}

	/**
	 * Returns null if the entity cannot be read, since getResponseBodyAsString swallows the
	 * failure.
	 */
	public String processResponse(final HttpResponse response) {
		String responseBody = HttpUtils.getResponseBodyAsString(response);

		Debug.Log(responseBody);

		return responseBody;
	}

	public void shutdown() {
		mClient.getConnectionManager().shutdown();
	}

	Runnable runCallBack = new Runnable() {
		public void run() {
			if (mHttpCallback != null) {
				if (mIsErrorCaught) {
					mHttpCallback.onFail(mResult, mTags);
				} else {
					mHttpCallback.onReceive(mResult, mTags);
				}
			}
		};
	};

	@Override
	public void run() {
		// Blocks for the whole request, lock wait included, so run must be called off the
		// handler's thread; the callback fires through the handler afterwards.
		mResult = mPostRequest ? access() : accessByGet();
		UnSerialVariable.HANDLER.post(runCallBack);
	}

	@Override
	public void cancel() {

	}

	/**
	 * Charset name used by HttpUtils when decoding response bodies.
	 */
	static public class HttpCharset {
		public static final String UTF_8 = "utf-8";
	}
}
