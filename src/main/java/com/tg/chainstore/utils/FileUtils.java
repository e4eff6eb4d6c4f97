/*
 * Provides per-account image, video and cache folders under the app's external files directory,
 * recursive folder emptying and file copying. It also starts camera, gallery and crop activities
 * with request codes 1000, 1001 and 1002, so their results can be told apart by request code.
 */
package com.tg.chainstore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 用户文件目录、拍照/相册/裁剪
 * 请求码：1000 拍照，1001 相册，1002 裁剪
 */
public class FileUtils {

    public static final int REQUEST_CAMERA = 1000;
    public static final int REQUEST_GALLERY = 1001;
    public static final int REQUEST_CROP = 1002;

    /**
     * 当前账号的图片(isVideo为false)或录像目录，不存在时创建
     */
    public static String getUserPath(Context context, boolean isVideo) {
        return makeDirs(getUserRoot(context) + (isVideo ? "/video" : "/image"));
    }

    /**
     * 当前账号的缓存目录，不存在时创建
     */
    public static String getUserCachePath(Context context) {
        return makeDirs(getUserRoot(context) + "/cache");
    }

    private static String getUserRoot(Context context) {
        // Keys every folder to the account name, so TgApplication.getCurrentUser() must return a
        // user, or this throws NullPointerException.
        return context.getExternalFilesDir(null) + "/" + TgApplication.getCurrentUser().getAccName();
    }

    private static String makeDirs(String path) {
        // mkdirs returns false both when the folder exists and when it cannot be made, so the path
        // is returned either way.
        new File(path).mkdirs();
        return path;
    }

    /**
     * 删除目录下的所有内容，目录本身保留
     * @return 0 成功，-1 失败
     */
    public static int clearDirectory(File dir) {
        if (dir == null) {
            return -1;
        }
        int ret = 0;
        // listFiles returns null when dir is not a folder or cannot be read; then nothing is
        // deleted and 0 is returned.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Empties a subfolder first, because delete only removes an empty folder; a
                // failure marks -1 but the loop goes on with the other entries.
                if (file.isDirectory() && clearDirectory(file) != 0) {
                    ret = -1;
                }
                if (!file.delete()) {
                    ret = -1;
                }
            }
        }
        return ret;
    }

    public static void openCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the full-size picture to this Uri instead of returning a
        // thumbnail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * 裁剪uri指向的图片，按宽高比例输出到同一个uri
     */
    public static void openCROP(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // Aspect and output both use width and height, e.g. 200 and 200 give a 200x200 square.
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // With return-data false no bitmap comes back in the result Intent; the crop is written to
        // uri, replacing the source image.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * 相册返回的图片的文件路径
     */
    public static String getPathFromCursor(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (uri == null) {
            return null;
        }
        // A file Uri already holds the path; other Uris are looked up through the DATA column,
        // giving null when no row or no value comes back.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }

    public static boolean copyFile(String from, String to) {
        // Returns false for a null or missing source; an existing target is overwritten.
        if (from == null || !new File(from).exists()) {
            return false;
        }
        try {
            InputStream in = new FileInputStream(from);
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
