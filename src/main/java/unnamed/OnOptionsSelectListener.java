/*
 * OptionPicker calls this from its confirm button, passing its picker row as v.
 */
package unnamed;

import android.view.View;

/**
 * 选择器确定回调: 各列选中的下标
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
