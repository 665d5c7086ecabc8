/*
 * Static file helpers: they copy one file or a directory tree through byte buffers, sort a file
 * name into picture or non-picture, look up a video thumbnail through MediaStore, and choose a
 * storage root for the cache. getCachePath calls getSavePath. That method tries five storage areas
 * in a fixed order and takes the first with more than 50 MB free, and makeDir then creates
 * renbenix/cache under it. The copy methods report failure as false instead of throwing, and
 * closeQuietly releases their streams on both the normal and the error path. The two old-path
 * methods build a photofile path on external storage or under the host application's files dir.
 */
package com.renbenix.plugin.substitute.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.plugincommon.HostInterfaceManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.FileNameMap;
import java.net.URLConnection;

public final class FileUtil {

    /** 路径：APP目录 */
    private static final String FOLDER_NAME = "renbenix";

    /** 50M */
    private static final long MIN_STORAGE = (long) (50 * 1024 * 1024);

    /** 民间定义，图片*/
    public static final int FILE_TYPE_PIC = 1;
    /** 民间定义，视频*/
    public static final int FILE_TYPE_VIDEO = 0;

    /**
     * 复制单个文件
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     * @return boolean
     */
    public static boolean copyFile(final String oldPath,
            final String newPath) {
        // The result stays false when oldPath does not exist, so a missing source and an I/O error
        // both give false; newPath is created or overwritten only when the source exists.
        boolean returnResult = false;
        try {
            final File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                InputStream inStream = null;
                FileOutputStream fs = null;
                try {
                    inStream = new FileInputStream(oldPath); // 读入原文件
                    fs = new FileOutputStream(newPath);
                    // Copies in 1024-byte chunks and writes only the bytes each read filled, so a
                    // 2500-byte file goes out as 1024, 1024 and 452 bytes; read returns -1 at the
                    // end.
                    byte[] buffer = new byte[1024];
                    int byteread = 0;
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                    fs.flush();
                    // Closing here lets a close failure turn into false; these lines are skipped
                    // on an error, and the finally still closes both streams.
                    fs.close();
                    inStream.close();
                    returnResult = true;
                } finally {
                    closeQuietly(fs);
                    closeQuietly(inStream);
                }
            }
        } catch (final Exception e) {
            returnResult = false;
        }
        return returnResult;
    }

    /**
     * 复制整个文件夹内容
     * @param oldPath String 原文件路径 如：c:/fqf
     * @param newPath String 复制后路径 如：f:/fqf/ff
     * @return boolean
     */
    public static boolean copyFolder(final String oldPath,
            final String newPath) {
        boolean returnResult;
        try {
            (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            final File oldFolder = new File(oldPath);
            // list() returns null when oldPath is not a readable directory; file.length then
            // throws, the catch below takes it, and the method returns false.
            final String[] file = oldFolder.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Adds a separator only when oldPath lacks a trailing one, so both "/a/" and "/a"
                // give "/a/x" for entry x.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    FileInputStream input = null;
                    FileOutputStream output = null;
                    try {
                        input = new FileInputStream(
                                temp);
                        output = new FileOutputStream(
                                newPath + "/" + (temp.getName()).toString());
                        byte[] b = new byte[1024 * 5];
                        int len = 0;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                        output.close();
                        input.close();
                    } finally {
                        closeQuietly(output);
                        closeQuietly(input);
                    }
                }
                // A subfolder is copied by the same method on "/"-joined paths, which builds the
                // nested destination tree level by level.
                if (temp.isDirectory()) { // 如果是子文件夹
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
            // True is set only after the loop has handled every entry; any exception stops the
            // loop and returns false, possibly after some files were already copied.
            returnResult = true;
        } catch (Exception e) {
            returnResult = false;
        }
        return returnResult;
    }

    /**
     * 得到文件类型
     * @param fileName 文件名
     * */
    public static int getMimeType(final String fileName) {
        // The JDK file name map works from the extension alone and opens no file, so "a.jpg" maps
        // to image/jpeg and gives FILE_TYPE_PIC.
        final FileNameMap fileNameMap = URLConnection.getFileNameMap();
        final String type = fileNameMap.getContentTypeFor(fileName);
        if (type != null) {
            if (type.startsWith("image/")) {
                return FILE_TYPE_PIC;
            }
        }
        // Every name whose type is not image/, including unknown extensions where type is null,
        // counts as FILE_TYPE_VIDEO (0); for example "clip.mp4" and "notes.txt" both do.
        return FILE_TYPE_VIDEO;
    }

    /**
     * 指定目录里是否存在指定文件
     * @param path String 路径
     * @return boolean
     */
    public static boolean isFileExits(String path) {
        boolean returnResult;
        final File f = new File(path);
        // Only existence is tested, so a directory at path also gives true.
        if (f.exists()) {
            returnResult = true;
        } else {
            returnResult = false;
        }
        return returnResult;
    }

    /**
     * get the bitmap from a video file
     * @param context context
     * @param filePath  file path
     */
    
    public static Bitmap getVideoThumbnail(final Context context, final String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Matches the MediaStore video row whose DATA column equals filePath exactly; a file not
        // yet indexed there gives an empty cursor and a null result.
        final String where = MediaStore.Video.Media.DATA + " = ?";
        Log.v("file", "where = " + where);
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] { BaseColumns._ID }, where, new String[] { filePath }, null);
        Log.v("file", "cursor = " + cursor);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        // Only the first matching row is read when several rows share the path.
        cursor.moveToFirst();
        final String videoId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID)); // image id in image table.s

        Log.v("file", "videoId = " + videoId);
        cursor.close();
        if (videoId == null) {
            return null;
        }
        final long videoIdLong = Long.parseLong(videoId);
        // Asks for a MINI_KIND thumbnail decoded as ARGB_8888 with dithering off, and returns the
        // bitmap as the call gives it.
        final Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                videoIdLong, MediaStore.Video.Thumbnails.MINI_KIND, options);
        return bitmap;
    }
    /**
     * 获取缓存目录
     * @return String
     */
    public static String getCachePath() {
        // The result is null when no storage has more than 50 MB free. The folder name is appended
        // directly, so savePath must end with a separator: "/sdcard/" gives
        // "/sdcard/renbenix/cache".
        final String savePath = getSavePath(MIN_STORAGE);
        String cacheDir = null;
        // When savePath is null or empty, no folder is made and null is returned.
        if (!TextUtils.isEmpty(savePath)) {
            cacheDir = savePath + FOLDER_NAME + "/" + "cache";
            // The path is returned even if makeDir could not create the folder, because mkdirs
            // failure is not checked.
            makeDir(cacheDir);
        }
        return cacheDir;
    }

    private static void makeDir(final String fileName) {
        final File saveFile = new File(fileName);
        if (!saveFile.exists()) {
            saveFile.mkdirs();
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            // Errors from close are swallowed so that cleanup in a finally cannot replace the
            // method's own result or exception.
            try {
                closeable.close();
            } catch (final Exception ignored) {
            }
        }
    }

    /**
     * The free space must be strictly greater than the minimum, so exactly 50 MB does not qualify.
     * If external storage has 40 MB and sdcard2 has 60 MB, the sdcard2 directory is chosen.
     */
    private static String getSavePath(final long minSdcardAvailableSize) {
        String savePath = null;
        if (StorageUtil.getExternaltStorageAvailableSpace() > minSdcardAvailableSize) {
            savePath = StorageUtil
                    .getExternalStorageDirectory();
            File cache = new File(savePath);
            if (!cache.exists()) {
                cache.mkdirs();
            } else if (!cache.isDirectory()) {
                cache.delete();
                cache.mkdirs();
            }
        } else if (StorageUtil.getSdcard2StorageAvailableSpace() > minSdcardAvailableSize) {
            savePath = StorageUtil
                    .getSdcard2StorageDirectory();
            File cache = new File(savePath);
            if (!cache.exists()) {
                cache.mkdirs();
            } else if (!cache.isDirectory()) {
                cache.delete();
                cache.mkdirs();
            }
        } else if (StorageUtil.getEmmcStorageAvailableSpace() > minSdcardAvailableSize){
            savePath = StorageUtil.getEmmcStorageDirectory();
            File cache = new File(savePath);
            if (!cache.exists()) {
                cache.mkdirs();
            } else if (!cache.isDirectory()) {
                cache.delete();
                cache.mkdirs();
            }
        }else if (StorageUtil.getOtherExternaltStorageAvailableSpace() > minSdcardAvailableSize){
            savePath = StorageUtil.getOtherExternalStorageDirectory();
            File cache = new File(savePath);
            if (!cache.exists()) {
                cache.mkdirs();
            } else if (!cache.isDirectory()) {
                cache.delete();
                cache.mkdirs();
            }
        } else if (StorageUtil.getInternalStorageAvailableSpace() > minSdcardAvailableSize) {
            // Only this branch appends File.separator itself, and it does no exists or isDirectory
            // check on the internal directory.
            savePath = StorageUtil.getInternalStorageDirectory()
                    + File.separator;
        } else {
            savePath = null;
        }
        return savePath;
    }

    /**
     * 旧版照片文件目录
     */
    public static String getOldFilePath() {
        String path;
        // Tests only the app parent folder on external storage; if that folder exists, the
        // external photofile path is returned even when photofile itself is missing. Neither path
        // is created.
        if (isFileExits(Environment.getExternalStorageDirectory()
                + "/" + CommonUtils.getAppParentFileName())) {
            path = Environment.getExternalStorageDirectory()
                    + "/" + CommonUtils.getAppParentFileName()
                    + "/photofile";
        } else {
            path = HostInterfaceManager.getHostApplicationItf().getApplication()
                    .getFilesDir().getAbsolutePath() + "/"
                    + CommonUtils.getAppParentFileName()
                    + "/photofile";
        }
        return path;
    }

    /**
     * 旧版照片文件目录
     */
    public static String getOldPicFilePath() {
        String path;
        // Unlike getOldFilePath, this tests the photofile folder itself, so the external path is
        // chosen only when photofile already exists there.
        if (isFileExits(Environment.getExternalStorageDirectory()
                + "/" + CommonUtils.getAppParentFileName() + "/photofile")) {
            path = Environment.getExternalStorageDirectory()
                    + "/" + CommonUtils.getAppParentFileName()
                    + "/photofile";
        } else {
            path = HostInterfaceManager.getHostApplicationItf().getApplication()
                    .getFilesDir().getAbsolutePath() + "/"
                    + CommonUtils.getAppParentFileName()
                    + "/photofile";
        }
        return path;
    };
}
