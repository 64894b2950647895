/*
 * Holds fixed storage folder paths and two parallel three-entry arrays of order status labels,
 * read by position.
 */
package unnamed;

public class AppConstants {
    public static final String imgCacheDir = "BakeryApp/bakeryapp/imgCache";
    public static final String imgSaveDir = "/DCIM/BakeryApp/bakeryapp/imgSave";
    public static final String downloadDir = "/BakeryApp/bakeryapp/download";
    public static final String[] pickupStatusLabels = {"待取货", "待送达", "已完成"};
    public static final String[] deliveryStatusLabels = {"待发货", "待送达", "已完成"};
}
