// Stand-in for AndroidAutoSize (me.jessyan.autosize) 1.x: only what this app calls.
package me.jessyan.autosize;

import android.content.res.Resources;

public final class AutoSizeCompat {
    /** The app declares no design size, so the system density is kept. */
    public static void autoConvertDensityOfGlobal(Resources resources) {
    }
}
