/*
 * Binds sign-in posts to rows of a list; the library calls convert for each row, and convert hands
 * off to bindContent. Taps in a row's photo grid go to the delegate given at construction.
 */
package com.dorvizo.casamiel.main.ui.happiness.adapter;

import cn.bingoogolapple.photopicker.widget.BGANinePhotoLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.happytree.SignInContentBean;
import com.dorvizo.casamiel.utils.DateUtils;

public class MySignInContentAdapter extends BaseQuickAdapter<SignInContentBean, BaseViewHolder> {

    private BGANinePhotoLayout.Delegate delegate;

    public MySignInContentAdapter(BGANinePhotoLayout.Delegate delegate) {
        super(R.layout.item_happy_tree_my_signin_content);
        this.delegate = delegate;
    }

    @Override
    protected void convert(BaseViewHolder helper, SignInContentBean item) {
        bindContent(helper, item);
    }

    protected void bindContent(BaseViewHolder helper, SignInContentBean item) {
        // A getIsStar() of 0 picks the unclicked icon and any other value picks the clicked one.
        // The delete button and the stamp stay visible only while isCreater() and isLike() are
        // true; otherwise they are GONE.
        helper.setText(R.id.tv_time, DateUtils.formatDate(item.getCreateTime(), 12))
                .setText(R.id.tv_content, item.getContent())
                .setText(R.id.tv_star_times, String.valueOf(item.getStarTimes()))
                .setImageResource(R.id.iv_great, item.getIsStar() == 0 ? R.drawable.icon_great_unclicked : R.drawable.icon_great)
                .setGone(R.id.tv_delete, item.isCreater())
                .setGone(R.id.iv_stamp, item.isLike())
                .addOnClickListener(R.id.tv_delete);

        BGANinePhotoLayout view = helper.getView(R.id.npl_photos);
        // Rows are recycled, so the delegate and the images are set again on every bind.
        view.setDelegate(delegate);
        view.setData(item.getImageList());
    }
}
