/*
 * Static helpers, plus three instance methods, for files on external storage. They measure and
 * format sizes, and list, filter, rename, copy and delete files. They also build folders and new
 * files under the storage root, and decode, downsample and save bitmaps. creatNewFileInSdcard and
 * makeDirs rebuild the target path from the storage root outward, so both expect absolute paths
 * that begin with that root. saveBitmap creates its target through creatNewFileInSdcard, and the
 * cache, picture and resize helpers take their folders and size limit from CommonConstant.
 */
package com.aldelin.sgcp.util.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.SparseArray;

import com.aldelin.sgcp.util.CommonConstant;
import com.aldelin.sgcp.util.Debug;
import com.aldelin.sgcp.util.Utils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * getFolderSize, getFilteredFiles and getFilesPathAndName are instance methods and need an object;
 * every other member is static.
 */
public class FileUtils {
    /**
     * 取SD卡的状态
     */
    public static String SDCARD_STATE = Environment.getExternalStorageState();
    /**
     * 获得SD卡根目录的路径
     */
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();

    /**
     * 测试SD卡是否可用
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        // Storage counts as usable when its root is readable and its state is neither read-only
        // nor unmounted. The state is read fresh on each call, unlike SDCARD_STATE, which is
        // captured once when the class loads.
        return Environment.getExternalStorageDirectory().canRead()
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_UNMOUNTED);
    }

    /**
     * 取文件夹大小
     *
     * @param path String
     * @return long
     */
    public long getFolderSize(String path) {            //这里File类是java的java.io包中，不是Android jar包中的文件类
        // Sums the lengths of regular files at every depth by recursing into subfolders; a missing
        // path or a path to a plain file gives 0.
        long size = 0;
        File folder = new File(path);
        if (folder.exists() && !folder.isFile()) {           //判断一下目录是否存在，否则listFiles会返回null
            File[] files = folder.listFiles();
            // listFiles returns null on an I/O error even for an existing folder, so the walk
            // stops here with nothing counted for that folder.
            if (files == null) {
                return size;
            }
            for (File file : files) { //记录总文件大小
                if (file.isFile()) {  //判断是文件还是目录
                    size += file.length();
                } else {
                    String cPath = file.getPath();
                    size += getFolderSize(cPath);
                }
            }
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     * @param fileS long
     */
    public static String formatFileSize(long fileS) {
        // Uses binary units and cuts to two decimals without rounding. For 1536: 1536/1024f is
        // 1.5, the dot in "1.5" sits at index 1, and "1.5000".substring(0, 4) is "1.50", so the
        // result is "1.50KB".
        String fileSizeString = null;
        int sub_string;
        if (fileS >= 1024 * 1024 * 1024) {
            sub_string = String.valueOf(fileS / (1024f * 1024f
                    * 1024f)).indexOf(".");
            // Appending "000" ensures at least two digits follow the dot before the cut at dot
            // index + 3.
            fileSizeString = new StringBuilder()
                    .append((fileS / (1024f * 1024f * 1024f) + "000")
                            .substring(0, sub_string + 3)).append("GB")
                    .toString();
        } else if (fileS >= 1024 * 1024) {
            sub_string = String.valueOf(fileS / (1024f * 1024f)).indexOf(".");
            fileSizeString = new StringBuilder()
                    .append((fileS / (1024f * 1024f) + "000")
                            .substring(0, sub_string + 3)).append("MB")
                    .toString();
        } else if (fileS >= 1024) {
            sub_string = String.valueOf(fileS / 1024f).indexOf(".");
            fileSizeString = new StringBuilder().append((fileS / 1024f + "000").substring(0, sub_string + 3)).append("KB").toString();

        } else if (fileS < 1024) {
            // Any value that fails the tests above lands here, negatives included (-5 gives
            // "-5B"), so the result is never null.
            fileSizeString = new StringBuilder().append(Long.toString(fileS)).append("B").toString();
        }
        return fileSizeString;
    }

    /**
     * 重命名文件
     *
     * @param oldFile File
     * @param newName String
     * @return boolean
     */
    public static boolean renameFile(File oldFile, String newName) {
        // Returns false when oldFile does not exist or the rename does not succeed.
        boolean bool = false;
        if (!oldFile.exists()) {
            return bool;//重命名文件不存在
        } else {
            // Keeps the file in its folder by cutting the old name off the end of its path and
            // appending newName: "/a/b/old.txt" with "new.txt" becomes "/a/b/new.txt".
            String aPath = oldFile.getPath();
            String oldName = oldFile.getName();
            String newPath = aPath.substring(0, aPath.length() - oldName.length()) + newName;
            bool = oldFile.renameTo(new File(newPath));
            return bool;
        }
    }

    /**
     * 根据扩展名取子文件获取文件列表
     *
     * @param path           String
     * @param extension_name String
     * @return File[]
     * @throws FileNotFoundException FileNotFoundException
     */
    public File[] getFilteredFiles(String path, final String extension_name) throws FileNotFoundException {
        // The lower-cased absolute path is matched against extension_name as a plain suffix, so
        // the argument has to be given in lower case to match; folders never pass.
        FileFilter filter = new FileFilter() {
            public boolean accept(File file) {
                return (file.isFile() && file.getAbsolutePath().toLowerCase().endsWith(extension_name));
            }
        };
        File director = new File(path);
        if (!director.exists()) {
            throw new FileNotFoundException("No such directory:" + path);
        }

        // On an existing path that is not a folder, listFiles returns null rather than an array.
        return director.listFiles(filter);
    }

    /**
     * 根据文件列表获取文件名和路径
     *
     * @param files File[]
     * @return SparseArray<String[]>
     */

    public SparseArray<String[]> getFilesPathAndName(File[] files) {
        // Keys run from 0 to n-1 in input order, and each value is a {path, name} pair.
        SparseArray<String[]> map = new SparseArray<String[]>();
        String[] path_name = new String[2];
        int i = 0;
        for (File file : files) {
            path_name[0] = file.getPath();
            path_name[1] = file.getName();
            map.put(i, path_name);
            // SparseArray keeps the array reference, so a fresh pair is needed after each put.
            // Reusing one array would leave every key holding the last file's values.
            path_name = new String[2];
            i++;
        }
        return map;
    }

    /**
     * 在SD卡上创建文件
     *
     * @throws IOException IO操作异常
     */
    public static File creatNewFileInSdcard(String fileName) throws IOException {
        File file = null;
        // Returns null instead of throwing when storage is unusable, when the parent folders
        // cannot be made or when the file cannot be created. A file that already exists is
        // returned untouched.
        if (!isExternalStorageMounted()) {
            System.out.println("sdcard unavailiable");
            return null;
        } else {
            file = new File(fileName);
            if (!file.exists()) {
                String filenames[] = fileName.split("/");
                // A name without "/" has no folder part and is refused.
                if (filenames.length == 1) {
                    throw new IOException("permission denied");
                } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState()) ||
                        Environment.MEDIA_UNMOUNTED.equals(Environment.getExternalStorageState())) {
                    throw new IOException("SdCard unmounted or read-only");
                }

                // Rebuilds the parent folder by skipping as many leading parts of fileName as the
                // root has, then appending the rest except the last. The root
                // "/storage/emulated/0" splits into 4 parts, so "/storage/emulated/0/a/b/c.png" (7
                // parts) adds "/a" and "/b".
                String newFileName = Environment.getExternalStorageDirectory().getPath();
                int count = newFileName.split("/").length;
                for (int i = count; i < filenames.length - 1; i++) {
                    newFileName += "/" + filenames[i];
                }
                File newFileDir = new File(newFileName);
                if (!newFileDir.exists()) {
                    boolean mkdirs = newFileDir.mkdirs();
                    if (!mkdirs) {
                        return null;
                    }
                }

                File newFile = new File(fileName);
                if (!newFile.exists()) {
                    // The file is created empty; the returned File points at the same path.
                    boolean isCreated = newFile.createNewFile();
                    if (!isCreated) {
                        return null;
                    }
                }
            }
        }
        return file;
    }

