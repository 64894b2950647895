/*
 * Bottom popup with two linked lists: dates, and the hours of the date tapped last. Tapping a date
 * highlights it and loads its hours into TimeAdapter with that date's enabled flag. The earlier
 * time highlight comes back only when that date is the one last confirmed. Tapping a time records
 * the (date, time) pair as confirmed and reports it to the listener. setDates resets both lists to
 * the first date and the first hour.
 */
package com.dorvizo.casamiel.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.store.BuyTimeBean;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;

public class TimeSelectPopupWindow extends BasePopupWindow {
    private Context context;
    private PopupWindow popupWindow;

    private DateAdapter dateAdapter;
    private TimeAdapter timeAdapter;

    private RecyclerView dateRecycler;
    private RecyclerView timeRecycler;

    private TimeSelectListener listener;

    private View contentView;

    /**
     * Owned copy of the dates; both adapters are filled from it.
     */
    private List<BuyTimeBean> dates = new ArrayList<>();

    /**
     * The last confirmed choice. Only onTimeSelected sets these, and selectPosition leaves them
     * unchanged. Both start at 0, which matches the default selection made by setDates.
     */
    private int selectedDateIndex;
    private int selectedTimeIndex;

    public TimeSelectPopupWindow(Context context, @NonNull List<BuyTimeBean> buyTimeBeans) {
        super(context);
        k(Gravity.BOTTOM);

        this.context = context;
        dateAdapter = new DateAdapter(context);
        timeAdapter = new TimeAdapter(context);
        // Runs before initViews, so both recyclers are still null and selectPosition skips the
        // scrolls.
        setDates(buyTimeBeans);
        initViews();
    }

    public TimeSelectPopupWindow(Context context) {
        this(context, new ArrayList<>());
    }

    @Override
    public View a() {
        return e(R.layout.basetools_popup_time_select);
    }

    @Override
    protected Animation b() {
        return a(1f, 0f, 400);
    }

    @Override
    protected Animation c() {
        return a(0f, 1f, 400);
    }


    public void setDates(List<BuyTimeBean> buyTimeBeans) {
        dates.clear();
        dates.addAll(buyTimeBeans);
        selectPosition(0, 0);
    }

    /**
     * 选择指定的时间
     *
     * @param dateIndex 日期索引
     * @param timeIndex 时间索引
     */
    public void selectPosition(int dateIndex, int timeIndex) {

        // An index past the end leaves both lists as they were but still moves both highlights.
        // For example, with no dates, (0, 0) fills neither list.
        if (dateIndex < dates.size()) {
            dateAdapter.setDates(dates);
            timeAdapter.setTimes(dates.get(dateIndex).isEnable(), dates.get(dateIndex).getHours());
        }

        dateAdapter.setSelectedPosition(dateIndex);
        timeAdapter.setSelectedPosition(timeIndex);

        // Scrolls back to the top rather than to the selected rows.
        if (dateRecycler != null) {
            dateRecycler.smoothScrollToPosition(0);
        }
        if (timeRecycler != null) {
            timeRecycler.smoothScrollToPosition(0);
        }
    }

    private void initViews() {
        Button cancelBtn = (Button) f(R.id.btn_cancel);

        cancelBtn.setOnClickListener(v -> onCancelClick(v));

        dateRecycler = (RecyclerView) f(R.id.mRecycleView_date);
        timeRecycler = (RecyclerView) f(R.id.mRecycleView_time);

        dateRecycler.setLayoutManager(new LinearLayoutManager(context));
        timeRecycler.setLayoutManager(new LinearLayoutManager(context));
        // Only the time list gets a divider.
        timeRecycler.addItemDecoration(new CustomDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.recyclerview_divider_weight));

        dateRecycler.setAdapter(dateAdapter);
        timeRecycler.setAdapter(timeAdapter);

        // The adapters only report taps; selection changes are made in these handlers.
        dateAdapter.setOnItemClickListener(this::onDateSelected);
        timeAdapter.setOnItemClickListener(this::onTimeSelected);
    }

    private void onCancelClick(View v) {
        H();
    }

    private void onDateSelected(int position) {
        dateAdapter.setSelectedPosition(position);
        timeAdapter.setTimes(dates.get(position).isEnable(), dates.get(position).getHours());
        // Example: with (2, 5) confirmed, tapping date 2 again re-highlights hour 5, while tapping
        // date 1 shows its hours with none highlighted (-1).
        timeAdapter.setSelectedPosition(position == selectedDateIndex ? selectedTimeIndex : -1);
        timeRecycler.smoothScrollToPosition(0);
    }

    private void onTimeSelected(int position) {
        timeAdapter.setSelectedPosition(position);

        // The date half comes from the date list's current highlight, which is the date tapped
        // last or the one set by selectPosition.
        selectedDateIndex = dateAdapter.getSelectedPosition();
        selectedTimeIndex = position;

        if (listener != null) {
            listener.onItemClick(selectedDateIndex, selectedTimeIndex);
        }
    }

    /**
     * 点击时间选项时的回调
     */
    public void setOnTimeSelectListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {
        void onItemClick(int dateIndex, int timeIndex);
    }
}
