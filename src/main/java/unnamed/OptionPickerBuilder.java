/*
 * Collects dialog settings for OptionPicker through chained setters. The fields stay
 * package-visible because OptionPicker reads them directly, and zero in any size or colour field
 * means the picker keeps the platform default.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 选项选择器的构建器
 */
public class OptionPickerBuilder {
    final Context context;
    final OnOptionsSelectListener listener;
    String titleText;
    int titleSize;
    int submitColor;
    int cancelColor;
    int contentTextSize;
    boolean cyclic;
    /**
     * True lets a touch outside the dialog cancel it, which calls no listener.
     */
    boolean outsideCancelable = true;
    /**
     * Sets the starting index of the first column only; deeper columns start at zero unless
     * setSelectOptions is called.
     */
    int selectedItem;

    public OptionPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public OptionPickerBuilder setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    public OptionPickerBuilder setSubmitColor(int submitColor) {
        this.submitColor = submitColor;
        return this;
    }

    public OptionPickerBuilder setCancelColor(int cancelColor) {
        this.cancelColor = cancelColor;
        return this;
    }

    public OptionPickerBuilder setContentTextSize(int contentTextSize) {
        this.contentTextSize = contentTextSize;
        return this;
    }

    public OptionPickerBuilder setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public OptionPickerBuilder setOutsideCancelable(boolean outsideCancelable) {
        this.outsideCancelable = outsideCancelable;
        return this;
    }

    public OptionPickerBuilder setSelectedItem(int selectedItem) {
        this.selectedItem = selectedItem;
        return this;
    }

    // the dialog's NumberPicker columns have fixed row spacing and their own window
    public OptionPickerBuilder setLineSpacing(float lineSpacing) {
        return this;
    }

    public OptionPickerBuilder setDecorView(ViewGroup decorView) {
        return this;
    }

    /**
     * The picker keeps this builder, so later changes to colours, sizes or cyclic still apply at
     * its next show().
     */
    public <T> OptionPicker<T> build() {
        return new OptionPicker<>(this);
    }
}
