/*
 * Keeps a list of attachments and shows it in a horizontal list, with buttons that add a camera
 * photo or video, an image from ImageScanActivity, or files from a FileBrowseLauncher dialog.
 * mAttachmentsList holds the entries in display order, and mNameListForCheck holds a key for each
 * one (its remote URL if it has one, else its local path), which is used to reject duplicates. The
 * adapter draws each row, and when a row's file is not on disk it starts a DownloadingFiles task
 * that saves the file under attachmentPath and then redraws the list. A long click turns on delete
 * mode, and deletes run through mHandler. Camera and picker results go to the host activity set by
 * setActivity, under REQUEST_CODE_CAMERA and REQUEST_CODE_IMAGE_BROWSE.
 */
package com.aldelin.sgcp.widget.attachments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.android.activity.ImageScanActivity;
import com.aldelin.sgcp.android.activity.PlayVideoActivity;
import com.aldelin.sgcp.android.activity.ViewImageActivity;
import com.aldelin.sgcp.bean.AttachFile;
import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileDownload;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.util.file_browse.FileBrowseLauncher;
import com.aldelin.sgcp.util.imagescan.NativeImageLoader;
import com.aldelin.sgcp.widget.HorizontalListView;
import com.aldelin.sgcp.widget.dialog.BaseDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The view is its own item click and long-click listener for the list, and it gets
 * FileBrowseLauncher deletion notices through deleted(File).
 */
