/*
 * Immutable share payload holding a target type, a web URL, optional mini-program fields, text and
 * a thumbnail resource. The constructor is package-private, so ShareInfoFactory builds instances.
 */
package unnamed;

/**
 * 分享内容：网页，或带网页兜底的微信小程序
 */
public class ShareInfo {
    public static final int TYPE_WX_SESSION = 2;
    public static final int TYPE_WX_TIMELINE = 3;
    public static final int TYPE_WX_FAVORITE = 4;

    /**
     * Holds one of the TYPE_ constants above; the class itself does not check the value.
     */
    public final int type;
    public final String webUrl;
    public final int miniProgramType;
    public final String miniProgramId;
    public final String miniProgramPath;
    public final String title;
    public final String description;
    public final int thumbRes;

    ShareInfo(int type, String webUrl, int miniProgramType, String miniProgramId, String miniProgramPath,
              String title, String description, int thumbRes) {
        this.type = type;
        this.webUrl = webUrl;
        this.miniProgramType = miniProgramType;
        this.miniProgramId = miniProgramId;
        this.miniProgramPath = miniProgramPath;
        this.title = title;
        this.description = description;
        this.thumbRes = thumbRes;
    }
}
