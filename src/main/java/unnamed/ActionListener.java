package unnamed;

/**
 * 分享结果回调
 */
public interface ActionListener {
    String TAG = "ActionListener";

    /**
     * @param type 分享渠道：2 微信好友，3 朋友圈，4 微信收藏
     */
    void onShareSuccess(int type);

    void onShareError(String message);
}
