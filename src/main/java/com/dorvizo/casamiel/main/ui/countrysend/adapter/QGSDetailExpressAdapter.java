/*
 * Binds one row per parcel of an order. Each row shows a numbered title, the carrier name with its
 * tracking code, and the first trace's station text. When there are no traces, the row shows a
 * prompt to view logistics information instead. Taps on the trace text are reported through the
 * adapter's child-click callback.
 */
package com.dorvizo.casamiel.main.ui.countrysend.adapter;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressBean;
import com.dorvizo.casamiel.main.modle.bean.countrysend.ExpressTracesBean;
import com.dorvizo.casamiel.utils.ExpressCompanyUtils;

public class QGSDetailExpressAdapter extends BaseQuickAdapter {

    public QGSDetailExpressAdapter() {
        super(R.layout.item_qgs_detail_express);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, Object item) {
        bindExpress(helper, (ExpressBean) item);
    }

    protected void bindExpress(@NonNull BaseViewHolder helper, ExpressBean bean) {
        // Titles are numbered from the layout position, so the row at position 0 reads 包裹1, which
        // means "package 1".
        int position = helper.getLayoutPosition();

        String traces = "查看物流信息";

        // A null trace list and an empty trace list both keep the default prompt. Otherwise only
        // element 0 is shown.
        if (bean.getExpressTraces() != null && bean.getExpressTraces().size() > 0) {
            traces = ((ExpressTracesBean) bean.getExpressTraces().get(0)).getAcceptStation();
        }

        helper.setText(R.id.tv_title, String.format("包裹%s", position + 1))
                .setText(R.id.tv_express_info,
                        String.format("%s %s", ExpressCompanyUtils.getExpressCompanyName(bean.getExpressName()), bean.getExpressCode()))
                .setText(R.id.tv_express_traces, traces)
                .addOnClickListener(R.id.tv_express_traces);
    }
}