    /**
     * 创建目录
     *
     * @param dir
     * @return
     */
    public static File makeDirs(String dir) {
        // Needs a non-empty path with at least one "/" or "\"; Utils.validateString decides what
        // counts as non-empty.
        if (!Utils.validateString(dir) || (!dir.contains("/") && !dir.contains("\\"))) {
            throw new IllegalArgumentException("The path is unavailable");
        }
        File dirs = new File(dir);
        if (!dirs.exists()) {
            String sdcardPath = Environment.getExternalStorageDirectory().getPath();

            // The storage-root prefix is removed by length, so dir must start with the root and be
            // at least as long, or substring throws. Backslashes are then turned into "/".
            int offset = sdcardPath.length();
            dir = dir.substring(offset, dir.length()).replace("\\", "/");
            String[] sdcardDirs = dir.split("/");
            StringBuilder path = new StringBuilder(dir.length());
            path.append(sdcardPath);
            // Creates one level per mkdir and skips blank parts left by leading or doubled
            // separators. "/storage/emulated/0/app/img" becomes "/app/img", split into "", "app"
            // and "img", so ".../app" and then ".../app/img" are made. The File for dir is
            // returned whatever mkdir reports.
            for (int i = 0; i < sdcardDirs.length; i++) {
                String name = sdcardDirs[i];
                if (name.trim().length() == 0) {
                    continue;
                }
                path.append("/").append(name);
                File temp = new File(path.toString());
                if (!temp.exists()) {
                    temp.mkdir();
                }
            }
        }
        return dirs;
    }

