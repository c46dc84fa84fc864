/*
 * Implements a collapsible attachment bar that keeps an ordered list of attachment entries, shows
 * them in a horizontal list, and lets the user add photos, gallery images, browsed files and
 * recorded video, or remove entries. Every add or remove goes through refreshListLayout and the
 * adapter's notifyDataSetChanged, which redraw the count label and the rows. mNameListForCheck
 * holds the local paths or remote URLs already present, so repeated adds can be skipped. Rows
 * whose file is not on local storage start a DownloadingFiles task that writes into the cache path
 * and then rebinds the row. Camera and gallery launches need setFragment first, because results
 * arrive in that fragment.
 */
package com.aldelin.sgcp.widget.attachments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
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
 * Serves as its own list click listeners and as the file browser's deletion callback, so clicks
 * and browser deletions are handled by the same object that owns the lists.
 */
@SuppressLint("NewApi")
public class AttachmentView extends LinearLayout implements AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener, FileBrowseLauncher.NotifyFileDeleted {
	/**
	 * Request code sent with both photo and video capture intents, so a result with it can come
	 * from either kind of capture; the target file is kept in mCameraStorage.
	 */
	public static final int REQUEST_CODE_CAMERA = 0x333;
	/**
	 * File names are appended to this path directly with plus, so recordings, downloads and the
	 * derived paths of entries without a path are all built as this prefix followed by a name.
	 */
	private final String attachmentPath = CommonConstant.IMAGE_CACHE_PATH;
	/**
	 * Request code for the gallery picker started from the image dialog's second item.
	 */
	public static final int REQUEST_CODE_IMAGE_BROWSE = 0x444;
	/**
	 * Tasks started by getView; clear cancels them, and isDownloading checks them so one entry has
	 * at most one live task.
	 */
	private List<DownloadingFiles> currentDownloadList;
	/**
	 * Whether the panel is expanded; the show button toggles it and refreshListLayout forces it
	 * true when there are entries.
	 */
	private boolean isShowing = false;
	private AttachmentAdapter mAttachmentAdapter;
	/**
	 * Ordered entries backing the adapter; an index here is the row position in the list.
	 */
	private List<AttachFile> mAttachmentsList = new ArrayList<AttachFile>();
	/**
	 * Dedup keys: the local path for entries without a remote URL, the URL otherwise. It is also
	 * cast to ArrayList for the gallery picker, which works only because it is created as one.
	 */
	private List<String> mNameListForCheck = new ArrayList<String>();
	private HorizontalListView mAttachmentListView;
	private View mListLayout;
	private View mLayout;
	private ImageButton mAttachmentShowBtn;
	private ImageButton mImageAddBtn;
	private ImageButton mFileAddBtn;
	private TextView mAttachmentNum;
	private FileBrowseLauncher mFileBrowser;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Target file of the most recent capture launch; each launch replaces it, so only the latest
	 * capture can be added afterwards.
	 */
	private File mCameraStorage;
	/**
	 * Created on the constructing thread and used to post deletions and refreshes to it.
	 */
	private Handler mHandler = new Handler();
	private Fragment mFragment;
	private ImageButton mVideoAddBtn;

