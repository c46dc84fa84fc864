/*
 * Lets the user of a fragment pick images from the device's media store in a dialog that has two
 * lists: one browses folders and then the images inside a chosen folder, and the other holds the
 * picks. showFileBrowseDialog builds the dialog and starts ScanTask, which queries the media store
 * off the UI thread and groups each image row by its parent directory into mBaseImagesInfo; when
 * the scan ends, two BitmapAdapter instances are attached. Thumbnails are decoded on worker
 * threads into the shared soft-reference cache mSoftBitmaps, and the Handler built in the
 * constructor applies them on the thread that created it. A camera button starts a capture
 * activity, and the host fragment must forward the result to onPhotoResult, which adds the newest
 * image to both the folder map and the selection. Closing the dialog hands the selection to
 * onDismiss, which a subclass can override.
 */
package com.aldelin.sgcp.util.picture_browse;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PictureSelectLauncher {

    /**
     * Picks in click order. Both adapters share this list: the selection adapter reads it
     * directly, and onPhotoResult appends camera shots to it.
     */
    ArrayList<Image> mSelectedImagesInfo = new ArrayList<Image>();// 存储已选择的图片信息
    /**
     * Key is an image's directory path (the text before its last '/'), and the value holds that
     * folder's images in cursor order. The map is cleared each time the dialog opens.
     */
    HashMap<String, ArrayList<Image>> mBaseImagesInfo = new HashMap<String, ArrayList<Image>>();// 存储每个文件夹对应图标信息
    /**
     * Decoded thumbnails keyed by file path. Soft references let the VM reclaim them under memory
     * pressure, so get() may return null. Every access locks on the map itself because worker
     * threads put entries into it.
     */
    HashMap<String, SoftReference<Bitmap>> mSoftBitmaps = new HashMap<String, SoftReference<Bitmap>>();

    private Fragment mContext;
    /**
     * Created in the constructor without an explicit Looper, so it binds to the constructing
     * thread's looper. The constructor must therefore run on the main thread for handleMessage to
     * touch views.
     */
    private Handler mHandler;
    BitmapAdapter mBitmapAdapter;
    BitmapAdapter mSelectedBitmapAdapter;
    LinearLayout mProgressLayout;
    LinearLayout mContentLayout;
    ListView mBitmapListView;
    ListView mSelectedBitmapListView;

    /**
     * Sent as Message.arg1. The value 1 makes the handler call setImageBitmap, and any other value
     * sets a background drawable, which matches how getView shows folder covers and image rows.
     */
    private static final int ROOTCATALOG = 1;
    private static final int UNROOTCATALOG = 2;
    /**
     * Request code for the camera intent; onPhotoResult ignores any other code.
     */
    private static final int PICTUREREQUESTCODE = 1;

    public PictureSelectLauncher(Fragment mContext) {
        this.mContext = mContext;
        // Each message from getBitmap's threads carries the target ImageView in obj, the file path
        // in its data bundle and the display mode in arg1. The bitmap is fetched from the cache
        // again here instead of being carried in the message.
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj instanceof ImageView) {
                    synchronized (mSoftBitmaps) {
                    // Does nothing for a path that has no cache entry.
                    if (mSoftBitmaps.containsKey(msg.getData().getString("path"))) {
                        if (msg.arg1 == 1) {
                            ((ImageView) msg.obj).setImageBitmap(mSoftBitmaps.get(msg.getData()
                                    .getString("path")).get());
                        } else {
                            ((ImageView) msg.obj)
                                    .setBackgroundDrawable(new BitmapDrawable(mSoftBitmaps.get(msg
                                            .getData().getString("path")).get()));
                        }
                    }
                    }
                }
            }
        };
    }

    public void showFileBrowseDialog() {
        // Drops folders from an earlier opening so the rescan rebuilds them. The selection list is
        // not cleared, so earlier picks carry over.
        mBaseImagesInfo.clear();
        View view = LayoutInflater.from(mContext.getActivity()).inflate(
                R.layout.dialog_layout_mulit, null);

        mContentLayout = ((LinearLayout) view.findViewById(R.id.mulit_content_layout));
        mProgressLayout = ((LinearLayout) view.findViewById(R.id.mulit_progressBar_layout));
        mBitmapListView = (ListView) view.findViewById(R.id.unselected_listview);
        mSelectedBitmapListView = (ListView) view.findViewById(R.id.selected_listview);

        // Based on an instance to create a dialog box, wherein the use of the factory
        // method created by dialog view
        BaseDialogWindow dialog = new BaseDialog.Builder(mContext.getActivity()).addCloseIcon()
                .setDialogContentView(view)
                .setContentPadding((int) (mContext.getResources().getDimension(R.dimen.widget_medium)))
                .setDialogHeight((Utils.getScreenInfo()[1] * 3 / 4)).setTitle(mContext.getString(R.string.photo))
                .setCancelable(false)
                .addButton(R.drawable.photo, new BaseDialog.Builder.OnDialogButtonClickListener() {
                    public boolean onDialogButtonClick(View view) {
                        // No output location is passed to the camera, so onPhotoResult later finds
                        // the shot by asking the media store for the most recently added image.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mContext.startActivityForResult(intent, PICTUREREQUESTCODE);
                        return true;
                    }
                }).create();

        // Passes the live selection list, not a copy.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                PictureSelectLauncher.this.onDismiss(mSelectedImagesInfo);
            }

        });
        dialog.show();
        // The layouts and list views fetched above must already be assigned here, because ScanTask
        // touches them in onPreExecute and onPostExecute.
        new ScanTask().execute();
    }

    /**
     * Empty hook that receives mSelectedImagesInfo itself when the dialog closes.
     */
    public void onDismiss(ArrayList<Image> selectImages) {

    }

    /**
     * Runs the media-store scan in doInBackground and swaps the progress layout for the content
     * layout on the UI thread.
     */
    class ScanTask extends AsyncTask<Void, Void, Boolean> {
        ProgressDialog mProgressDialog;

        protected void onPreExecute() {
            mContentLayout.setVisibility(View.GONE);
            mProgressLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Asks for four columns first. If that query throws, getAllImagePathInSdcard retries
            // with two columns and reads each size from the file instead.
            getAllImagePathInSdcard(new String[] {
                    MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                    MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
            });
            // onPostExecute ignores the result and reads mBaseImagesInfo directly.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            mContentLayout.setVisibility(View.VISIBLE);
            mProgressLayout.setVisibility(View.GONE);
            // With no folders a tip is shown, but both adapters are still attached with zero rows.
            if (mBaseImagesInfo.size() == 0) {
                Utils.showTip("未发现图片", false);
            }
            // The adapters are created only after the scan because the constructor snapshots the
            // sorted folder keys. The main list starts at folder level (browse + base), and the
            // second list (false, false) shows the selection.
            mBitmapAdapter = new BitmapAdapter(true, true);
            mSelectedBitmapAdapter = new BitmapAdapter(false, false);
            mBitmapListView.setAdapter(mBitmapAdapter);
            mSelectedBitmapListView.setAdapter(mSelectedBitmapAdapter);
        }

        @Override
        protected void onCancelled() {
            mProgressDialog.dismiss();
            Utils.showTip("未发现图片", false);
        }
    }

    /**
     * Works in three modes set by two flags: browse + base gives one row per folder; browse
     * without base gives a back row and then the chosen folder's images; no browse lists the
     * selection. setPhotoData switches modes in place on the same adapter.
     */
    public class BitmapAdapter extends BaseAdapter {
        private boolean mIsPhotoBrowse;// 区别有没有照片浏览
        private boolean mIsBaseCatalog;// 区别目录架构
        private ArrayList<Image> mImageInfo = null;
        private String[] mMapKeySet = null;
        /**
         * Index into mMapKeySet of the folder whose images are shown.
         */
        private int mSelectedItem = 0;
        private View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the row position set in getView. For example, clicking row 3 inside a
                // folder adds mImageInfo.get(3), which is the folder's third image, because row 0
                // is the back entry.
                int index = Integer.valueOf(v.getTag().toString());
                if (mIsBaseCatalog && mIsPhotoBrowse) {
                    // A folder row opens that folder's images in the same list.
                    setPhotoData(true, false, index);
                } else if (!mIsBaseCatalog && mIsPhotoBrowse) {
                    if (index == 0) {
                        // The back row returns to folder level, where the stored index has no
                        // effect because getCount uses the key set.
                        setPhotoData(true, true, index);
                    } else if (!mSelectedImagesInfo.contains(mImageInfo.get(index))) {
                        mSelectedImagesInfo.add(mImageInfo.get(index));
                    }
                } else if (!mIsPhotoBrowse) {
                    // Removes by position, so later picks shift up one row.
                    mSelectedImagesInfo.remove(index);
                }
                // Both lists are refreshed because a click in one can change what the other shows.
                refreshBothListView();
            }
        };

        public BitmapAdapter(boolean isPhotoBrowse, boolean isBaseCatalog) {
            this.mIsPhotoBrowse = isPhotoBrowse;
            this.mIsBaseCatalog = isBaseCatalog;
            this.mImageInfo = new ArrayList<Image>();
            getSortedKeySet();
        }

        /**
         * Copies the HashMap keys and sorts them as strings, so folder rows keep a stable order.
         * It must run again whenever the map gains a directory.
         */
        private void getSortedKeySet() {
            if (mImageInfo != null) {
                mMapKeySet = new String[mBaseImagesInfo.size()];
                mBaseImagesInfo.keySet().toArray(mMapKeySet);
                Arrays.sort(mMapKeySet);
            }
        }

        private void setPhotoData(boolean isPhotoBrowse, boolean isBaseCatalog, int selectedItem) {
            this.mIsPhotoBrowse = isPhotoBrowse;
            this.mIsBaseCatalog = isBaseCatalog;
            this.mSelectedItem = selectedItem;
            // Row 0 is a placeholder Image that carries the back label, followed by the folder's
            // images, so row n shows the folder's image at index n-1.
            if (!isBaseCatalog && isPhotoBrowse) {// 目录
                mImageInfo.clear();
                Image image = new Image();
                image.name = "返回上层";
                mImageInfo.add(image);
                mImageInfo.addAll(mBaseImagesInfo.get(mMapKeySet[mSelectedItem]));
            }
        }

        public int getCount() {
            // For example, a folder with 5 images gives 6 rows in folder view.
            return mIsPhotoBrowse ? (mIsBaseCatalog ? mMapKeySet.length : mImageInfo.size())
                    : mSelectedImagesInfo.size();
        }

        public Object getItem(int position) {
            return mIsPhotoBrowse ? (mIsBaseCatalog ? mMapKeySet[position] : mBaseImagesInfo.get(
                    mMapKeySet[mSelectedItem]).get(position)) : mSelectedImagesInfo.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Bitmap bitmap = null;
            // A fresh row is inflated on each call and convertView is ignored. Children are added
            // below, so a reused row would already hold views.
            View view = LayoutInflater.from(mContext.getActivity()).inflate(
                    R.layout.dialog_item_picture_layout, null);

            LinearLayout linearLayout = (LinearLayout) view
                    .findViewById(R.id.item_picture_layout);
            // onClick reads this tag to find the clicked position.
            linearLayout.setTag(position);
            linearLayout.setOnClickListener(onClick);
            // A folder row uses its first image as the cover. ROOTCATALOG makes the handler later
            // set the foreground bitmap, matching setImageBitmap here.
            if (mIsBaseCatalog && mIsPhotoBrowse) {
                ImageView imageView = new ImageView(mContext.getActivity());
                bitmap = getBitmap(mBaseImagesInfo.get(mMapKeySet[position]).get(0).path,
                        imageView, ROOTCATALOG);
                imageView.setImageBitmap(bitmap);
                // Side length is 0.9 × the first value from Utils.getScreenInfo() / 2, minus 2.
                // For a value of 1080 that gives 486 − 2 = 484 px.
                imageView.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2),
                        (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2)));

                TextView catalogNameView = new TextView(mContext.getActivity());
                catalogNameView.setSingleLine(true);
                catalogNameView.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        (int) (mContext.getResources()
                                .getDimension(R.dimen.abc_action_bar_default_height))));
                catalogNameView.setTextColor(Color.BLACK);
                catalogNameView.setTextSize((int) ((mContext.getResources()
                        .getDimension(R.dimen.text_large)) / CommonVariable.DENSITY));
                // Shows the last segment of the directory path followed by a suffix, so
                // "/storage/emulated/0/DCIM/Camera" becomes "Camera" plus "相册".
                catalogNameView
                        .setText(mBaseImagesInfo
                                .get(mMapKeySet[position])
                                .get(0).dirPath
                                .substring(mBaseImagesInfo.get(mMapKeySet[position]).get(0).dirPath.lastIndexOf("/") + 1,
                                        mBaseImagesInfo.get(mMapKeySet[position]).get(0).dirPath.length())
                                + "相册");
                catalogNameView.setGravity(Gravity.CENTER_VERTICAL);

                linearLayout.addView(imageView);
                linearLayout.addView(catalogNameView);
            } else if (!mIsBaseCatalog && mIsPhotoBrowse) {
                // The back row is a Button with its own tag and listener because the button takes
                // the clicks over its area.
                if (position == 0) {
                    Button backButton = new Button(mContext.getActivity());
                    backButton.setText("返回上层");
                    backButton.setSingleLine(true);
                    backButton.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            (int) (mContext.getResources()
                                    .getDimension(R.dimen.abc_action_bar_default_height))));
                    backButton.setTextColor(Color.BLACK);
                    backButton.setTextSize((int) ((mContext.getResources()
                            .getDimension(R.dimen.text_large)) / CommonVariable.DENSITY));
                    backButton.setTag(position);
                    backButton.setBackgroundColor(mContext.getResources().getColor(
                            R.color.sgcp_dialog_multi_normal));
                    backButton.setOnClickListener(onClick);
                    linearLayout.addView(backButton);
                } else {
                    ImageView imageView = new ImageView(mContext.getActivity());
                    bitmap = getBitmap(mImageInfo.get(position).path, imageView, UNROOTCATALOG);
                    // If no bitmap comes back, the row is left empty.
                    if (bitmap != null) {
                        imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        // The width offset of −4 and height offset of −2 match the size getBitmap
                        // requests from BitmapUtil.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                                (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 4),
                                (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2)));
                        linearLayout.addView(imageView);
                    }
                }

            }
            // This is a separate if, but only the selection adapter reaches it, because both
            // branches above require mIsPhotoBrowse.
            if (!mIsPhotoBrowse) {
                ImageView imageView = new ImageView(mContext.getActivity());
                bitmap = getBitmap(mSelectedImagesInfo.get(position).path, imageView, UNROOTCATALOG);
                if (bitmap != null) {
                    imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(
                            (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2),
                            (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2)));
                    linearLayout.addView(imageView);
                }
            }
            return view;
        }

        /**
         * Returns the cached thumbnail if its soft reference is still set. Otherwise it returns
         * the default icon at once and starts a thread that decodes the file at thumbnail size,
         * caches it and posts a message so the handler can swap the real image into imageView.
         * isRootCatalog travels as arg1.
         */
        private Bitmap getBitmap(final String path, final ImageView imageView,
                final int isRootCatalog) {
            Bitmap bitmap = null;
            synchronized (mSoftBitmaps) {
                // Both checks are needed because an entry can exist while its bitmap has already
                // been reclaimed.
                if (mSoftBitmaps.containsKey(path) && mSoftBitmaps.get(path).get() != null) {
                    bitmap = mSoftBitmaps.get(path).get();
                }
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getActivity().getResources(),
                        R.drawable.photo_selector_default_icon);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Bitmap currentBitmap = BitmapUtil.getBitmapByPath(path,
                                    (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 4),
                                    (int) ((0.9 * Utils.getScreenInfo()[0] / 2) - 2));
                            synchronized (mSoftBitmaps) {
                                // The entry is stored before the message is sent, so the handler's
                                // containsKey check finds it.
                                mSoftBitmaps.put(path, new SoftReference<Bitmap>(currentBitmap));
                            }
                            Message message = new Message();
                            message.obj = imageView;
                            message.arg1 = isRootCatalog;
                            message.getData().putString("path", path);
                            mHandler.sendMessage(message);
                        } catch (FileNotFoundException e) {
                            // When the file is missing, nothing is cached or posted, and the
                            // placeholder stays.
                            Utils.showTip("图片读取错误", false);
                        }
                    }
                }).start();
            }
            return bitmap;
        }
    }

    /**
     * Both adapters must exist, which is only true once ScanTask has finished.
     */
    private void refreshBothListView() {
        mBitmapAdapter.notifyDataSetChanged();
        mSelectedBitmapAdapter.notifyDataSetChanged();
    }

    /**
     * 获得未压缩图片大小，不会抛出内存溢出异常
     * 
     * @param path
     * @return 返回长度为2的数组，下标从小到大依次为width（宽），height（高）；读取失败时返回null
     */
    private int[] getSizeOfBitmap(String path) {
        // inJustDecodeBounds reads only the image header and allocates no pixels. A result that is
        // not positive, such as from an unreadable file, yields null.
        int[] size = new int[2];
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        if (opt.outHeight > 0 && opt.outWidth > 0) {
            size[0] = opt.outWidth;
            size[1] = opt.outHeight;
        } else {
            size = null;
        }
        return size;
    }

    /**
     * Rows are sorted by bucket name, so images of one directory usually arrive together and
     * tempImageInfos is reused across them. When the directory changes, its list is looked up or
     * created, so rows that are not adjacent still merge into the same entry. Any exception during
     * a four-column scan triggers one retry with two columns.
     */
    private void getAllImagePathInSdcard(String[] colums) {
        try {
            Cursor imageCursor = mContext.getActivity()
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colums, null,
                            null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " asc");
            ArrayList<Image> tempImageInfos = null;
            String temp = null;
            while (imageCursor.moveToNext()) {
                String path = imageCursor.getString(0);
                // For "/sdcard/DCIM/a.jpg" this gives "/sdcard/DCIM". A path with no '/' makes
                // substring throw, and the catch below handles it.
                String dirPath = path.substring(0, path.lastIndexOf("/"));
                Image item = new Image();
                item.path = path;
                item.name = imageCursor.getString(1);
                item.dirPath = dirPath;
                // Two columns means the size is read from the file, and rows whose size can't be
                // read are skipped.
                if (colums.length == 2) {
                    int[] size = getSizeOfBitmap(path);
                    if (size != null) {
                        item.width = size[0];
                        item.height = size[1];
                    } else
                        continue;
                } else {
                    item.width = imageCursor.getInt(2);
                    item.height = imageCursor.getInt(3);
                }
                // temp holds the previous row's directory, so the map is only consulted when the
                // directory changes.
                if (!dirPath.equals(temp)) {
                    if (mBaseImagesInfo.get(dirPath) == null) {
                        tempImageInfos = new ArrayList<Image>();
                        mBaseImagesInfo.put(dirPath, tempImageInfos);
                    } else {
                        tempImageInfos = mBaseImagesInfo.get(dirPath);
                    }
                }
                tempImageInfos.add(item);
                temp = dirPath;
            }
            imageCursor.close();
        } catch (Exception e) {
            Debug.Log(e);
            // Only the four-column attempt retries, so there is at most one rescan.
            if (colums.length == 4) {
                getAllImagePathInSdcard(new String[] {
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME
                });
                Debug.Log("rescan without parameter width and height");
            }
        }
    }

    /**
     * Takes the first row in descending DATE_ADDED order, which is the most recently added image,
     * and puts it in both its folder list and the selection. It uses the same two-column fallback
     * as the full scan.
     */
    private void getNewestImage(String[] colums) {
        try {
            Cursor imageCursor = mContext.getActivity()
                    .getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, colums, null,
                            null, MediaStore.MediaColumns.DATE_ADDED + " desc");
            if (imageCursor.moveToNext()) {
                String path = imageCursor.getString(0);
                String dirPath = path.substring(0, path.lastIndexOf("/"));
                Image item = new Image();
                item.path = path;
                item.name = imageCursor.getString(1);
                item.dirPath = dirPath;
                if (colums.length == 2) {
                    int[] size = getSizeOfBitmap(path);
                    if (size != null) {
                        item.width = size[0];
                        item.height = size[1];
                    } else {
                        imageCursor.close();
                        return;
                    }
                } else {
                    item.width = imageCursor.getInt(2);
                    item.height = imageCursor.getInt(3);
                }
                ArrayList<Image> tempImageInfos = null;
                if (mBaseImagesInfo.containsKey(dirPath)) {
                    tempImageInfos = mBaseImagesInfo.get(dirPath);
                } else {
                    tempImageInfos = new ArrayList<Image>();
                    mBaseImagesInfo.put(dirPath, tempImageInfos);
                }
                tempImageInfos.add(item);
                // The new photo shows in the selected list right away.
                mSelectedImagesInfo.add(item);
            }
            imageCursor.close();
        } catch (Exception e) {
            Debug.Log(e);
            if (colums.length == 4) {
                getNewestImage(new String[] {
                        MediaStore.MediaColumns.DATA,
                        MediaStore.MediaColumns.DISPLAY_NAME
                });
                Debug.Log("rescan without parameter width and height");
            }
        }
    }

    /**
     * The host fragment must call this from its activity-result callback. Only a non-null result
     * intent triggers the lookup, and the intent's contents are not read.
     */
    public void onPhotoResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICTUREREQUESTCODE) {
            if (null != data) {
                getNewestImage(new String[] {
                        MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT
                });
                // Keys are re-sorted because the photo may sit in a directory that was not in the
                // map yet; without this, that folder would not be listed.
                mBitmapAdapter.getSortedKeySet();
                refreshBothListView();
            }
        }
    }
}
