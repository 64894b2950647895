/*
 * Shares a link or mini program card to WeChat chat, Moments or favourites through the WeChat SDK.
 * share lazily creates and registers one IWXAPI on first use and keeps it in the api field, builds
 * the message and thumbnail, then reports the outcome to the ActionListener. release detaches that
 * instance and clears the field, so a later share creates a fresh one.
 */
package com.dorvizo.casamiel.socialHelper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ActionListener;
import unnamed.ShareInfo;

/**
 * 类描述：微信分享（好友、朋友圈、收藏）
 */
public class SocialHelper {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;

    /**
     * Created on the first share from the application context, not the activity, and reused until
     * release.
     */
    private IWXAPI api;

    public void share(Activity activity, ShareInfo info, ActionListener listener) {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), WX_APP_ID, true);
            api.registerApp(WX_APP_ID);
        }
        // Stops before building anything; the listener gets the install prompt as an error.
        if (!api.isWXAppInstalled()) {
            listener.onShareError("请先安装微信客户端");
            return;
        }
        WXMediaMessage message;
        // A mini program card is sent only to chat and only when a mini program id is set; every
        // other case, Moments and favourites included, falls back to a plain web page.
        if (info.miniProgramId != null && info.type == ShareInfo.TYPE_WX_SESSION) {
            WXMiniProgramObject miniProgram = new WXMiniProgramObject();
            miniProgram.webpageUrl = info.webUrl;
            miniProgram.miniprogramType = info.miniProgramType;
            miniProgram.userName = info.miniProgramId;
            miniProgram.path = info.miniProgramPath;
            message = new WXMediaMessage(miniProgram);
        } else {
            message = new WXMediaMessage(new WXWebpageObject(info.webUrl));
        }
        message.title = info.title;
        message.description = info.description;
        // The thumbnail is optional; with no resource the message goes out without one.
        Bitmap thumb = createThumb(activity, info.thumbRes);
        if (thumb != null) {
            message.setThumbImage(thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The millisecond timestamp gives each request a different transaction tag.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Any type other than Moments or favourites, unknown values included, goes to chat.
        req.scene = info.type == ShareInfo.TYPE_WX_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline
                : info.type == ShareInfo.TYPE_WX_FAVORITE ? SendMessageToWX.Req.WXSceneFavorite
                : SendMessageToWX.Req.WXSceneSession;
        // The listener outcome depends only on the boolean that sendReq returns.
        if (api.sendReq(req)) {
            listener.onShareSuccess(info.type);
        } else {
            listener.onShareError("分享失败");
        }
    }

    public void release() {
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    private static Bitmap createThumb(Activity activity, int resId) {
        // A resource id of 0 means no thumbnail, so no drawable lookup is made.
        Drawable drawable = resId == 0 ? null : ContextCompat.getDrawable(activity, resId);
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(THUMB_SIZE, THUMB_SIZE, Bitmap.Config.ARGB_8888);
        // Bounds are forced square, so a non-square drawable is stretched to fill the 150 by 150
        // bitmap.
        drawable.setBounds(0, 0, THUMB_SIZE, THUMB_SIZE);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