    /**
     * 时间作为文件名
     *
     * @return String
     */
    public static String makeFileNameByTime() {
        // Resolves to the second on a 24-hour clock. 13:05:09 formats as
        // "..._13-05-09".
        SimpleDateFormat mFormat = new SimpleDateFormat(
                "yyyy-MM-dd_HH-mm-ss");
        return mFormat.format(new Date(System.currentTimeMillis()));
    }


    /**
     * 将File数组的文件及目录分开
     * ( 使目录显示在文件前面 )
     *
     * @param bs_dirs File[]
     * @return File[]
     */
    public static File[] FilesSort(File[] bs_dirs) {
        // Puts folders first and files after, each group in its original order, with anything for
        // which isFile is false treated as a folder. For example [f1, d1, f2, d2] becomes [d1, d2,
        // f1, f2], the same length as the input.
        int num_of_file = 0;
        int num_of_dir = 0;
        File[] files = new File[bs_dirs.length]; //文件数组
        File[] dir = new File[bs_dirs.length]; //目录数组

        for (int i = 0; i < bs_dirs.length; i++) {
            if (bs_dirs[i].isFile()) {
                files[num_of_file] = bs_dirs[i];
                num_of_file++;
            } else {
                dir[num_of_dir] = bs_dirs[i];
                num_of_dir++;
            }
        }
        //把files数组内容添加到dir数组中,dir数组的空闲空间就是num_of_dir之后的部分
        System.arraycopy(files, 0, dir, num_of_dir, num_of_file);
        return dir;
    }