@SuppressLint("NewApi")
public class AttachmentView1 extends LinearLayout implements
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		FileBrowseLauncher.NotifyFileDeleted {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Toggles mLayout between visible and invisible, and its icon follows isShowing.
	 */
	private ImageButton mAttachmentShowBtn;

	private HorizontalListView mAttachmentListView;

	private AttachmentAdapter mAttachmentAdapter;

	/**
	 * Request code for both photo and video capture, passed to startActivityForResult on
	 * mActivity, so the result reaches that activity's onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA = 0x333;

	/**
	 * Request code under which ImageScanActivity is started from the photo dialog.
	 */
	public static final int REQUEST_CODE_IMAGE_BROWSE = 0x444;

	/**
	 * Shown only while the list has entries (see refreshListLayout).
	 */
	private View mListLayout;

	private View mHandBarLayout;

	/**
	 * The panel that the show button toggles and that refreshListLayout opens when there are
	 * entries.
	 */
	private View mLayout;

	private TextView mAttachmentNum;

	private FileBrowseLauncher mFileBrowser;
	private ImageButton mFileAddBtn;
	private ImageButton mImageAddBtn;
	/**
	 * Target file of the last capture that was launched; it is replaced on each capture and read
	 * by addCameraFileToAttachments.
	 */
	private File mCameraStorage;
	/**
	 * While this is null, the camera and picker actions start nothing, although the video branch
	 * still creates its file first.
	 */
	private Activity mActivity;
	/**
	 * Directory for downloads and the base checked by isInsideAttachmentDir; file names are joined
	 * to it by plain string concatenation, with no separator added.
	 */
	private final String attachmentPath = CommonConstant.IMAGE_CACHE_PATH;
	/*
	 * 附件按钮 拍视频
	 */
	private ImageButton mVideoAddBtn;

	/**
	 * Mirrors whether mLayout is visible; the show button and refreshListLayout set it.
	 */
	private boolean isShowing = false;

	/**
	 * Adapter positions index this list directly, so getItem(position) and the download tasks rely
	 * on its order.
	 */
	private List<AttachFile> mAttachmentsList = new ArrayList<AttachFile>();
	/**
	 * Keys used for duplicate checks: the remote URL for entries that have one, else the local
	 * path. It is also sent to ImageScanActivity, and the cast there works only because this is
	 * created as an ArrayList.
	 */
	private List<String> mNameListForCheck = new ArrayList<String>();

	/**
	 * Bound to the looper of the thread that builds the view; deletes and download retries are
	 * posted to it so that they change the lists on that thread.
	 */
	private Handler mHandler = new Handler();
	public LinearLayout selectAttachmentLayout;

	/**
	 * One listener shared by the show, image, file and video buttons, which dispatches on the
	 * clicked view's id.
	 */
	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attachment_icon_show:
				if (isShowing) {
					isShowing = false;
					mLayout.setVisibility(View.INVISIBLE);
					mAttachmentShowBtn
							.setImageResource(R.drawable.attachment_icon_normal);
				} else {
					isShowing = true;
					mLayout.setVisibility(View.VISIBLE);
					mAttachmentShowBtn
							.setImageResource(R.drawable.attachment_icon_press);
				}
				break;
			case R.id.attachment_icon_image:
				// Leaves delete mode before the dialog opens, so the rows are redrawn without
				// delete icons.
				if (isShowDeleteBtn) {
					isShowDeleteBtn = false;
					mAttachmentAdapter.notifyDataSetChanged();
				}
				// Item 0 of the dialog launches the camera and item 1 opens ImageScanActivity.
				new BaseDialog.Builder(mContext)
						.addCloseIcon()
						.setTitle(R.string.operation)
						.setItems(
								mContext.getResources().getStringArray(
										R.array.population_photo),
								new BaseDialog.Builder.OnDialogItemClickListener() {
									@Override
									public boolean onDialogItemClick(
											AdapterView<?> parent, View view,
											int position,
											boolean isClearPosition) {
										switch (position) {
										case 0:
											if (mActivity != null) {
												Intent i = new Intent(
														MediaStore.ACTION_IMAGE_CAPTURE);
												// Each capture gets a fresh random path, and the
												// file is created ahead if missing. An IOException
												// is only printed, and the capture is still
												// launched.
												mCameraStorage = new File(
														FileUtils
																.getRandomBitmapPath());
												try {
													if (!mCameraStorage
															.exists()) {
														FileUtils
																.creatNewFileInSdcard(mCameraStorage
																		.getAbsolutePath());
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
												File cameraFile = new File(
														mCameraStorage
																.getAbsolutePath());
												if (mContext
														.getApplicationInfo().targetSdkVersion > 23) {// SDK版本大于23
												// 就需要用到FileProvider
												// 转化下了
												// 并且需要添加Uri.FLAG_GRANT_READ_URI_PERMISSION
												// 权限
													Uri uri = FileProvider
															.getUriForFile(
																	mContext,
																	"com.aldelin.sgcp.fileProvider",
																	cameraFile);
													i.putExtra(
															MediaStore.EXTRA_OUTPUT,
															uri);
													i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
												} else {
													i.putExtra(
															MediaStore.EXTRA_OUTPUT,
															Uri.fromFile(cameraFile));
												}
												mActivity
														.startActivityForResult(
																i,
																REQUEST_CODE_CAMERA);
											}
											break;
										case 1:
											if (mActivity != null) {
												Intent intent = new Intent(
														mContext,
														ImageScanActivity.class);
												intent.putStringArrayListExtra(
														"SelectedFile",
														(ArrayList<String>) mNameListForCheck);
												mActivity
														.startActivityForResult(
																intent,
																REQUEST_CODE_IMAGE_BROWSE);
											}
											break;
										}
										return false;
									}
								}).show();
				break;
			case R.id.attachment_icon_file:
				// Like the image button, this leaves delete mode before showing the file browser.
				if (isShowDeleteBtn) {
					isShowDeleteBtn = false;
					mAttachmentAdapter.notifyDataSetChanged();
				}
				mFileBrowser.showFileBrowseDialog();
				break;
			// The video file is named from the current time; if it cannot be created, break leaves
			// before any capture starts.
			case R.id.attachment_icon_video:// 拍视频
				Intent takeVideoIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				try {
					mCameraStorage = FileUtils
							.creatNewFileInSdcard(attachmentPath
									+ FileUtils.makeFileNameByTime() + ".mp4");
				} catch (IOException e) {
					Debug.Log(e);
					break;
				}

				File cameraFile = new File(mCameraStorage.getAbsolutePath());
				
				if (mContext.getApplicationInfo().targetSdkVersion >23) {
					Uri uri = FileProvider.getUriForFile(mContext, "com.aldelin.sgcp.fileProvider", cameraFile);
					takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					takeVideoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); 
				} else {
					takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							 Uri.fromFile(cameraFile));
				}
			 
				// Quality 0 asks the camera app for low-quality video.
				takeVideoIntent.putExtra(
						MediaStore.EXTRA_VIDEO_QUALITY,
						0);
				if (mActivity != null) {
					mActivity.startActivityForResult(
							takeVideoIntent,
							REQUEST_CODE_CAMERA);
				}
				break;
			}
		}
	};

	public AttachmentView1(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public AttachmentView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AttachmentView1(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * All constructors come here; it inflates the layout, finds the child views and wires the
	 * listeners. currentDownloadList is created at the end and must exist before the adapter's
	 * first getView.
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.attachment_scrollview_layout,
				null);
		this.addView(view);
		mAttachmentListView = (HorizontalListView) view
				.findViewById(R.id.attachment_list);
		mListLayout = view.findViewById(R.id.attachment_list_layout);
		mHandBarLayout = view.findViewById(R.id.ll_hand_bar_layout);
		mLayout = view.findViewById(R.id.attachment_layout);
		mAttachmentShowBtn = (ImageButton) view
				.findViewById(R.id.attachment_icon_show);
		mImageAddBtn = (ImageButton) view
				.findViewById(R.id.attachment_icon_image);
		mFileAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_file);
		mAttachmentNum = (TextView) view.findViewById(R.id.attachment_num_text);
		mVideoAddBtn = (ImageButton) view
				.findViewById(R.id.attachment_icon_video);
		selectAttachmentLayout = (LinearLayout) view
				.findViewById(R.id.select_attachement_layout);
		mFileBrowser = new FileBrowseLauncher(context) {
			@Override
			public void onDismiss(ArrayList<File> mSelectedFiles) {
				// Every selected file is offered on each dismiss; one whose path is already a key
				// is skipped, so the same selection returned again adds nothing.
				for (File file : mSelectedFiles) {
					if (!mNameListForCheck.contains(file.getPath())) {
						AttachFile attachFile = new AttachFile();
						attachFile.setAttachFileByFile(file);
						mNameListForCheck.add(file.getPath());
						mAttachmentsList.add(attachFile);
					}
				}
				refreshListLayout();
				mAttachmentAdapter.notifyDataSetChanged();
			}
		};
		mFileBrowser.setNotifyFileDeleted(this);
		mAttachmentAdapter = new AttachmentAdapter();
		mAttachmentListView.setAdapter(mAttachmentAdapter);
		mAttachmentListView.setOnItemLongClickListener(this);
		mAttachmentListView.setOnItemClickListener(this);
		mAttachmentShowBtn.setOnClickListener(onClick);
		mImageAddBtn.setOnClickListener(onClick);
		mFileAddBtn.setOnClickListener(onClick);
		mVideoAddBtn.setOnClickListener(onClick);

		currentDownloadList = new ArrayList<DownloadingFiles>();
	}

	/**
	 * Hides both the hand bar and the selection buttons.
	 */
	public void hideHandBar() {
		mHandBarLayout.setVisibility(View.GONE);
		selectAttachmentLayout.setVisibility(View.GONE);
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	/**
	 * With entries, this forces the panel open, sets isShowing and shows the count; 3 entries show
	 * "附件(3)". With none, it hides only the list area and leaves mLayout and isShowing unchanged.
	 */
	private void refreshListLayout() {
		if (mAttachmentsList.size() > 0) {
			mLayout.setVisibility(View.VISIBLE);
			isShowing = true;
			mAttachmentShowBtn
					.setImageResource(R.drawable.attachment_icon_press);
			mListLayout.setVisibility(View.VISIBLE);
			mAttachmentNum.setText("附件(" + mAttachmentsList.size() + ")");
		} else {
			mListLayout.setVisibility(View.INVISIBLE);
			mAttachmentNum.setText("附件");
		}
	}

	/**
	 * An entry is skipped if its path is already a key. Without a remote URL its path becomes its
	 * key. With one, it is skipped if that URL is already a key or its name ends in ".3gpp", and
	 * otherwise the URL becomes the key. A null list changes nothing and does not redraw.
	 */
	public void convertFileToAttachments(List<AttachFile> files) {
		if (files != null) {
			for (final AttachFile file : files) {
				if (!mNameListForCheck.contains(file.getFilePath())) {
					if (file.getFileActualUrl() == null) {
						mNameListForCheck.add(file.getFilePath());
					} else if (mNameListForCheck.contains(file
							.getFileActualUrl())
							|| file.getFileName().endsWith(".3gpp")) {
						continue;
					} else {
						mNameListForCheck.add(file.getFileActualUrl());
					}
					mAttachmentsList.add(file);
				}
			}
			refreshListLayout();
			mAttachmentAdapter.notifyDataSetChanged();
		}
	}

	public void clear() {
		// Downloads are cancelled before the lists are cleared, so no task goes on writing for a
		// removed entry.
		for (final DownloadingFiles download : currentDownloadList) {
			if (!download.isCancelled()) {
				download.cancel(true);
			}
		}
		currentDownloadList.clear();
		mNameListForCheck.clear();
		mAttachmentsList.clear();
		refreshListLayout();
		mAttachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds the entry when it has no path or its path is not a key; the path is not recorded as a
	 * key here, so a second call with the same path adds it again.
	 */
	public void addSingleFileToAttachments(AttachFile attachFile) {
		if (attachFile.getFilePath() == null
				|| !mNameListForCheck.contains(attachFile.getFilePath())) {
			mAttachmentsList.add(attachFile);
			refreshListLayout();
			mAttachmentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Wraps whatever mCameraStorage holds with no duplicate check and no key; that field is set
	 * only when a capture is launched.
	 */
	public void addCameraFileToAttachments() {
		AttachFile attachFile = new AttachFile();
		attachFile.setAttachFileByFile(mCameraStorage);
		mAttachmentsList.add(attachFile);
		refreshListLayout();
		mAttachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Only entries that have a local path are returned; remote entries not yet downloaded are left
	 * out.
	 */
	public List<File> getAttachmentsList() {
		List<File> list = new ArrayList<File>();
		for (AttachFile file : mAttachmentsList) {
			if (file.getFilePath() != null) {
				File f = new File(file.getFilePath());
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * Only entries without a remote URL, that is, entries added locally; each one is expected to
	 * have a path.
	 */
	public List<File> getAttachmentsListForUpdate() {
		List<File> list = new ArrayList<File>();
		for (AttachFile file : mAttachmentsList) {
			if (file.getFileActualUrl() == null) {
				File f = new File(file.getFilePath());
				list.add(f);
			}
		}
		return list;
	}

	private class AttachmentAdapter extends BaseAdapter {
		public AttachmentAdapter() {
		};

		/**
		 * These two fields hold the views of the row inflated last and are overwritten by each
		 * getView call.
		 */
		ImageView deleteIconImage;

		@Override
		public int getCount() {
			return mAttachmentsList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAttachmentsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids shift when an entry is removed.
			return position;
		}

		/**
		 * Decode size for thumbnails; it stays 240x240 until a row is measured and is replaced on
		 * each measure while either coordinate still equals 240.
		 */
		Point mPoint = new Point(240, 240);
		TextView attachmentName;

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AttachFile aFile = (AttachFile) getItem(position);
			// A new row is inflated on every call and convertView is ignored, so no state carries
			// over from an earlier row.
			convertView = mInflater.inflate(R.layout.attachment_item_layout,
					null);
			attachmentName = (TextView) convertView
					.findViewById(R.id.attachment_item_name);
			MyImageView backImageView = (MyImageView) convertView
					.findViewById(R.id.attachment_item);
			deleteIconImage = (ImageView) convertView
					.findViewById(R.id.attachment_item_delete);
			// Removal is posted rather than done inline; the entry is found by identity, not by
			// the row's position.
			deleteIconImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					mHandler.post(new Runnable() {

						@Override
						public void run() {

							// Runs on the UI thread through mHandler and looks up the entry's
							// current index. The key lookups use that index, so they must come
							// before the entry is removed.
							int index = mAttachmentsList.indexOf(aFile);
							if (index < 0) {
								return;
							}
							// A remote entry reports its id to the listener and drops its URL key.
							// A local entry drops its path key and leaves the browser's selected
							// files.
							if (mAttachmentsList.get(index).getFileActualUrl() != null) {
								if (postDeleteRequestListener != null) {
									postDeleteRequestListener
											.postDeleteRequest(mAttachmentsList
													.get(index).getId());
								}
								mNameListForCheck
										.remove(mAttachmentsList.get(index)
												.getFileActualUrl());
							} else {
								mNameListForCheck
										.remove(mAttachmentsList.get(index)
												.getFilePath());
								mFileBrowser.mSelectedFiles
										.remove(mAttachmentsList.get(index)
												.convertToFile());
							}
							mAttachmentsList.remove(index);

							refreshList.run();
						}
					});
				}
			});
			backImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {

				@Override
				public void onMeasureSize(int width, int height) {

					if (mPoint.x == 240 || mPoint.y == 240) {
						mPoint.set(width, height);
					}
				}
			});
			final ProgressBar progressBar = (ProgressBar) convertView
					.findViewById(R.id.attachment_progressBar);
			// Delete mode is one flag for all rows, so every redrawn row shows or hides its icon
			// together.
			if (isShowDeleteBtn) {
				deleteIconImage.setVisibility(View.VISIBLE);
				Utils.addAnimation(deleteIconImage);
			} else {
				deleteIconImage.setVisibility(View.INVISIBLE);
			}
			// The path is the entry's own if set, else the download path. An entry named "a.jpg"
			// with no path maps to attachmentPath + "a.jpg".
			final String fileNamePathStr;
			String originalUrl = aFile.getFilePath();
			if (originalUrl != null) {
				fileNamePathStr = originalUrl;
			} else {
				fileNamePathStr = attachmentPath + aFile.getFileName();
			}
			final File imageScan = new File(fileNamePathStr);
			final String nameStr = aFile.getFileName();
			// The tag lets the loader callback find this row again with findViewWithTag(path)
			// after the bitmap loads in the background.
			backImageView.setTag(fileNamePathStr);
			if (imageScan.exists()) {
				if (FileUtils.isImage(nameStr)) {
					// Returns a cached bitmap at once, or null and delivers the bitmap later to
					// the callback.
					Bitmap bitmap = NativeImageLoader.getInstance()
							.loadNativeImage(fileNamePathStr, mPoint,
									new NativeImageLoader.NativeImageCallBack() {

										@Override
										public void onImageLoader(
												Bitmap bitmap, String path) {
											ImageView backImageView = (ImageView) mAttachmentListView
													.findViewWithTag(path);
											if (bitmap != null
													&& backImageView != null) {
												backImageView
														.setImageBitmap(bitmap);
											}
										}

									});

					if (bitmap != null) {
						backImageView.setImageBitmap(bitmap);
					} else {
						backImageView.setImageResource(R.drawable.image_scan_null);
					}
					// The computed path is stored on the entry, so later clicks and
					// getAttachmentsList see it.
					if (aFile.getFilePath() == null) {
						aFile.setFilePath(fileNamePathStr);
					}
					attachmentName.setText("");
				} else {
					// A ".3gp" file shows the video placeholder and its name instead of a
					// thumbnail.
					if (nameStr.endsWith(".3gp")) {
						String fileName = nameStr.substring(
								nameStr.indexOf("."), nameStr.length());
						String bitmapPathStr = "vedio" + fileName;
						attachmentName.setText(nameStr);
						backImageView
								.setImageResource(R.drawable.attachment_file_def_video);
						if (aFile.getFilePath() == null) {
							aFile.setFilePath(fileNamePathStr);
						}
					} else {
						backImageView
								.setImageResource(R.drawable.attachment_file_def_image);
						attachmentName.setText(nameStr);
						if (aFile.getFilePath() == null) {
							aFile.setFilePath(fileNamePathStr);
						}
					}
				}
			} else {
				// A missing file starts a download unless one for this entry is still running. The
				// task is kept in currentDownloadList so clear() can cancel it.
				if (FileUtils.isImage(nameStr)) {
					backImageView.setImageResource(R.drawable.image_scan_null);
					if (!isDownloading(aFile)) {
						DownloadingFiles download = new DownloadingFiles(
								progressBar, position);
						download.execute(position);
						currentDownloadList.add(download);
					}
				} else if (nameStr.endsWith(".3gp")) {
					if (!isDownloading(aFile)) {
						DownloadingFiles download = new DownloadingFiles(
								progressBar, position);
						download.execute(position);
						currentDownloadList.add(download);
					}
				} else {
					backImageView.setImageResource(R.drawable.file_scan_null);
					attachmentName.setText(nameStr);
					if (!isDownloading(aFile)) {
						DownloadingFiles download = new DownloadingFiles(
								progressBar, position);
						download.execute(position);
						currentDownloadList.add(download);
					}
				}
			}
			return convertView;
		}

		/**
		 * Redraws both the header and the rows, and is used after a delete.
		 */
		private Runnable refreshList = new Runnable() {

			@Override
			public void run() {
				refreshListLayout();
				AttachmentAdapter.this.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Delete mode: a long click sets it, and an item click or an add button clears it.
	 */
	private boolean isShowDeleteBtn = false;
	/**
	 * Holds every task started; finished tasks stay here until clear().
	 */
	private List<DownloadingFiles> currentDownloadList;

	/**
	 * Whether a task for this entry is still pending or running.
	 */
	private boolean isDownloading(AttachFile attachFile) {
		// Entries are matched by identity, so a task for an equal but distinct AttachFile object
		// does not count.
		for (DownloadingFiles download : currentDownloadList) {
			if (download.attachFile == attachFile && !download.isCancelled()
					&& download.getStatus() != AsyncTask.Status.FINISHED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Enters delete mode for all rows, whichever row was pressed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		isShowDeleteBtn = true;
		mAttachmentAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While delete mode is on, a click only leaves it and opens nothing.
		if (isShowDeleteBtn) {
			isShowDeleteBtn = false;
			mAttachmentAdapter.notifyDataSetChanged();
		} else {
			String path = mAttachmentsList.get(position).getFilePath();
			if (FileUtils.isImage(path)) {
				// The "(slImg)" marker is the one DownloadingFiles adds to downloaded image names.
				// Such entries open ViewImageActivity and then have their path reset to
				// attachmentPath plus the file name.
				if (path.contains("(slImg)")) {
					Intent i = new Intent(mContext, ViewImageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.putExtra("cachePath", path);
					i.putExtra("view_image_url", mAttachmentsList.get(position)
							.getFileActualUrl());
					i.putExtra(
							"view_image_data",
							attachmentPath
									+ mAttachmentsList.get(position)
											.getFileName());
					mAttachmentsList
							.get(position)
							.setFilePath(
									attachmentPath
											+ mAttachmentsList.get(position)
													.getFileName());
					mContext.startActivity(i);
				} else {
					Utils.viewImage(path, mContext);
				}
			}
			/* 播放视频 */
			if (FileUtils.isVideo(path)) {
				File file = new File(path);
				if (file.exists()) {
					try {
						Intent intent = new Intent(getContext(),
								PlayVideoActivity.class);
						intent.putExtra("path", path);
						getContext().startActivity(intent);
					} catch (Exception e) {
						Debug.Log(e);
					}
				} else {
					Utils.showTip("文件不在本地，请下载后查看",false);
				}
			}
		}
	}

	/**
	 * Downloads one entry's remote file into attachmentPath and reports byte progress to the row's
	 * ProgressBar; the Integer parameter passed to execute is not read.
	 */
	private class DownloadingFiles extends AsyncTask<Integer, Integer, File> {
		/**
		 * The entry at position is taken at creation and used at run time.
		 */
		public DownloadingFiles(ProgressBar progressBar, int position) {
			this.progressBar = progressBar;
			this.position = position;
			this.attachFile = mAttachmentsList.get(position);
		}

		ProgressBar progressBar;
		int position;
		AttachFile attachFile;
		/**
		 * Set only on the task started by a retry, so an IOException brings at most one new
		 * attempt per chain.
		 */
		boolean retried;
		/**
		 * Kept as a double so that the progress division is floating point.
		 */
		double len;

		@Override
		protected void onPreExecute() {
			// Reads by position, not by the captured entry; the bar is shown only when the remote
			// URL does not name an image.
			if (!FileUtils.isImage(mAttachmentsList.get(position)
					.getFileActualUrl())) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected File doInBackground(Integer... params) {
			InputStream inputStream = null;
			FileOutputStream fos = null;
			File trueFile = null;
			String urlStr = attachFile.getFileActualUrl();
			if (!FileUtils.isExternalStorageMounted()) {
				Utils.showTip(R.string.sdcard_unmounted,false);
				return null;
			}
			inputStream = FileDownload.getInputStreamFromUrl(urlStr,
					"(slImg)");
			if (inputStream == null) {
				Utils.showTip("文件下载失败",false);
				return null;
			}
			File fileDir = new File(attachmentPath);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Image names gain the marker plus the URL's extension: name "photo.jpg" with URL
			// ending ".png" becomes attachmentPath + "photo.jpg(slImg).png".
			String path = attachmentPath
					+ attachFile.getFileName();
			if (FileUtils.isImage(path)) {
				path += "(slImg)"
						+ urlStr.substring(urlStr.lastIndexOf("."));
			}
			trueFile = new File(path);
			// A name whose parent segments resolve outside the directory is rejected before
			// anything is written, and the open stream is closed.
			if (!isInsideAttachmentDir(trueFile)) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Utils.showTip("文件下载失败",false);
				return null;
			}
			// The path is set before writing, so a redraw during the download sees the file once
			// it is created.
			attachFile.setFilePath(path);
			byte[] buffer = new byte[1024];
			boolean failed = false;
			try {
				// len is the content length in bytes. Each loop pass adds the bytes it read, so
				// onProgressUpdate gives bytes read / length * 100. For example, 25 KB read of a
				// 50 KB body shows 50.
				len = FileDownload.getContentLength();
				if (!trueFile.exists()) {
					trueFile.createNewFile();
				}
				fos = new FileOutputStream(trueFile);
				int hasRead = 0, totalReadFlow = 0;
				while ((hasRead = inputStream.read(buffer)) != -1) {
					fos.write(buffer, 0, hasRead);
					totalReadFlow += hasRead;
					publishProgress(totalReadFlow);
				}
				fos.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				failed = true;
			} catch (IOException e) {
				// On a read or write error a new task is started once for the same entry, on the
				// main thread. It is added to currentDownloadList so clear() can cancel it too.
				e.printStackTrace();
				failed = true;
				if (!retried) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							int index = mAttachmentsList.indexOf(attachFile);
							if (isCancelled() || index < 0) {
								return;
							}
							DownloadingFiles file = new DownloadingFiles(progressBar,
									index);
							file.retried = true;
							file.execute(index);
							currentDownloadList.add(file);
						}
					});
				}
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A partial file is removed, so the row does not show it as downloaded.
			if (failed) {
				trueFile.delete();
				return null;
			}
			return trueFile;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The division is done in double; a zero length gives Infinity, and the cast yields
			// Integer.MAX_VALUE instead of throwing.
			int len = (int) (values[0] / this.len * 100.0);
			progressBar.setProgress(len);
		}

		@Override
		protected void onPostExecute(File result) {
			// The bar is hidden in any case. The list is redrawn only after a download that
			// succeeded: after a failure a redraw would start the download again at once.
			progressBar.setVisibility(View.INVISIBLE);
			if (result != null) {
				mAttachmentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Compares canonical paths with a separator appended to the base, so base "/a/cache" accepts
	 * "/a/cache/x" but rejects "/a/cache2/x". Any IOException counts as outside.
	 */
	private boolean isInsideAttachmentDir(File file) {
		try {
			String base = new File(attachmentPath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Turns off every button and the long click, so delete mode cannot start, but item clicks
	 * still open files.
	 */
	public void disableAttachmentBtns() {
		mAttachmentShowBtn.setEnabled(false);
		mImageAddBtn.setEnabled(false);
		mFileAddBtn.setEnabled(false);
		mVideoAddBtn.setEnabled(false);
		mAttachmentListView.setOnItemLongClickListener(null);
	}

	/**
	 * Called with the id of a remote entry when that entry's delete icon is tapped.
	 */
	public interface PostDeleteRequestListener {
		void postDeleteRequest(String id);
	}

	private PostDeleteRequestListener postDeleteRequestListener;

	public void setPostDeleteRequestListener(
			PostDeleteRequestListener postDeleteRequestListener) {
		this.postDeleteRequestListener = postDeleteRequestListener;
	}

	/**
	 * Returns the live list, not a copy; changes made through it do not refresh the adapter.
	 */
	public List<AttachFile> getAttachFiles() {
		return mAttachmentsList;
	}

	/**
	 * Removes the first entry whose path equals the deleted file's path, along with its key; it
	 * does not redraw the list.
	 */
	@Override
	public void deleted(File file) {
		for (int i = 0; i < mAttachmentsList.size(); i++) {
			if (file.getPath().equals(mAttachmentsList.get(i).getFilePath())) {
				mAttachmentsList.remove(i);
				mNameListForCheck.remove(file.getPath());
				break;
			}
		}
	}
	/**
	 * Sets selectAttachmentLayout to GONE, as the second half of hideHandBar does.
	 */
	public void setSelectAttachmentLayoutVisible(){
		selectAttachmentLayout.setVisibility(View.GONE);
	}

}
