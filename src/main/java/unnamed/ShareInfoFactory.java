/*
 * Static builders that put their arguments into ShareInfo's constructor order.
 */
package unnamed;

/**
 * 分享内容创建
 */
public class ShareInfoFactory {

    /**
     * 网页分享
     */
    public static ShareInfo createWebShare(int type, String url, int thumbRes, String title, String description) {
        // A web share leaves the mini-program type at 0 and its id and path null; thumbRes moves
        // from the third argument to the last.
        return new ShareInfo(type, url, 0, null, null, title, description, thumbRes);
    }

    /**
     * 小程序分享，webUrl 为低版本微信的网页兜底
     *
     * @param miniProgramType 0 正式版，1 开发版，2 体验版
     */
    public static ShareInfo create(int type, String webUrl, int miniProgramType, String miniProgramId, String path,
                                   String title, String description, int thumbRes) {
        return new ShareInfo(type, webUrl, miniProgramType, miniProgramId, path, title, description, thumbRes);
    }
}
