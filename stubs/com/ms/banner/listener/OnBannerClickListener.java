// Stand-in for ms-banner (com.ms.banner): only what this app calls.
package com.ms.banner.listener;

import java.util.List;

public interface OnBannerClickListener {
    void onBannerClick(List datas, int position);
}