    /**
     * change bmp to png file
     *
     * @param bmp  Bitmap
     * @param path String
     * @return boolean
     */
    public static boolean saveBitmap(Bitmap bmp, String path) {
        boolean saved = false;
        try {
            System.out.println(path);
            // The folders and the file come from creatNewFileInSdcard, so path must lie under the
            // storage root; a null from it leaves saved false.
            File file = creatNewFileInSdcard(path);
            if (file != null) {
                FileOutputStream fous = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect. The stream is
                    // closed in finally even when compress or flush throws.
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, fous);
                    fous.flush();
                } finally {
                    fous.close();
                }
                // Set only when writing and closing finished without an IOException.
                saved = true;
            }

        } catch (IOException e) {
            // IOExceptions are logged and reported as false, not rethrown.
            Debug.Log(e);
        }
        return saved;
    }


    /**
     * 删除文件
     *
     * @param path String
     * @return boolean
     */
    public static boolean deleteFile(String path) {
        // True when path is null or nothing exists there; false only when delete fails on
        // something that exists, such as a non-empty folder.
        boolean result = true;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * 删除所有图片
     */
    public static void deleteAllPicture() {
        // Deletes only files directly inside ROOT_STORAGE_PATH whose names end in lower-case
        // ".png" or ".jpg"; subfolders and their contents stay.
        File file = new File(CommonConstant.ROOT_STORAGE_PATH);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.isFile() && (f.getName().endsWith(".png") || f.getName().endsWith(".jpg"))) {
                    f.delete();
                }
            }
        }
    }

    /**
     * Removes the direct files of the recording and image cache folders; subfolders are kept and
     * delete results are ignored.
     */
    public static void deletaAllCaches() {
        String[] caches = {CommonConstant.RECORDING_CACHE_PATH, CommonConstant.IMAGE_CACHE_PATH};
        for (String cacheDir : caches) {
            File file = new File(cacheDir);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files == null) {
                    continue;
                }
                for (File f : files) {
                    if (f.isFile()) {
                        f.delete();
                    }
                }
            }
        }
    }

    /**
     * get the bitmap Compressed
     *
     * @param path
     * @param maximumMB
     * @return
     */
    public static Bitmap getResizeBitmap(String path, float maximumMB) {
        Bitmap bitmap = null;
        if (!Utils.validateString(path)) {
            Debug.Log("The bitmap's path can not be null");
            return bitmap;
        }
        // Turns the megabyte limit into a pixel count at 4 bytes per pixel. A bounds-only decode
        // then reads the image size without allocating pixels.
        float maximumSize = maximumMB * 1024 * 1024 / 4;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int srcSize = opts.outHeight * opts.outWidth;
        float rate = srcSize / maximumSize;
        int sampleSize = 1;
        // Any positive ratio gives a sample size of at least 2, so even an image under the limit
        // is halved. With maximumMB 1 the limit is 262144 pixels; a 2048x1536 image has 3145728,
        // so rate is 12, avgRate 6, sampleSize 8, and the result is 256x192.
        if (rate > 0) {
            float avgRate = rate / 2;
            if (avgRate <= 2) {
                sampleSize = 2;
            } else if (avgRate > 2 && avgRate <= 4) {
                sampleSize = 4;
            } else if (avgRate > 4 && avgRate <= 8) {
                sampleSize = 8;
            } else {
                sampleSize = 16;
            }
        }
        // The same options are reused for the real decode, now with the chosen sample size.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, opts);
        return bitmap;
    }

    /**
     * Decodes with inSampleSize set to compressLevel, and the decoder works in powers of two. With
     * a level of 4, a 2000x1000 image comes back as 500x250.
     */
    public static Bitmap getCompressedBitmap(String path, int compressLevel) {
        Bitmap sampleBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = compressLevel;
        sampleBitmap = BitmapFactory.decodeFile(path, opts);
        return sampleBitmap;
    }

    /**
     * get the bitmap resized
     *
     * @param path
     * @return
     */
    public static Bitmap getResizeBitmap(String path) {
        // Takes the limit in megabytes from CommonConstant.MAXIMUM_BITMAP_SIZE.
        return getResizeBitmap(path, CommonConstant.MAXIMUM_BITMAP_SIZE);
    }

    /**
     * get the random image path
     *
     * @return
     */
    public static String getRandomBitmapPath() {
        // The timestamp name goes straight after IMAGE_CACHE_PATH with no separator added, and two
        // calls within the same second return the same path.
        return CommonConstant.IMAGE_CACHE_PATH + makeFileNameByTime() + ".png";
    }

    /**
     * 判断是否为图片 目前是根据扩展名作简单的判断 需要优化的话需根据编码技术判断
     *
     * @return
     */
    public static boolean isImage(String fileName) {
        // A case-sensitive suffix test; null gives false.
        if (fileName != null && (fileName.endsWith(".jpg") || fileName.endsWith(".jpeg") || fileName.endsWith(".png"))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 验证文件名是否规范
     *
     * @param file 文件
     * @return
     */
    public static boolean validateFilename(File file) {
        boolean result = true;
        // A name containing "%" or "+" fails; the file browser's click handler applies the same
        // rule inline.
        if (file.getName().contains("%") || file.getName().contains("+")) {
            result = false;
        }
        return result;
    }

    /**
     * 验证文件名是否规范
     *
     * @param filename 文件名全称
     * @return
     */
    public static boolean validateFilename(String filename) {
        boolean result = true;
        // The same test on a bare name; filename must not be null.
        if (filename.contains("%") || filename.contains("+")) {
            result = false;
        }
        return result;
    }

    public static void copyFile(File oldFile, File newFile) {
        try {
            // Copies in 1 KB chunks and prints the running byte count after each one, creating or
            // overwriting newFile. Nothing happens if oldFile is missing, and any exception is
            // printed rather than thrown.
            int bytesum = 0;
            int byteread = 0;
            if (oldFile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldFile); //读入原文件
                try {
                    FileOutputStream fs = new FileOutputStream(newFile);
                    try {
                        byte[] buffer = new byte[1024];
                        while ((byteread = inStream.read(buffer)) != -1) {
                            bytesum += byteread; //字节数 文件大小
                            System.out.println(bytesum);
                            fs.write(buffer, 0, byteread);
                        }
                    } finally {
                        fs.close();
                    }
                } finally {
                    inStream.close();
                }
            }
        } catch (Exception e) {
            System.out.println("复制文件操作出错");
            e.printStackTrace();

        }
    }

    public static boolean isRadio(String tempinfosource) {
        // ".3gpp" and ".3gp" count as recordings; ".3gp" also passes isVideo, so such a file meets
        // both tests.
        if (tempinfosource != null && (tempinfosource.endsWith(".3gpp") || tempinfosource.endsWith(".3gp"))) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVideo(String filePath) {
        // A case-sensitive suffix test; null gives false.
        if (filePath != null && (filePath.endsWith(".3gp") || filePath.endsWith(".mp4"))) {
            return true;
        } else {
            return false;
        }

    }

}
