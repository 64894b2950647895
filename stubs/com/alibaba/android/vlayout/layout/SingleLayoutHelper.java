// Stand-in for vlayout (com.alibaba.android.vlayout) 1.2.x: only what this app calls.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {
}
