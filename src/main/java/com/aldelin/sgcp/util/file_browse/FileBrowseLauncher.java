/*
 * Shows a two-list file picker dialog over external storage. The browse list shows the current
 * folder, with the folder itself at position 0 as an "up" entry when it has a parent. The other
 * list shows mSelectedFiles, a single list shared by the launcher and its selected-files adapter.
 * Clicking a folder navigates, clicking a file checks it and adds it to the selection, and
 * clicking a selected entry removes it and notifies NotifyFileDeleted; every click then refreshes
 * both lists. On dismissal the selection goes to onDismiss, and mFilePath keeps the last folder
 * for the next showing.
 */
package com.aldelin.sgcp.util.file_browse;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.aldelin.sgcp.R;
import com.aldelin.sgcp.util.CommonVariable;
import com.aldelin.sgcp.util.Utils;
import com.aldelin.sgcp.util.file.FileUtils;
import com.aldelin.sgcp.widget.dialog.BaseDialog;
import com.aldelin.sgcp.widget.dialog.BaseDialogWindow;

import java.io.File;
import java.util.ArrayList;

public class FileBrowseLauncher {
    private Context mContext;
    private NotifyFileDeleted fileDeleted;
    /**
     * The current browse folder starts at the storage root and changes as the user navigates. It
     * is kept between showings of the dialog.
     */
    private String mFilePath = Environment.getExternalStorageDirectory().getPath();

    /**
     * Created once in the constructor, so the selection survives across showings; the
     * selected-files adapter holds this same list.
     */
    public ArrayList<File> mSelectedFiles;
    ListView mFileListView, mSelectedFileListView;
    FileAdapter mFilesAdapter, mSelectedFilesAdapter;

    public FileBrowseLauncher(Context c) {
        mContext = c;

        mSelectedFiles = new ArrayList<File>();
    }

