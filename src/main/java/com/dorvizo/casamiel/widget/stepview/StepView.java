/*
 * Draws a horizontal step indicator by splitting the width into equal cells, one per title. Each
 * cell has a dot at its centre on a fixed row with its title underneath, and a line joins
 * neighbouring dots. Steps whose index is below completeStep use the highlight colour, and both
 * setters only store their value and redraw.
 */
package com.dorvizo.casamiel.widget.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单进度条: 圆点由横线连接, 下方为步骤标题, 已完成的步骤高亮
 */
public class StepView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private List<String> stepTitles = new ArrayList<>();
    private int completeStep;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    public void setStepTitles(List<String> stepTitles) {
        this.stepTitles = stepTitles;
        invalidate();
    }

    public void setCompleteStep(int completeStep) {
        this.completeStep = completeStep;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 50dp unless the parent's spec forces or caps it; width takes whatever
        // the spec allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (50 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = stepTitles.size();
        if (count == 0) return;
        float cell = (float) getWidth() / count, cy = 12 * density, radius = 5 * density;
        int done = Color.parseColor("#F5A623"), todo = Color.parseColor("#CCCCCC");
        paint.setStrokeWidth(2 * density);
        for (int i = 1; i < count; i++) {
            paint.setColor(i < completeStep ? done : todo);
            canvas.drawLine(cell * i - cell / 2, cy, cell * i + cell / 2, cy, paint);
        }
        for (int i = 0; i < count; i++) {
            float cx = cell * i + cell / 2;
            paint.setColor(i < completeStep ? done : todo);
            canvas.drawCircle(cx, cy, radius, paint);
            canvas.drawText(stepTitles.get(i), cx, cy + radius + 18 * density, paint);
        }
    }
}
