/*
 * Binds a vertical timeline of logistics trace entries, each showing its accept time on two lines
 * and its station text. TracesHolder looks up the icon and connector-line views once per inflated
 * row. bindItem sets their visibility from the row's position and the item count, so that lines
 * connect only adjacent rows.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressTracesBean;
import com.dorvizo.casamiel.utils.DateUtils;

public class QGSExpressTracesAdapter extends BaseQuickAdapter<ExpressTracesBean, QGSExpressTracesAdapter.TracesHolder> {

    public QGSExpressTracesAdapter() {
        super(R.layout.item_qgs_express_traces);
    }

    @Override
    protected void convert(@NonNull TracesHolder helper, ExpressTracesBean item) {
        bindItem((TracesHolder) helper, (ExpressTracesBean) item);
    }

    protected void bindItem(@NonNull TracesHolder helper, ExpressTracesBean bean) {
        // The accept time is formatted twice, with DateUtils codes 14 and 1, and the two results
        // are joined by a line break.
        helper.setText(R.id.tv_time, String.format("%s\n%s",
                DateUtils.formatDate(bean.getAcceptTime(), 14),
                DateUtils.formatDate(bean.getAcceptTime(), 1)))
                .setText(R.id.tv_station, bean.getAcceptStation());

        // A single row shows the icon and no lines. The first of several rows shows the icon and
        // only the bottom line, the last row shows only the top line, and middle rows show both
        // lines without the icon. For example, with 3 rows, row 0 is first, row 2 is last and row
        // 1 is middle. INVISIBLE rather than GONE keeps the hidden views' space, so rows stay
        // aligned.
        if (getItemCount() == 1) {
            helper.carIcon.setVisibility(View.VISIBLE);
            helper.topLine.setVisibility(View.INVISIBLE);
            helper.bottomLine.setVisibility(View.INVISIBLE);
        } else if (helper.getLayoutPosition() == 0) {
            helper.carIcon.setVisibility(View.VISIBLE);
            helper.topLine.setVisibility(View.INVISIBLE);
            helper.bottomLine.setVisibility(View.VISIBLE);
        } else if (helper.getLayoutPosition() == getItemCount() - 1) {
            helper.carIcon.setVisibility(View.INVISIBLE);
            helper.topLine.setVisibility(View.VISIBLE);
            helper.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            helper.carIcon.setVisibility(View.INVISIBLE);
            helper.topLine.setVisibility(View.VISIBLE);
            helper.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Child views are looked up once when the row is inflated and then reused on every bind.
     */
    class TracesHolder extends BaseViewHolder {
        ImageView carIcon;
        LinearLayout lineLayout;
        View topLine;
        View bottomLine;
        TextView timeText;
        TextView stationText;

        public TracesHolder(View itemView) {
            super(itemView);
            carIcon = itemView.findViewById(R.id.iv_express_car);
            lineLayout = itemView.findViewById(R.id.ll_line);
            topLine = itemView.findViewById(R.id.view_line_top);
            bottomLine = itemView.findViewById(R.id.view_line_bottom);
            timeText = itemView.findViewById(R.id.tv_time);
            stationText = itemView.findViewById(R.id.tv_station);
        }
    }
}
