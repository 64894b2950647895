/*
 * Collects a column mask, a wrap mode and a start date, then build lays out one NumberPicker per
 * enabled field in a row inside an AlertDialog. Each value change and the confirm button run read,
 * which writes the pickers back into the shared calendar. Confirm then gives the listener the
 * calendar's Date and the row view. The size, spacing and decor setters return the builder without
 * using their arguments.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期选择器的构建器: 对话框中年/月/日/时/分/秒滚轮 (由 setType 决定显示哪些列)
 */
public class DatePickerBuilder {
    /**
     * The order matches type: year, month, day, hour, minute, second. In build and read, index 1
     * is the month and index 2 the day.
     */
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Calendar calendar = Calendar.getInstance();
    /**
     * build reads six entries, so a shorter array passed to setType throws.
     */
    private boolean[] type = {true, true, true, false, false, false};
    private boolean cyclic;

    public DatePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public DatePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public DatePickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public DatePickerBuilder setDate(Calendar date) {
        calendar.setTimeInMillis(date.getTimeInMillis());
        return this;
    }

    // the dialog's NumberPicker columns have a fixed size, spacing and window
    public DatePickerBuilder setItemSize(int itemSize) {
        return this;
    }

    public DatePickerBuilder setLineSpacing(float lineSpacing) {
        return this;
    }

    public DatePickerBuilder setDecorView(boolean decorView) {
        return this;
    }

    public AlertDialog build() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        NumberPicker[] pickers = new NumberPicker[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            if (!type[i]) continue;
            // Calendar months count from 0, so the month column shows and reads back 1 to 12.
            int offset = i == 1 ? 1 : 0;
            pickers[i] = new NumberPicker(context);
            pickers[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // Years span 1900-2100; the day range comes from the month at build time and is
            // corrected later by read.
            pickers[i].setMinValue(i == 0 ? 1900 : calendar.getActualMinimum(FIELDS[i]) + offset);
            pickers[i].setMaxValue(i == 0 ? 2100 : calendar.getActualMaximum(FIELDS[i]) + offset);
            pickers[i].setValue(calendar.get(FIELDS[i]) + offset);
            pickers[i].setWrapSelectorWheel(cyclic);
            pickers[i].setOnValueChangedListener((picker, oldVal, newVal) -> read(pickers));
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
        return new AlertDialog.Builder(context).setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> {
                    read(pickers);
                    listener.onTimeSelect(calendar.getTime(), row);
                })
                .create();
    }

    private void read(NumberPicker[] pickers) {
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The day goes to 1 before the month and year change so the lenient Calendar does not roll
        // over: Jan 31 set to February would otherwise become early March.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (pickers[i] != null && i != 2) calendar.set(FIELDS[i], pickers[i].getValue() - (i == 1 ? 1 : 0));
        }
        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (pickers[2] != null) {
            // Shrinking the maximum clamps the picker: with day 31 and April chosen, the picker
            // becomes 30 and the calendar takes 30.
            pickers[2].setMaxValue(maxDay);
            day = pickers[2].getValue();
        }
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, maxDay));
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }
}
