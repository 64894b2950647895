/*
 * Shows one to three linked NumberPicker columns in an AlertDialog and reports the chosen indexes
 * through the builder's listener. Lists come from setItems or setPicker, and each show() builds
 * fresh wheels. fill() loads each column from the nested list picked by the columns to its left.
 * Scrolling a column refills the columns to its right, and confirming copies the wheel positions
 * into selected before the callback.
 */
package unnamed;

import android.app.AlertDialog;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

/**
 * 选项选择器: 对话框中一到三列联动滚轮, 确定后回调各列下标
 */
public class OptionPicker<T> {
    private final OptionPickerBuilder builder;
    /**
     * Holds one index per column: it seeds the wheels and is overwritten by them on confirm, so
     * columns that are not shown keep their last stored value.
     */
    private final int[] selected = new int[3];
    private String title;
    private List<T> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    OptionPicker(OptionPickerBuilder builder) {
        this.builder = builder;
        this.title = builder.titleText;
        selected[0] = builder.selectedItem;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<T> items) {
        setPicker(items, null, null);
    }

    public void setPicker(List<T> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        selected[0] = option1;
        selected[1] = option2;
        selected[2] = option3;
    }

    public void show() {
        // The column count follows the deepest non-null list, so setItems, which nulls both nested
        // lists, gives a single column.
        int columns = options3 != null ? 3 : options2 != null ? 2 : 1;
        LinearLayout row = new LinearLayout(builder.context);
        row.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = new NumberPicker[columns];
        for (int i = 0; i < columns; i++) {
            pickers[i] = new NumberPicker(builder.context);
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // NumberPicker.setTextSize exists only from API 29 and takes pixels, hence the sp
            // conversion; on older devices the size is ignored.
            if (builder.contentTextSize > 0 && Build.VERSION.SDK_INT >= 29) {
                pickers[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                        builder.contentTextSize, builder.context.getResources().getDisplayMetrics()));
            }
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        // Passing selected itself lets fill clamp the stored indexes in place, e.g. a first index
        // of 7 over 3 items becomes 2.
        fill(pickers, 0, selected);
        for (int i = 0; i < columns - 1; i++) {
            final int column = i;
            // Only columns left of the last get listeners: a change in column 0 refills columns 1
            // and 2 from row 0, and a change in column 1 keeps column 0 and refills column 2.
            pickers[i].setOnValueChangedListener((picker, oldVal, newVal) ->
                    fill(pickers, column + 1, new int[]{pickers[0].getValue(), column == 0 ? 0 : pickers[1].getValue(), 0}));
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(builder.context).setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    for (int i = 0; i < columns; i++) selected[i] = pickers[i].getValue();
                    builder.listener.onOptionsSelect(selected[0], selected[1], selected[2], row);
                });
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(builder.context);
            titleView.setText(title);
            titleView.setGravity(Gravity.CENTER);
            titleView.setPadding(0, 32, 0, 0);
            if (builder.titleSize > 0) titleView.setTextSize(builder.titleSize);
            dialogBuilder.setCustomTitle(titleView);
        }
        AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(builder.outsideCancelable);
        dialog.show();
        // getButton returns null until the dialog is shown, so the colours are applied after
        // show(); zero keeps the default colour.
        if (builder.submitColor != 0) dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(builder.submitColor);
        if (builder.cancelColor != 0) dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(builder.cancelColor);
    }

    private void fill(NumberPicker[] pickers, int from, int[] values) {
        for (int i = from; i < pickers.length; i++) {
            List<?> items = i == 0 ? options1 : i == 1 ? options2.get(values[0]) : options3.get(values[0]).get(values[1]);
            // An empty list still gets one blank row, which keeps the later setMaxValue argument
            // at zero or above.
            String[] texts = new String[Math.max(items.size(), 1)];
            texts[0] = "";
            for (int j = 0; j < items.size(); j++) {
                Object item = items.get(j);
                texts[j] = item instanceof PickerItem ? ((PickerItem) item).getPickerViewText() : String.valueOf(item);
            }
            NumberPicker picker = pickers[i];
            // The old labels are cleared before the range changes, because NumberPicker requires
            // the displayed array to cover the range and the old array may be shorter.
            picker.setDisplayedValues(null);
            picker.setMinValue(0);
            picker.setMaxValue(texts.length - 1);
            picker.setDisplayedValues(texts);
            picker.setWrapSelectorWheel(builder.cyclic);
            // Clamps the requested index into range, e.g. 5 with three labels gives 2 and -1 gives
            // 0.
            picker.setValue(Math.max(0, Math.min(values[i], texts.length - 1)));
            values[i] = picker.getValue();
        }
    }
}
