/*
 * Reads a whole file from the app's assets into a String, copying it 1 KB at a time into an
 * in-memory buffer.
 */
package com.dorvizo.casamiel.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 类描述：资源文件读取工具类
 *
 */
public class AssetUtils {

    /**
     * 读取asset目录下文件
     *
     * @return content
     */
    public static String readAssetAsString(Context context, String fileName) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            InputStream is = context.getAssets().open(fileName);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bytes are decoded with the platform default charset. If opening or reading fails,
        // whatever was read so far is returned, which is an empty string when the file cannot be
        // opened.
        return baos.toString();
    }
}
