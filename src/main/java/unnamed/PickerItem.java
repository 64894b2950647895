package unnamed;

/**
 * 选择器条目: 显示在滚轮上的文字
 */
public interface PickerItem {

    /**
     * Text shown for this item on the picker wheel.
     */
    String getPickerViewText();
}