	/**
	 * One listener for the four toolbar buttons, dispatched by view id.
	 */
	private OnClickListener onClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.attachment_icon_show:
				if (isShowing) {
					isShowing = false;
					mLayout.setVisibility(View.INVISIBLE);
					mAttachmentShowBtn.setImageResource(R.drawable.attachment_icon_normal);
				} else {
					isShowing = true;
					mLayout.setVisibility(View.VISIBLE);
					mAttachmentShowBtn.setImageResource(R.drawable.attachment_icon_press);
				}
				break;
			case R.id.attachment_icon_image:
				// Choosing an add action first leaves delete mode, so the rows' delete icons are
				// hidden again.
				if (isShowDeleteBtn) {
					isShowDeleteBtn = false;
					mAttachmentAdapter.notifyDataSetChanged();
				}
				new BaseDialog.Builder(mContext).addCloseIcon().setTitle(R.string.operation)
						.setItems(mContext.getResources().getStringArray(R.array.population_photo),
								new BaseDialog.Builder.OnDialogItemClickListener() {
									@Override
									public boolean onDialogItemClick(AdapterView<?> adapterView, View view, int position,
											boolean isClearPosition) {
										switch (position) {
										// Photo capture creates an empty file at a random path and
										// asks the camera to write there; nothing happens without
										// a fragment.
										case 0:
											if (mFragment != null) {
												Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
												mCameraStorage = new File(FileUtils.getRandomBitmapPath());
												try {
													if (!mCameraStorage.exists()) {
														// A failure to create the file is only logged; the
														// intent still points at that path.
														FileUtils.creatNewFileInSdcard(mCameraStorage.getPath());
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
												File cameraFile = new File(mCameraStorage.getAbsolutePath());
												// Targets above 23 pass a content Uri from
												// FileProvider with read permission granted; lower
												// targets pass the plain file Uri.
												if (mContext.getApplicationInfo().targetSdkVersion > 23) {  
													//android 7.0开始直接使用原始Uri访问文件会报错
												    Uri uri = FileProvider.getUriForFile(mContext, "com.aldelin.sgcp.fileProvider", cameraFile);  
												    i.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
												    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
												} else {  
												    i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));  
												}
												mFragment.startActivityForResult(i, REQUEST_CODE_CAMERA);
											}
											break;
										case 1:
											if (mFragment != null) {
												// The picker receives the current dedup keys under
												// the extra SelectedFile.
												Intent intent = new Intent(mContext, ImageScanActivity.class);
												intent.putStringArrayListExtra("SelectedFile",
														(ArrayList<String>) mNameListForCheck);
												mFragment.startActivityForResult(intent, REQUEST_CODE_IMAGE_BROWSE);
												break;
											}
										default:
											break;
										}
										return false;
									}
								})
						.show();
				break;
			case R.id.attachment_icon_file:
				if (isShowDeleteBtn) {
					isShowDeleteBtn = false;
					mAttachmentAdapter.notifyDataSetChanged();
				}
				mFileBrowser.showFileBrowseDialog();
				break;
			case R.id.attachment_icon_video:
				// Video capture creates the file at once under the cache path with a time-based
				// name and .mp4; if creation fails, the case ends before any intent is built.
				Intent takeVedioIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				try {
					mCameraStorage = FileUtils.creatNewFileInSdcard(attachmentPath + FileUtils.makeFileNameByTime()+".mp4");
				} catch (IOException e) {
					Debug.Log(e);
					break;
				}
				File cameraFile = new File(mCameraStorage.getAbsolutePath());
				if (mContext.getApplicationInfo().targetSdkVersion > 23) {  
					//android 7.0开始直接使用原始Uri访问文件会报错
				    Uri uri = FileProvider.getUriForFile(mContext, "com.aldelin.sgcp.fileProvider", cameraFile);  
				    takeVedioIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); 
				    takeVedioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);  
				} else {  
				    takeVedioIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));  
				}
				// Quality 0 is the low setting of MediaStore.EXTRA_VIDEO_QUALITY.
				takeVedioIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				if(mFragment!=null){
				mFragment.startActivityForResult(takeVedioIntent, REQUEST_CODE_CAMERA);}
				break;
			}
		}
	};

	public AttachmentView(Context context) {
		super(context);
		init(context, null);
	}

	public AttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AttachmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * Inflates the layout without a parent, adds it as this view's child, looks up the parts, and
	 * wires every listener and the adapter.
	 */
	private void init(Context context, AttributeSet attrs) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		View view = mInflater.inflate(R.layout.attachment_scrollview_layout, null);
		addView(view);
		mAttachmentListView = (HorizontalListView) view.findViewById(R.id.attachment_list);
		mListLayout = view.findViewById(R.id.attachment_list_layout);
		mLayout = view.findViewById(R.id.attachment_layout);
		mAttachmentShowBtn = (ImageButton) view.findViewById(R.id.attachment_icon_show);
		mImageAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_image);
		mFileAddBtn = (ImageButton) view.findViewById(R.id.attachment_icon_file);
		mAttachmentNum = (TextView) view.findViewById(R.id.attachment_num_text);
		mVideoAddBtn = (ImageButton)view.findViewById(R.id.attachment_icon_video);
		// onDismiss adds each picked file whose path is not yet a key, keys it by that path, then
		// redraws once, so a file picked again in a later session is skipped.
		mFileBrowser = new FileBrowseLauncher(context) {
			@Override
			public void onDismiss(ArrayList<File> mSelectedFiles) {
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
		// Registering this view lets the browser report deleted files to deleted(File).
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

	public void setFragment(Fragment fragment) {
		this.mFragment = fragment;
	}

	/**
	 * With entries, expands the panel and shows the count, e.g. three entries give the label
	 * followed by (3); with none, hides only the list area and leaves the panel's expanded state
	 * unchanged.
	 */
	private void refreshListLayout() {
		if (mAttachmentsList.size() > 0) {
			mLayout.setVisibility(View.VISIBLE);
			isShowing = true;
			mAttachmentShowBtn.setImageResource(R.drawable.attachment_icon_press);
			mListLayout.setVisibility(View.VISIBLE);
			mAttachmentNum.setText("附件" + "(" + mAttachmentsList.size() + ")");
		} else {
			mListLayout.setVisibility(View.INVISIBLE);
			mAttachmentNum.setText("附件");
		}
	}

	/**
	 * Merges a batch of entries. Any entry whose local path is already a key is skipped. An entry
	 * without a remote URL is keyed by its path. One with a URL is skipped if the URL is a key or
	 * the name ends in .3gpp or .mp3, and otherwise keyed by the URL. Null input does nothing, not
	 * even a redraw.
	 */
	public void convertFileToAttachments(List<AttachFile> files) {
		if (files != null) {
			for (AttachFile file : files) {
				if (!mNameListForCheck.contains(file.getFilePath())) {
					if (file.getFileActualUrl() == null) {
						mNameListForCheck.add(file.getFilePath());
					} else {
						if (!mNameListForCheck.contains(file.getFileActualUrl())&&!file.getFileName().endsWith(".3gpp")&&!file.getFileName().endsWith(".mp3")) {
							mNameListForCheck.add(file.getFileActualUrl());
						}else{
							continue;
						}
					}
					mAttachmentsList.add(file);
				}
			}
			refreshListLayout();
			mAttachmentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Downloads are cancelled before the lists are emptied, then the label is reset.
	 */
	public void clear() {
		for (DownloadingFiles download : currentDownloadList) {
			// cancel(true) may interrupt a running doInBackground; the isCancelled check avoids
			// cancelling a task twice.
			if (!download.isCancelled())
				download.cancel(true);
		}
		currentDownloadList.clear();
		mNameListForCheck.clear();
		mAttachmentsList.clear();
		refreshListLayout();
		mAttachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Adds the entry unless its local path is already a key; an entry with a null path is always
	 * added. No key is recorded, so the same file can come in again through this method.
	 */
	public void addSingleFileToAttachments(AttachFile file) {
		if (file.getFilePath() == null || !mNameListForCheck.contains(file.getFilePath())) {
			mAttachmentsList.add(file);
			refreshListLayout();
			mAttachmentAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Wraps the latest capture file as an entry with no key check and no key recorded;
	 * mCameraStorage is still null before any capture was launched.
	 */
	public void addCameraFileToAttachments() {
	    AttachFile file = new AttachFile();
        file.setAttachFileByFile(mCameraStorage);
        mAttachmentsList.add(file);
        refreshListLayout();
        mAttachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Only entries with a local path are returned; a remote entry has one once getView finds its
	 * file in the cache or a download sets it.
	 */
	public List<File> getAttachmentsList() {
		List<File> list = new ArrayList<File>();
		for (AttachFile attachFile : mAttachmentsList) {
			if (attachFile.getFilePath() != null) {
				File file = new File(attachFile.getFilePath());
				list.add(file);
			}
		}
		return list;
	}

	/**
	 * Returns the files of entries without a remote URL, that is, the ones added on this device.
	 */
	public List<File> getAttachmentsListForUpdate() {
		List<File> list = new ArrayList<File>();
		for (AttachFile attachFile : mAttachmentsList) {
			if (attachFile.getFileActualUrl() == null) {
				File file = new File(attachFile.getFilePath());
				list.add(file);
			}
		}
		return list;
	}

	/**
	 * Delete mode: a long press sets it; a row tap or an add button clears it. getView shows the
	 * delete icons while it is true.
	 */
	private boolean isShowDeleteBtn = false;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long itemLongClickId) {
		isShowDeleteBtn = true;
		mAttachmentAdapter.notifyDataSetChanged();
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long itemLongClickId) {
		// In delete mode a tap only leaves delete mode, and no file is opened.
		if (isShowDeleteBtn) {
			isShowDeleteBtn = false;
			mAttachmentAdapter.notifyDataSetChanged();
		} else {
			String path = mAttachmentsList.get(position).getFilePath();
			if (FileUtils.isImage(path)) {
				// The (slImg) marker is part of the names DownloadingFiles gives images, so
				// downloaded images open in ViewImageActivity with the cache path, URL and
				// plain-name path. The entry's path is switched to that plain-name path before
				// launch.
				if (path.contains("(slImg)")) {
					Intent i = new Intent(mContext, ViewImageActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					i.putExtra("cachePath", path);
					i.putExtra("view_image_url", mAttachmentsList.get(position).getFileActualUrl());
					i.putExtra("view_image_data", attachmentPath + mAttachmentsList.get(position).getFileName());
					mAttachmentsList.get(position).setFilePath(
							attachmentPath + "" + mAttachmentsList.get(position).getFileName());
					mContext.startActivity(i);
				} else {
					Utils.viewImage(path, mContext);
				}
			}
			 	// A video opens only when its file exists locally; otherwise a tip is shown.
			 	if(FileUtils.isVideo(path)){
					  File file = new File(path);
					  if (file.exists()) {
						try {
							Intent intent = new Intent(getContext(), PlayVideoActivity.class);
							intent.putExtra("path", path);
							getContext().startActivity(intent);
						} catch (Exception e) {
							Debug.Log(e);
						}

					  }else{
						  Utils.showTip("文件不在本地，请下载后查看", false);
					  }
				}
			}
		}

	/**
	 * Read-only mode: the buttons are disabled and the long-press listener removed, so delete mode
	 * cannot start, while taps still open files.
	 */
	public void disableAttachmentBtns() {
		mAttachmentShowBtn.setEnabled(false);
		mImageAddBtn.setEnabled(false);
		mFileAddBtn.setEnabled(false);
		mAttachmentListView.setOnItemLongClickListener(null);
		mVideoAddBtn.setEnabled(false);
	}

	/**
	 * Given the entry id when an entry with a remote URL is deleted, and called from a new thread.
	 */
	private PostDeleteRequestListener postDeleteRequestListener;

	public void setPostDeleteRequestListener(PostDeleteRequestListener postDeleteRequestListener) {
		this.postDeleteRequestListener = postDeleteRequestListener;
	}

	/**
	 * Binds entries to rows. Each call inflates a fresh row, and a row whose file is missing
	 * starts its download.
	 */
	private class AttachmentAdapter extends BaseAdapter {
		/**
		 * Thumbnail target size. It starts at 240 by 240, and a row image's measured size replaces
		 * it while either coordinate still equals 240.
		 */
		Point mPoint = new Point(240, 240);
		private TextView attachmentName;
		private ImageView deleteIconImage;

		/**
		 * Posted after a deletion so the label and rows are redrawn in a later message.
		 */
		private Runnable refreshList = new Runnable() {
			@Override
			public void run() {
				refreshListLayout();
				AttachmentAdapter.this.notifyDataSetChanged();
			}
		};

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AttachFile attachFile = (AttachFile) getItem(position);
			View view = mInflater.inflate(R.layout.attachment_item_layout, null);
			attachmentName = (TextView) view.findViewById(R.id.attachment_item_name);
			MyImageView backImageView = (MyImageView) view.findViewById(R.id.attachment_item);
			deleteIconImage = (ImageView) view.findViewById(R.id.attachment_item_delete);
			// The removal is posted to mHandler. The contains check makes a second tap on an
			// already removed entry do nothing.
			deleteIconImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mHandler.post(new Runnable() {
						public void run() {
							if (!mAttachmentsList.contains(attachFile)) {
								return;
							}
							// A remote entry loses its URL key; a local entry loses its path key
							// and is removed from the browser's selection so it can be picked
							// again.
							if (attachFile.getFileActualUrl() != null) {
								if (postDeleteRequestListener != null) {
									// Some listeners send the request on the calling thread, so
									// they are called from a worker thread.
									new Thread(new Runnable() {
										public void run() {
											postDeleteRequestListener.postDeleteRequest(attachFile.getId());
										}
									}).start();
								}
								mNameListForCheck.remove(attachFile.getFileActualUrl());
							} else {
								mNameListForCheck.remove(attachFile.getFilePath());
								mFileBrowser.mSelectedFiles.remove(attachFile.convertToFile());
							}
							mAttachmentsList.remove(attachFile);
							// The list changes on the main thread, and the UI refresh is posted
							// after it.
							mHandler.post(refreshList);
						};
					});
				};
			});
			backImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
				@Override
				public void onMeasureSize(int width, int height) {
					if (mPoint.x == 240 || mPoint.y == 240) {
						mPoint.set(width, height);
					}
				}
			});
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.attachment_progressBar);
			if (isShowDeleteBtn) {
				deleteIconImage.setVisibility(View.VISIBLE);
				Utils.addAnimation(deleteIconImage);
			} else
				deleteIconImage.setVisibility(View.INVISIBLE);
			// An entry without a path is looked for under the cache path by name; when that file
			// exists, the derived path is saved on the entry.
			String path = attachFile.getFilePath();
			if (path == null) {
				path = attachmentPath + attachFile.getFileName();
			}
			File file = new File(path);
			final String fileName = attachFile.getFileName();
			// The tag lets the loader callback find by path whichever view now carries it in the
			// list, or none.
			backImageView.setTag(path);
			if (file != null) {
				if (file.exists()) {
					if (FileUtils.isImage(fileName)) {
						// A non-null return is shown now, otherwise the placeholder; the callback
						// later sets the bitmap on the view found by its tag.
						Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint,
								new NativeImageLoader.NativeImageCallBack() {
									@Override
									public void onImageLoader(Bitmap bitmap, String path) {
										ImageView mImageView = (ImageView) mAttachmentListView.findViewWithTag(path);
										if (bitmap != null && mImageView != null) {
											mImageView.setImageBitmap(bitmap);
										}
									}
								});
						if (bitmap != null) {
							backImageView.setImageBitmap(bitmap);
						} else {
							backImageView.setImageResource(R.drawable.image_scan_null);
						}
						if (attachFile.getFilePath() == null)
							attachFile.setFilePath(path);
						attachmentName.setText("");
					} else if (fileName.endsWith(".mp4")) {
						String str = fileName.substring(fileName.indexOf("."), fileName.length());
						String str1 = "vedio" + str;
						attachmentName.setText(fileName);
						backImageView.setImageResource(R.drawable.attachment_file_def_video);
						if (attachFile.getFilePath() == null)
							attachFile.setFilePath(path);
					} else {
						backImageView.setImageResource(R.drawable.attachment_file_def_image);
						attachmentName.setText(fileName);
						if (attachFile.getFilePath() == null)
							attachFile.setFilePath(path);
					}

				} else {
					// When the file is missing, image, mp4 and other entries each start one
					// download unless a live task already exists for the entry; mp4 rows get no
					// placeholder icon.
					if (FileUtils.isImage(fileName)) {
						backImageView.setImageResource(R.drawable.image_scan_null);
						if (!isDownloading(attachFile)) {
							DownloadingFiles downloading = new DownloadingFiles(progressBar, position);
							downloading.execute(position);
							currentDownloadList.add(downloading);
						}
					} else if (fileName.endsWith(".mp4")) {
						if (!isDownloading(attachFile)) {
							DownloadingFiles downloading = new DownloadingFiles(progressBar, position);
							downloading.execute(position);
							currentDownloadList.add(downloading);
						}
					} else {
						backImageView.setImageResource(R.drawable.file_scan_null);
						attachmentName.setText(fileName);
						if (!isDownloading(attachFile)) {
							DownloadingFiles downloading = new DownloadingFiles(progressBar, position);
							downloading.execute(position);
							currentDownloadList.add(downloading);
						}
					}
				}
			}
			return view;
		}
	}

	/**
	 * Returns the live list and not a copy, so a caller's changes affect what the adapter shows.
	 */
	public List<AttachFile> getAttachFiles() {
		return mAttachmentsList;
	}

	/**
	 * Whether a task for this entry is still pending or running.
	 */
	private boolean isDownloading(AttachFile attachFile) {
		for (DownloadingFiles download : currentDownloadList) {
			// Matches by object identity. Cancelled or finished tasks don't count, so after a
			// failure the next bind of the row starts a new task.
			if (download.attachFile == attachFile && !download.isCancelled()
					&& download.getStatus() != AsyncTask.Status.FINISHED) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both paths are resolved canonically, so a name with .. segments that resolves outside fails
	 * the check. The added separator stops a sibling directory whose name merely starts with the
	 * cache name from matching. Any I/O error gives false.
	 */
	private boolean isInsideAttachmentPath(File file) {
		try {
			String base = new File(attachmentPath).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Downloads one entry's remote URL into the cache directory and reports the bytes read to the
	 * row's progress bar. The entry is fixed when the task is constructed.
	 */
	private class DownloadingFiles extends AsyncTask<Integer, Integer, File> {
		ProgressBar progressBar;
		double len;
		int position;
		AttachFile attachFile;

		public DownloadingFiles(ProgressBar progressBar, int position) {
			this.progressBar = progressBar;
			this.position = position;
			this.attachFile = mAttachmentsList.get(position);
		}

		@Override
		protected void onPreExecute() {
			// The progress bar is shown for non-image URLs only; image rows keep their placeholder
			// icon.
			if (!FileUtils.isImage(mAttachmentsList.get(position).getFileActualUrl()))
				progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Integer... params) {
			String url = attachFile.getFileActualUrl();
			FileOutputStream os = null;
			InputStream is = null;
			File file = null;
			if (!FileUtils.isExternalStorageMounted()) {
				Utils.showTip(R.string.sdcard_unmounted, false);
			} else {
				is = FileDownload.getInputStreamFromUrl(url, "(slImg)");
				if (is == null) {
					Utils.showTip("文件下载失败", false);
				} else {
					File filePath = new File(attachmentPath);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					String path = attachmentPath + attachFile.getFileName();
					// Images get the marker and the URL's extension appended; e.g. name photo.jpg
					// with a URL ending in .png gives photo.jpg(slImg).png under the cache path.
					if (FileUtils.isImage(path)) {
						path = path + "(slImg)" + url.substring(url.lastIndexOf("."));
					}
					file = new File(path);
					// The name comes from the entry, so the resolved path is checked against the
					// cache directory before anything is written. On failure the stream is closed
					// and null returned, which leaves the row as it is.
					if (!isInsideAttachmentPath(file)) {
						Utils.showTip("文件下载失败", false);
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						return null;
					}
					// The path is stored before the write, so the next getView checks this file's
					// existence for the row.
					attachFile.setFilePath(path);
					byte[] buffer = new byte[1024];
					int len1 = -1;
					boolean failed = false;
					try {
						// len is the content length in bytes, and index counts the bytes read so
						// far. For a 2048 KB file, 512 KB read shows 25%.
						len = FileDownload.getContentLength();
						if (!file.exists()) {
							file.createNewFile();
						}
						os = new FileOutputStream(file);
						int index = 0;
						while ((len1 = is.read(buffer)) != -1) {
							os.write(buffer, 0, len1);
							index += len1;
							publishProgress(index);
						}
						os.flush();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						failed = true;
					} catch (IOException e) {
						e.printStackTrace();
						// A failed read counts as a failed download: the partial file is removed
						// below, and a later bind of the row starts a new task.
						failed = true;
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (failed) {
						file.delete();
						file = null;
					}
				}
			}
			return file;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressBar.setProgress((int) (values[0] / len * 100));
		}

		@Override
		protected void onPostExecute(File result) {
			// Rebinding redraws the row, which now finds the local file. After a failed download
			// the row is left as it is: rebinding would start the download again at once.
			progressBar.setVisibility(View.INVISIBLE);
			if (result != null)
				mAttachmentAdapter.notifyDataSetChanged();
		}

	}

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
	 * Receives the id of a removed remote attachment; it is called off the main thread.
	 */
	public interface PostDeleteRequestListener {
		public void postDeleteRequest(String attachId);
	}

}