    public void showFileBrowseDialog() {
        ArrayList<File> files = new ArrayList<File>();
        // A folder that can no longer be listed, because it was removed or is not a folder, sends
        // browsing back to the storage root.
        if (new File(mFilePath).listFiles() == null) {
            mFilePath = Environment.getExternalStorageDirectory().getPath();
        }
        // When storage is unusable, only a tip is shown and no dialog opens.
        if (!FileUtils.isExternalStorageMounted()) {
            Utils.showTip(R.string.sdcard_unmounted, false);
        } else {
            if (new File(mFilePath).listFiles() != null) {
                for (File chiledFile : new File(mFilePath).listFiles()) {
                    files.add(chiledFile);
                }
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_layout_mulit, null);

            mFileListView = (ListView) view.findViewById(R.id.unselected_listview);
            mSelectedFileListView = (ListView) view.findViewById(R.id.selected_listview);
            // The browse adapter gets a copy of the children plus the folder for the up entry. The
            // selected adapter gets mSelectedFiles itself and no folder.
            mFilesAdapter = new FileAdapter(files, new File(mFilePath), true);
            mSelectedFilesAdapter = new FileAdapter(mSelectedFiles, null, false);
            mFileListView.setAdapter(mFilesAdapter);
            mSelectedFileListView.setAdapter(mSelectedFilesAdapter);

            BaseDialogWindow dialog = new BaseDialog.Builder(mContext)
                    .addCloseIcon()
                    .setDialogContentView(view)
                    .setContentPadding((int) mContext.getResources().getDimension(R.dimen.widget_medium))
                    .setDialogHeight(Utils.getScreenInfo()[1] * 3 / 4)
                    .setTitle(mContext.getString(R.string.adjunct)).setCancelable(false).create();
            // Each dismissal passes the live selection list, not a copy, to onDismiss.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    FileBrowseLauncher.this.onDismiss(mSelectedFiles);
                }
            });
            dialog.show();
        }
    }

    /**
     * Empty here; this is where the selection arrives once the dialog closes, and a subclass
     * overrides it to use the files.
     */
    public void onDismiss(ArrayList<File> mSelectedFiles) {

    }

    /**
     * The listener may be left unset; it is called only when an entry is removed from the selected
     * list.
     */
    public void setNotifyFileDeleted(NotifyFileDeleted fileDeleted) {
        this.fileDeleted = fileDeleted;
    }

    public interface NotifyFileDeleted {
        void deleted(File files);
    }

    /**
     * Serves both lists. mIsFileBrowse switches between browse and selected behaviour, and
     * mHaveParent records whether position 0 is the up entry.
     */
    public class FileAdapter extends BaseAdapter {

        private ArrayList<File> mFiles;
        private boolean mHaveParent, mIsFileBrowse;

        /**
         * @param files
         * @param isFileBrowse 是否是文件浏览，非文件浏览就是已经选择的文件。所以默认文件都是已经选择
         */
        public FileAdapter(ArrayList<File> files, File file, boolean isFileBrowse) {
            // In browse mode mFiles is a new list, with the folder at index 0 only when it has a
            // parent, so the root gets no up entry. In selected mode mFiles is the passed list
            // itself, so changes to the selection show up directly.
            mFiles = new ArrayList<File>();
            if (isFileBrowse) {
                if (file.getParent() != null) {
                    mFiles.add(file);
                    mHaveParent = true;
                }
                mFiles.addAll(files);
            } else {
                mFiles = files;
            }
            this.mIsFileBrowse = isFileBrowse;
        }

        /**
         * Rebuilds the list in place for a new folder, laid out as in the constructor. It does not
         * notify, so the caller refreshes afterwards.
         */
        public void setFileData(File file) {
            mFiles.clear();
            mHaveParent = false;
            if (this.mIsFileBrowse) {
                if (file.getParent() != null) {
                    mFiles.add(file);
                    mHaveParent = true;
                }
            }
            if (file.listFiles() != null) {
                for (File chiledFile : file.listFiles()) {
                    mFiles.add(chiledFile);
                }
            }
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Builds a new Button for every row and ignores convertView. The position stored as
            // the tag is how onClick finds the file.
            Button fileView = new Button(mContext);
            fileView.setSingleLine(true);
            fileView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) mContext
                    .getResources().getDimension(R.dimen.abc_action_bar_default_height)));
            fileView.setTextColor(Color.BLACK);
            // setTextSize takes scaled pixels, so the pixel dimension is divided by the density
            // first.
            fileView.setTextSize((int) (mContext.getResources().getDimension(R.dimen.text_large) / CommonVariable.DENSITY));
            fileView.setTag(position);
            fileView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            if (mIsFileBrowse) {
                // Already-selected files get the pressed colour, which is why browse rows must
                // redraw whenever the selection changes.
                if (mSelectedFiles.contains(mFiles.get(position))) {
                    fileView.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_press));
                } else {
                    fileView.setBackgroundColor(mContext.getResources().getColor(R.color.sgcp_dialog_multi_normal));
                }
            } else {
                fileView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                fileView.setTextColor(mContext.getResources().getColor(R.color.sgcp_issue_blue));
            }
            if (position == 0 && this.mIsFileBrowse && mHaveParent) {
                fileView.setText(mContext.getString(R.string.upper_layer));
                fileView.setGravity(Gravity.CENTER);
            } else {
                // The label is the last part of the absolute path.
                String[] filenames = mFiles.get(position).getAbsolutePath().split("/");
                fileView.setText(filenames[filenames.length - 1]);


                Drawable drawable = null;
                if (this.mIsFileBrowse) {
                    if (mFiles.get(position).isDirectory()) {
                        drawable = mContext.getResources().getDrawable(R.drawable.folder);
                    } else {
                        drawable = mContext.getResources().getDrawable(R.drawable.file);
                    }
                } else {
                    drawable = mContext.getResources().getDrawable(R.drawable.file_selected);
                }

                fileView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
                        null, null);
            }

            fileView.setOnClickListener(onClick);
            return fileView;
        }

        private View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String[] mSupportedFileTypes = {"jpg", "gif", "png", "zip", "jpeg", "pdf", "pptx", "rtf", "tar",
                        "vsd", "xlsx", "tif", "rar", "bmp", "xls", "docx", "doc", "txt", "ceb"};
                // The row position comes from the tag set in getView.
                int index = Integer.valueOf(v.getTag().toString());
                //已选择文件列表中点击即移除
                if (!mIsFileBrowse) {
                    // The listener is told before the removal, so it still gets the file being
                    // removed.
                    if (fileDeleted != null) {
                        fileDeleted.deleted(mSelectedFiles.get(index));
                    }
                    mSelectedFiles.remove(index);
                } else {
                    if (mFiles.get(index).isDirectory()) {
                        // For the up entry, index 0 holds the current folder itself, so its parent
                        // becomes the folder shown. Any other folder is entered directly.
                        mFilePath = mFiles.get(index).getAbsolutePath();
                        String s = ((Button) v).getText().toString();
                        // The up entry is recognised by its position and moves to the parent of
                        // the current directory.
                        if (index == 0 && mHaveParent) {
                            mFilePath = mFiles.get(index).getParent();
                            setFileData(new File(mFilePath));
                        } else {
                            setFileData(mFiles.get(index));
                        }

                    } else {
                        // Files already selected are ignored. Any other file must have no "%" or
                        // "+" in its name and must contain a dot. The text after the last dot must
                        // be in mSupportedFileTypes, and the file must not be empty. For
                        // "photo.jpg" the last dot is at 5, so subSequence(6, 9) gives "jpg";
                        // "a.tar.gz" gives "gz" and is refused.
                        if (!mSelectedFiles.contains(mFiles.get(index))) {
                            if (mFiles.get(index).getName().contains("%") || mFiles.get(index).getName().contains("+")) {
                                Utils.showTip(R.string.malformed_filename, false);
                            } else if (mFiles.get(index).getName().lastIndexOf(".") < 0) {
                                Utils.showTip("文件格式不正确!", false);
                            } else {
                                if (!Utils.inArray(mFiles
                                        .get(index)
                                        .getName()
                                        .subSequence(
                                                mFiles.get(index).getName()
                                                        .lastIndexOf(".") + 1,
                                                mFiles.get(index).getName()
                                                        .length()),
                                        mSupportedFileTypes)) {
                                    Utils.showTip("文件格式不正确!", false);
                                } else if (mFiles.get(index).length() > 0) {
                                    mSelectedFiles.add(mFiles.get(index));
                                } else {
                                    Utils.showTip("不能选择空文件!", false);
                                }
                            }
                        }

                    }
                }
                // Both adapters are refreshed because any selection change alters the browse rows'
                // colours and the selected list's contents.
                refreshBothListView();
            }

        };

        private void refreshBothListView() {
            mFilesAdapter.notifyDataSetChanged();
            mSelectedFilesAdapter.notifyDataSetChanged();
        }
    }
}
