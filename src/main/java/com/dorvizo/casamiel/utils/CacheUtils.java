/*
 * Measures and clears the app's internal and external cache directories on background threads and
 * reports the outcome on the main thread. Each worker thread builds a Message with one of the four
 * MSG_ codes and posts it to the shared main-looper handler. The handler forwards it to whichever
 * SizeCallback or ClearCallback is registered at that moment, then calls that callback's finished
 * method. Only one callback of each kind is held, in static fields, so registering replaces the
 * previous one, and clearCallbacks drops both so later results are discarded.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qiyukf.unicorn.api.Unicorn;

import java.io.File;
import java.math.BigDecimal;

/**
 *     desc   : 缓存工具类
 *
 */
public class CacheUtils {
    public static final int MSG_SIZE_SUCCESS = 1001;
    public static final int MSG_SIZE_ERROR = 1002;
    public static final int MSG_CLEAR_SUCCESS = 1003;
    public static final int MSG_CLEAR_ERROR = 1004;

    private static SizeCallback sizeCallback;
    private static ClearCallback clearCallback;

    /**
     * Runs on the main looper, so callback methods execute on the UI thread whichever worker sent
     * the message. If no callback is registered when a message arrives, that result is silently
     * dropped.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIZE_SUCCESS:
                    if (null != sizeCallback) {
                        sizeCallback.onSizeSuccess((String) msg.obj);
                        sizeCallback.onSizeFinished();
                    }
                    break;
                case MSG_SIZE_ERROR:
                    if (null != sizeCallback) {
                        sizeCallback.onSizeError();
                        sizeCallback.onSizeFinished();
                    }
                    break;
                case MSG_CLEAR_SUCCESS:
                    if (null != clearCallback) {
                        clearCallback.onClearSuccess();
                        clearCallback.onClearFinished();
                    }
                    break;
                case MSG_CLEAR_ERROR:
                    if (null != clearCallback) {
                        clearCallback.onClearError();
                        clearCallback.onClearFinished();
                    }
                    break;
            }

        }

    };

    /**
     * 计算缓存大小
     */
    public static void calculateCacheSize(final Context context) {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    // External cache is counted only when external storage is mounted.
                    // getFolderSize returns 0 rather than failing if the directory is null.
                    long fileSize = getFolderSize(context.getCacheDir());
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        fileSize += getFolderSize(context.getExternalCacheDir());
                    }
                    message.what = MSG_SIZE_SUCCESS;
                    message.obj = formatSize(fileSize);
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = MSG_SIZE_ERROR;
                    // The error case still fills obj, but the handler's error branch never reads
                    // it.
                    message.obj = "0KB";
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * 清除缓存
     */
    public static void clearCache(final Context context) {
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    // Unicorn.clearCache runs after the file deletion on the same worker thread.
                    // An exception from any step turns the result into MSG_CLEAR_ERROR.
                    deleteRecursively(context.getCacheDir());
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        deleteRecursively(context.getExternalCacheDir());
                    }
                    //清除客服缓存
                    Unicorn.clearCache();
                    message.what = MSG_CLEAR_SUCCESS;
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = MSG_CLEAR_ERROR;
                }
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Deletes depth-first, removing every child before the directory itself. The walk stops at the
     * first child that cannot be deleted and returns false without deleting dir. A null dir counts
     * as success, and a plain file skips the loop and is deleted directly.
     */
    private static boolean deleteRecursively(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                int count = children.length;

                for(int i = 0; i < count; ++i) {
                    String child = children[i];
                    boolean success = deleteRecursively(new File(dir, child));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        if (dir == null) {
            return true;
        }
        return dir.delete();
    }

    /**
     * Sums file lengths recursively. A plain file or unreadable directory gets null from listFiles
     * and contributes 0, and a null argument throws inside the try and also yields 0.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        try {
            // 获取文件
            File[] fileList = file.listFiles();
            // 遍历（循环递归）
            if (fileList != null) {
                for (File aFileList : fileList) {
                    // 如果是文件夹，重复过程
                    if (aFileList.isDirectory()) {
                        size = size + getFolderSize(aFileList);
                        // 如果是文件，总大小加上文件大小
                    } else {
                        size = size + aFileList.length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 转换文件大小
     *
     */
    public static String formatSize(double fileSize) {
        // Steps up by 1024 at each unit and rounds half-up to two decimals; anything under 1024
        // bytes returns "0K". For example 1536 bytes gives 1.5 KB, printed as "1.50KB", and
        // 5,242,880 bytes gives "5.00MB".
        double kiloByte = fileSize / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Building through Double.toString keeps BigDecimal from carrying the full binary
            // expansion of the double before rounding.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }

    /**
     * Replaces any earlier size callback. The handler reads this field when the message arrives,
     * not when the calculation started.
     */
    public static void setSizeCallback(SizeCallback callback) {
        sizeCallback = callback;
    }

    public static void setClearCallback(ClearCallback callback) {
        clearCallback = callback;
    }

    /**
     * 清空回调
     */
    public static void clearCallbacks(){
        sizeCallback = null;
        clearCallback = null;
    }

    /**
     * 类描述：计算缓存大小回调
     *
     */
    public interface SizeCallback{
        void onSizeSuccess(String size);
        void onSizeError();
        void onSizeFinished();
    }

    /**
     * 类描述：清除缓存回调
     *
     */
    public interface ClearCallback{
        void onClearSuccess();
        void onClearError();
        void onClearFinished();
    }
}
