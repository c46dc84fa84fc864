/*
 * Shows one module's web page inside the drawer-based base activity and links page script to
 * native features such as date pickers, location, photo and file upload, and download. Page script
 * calls the registered interface object. Native work is handed to the main thread through mHandler
 * or mWebView.post. Each result is stored in a field, and then a named page function is called
 * (getDate, setLocation, setImgUrl, setFileUrl, completDownload) so the page can read that field
 * through a matching getter. Closing the organization drawer either makes the page re-read the
 * organization or switches to the statistics activity. The back key walks page history on view,
 * edit and add pages.
 */
package com.aldelin.sgcp.android.framework;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.aldelin.sgcp.GlobalApplication;
import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.BasicDataMoudleStatisticsActivity;
import com.aldelin.sgcp.android.activity.LaunchActivity;
import com.aldelin.sgcp.android.activity.LoginActivity;
import com.aldelin.sgcp.bean.Moudle;
import com.aldelin.sgcp.bean.Organization;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.UnSerialVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.database.DatabaseOperate;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.file_browse.FileBrowseLauncher;
import com.aldelin.sgcp.util.http.HttpCallback;
import com.aldelin.sgcp.util.http.HttpFactory;
import com.aldelin.sgcp.util.http.HttpSender;
import com.aldelin.sgcp.util.http.URLManager;
import com.aldelin.sgcp.util.location.LocationManager;
import com.aldelin.sgcp.util.location.LocationResultCallback;
import com.aldelin.sgcp.widget.DatePickerWidget;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaseWebView extends GridActivity implements LocationResultCallback {
	/**
	 * Request codes that onActivityResult uses to tell the chooser, gallery, crop and camera
	 * results apart.
	 */
	private static final int REQUEST_CODE_CAMERA = 7777;
	private static final int REQUEST_CODE_GALLERY = 6767;
	private static final int REQUEST_CODE_ZOOM = 8787;
	private static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Module taken from the "moudle" extra; it is forwarded unchanged when the drawer switches to
	 * the statistics activity.
	 */
	private Moudle moudle;
	/**
	 * Last coordinates written by onLocationResult or operateLocation and read by the page through
	 * getLatitude and getLongitude; both stay 0.0 until a location arrives.
	 */
	private double mLatitude;
	private double mLongitude;
	/**
	 * Server reply to the last photo upload, which the page reads with getPicPath after
	 * setImgUrl() is called.
	 */
	private String mPhotoPath;
	private FileBrowseLauncher mFileBrowser;
	private ProgressBar mProgressBar;
	/**
	 * Pending page file-chooser callback; it is answered once in onActivityResult and then set
	 * back to null.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private WebView mWebView;
	private SharedPreferences mSharePreferences;
	private Activity mActivity;
	private BaseDialogWindow mDialog;

	/**
	 * Last organization string handed to the page by getOrg.
	 */
	private String mOrgInfo;
	/**
	 * Values from the launch extras that getWebParam joins with "_"; optType true and searchValue
	 * "abc" give "true_abc", and a missing searchValue gives "false_null".
	 */
	private String mSearchValue;
	private boolean mOptype;

	/**
	 * Message what codes handled by mHandler; they are checked separately from arg1, which carries
	 * the drawer lock state.
	 */
	private static final int OPEN_DATE_PICKER = 291;
	private static final int OPEN_DATE_PICKER_WITH_LIMIT = 564;

	/**
	 * Date reply for the page in the form "<field id>,<picked date>", read back through
	 * getDateString.
	 */
	private String mDateString;
	/**
	 * Limits for the limited date picker, written by showDatePicker(id, maxDate, minDate) just
	 * before its message is sent.
	 */
	private String mMinDate;
	private String mMaxDate;
	/**
	 * Server reply to the last file upload, read by the page through getSelectedFilePath.
	 */
	private String mFilePath;

	private Location mLocation;
	private LocationManager locationManager;

	/**
	 * Every callback defers to WebViewClient except onPageFinished. initWebView blocks network
	 * images, and onPageFinished unblocks them, so images load only once the page has finished.
	 */
	WebViewClient client = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mWebView.getSettings().setBlockNetworkImage(false);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedLoginRequest(WebView view, String realm,
				String account, String args) {
			super.onReceivedLoginRequest(view, realm, account, args);
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

	};

	/**
	 * Opens the organization drawer from the start edge; showOrgSelected posts it to mHandler so
	 * it runs on the main thread.
	 */
	Runnable runnable = new Runnable() {

		@SuppressLint("InlinedApi")
		@Override
		public void run() {
			mContentLayout.openDrawer(Gravity.START);
		}
	};
	/**
	 * Target path of the latest download, set by FileDownloadUtils.downloadFile and returned by
	 * getDownloadFilePath.
	 */
	private String filePath = "";
	/**
	 * Level id of the current organization, read each time the drawer closes; it stays -1 until
	 * then.
	 */
	private int internalId = -1;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		// Stored first because the handler, dialogs and helper classes all use mActivity as their
		// context.
		mActivity = this;
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		Intent intent = getIntent();
		mOptype = intent.getBooleanExtra("optType", false);
		mSearchValue = intent.getStringExtra("searchValue");
		String urlPath = intent.getStringExtra("urlPath");

		// Organizations chosen earlier are passed in as a serializable list; when the extra is
		// absent the inherited selection is left as it is.
		List<Organization> selectedOrgList = (List<Organization>) intent
				.getSerializableExtra("selectOrg");
		if (selectedOrgList != null) {
			setmSelectOrgList(selectedOrgList);
		}

		// One message can carry two things. arg1 sets the drawer lock (0 locks it closed, 1
		// unlocks it, any other value leaves it), and what may open a date picker. A new message
		// has arg1 0, so the date-picker messages also lock the drawer closed.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (msg.arg1 == 0) {
					mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else if (msg.arg1 == 1) {
					mContentLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				}

				if (msg.what == OPEN_DATE_PICKER) {
					final String id = (String) msg.obj;
					new DatePickerWidget(mActivity) {

						@Override
						public void onDatePicked(String date, View caller) {
							// The picked date is stored with the field id, for example
							// "start,<date>", and then the page's getDate() is called so it can
							// fetch the value with getDateString.
							mDateString = id + "," + date;
							mWebView.loadUrl("javascript:" + "getDate()");
						}
					}.showDatePicker();
				}
				if (msg.what == OPEN_DATE_PICKER_WITH_LIMIT) {
					final String id = (String) msg.obj;
					new DatePickerWidget(mActivity) {

						@Override
						public void onDatePicked(String date, View caller) {
							mDateString = id + "," + date;
							mWebView.loadUrl("javascript:getDate()");
						}
					}.setMaxDate(mMaxDate).setMinDate(mMinDate).showDatePicker();
				}
				super.handleMessage(msg);
			}
		};
		super.onCreate(savedInstanceState);
		// Content is built only on a fresh start; when the activity is recreated from saved state,
		// no web view is inflated here.
		if (savedInstanceState == null) {
			Moudle mModule = (Moudle) intent.getSerializableExtra("moudle");
			if (intent != null && mModule != null) {
				this.moudle = mModule;
			}
			View view = LayoutInflater.from(this).inflate(
					R.layout.activity_base_web, null);
			FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_frame);
			frameLayout.addView(view);
			initWebView(view);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.linear);
			// A full urlPath extra takes priority; otherwise the relative "path" extra is turned
			// into a full URL by URLManager.getRealUrl.
			if (!TextUtils.isEmpty(urlPath)) {
				layout.addView(getWebView(urlPath));
			} else {
				layout.addView(getWebView(URLManager.getRealUrl(getIntent().getStringExtra("path"))));
			}
			mPullToRefreshListView.scrollHeaderAndRefresh();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new drawer listener is set on every resume and replaces the previous one.
		mContentLayout.setDrawerListener(new ActionBarDrawerToggle(this, mContentLayout, R.drawable.login_logo,R.string.pass, R.string.cancel) {
			public void onDrawerClosed(View view) {
				// When the drawer closes, a level of 10 or more opens the statistics activity with
				// the same module and finishes this one. Level 0 makes the page run orgSelect().
				// Levels 1 to 9, or a missing level, do nothing.
				if (CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel() != null) {
					internalId = CommonVariable.CURRENTORGLIST.getCurrentOrg().getOrgLevel().getInternalId();
					if (internalId>=10) {
						Intent intent = new Intent(BaseWebView.this, BasicDataMoudleStatisticsActivity.class);
						intent.putExtra("moudle", moudle);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						finish();
					}else if (internalId == 0) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWebView.loadUrl("javascript:" + "orgSelect()");
							}
						});
					}
				}
			}
			public void onDrawerOpened(View drawerView) {
			}
		});
	}

	/**
	 * Must run before getWebView and before any page or activity callback, because all of them use
	 * mWebView.
	 */
	public void initWebView(View view) {
		mProgressBar = (ProgressBar) view.findViewById(R.id.progeressBar);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Images stay blocked until onPageFinished. Cached content is used when present, even if
		// it has expired, before the network is tried.
		mWebView.getSettings().setBlockNetworkImage(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// The same folder under the app's private files directory holds both the web database and
		// the app cache.
		String cachePath = getFilesDir().getAbsolutePath() + File.separator + "appCaches";
		Log.i("test", "cachePath:" + cachePath);
		mWebView.getSettings().setDatabasePath(cachePath);
		mWebView.getSettings().setAppCachePath(cachePath);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.requestFocus();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.progeressBar);
		mWebView.setLayoutParams(params);
		// Every @JavascriptInterface method of SGCPJavaCript becomes callable from page script
		// under this name. These calls arrive on a WebView background thread, which is why the
		// interface methods post UI work.
		mWebView.addJavascriptInterface(new SGCPJavaCript(), "aldelin");
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The activity progress scale runs from 0 to 10000, so page progress is multiplied
				// by 100; 50 percent becomes 5000.
				mActivity.setProgress(newProgress * 100);
				mProgressBar.setVisibility(View.VISIBLE);
				// 将进度条移到最前
				mProgressBar.bringToFront();
				mProgressBar.setProgress(newProgress);

				if (newProgress == 100) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// A native dialog replaces the script alert, but the result is confirmed at once,
				// so the script goes on without waiting for the user to tap the button.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						view.getContext());
				builder.setTitle("消息提示").setMessage(message)
						.setPositiveButton("确定", null);
				builder.setCancelable(false);
				builder.setIcon(R.drawable.ic_launcher);
				AlertDialog dialog = builder.create();
				dialog.show();
				result.confirm();
				return true;
			}

			// Each of these overloads stores the page callback and opens a chooser. The
			// two-argument form allows any type and the other two allow only images; acceptType
			// and capture are not used.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				startActivityForResult(Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
			}

		});
		mWebView.setWebViewClient(client);
	}

	/**
	 * Starts loading the URL and returns the same shared instance so the caller can add it to the
	 * layout.
	 */
	public WebView getWebView(String url) {
		mWebView.loadUrl(url);
		return mWebView;
	}

	/**
	 * The address is ignored. The page call is posted to the WebView because location callbacks
	 * may not arrive on the main thread.
	 */
	@Override
	public void onLocationResult(double latitude, double longitude,
			String address) {
		mLongitude = longitude;
		mLatitude = latitude;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Utils.showTip("定位成功", true);
				mWebView.loadUrl("javascript:" + "setLocation()");
			}
		});
	};

	@Override
	public void onLocationFailed(int errorCode, String errorInfo) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case FILECHOOSER_RESULTCODE:
			if (null == mUploadMessage)
				return;
			// Cancelling, or getting no data, delivers null, so the page chooser is still
			// released; for example RESULT_CANCELED gives null.
			Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			// Cleared so that only the next chooser request is answered.
			mUploadMessage = null;
			break;
		case REQUEST_CODE_GALLERY:
			if (resultCode == RESULT_OK) {
				Uri uri1 = data.getData();
				postImagNoZoom(uri1);
			}
			break;

		// The crop result started by startPhotoZoom returns the bitmap itself in the "data" extra.
		// It is saved as a quality-100 JPEG with a time-stamped name and then uploaded.
		case REQUEST_CODE_ZOOM:
			if (resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					String mFilePath = "";
					CompressFormat mCompressFormat = CompressFormat.JPEG;
					int mQuality = 100;
					try {
						SimpleDateFormat timeStampFormat = new SimpleDateFormat(
								"yyyyMMdd_HHmmss");
						String timeStamp = timeStampFormat.format(new Date());
						mFilePath = CommonConstant.IMAGE_CACHE_PATH + "IMG_"
								+ timeStamp + ".jpg";
						File mPhoto = FileUtils.creatNewFileInSdcard(mFilePath);
						OutputStream outputStream = new FileOutputStream(mPhoto);
						photo.compress(mCompressFormat, mQuality, outputStream);
					} catch (FileNotFoundException e) {
						Debug.Log(e);
					} catch (NullPointerException e) {
						Debug.Log(e);
					} catch (IOException e) {
						Debug.Log(e);
					}
					File mPhoto = new File(mFilePath);
					mPhotoUtils.uploadPhoto(mPhoto);
				}
			}
			break;
		// The camera writes to the EXTRA_OUTPUT location and returns no image data, so the URI
		// saved by getPicFromCamera is used.
		case REQUEST_CODE_CAMERA:
			if (resultCode == RESULT_OK) {
				Uri uri1 = mPhotoUtils.getPhotoUri();
				postImagNoZoom(uri1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Decodes the chosen image with Utils.getBitmapFormUri, writes it as a quality-100 JPEG into
	 * the image cache and uploads it. A null URI does nothing at all.
	 */
	private void postImagNoZoom(Uri uri) {
		if (uri != null) {
			Bitmap photo = null;
			try {
				photo = Utils.getBitmapFormUri(this, uri);
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			String mFilePath = "";
			CompressFormat mCompressFormat = CompressFormat.JPEG;
			int mQuality = 100;
			try {
				SimpleDateFormat timeStampFormat = new SimpleDateFormat(
						"yyyyMMdd_HHmmss");
				String timeStamp = timeStampFormat.format(new Date());
				// The pattern gives names of the form IMG_, then eight date digits, an underscore,
				// six time digits, and .jpg.
				mFilePath = CommonConstant.IMAGE_CACHE_PATH + "IMG_" + timeStamp
						+ ".jpg";
				File mPhoto = FileUtils.creatNewFileInSdcard(mFilePath);
				OutputStream outputStream = new FileOutputStream(mPhoto);
				// If decoding gave no bitmap, the method returns here and nothing is uploaded.
				if (photo == null) {
					return;
				}
				photo.compress(mCompressFormat, mQuality, outputStream);
				Debug.Log(photo.getWidth() + ":" + photo.getHeight());
			} catch (FileNotFoundException e) {
				Debug.Log(e);
			} catch (NullPointerException e) {
				Debug.Log(e);
			} catch (IOException e) {
				Debug.Log(e);
			}
			File mPhoto = new File(mFilePath);
			mPhotoUtils.uploadPhoto(mPhoto);
		}
	}

	/**
	 * Helpers created with the activity; each one is the HTTP callback for its own uploads.
	 */
	private PhotoUtils mPhotoUtils = new PhotoUtils();

	private FileBrowerUtils mFileBrowerUtils = new FileBrowerUtils();
	/**
	 * Back on a page whose URL is unknown or contains "view", "edit" or "add" stays in the web
	 * view. It goes back in history if it can, or otherwise asks the page to run backToList().
	 * Because this is a substring match, a URL containing "preview" also counts. Back on any other
	 * page finishes the activity. Other keys go straight to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.getUrl() == null
					|| mWebView.getUrl().contains("view")
					|| mWebView.getUrl().contains("edit")
					|| mWebView.getUrl().contains("add")) {
				if (mWebView.canGoBack()) {
					mWebView.goBack();
					return true;
				} else {
					mWebView.loadUrl("javascript:backToList()");
					return true;
				}
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Every exit, including the page's back() and the switch to statistics, resets shared state
	 * here. It clears the selected organizations, removes the organization views, reloads
	 * CURRENTORGLIST from the database for the current user's organization, and closes the drawer.
	 */
	@Override
	public void finish() {
		if (mSelectOrgList != null && mSelectOrgList.size() > 0) {
			mSelectOrgList.clear();
		}
		UnSerialVariable.ORGLINEARLAYOUT.removeAllViews();
		DatabaseOperate mDatabaseOperate = new DatabaseOperate(this);
		CommonVariable.CURRENTORGLIST = mDatabaseOperate
				.getOrgsByParentId(CommonVariable.currentUser.getOrganization()
						.getId());
		if (mContentLayout.isDrawerOpen(mLeftViewLayout)) {
			mContentLayout.closeDrawer(mLeftViewLayout);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing with true also removes the disk cache files.
		mWebView.clearCache(true);
	}

	/**
	 * Does the same as onLocationResult but shows a different tip; note that longitude comes first
	 * in the parameters.
	 */
	private void operateLocation(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Utils.showTip("获取成功", true);
				mWebView.loadUrl("javascript:" + "setLocation()");
			}
		});
	}

	/**
	 * Object exposed to page script; each method is called from a WebView thread, so UI and
	 * navigation work is posted.
	 */
	public class SGCPJavaCript {
		@JavascriptInterface
		public String getWebParam() {
			return mOptype + "_" + mSearchValue;
		}

		/**
		 * After this call, getWebParam returns "false_", so launch parameters are applied only
		 * once.
		 */
		@JavascriptInterface
		public void freshWebParam() {
			mOptype = false;
			mSearchValue = "";
		}

		/**
		 * Builds "id,name,levelId", for example 12, "North" and 3 give "12,North,3". The cache
		 * checks leave mOrgInfo equal to the freshly built string in every case, so the current
		 * organization is always returned. A missing level would throw here.
		 */
		@JavascriptInterface
		public String getOrg() {
			boolean isOrgChanged = false;
			String mOrgInfoTmp = CommonVariable.CURRENTORGLIST
					.getCurrentOrg().getId()
					+ ","
					+ CommonVariable.CURRENTORGLIST.getCurrentOrg()
							.getOrgName()
					+ ","
					+ CommonVariable.CURRENTORGLIST
							.getCurrentOrg().getOrgLevel().getInternalId();
			if (mOrgInfo != null && !mOrgInfo.equals(mOrgInfoTmp)) {
				isOrgChanged = true;
			}
			if (mOrgInfo == null || isOrgChanged) {
				mOrgInfo = mOrgInfoTmp;
			}
			return mOrgInfo;
		}

		@JavascriptInterface
		// 显示组织目录
		public void showOrgSelected() {
			mHandler.post(runnable);
		}

		@JavascriptInterface
		public void goForward() {
			// Navigation must run on the UI thread, so it is posted to the WebView.
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.goForward();
				}
			});
		}

		@JavascriptInterface
		public void goBack() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.goBack();
				}
			});
		}

		@JavascriptInterface
		public void reload() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.reload();
				}
			});
		}

		/**
		 * 锁定"组织选择"
		 */
		@JavascriptInterface
		public void lockOpen() {
			// arg1 0 locks the drawer closed; what is 0, which matches no date-picker code.
			Message msg = new Message();
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void unLockOpen() {
			Message msg = new Message();
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		}
		
		/**
		 * 显示提示信息
		 */
		@JavascriptInterface
		public void showMsg(String msg) {
			Utils.showTip(msg, false);
		}

		@JavascriptInterface
		public void backToLogin() {
			// gotoLoadingPage reads CommonVariable.versionType itself, so the argument passed here
			// makes no difference.
			gotoLoadingPage(CommonVariable.versionType);
			Utils.showTip(R.string.error_duplicate_user, true);
		}

		@JavascriptInterface
		public void showPhotoPickDialog() {
			// The dialog is built once and then reused. Item 0 opens the camera, item 1 opens the
			// gallery, and any other position does nothing.
			if (mDialog == null) {
				String[] mData = mActivity.getResources().getStringArray(
						R.array.population_photo);
				BaseDialog.Builder builder = new BaseDialog.Builder(mActivity)
						.addCloseIcon()
						.setTitle(R.string.operation)
						.setItems(
								mData,
								new BaseDialog.Builder.OnDialogItemClickListener() {

									@Override
									public boolean onDialogItemClick(
											AdapterView<?> parent, View view,
											int position,
											boolean isClearPosition) {
										switch (position) {
										case 0:
											mPhotoUtils.getPicFromCamera();
											break;
										case 1:
											mPhotoUtils.getPicFromGallery();
											break;
										}
										return false;
									}
								});
				mDialog = builder.create();
			}
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}

		@JavascriptInterface
		public void showFileBrowerDialog() {
			// Created the first time it is needed. When the browser is dismissed, the selected
			// files are passed to uploadFiles.
			if (mFileBrowser == null) {
				mFileBrowser = new FileBrowseLauncher(mActivity) {
					@Override
					public void onDismiss(ArrayList<File> mSelectedFiles) {
						super.onDismiss(mSelectedFiles);
						mFileBrowerUtils.uploadFiles(mSelectedFiles);
					}
				};
			}
			mFileBrowser.showFileBrowseDialog();
		}

		@JavascriptInterface
		public void startLocationManager() {
			onStartLocation();
		};

		/**
		 * Coordinates saved in the "location_info" preferences are tried first; both must be
		 * non-empty numeric strings, because they go through Double.parseDouble. Next comes the
		 * location client's last known fix, and if there is none a tip is shown.
		 */
		private void onStartLocation() {
			SharedPreferences mLocationPreferences = getSharedPreferences(
					"location_info", 0);
			String longitude = mLocationPreferences.getString("longitude", "");
			String latitude = mLocationPreferences.getString("latitude", "");
			if (!TextUtils.isEmpty(longitude) && !TextUtils.isEmpty(latitude)) {
				operateLocation(Double.parseDouble(longitude),
						Double.parseDouble(latitude));
			} else {
				AMapLocation mCachedLocation = LocationManager.getInstance().getmLocationClient().getLastKnownLocation();
				if (mCachedLocation != null) {
					operateLocation(mCachedLocation.getLongitude(),
							mCachedLocation.getLatitude());
				} else {
					mWebView.post(new Runnable() {
						@Override
						public void run() {
							Utils.showTip("获取位置信息失败,GPS信号弱", true);
						}
					});
				}
			}
		}

		/**
		 * Posts the page's setLocation() call to the WebView thread without changing the stored
		 * coordinates.
		 */
		private void loadRequestUrl() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:" + "setLocation()");
				}
			});
		}

		/**
		 * Returns 0.0 until some location has been stored.
		 */
		@JavascriptInterface
		public double getLongitude() {
			return mLongitude;
		}

		@JavascriptInterface
		public double getLatitude() {
			return mLatitude;
		}

		@JavascriptInterface
		public String getPicPath() {
			return mPhotoPath;
		}

		@JavascriptInterface
		public void showDatePicker(String id) {
			Message msg = Message.obtain();
			msg.what = OPEN_DATE_PICKER;
			msg.obj = id;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public void showDatePicker(String id, String maxDate, String minDate) {
			// Stored in fields before the message is sent, because the handler reads them when it
			// builds the picker.
			mMaxDate = maxDate;
			mMinDate = minDate;
			Message msg = Message.obtain();
			msg.obj = id;
			msg.what = OPEN_DATE_PICKER_WITH_LIMIT;
			mHandler.sendMessage(msg);
		}

		@JavascriptInterface
		public String getDateString() {
			return mDateString;
		}

		@JavascriptInterface
		public void back() {
			mWebView.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		@JavascriptInterface
		public void load(final String url) {
			// A null or empty URL is ignored; any other value is expanded by URLManager.getRealUrl
			// before loading.
			if (url != null && !url.equals("")) {
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						mWebView.loadUrl(URLManager.getRealUrl(url));
					}
				});
			}
		}

		@JavascriptInterface
		public boolean checkNetwork() {
			ConnectivityManager conn = (ConnectivityManager) GlobalApplication
					.getInstance().getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only when an active network exists and reports itself connected.
			NetworkInfo net = conn.getActiveNetworkInfo();
			if (net != null && net.isConnected()) {
				return true;
			} else {
				return false;
			}
		}

		@JavascriptInterface
		public String getSelectedFilePath() {
			return mFilePath;
		}

		@JavascriptInterface
		public String downloadFile(String url) {
			int pos = url.lastIndexOf("&");
			String fileName = url.substring(pos+1, url.length());
			int posTemp = fileName.indexOf("=");
			fileName = fileName.substring(posTemp+1, fileName.length());
			String urlTemp = url.substring(0, pos);
			FileDownloadUtils fileDownloadUtils = new FileDownloadUtils();
			// Returns the target path at once while the download continues in the background; the
			// page is told about completion through completDownload.
			return fileDownloadUtils.downloadFile(urlTemp, fileName);
		}
		@JavascriptInterface
		public String getDownloadFilePath() {
			return filePath;
		}
	}

	/**
	 * A version type of "cmcc" opens LoginActivity and "cdma" opens LaunchActivity, both with
	 * CLEAR_TOP; any other value does nothing. This activity is not finished here.
	 */
	public void gotoLoadingPage(String versionType) {
		String CMCC = "cmcc";
		String CDMA = "cdma";

		String currentVersionType = CommonVariable.versionType;

		if (CMCC.equals(currentVersionType)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}

		if (CDMA.equals(currentVersionType)) {
			Intent intent = new Intent(mActivity, LaunchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	// ----------照片上传----------------
	private class PhotoUtils implements HttpCallback {
		/**
		 * Tag that HttpSender passes back to onReceive; it has the same value as the file-upload
		 * tag, but each helper is its own callback, so the two do not mix.
		 */
		private static final int HTTP_TAG_UPLOAD = 3333;
		/**
		 * Kept from the time the camera is launched until its result arrives, because the result
		 * intent does not carry the image.
		 */
		private Uri mPhotoUri;

		public void getPicFromGallery() {
			Intent getCaptureIntent = new Intent(Intent.ACTION_PICK, null);
			getCaptureIntent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			mActivity.startActivityForResult(getCaptureIntent,
					REQUEST_CODE_GALLERY);
		}

		public void getPicFromCamera() {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File mPhotoFile = getOutputMediaFile();
			// A target SDK above 23, for example 24, shares the file through FileProvider and
			// grants read access; lower targets pass a plain file URI.
			int cSdk = mActivity.getApplicationInfo().targetSdkVersion;
			if (cSdk > 23) {
				mPhotoUri = FileProvider.getUriForFile(mActivity,
						"com.aldelin.sgcp.fileProvider", mPhotoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				mPhotoUri = Uri.fromFile(mPhotoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
			}
			mActivity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}

		private File getOutputMediaFile() {
			// Returns null if the image directory cannot be created; otherwise returns a
			// time-stamped .jpg path inside it.
			File mediaStorageDir = new File(CommonConstant.IMAGE_PATH);
			if (!mediaStorageDir.exists()) {
				if (!mediaStorageDir.mkdirs()) {
					Debug.Log("failed to create directory");
					return null;
				}
			}
			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
					.format(new Date());
			return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		}

		public void startPhotoZoom(Uri uri) {
			// The crop activity is asked for a 1:1, 150 by 150 image returned in the result data,
			// which the REQUEST_CODE_ZOOM branch reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);// X方向的比例
			intent.putExtra("aspectY", 1);// Y方向的比例
			intent.putExtra("outputX", 150);// 这两项为裁剪框的大小, 输出图片大小
			intent.putExtra("outputY", 150);
			intent.putExtra("return-data", true);
			mActivity.startActivityForResult(intent, REQUEST_CODE_ZOOM);
		}

		public void uploadPhoto(File mPhoto) {
			// A null file is ignored; otherwise the single file is sent in a one-item list to the
			// image-upload action.
			if (mPhoto != null) {
				List<File> mFileList = new ArrayList<File>();
				mFileList.add(mPhoto);
				HttpSender httpSender = new HttpSender(BaseWebView.this,
						HttpFactory.getInstance().getHttpClient(),
						mActivity.getString(R.string.action_upload_img),
						null, mFileList, false, true, this,
						HTTP_TAG_UPLOAD);
				HttpFactory.getInstance().execRequest(httpSender);
			}
		}

		public Uri getPhotoUri() {
			return mPhotoUri;
		}

		@Override
		public void onReceive(String result, int... tags) {
			// The server reply is stored first and then setImgUrl() is called, so when the page
			// calls getPicPath the reply is already there.
			switch (tags[0]) {
			case HTTP_TAG_UPLOAD:
				mPhotoPath = result;
				mWebView.loadUrl("javascript:" + "setImgUrl()");
				break;
			}
		}

		@Override
		public void onFail(String result, int... tags) {
			Utils.showTip(result, false);
		}
	}

	// ----------文件上传----------------
	private class FileBrowerUtils implements HttpCallback {
		private static final int HTTP_TAG_FILE_UPLOAD = 3333;

		public void uploadFiles(List<File> mSelectedFiles) {
			// Each file is copied into the file cache under the name time stamp plus index plus
			// extension before sending. For example, "report.docx" as the third copied file
			// becomes "<stamp>3.docx". The index rises only after a copy succeeds. A name without
			// a dot gives lastIndexOf -1, so the whole name becomes the extension: "notes" becomes
			// "<stamp>1.notes".
			if (mSelectedFiles != null && mSelectedFiles.size() != 0) {
				List<File> mFiles = new ArrayList<File>();
				int index = 1;
				for (File file : mSelectedFiles) {
					try {
						SimpleDateFormat timeStampFormat = new SimpleDateFormat(
								"yyyyMMdd_HHmmss");
						String timeStamp = timeStampFormat.format(new Date());
						String fileName = timeStamp + index
								+ "."
								+ file.getName().substring(
										file.getName().lastIndexOf(".") + 1);
						String mFilePath = CommonConstant.FILE_CACHE_PATH
								+ fileName;
						File mNewFile = FileUtils.creatNewFileInSdcard(mFilePath);
						FileUtils.copyFile(file, mNewFile);
						mFiles.add(mNewFile);
						index++;
					} catch (FileNotFoundException e) {
						Debug.Log(e);
					} catch (NullPointerException e) {
						Debug.Log(e);
					} catch (IOException e) {
						Debug.Log(e);
					}
				}
				// All files copied successfully go out in one request, which is sent even if every
				// copy failed.
				HttpSender httpSender = new HttpSender(BaseWebView.this,
						HttpFactory.getInstance().getHttpClient(),
						mActivity.getString(R.string.action_upload_file), null,
						mFiles, false, true, this,
						HTTP_TAG_FILE_UPLOAD);
				HttpFactory.getInstance().execRequest(httpSender);
			}
		}

		@Override
		public void onReceive(String result, int... tags) {
			switch (tags[0]) {
			case HTTP_TAG_FILE_UPLOAD:
				// The reply is stored before setFileUrl() runs, so the page can read it through
				// getSelectedFilePath.
				mFilePath = result;
				mWebView.loadUrl("javascript:" + "setFileUrl()");
				break;
			}
		}

		@Override
		public void onFail(String result, int... tags) {
			Utils.showTip(result, false);
		}
	}

	private class FileDownloadUtils {
		/**
		 * The timestamp prefix is fixed when the helper is created; downloadFile makes a new
		 * helper for each call, so each download gets its own prefix.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		private String savedFilePath = sdf.format(new Date());
		
		public String downloadFile(String url, String fileName) {
			// No separator is added between the prefix and the name; for example "a.pdf" is saved
			// as ROOT_STORAGE_PATH followed by 14 time digits and then "a.pdf".
			filePath = CommonConstant.ROOT_STORAGE_PATH + savedFilePath + baseName(fileName);
			DownloadingFilesTask task = new DownloadingFilesTask(url, filePath);
			task.execute();
			return filePath;
		}

		private String baseName(String name) {
			// Keeps the text after the last '/' or '\'; "dir/sub\a.pdf" becomes "a.pdf", and a
			// name with neither separator is kept whole, since -1 + 1 is 0.
			int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
			return name.substring(sep + 1);
		}
	}
	
	private class DownloadingFilesTask extends AsyncTask<Integer,Integer,File> {
		/**
		 * url is the address to fetch; despite its name, fileName holds the full target path built
		 * by FileDownloadUtils.
		 */
		String url;
		String fileName;
				
		public DownloadingFilesTask(String url,String fileName) {
			super();
			this.url = url;
			this.fileName = fileName;
		}

		protected void onPreExecute() {
			
		}
		
		@Override
		protected File doInBackground(Integer... params) {
			File dataFile = null;
			InputStream inputStream=FileDownload.getInputStreamFromUrl(url);
			// With no stream, null is returned, so onPostExecute does not tell the page.
			if(inputStream == null){
				Utils.showTip("文件下载失败", false);
				return null;
			}
			
			dataFile = new File(fileName);
			FileOutputStream outputStream = null;
			// The body is copied in 1024-byte chunks. downloadSize counts chunks, not bytes, and
			// is published to an empty onProgressUpdate.
			byte []buffer = new byte[1024];
			int len =0;
			int downloadSize = 0;

			try {
				outputStream = new FileOutputStream(dataFile);
				while((len = inputStream.read(buffer))!=-1){
					outputStream.write(buffer,0,len);
					publishProgress(downloadSize);
					downloadSize++;
				} 
				outputStream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();		
				// The file could not be created: nothing was saved, so the page is not told either.
				dataFile = null;
			} catch (IOException e) {
				e.printStackTrace();
				// A failed read ends the download: the partial file is removed and the page is not
				// told that it completed.
				dataFile.delete();
				dataFile = null;
			}
			finally{
				try {
					if (inputStream != null)
						inputStream.close();
					if (outputStream != null)
						outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		// Gives onPostExecute the saved file, or null if the download failed.
		return dataFile;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(File result) {
		// Runs on the main thread, so the page's completDownload is called directly with the full
		// saved path in quotes.
		if (result != null) {
			mWebView.loadUrl("javascript:completDownload('"+fileName+"')");
		}
		}
	}
}
