// Stand-in for Qiyu customer service (com.qiyukf.unicorn.api) 6.x: only what this app calls. No chat service.
package com.qiyukf.unicorn.api;

import android.content.Context;

public class Unicorn {
    public static boolean openServiceActivity(Context context, String title, ConsultSource source) {
        return false;
    }

    public static void clearCache() {
    }
}
