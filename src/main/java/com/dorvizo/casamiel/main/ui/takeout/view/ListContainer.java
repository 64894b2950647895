/*
 * Shows a two-column takeout menu: a tag list on the left, and a product list on the right where
 * each tag group is one header row followed by its product rows. Clicking a tag selects it and
 * scrolls the product list so that group's header reaches the top, sometimes in two passes through
 * the scroll listener. Scrolling the product list by hand moves the tag selection to the group now
 * at the top. The shared flags scrollFromClick and pendingScroll keep the programmatic scroll from
 * feeding back into the tag selection, and product events from the adapter go to one outside
 * listener.
 */
package com.dorvizo.casamiel.main.ui.takeout.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiProductBean;
import com.dorvizo.casamiel.main.modle.bean.takeout.WaiMaiTagsBean;
import com.dorvizo.casamiel.main.ui.recycleview.CustomDecoration;
import com.dorvizo.casamiel.main.ui.takeout.adapter.StickyProductAdapter;
import com.dorvizo.casamiel.main.ui.takeout.adapter.TagsAdapter;
import com.dorvizo.casamiel.utils.DensityUtils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.util.List;

public class ListContainer extends LinearLayout {

    private SwipeRecyclerView tagsRecyclerView;
    private RecyclerView productRecyclerView;
    private LinearLayoutManager tagsLayoutManager, productLayoutManager;
    private TagsAdapter tagsAdapter;
    private StickyProductAdapter productAdapter;

    private Context context;

    private List<WaiMaiTagsBean> tagsList;
    private String TAG = "ListContainer";

    /**
     * Set by a tag click and cleared by any touch on the product list; while it is true, scrolling
     * leaves the selected tag alone, so the tag the user picked stays highlighted during the
     * scroll it started.
     */
    private boolean scrollFromClick = false;

    // 点击item之后，记录目标位置，用来进行匹配定位
    private int targetPosition;
    // 是否需要在滚动后再次定位到目标item位置
    private boolean pendingScroll = false;

    private ProductClickListener clickListener;

    public ListContainer(Context context) {
        super(context);
    }

    /**
     * Inflates the layout into this view, then wires adapters and listeners; initViews must run
     * first because bindListeners registers on the adapters it creates.
     */
    public ListContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(this.context, R.layout.view_waimai_listcontainer, this);
        initViews();
        bindListeners();
    }

    /**
     * Both adapters get the same list instance, so tag rows and product groups stay aligned by
     * index.
     */
    public void setData(List<WaiMaiTagsBean> tagsList) {
        this.tagsList = tagsList;
        tagsAdapter.setNewData(this.tagsList);
        productAdapter.setTagList(this.tagsList);
    }

    public void notifyAdapters() {
        if (tagsAdapter != null) tagsAdapter.notifyDataSetChanged();
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
    }

    private void initViews() {
        tagsRecyclerView = findViewById(R.id.mRecycleView_left);
        productRecyclerView = findViewById(R.id.mRecycleView_right);

        tagsLayoutManager = new LinearLayoutManager(context);
        productLayoutManager = new LinearLayoutManager(context);
        tagsRecyclerView.setLayoutManager(tagsLayoutManager);
        productRecyclerView.setLayoutManager(productLayoutManager);
        productRecyclerView.addItemDecoration(new CustomDecoration(
                context, 1, R.drawable.recyclerview_divider,
                DensityUtils.dp2px(10f)));
        // 初始化左侧类别Adapter, 及右侧商品Adapter
        tagsAdapter = new TagsAdapter(tagsList);
        // Both adapters are built with the field's value at construction time; setData later hands
        // them the real list.
        productAdapter = new StickyProductAdapter(context, tagsList);
        tagsAdapter.bindToRecyclerView(tagsRecyclerView);
        productRecyclerView.setAdapter(productAdapter);
    }

    private void bindListeners() {
        tagsAdapter.setOnItemClickListener(this::onTagClicked);

        productRecyclerView.setOnTouchListener(this::onProductTouch);

        productRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (pendingScroll) {
                    pendingScroll = false;
                    // 获取要置顶的项在当前屏幕的位置，targetPosition是记录的要置顶项在RecyclerView中的位置
                    int index = targetPosition - productLayoutManager.findFirstVisibleItemPosition();
                    // If the target is still outside the laid-out children, no correcting scroll
                    // is made.
                    if (0 <= index && index < recyclerView.getChildCount()) {
                        // 获取要置顶的项顶部离RecyclerView顶部的距离
                        int top = recyclerView.getChildAt(index).getTop();
                        // 最后的移动
                        recyclerView.smoothScrollBy(0, top);
                    }
                    // Returns so the correcting step does not also update the tag selection.
                    return;
                }

                if (scrollFromClick) return;

                // 当前productRecyclerView滚动到第index个分组
                // tagsRecyclerView滚动到第index分组对应的位置
                int item = productLayoutManager.findFirstVisibleItemPosition();
                int index = 0;
                int count = 0;

                for (int i = 0; i < productAdapter.getGroupCount(); i++) {
                    if (i == 0) {
                        count = productAdapter.getChildrenCount(i) + 1;
                    } else {
                        count ++ ;
                        count += productAdapter.getChildrenCount(i);
                    }
                    if (item < count) {
                        index = i;
                        break;
                    }
                }

                int firstItem = tagsLayoutManager.findFirstVisibleItemPosition();
                int lastItem = tagsLayoutManager.findLastVisibleItemPosition();
                // Scrolls the tag list only when the selected tag is off screen, so a visible tag
                // does not make the list jump.
                if (index < firstItem || index > lastItem) {
                    tagsRecyclerView.smoothScrollToPosition(index);
                }
                tagsAdapter.setSelectedPosition(index);

            }
        });

        // 商品点击事件转发给外部监听器
        productAdapter.setProductClickListener(new StickyProductAdapter.ProductClickListener() {
            @Override
            public void onItemClick(View view, int parentPosition, int childPosition, WaiMaiProductBean item) {
                // Events are dropped while no outside listener is set.
                if(clickListener == null) return;
                clickListener.onProductClick(view, parentPosition, childPosition, item);
            }

            @Override
            public void onCountChanged(View view, int parentPosition, int childPosition, WaiMaiProductBean item, long id) {
                if(clickListener == null) return;
                clickListener.onProductLongClick(view, parentPosition, childPosition, item, id);
            }

            @Override
            public void onSelectPropertyClick(View view, int parentPosition, int childPosition, WaiMaiProductBean item) {
                if(clickListener == null) return;
                clickListener.onProductAdd(view, parentPosition, childPosition, item);
            }
        });

    }

    /**
     * Computes the flat position of the clicked group's header by adding one header row plus the
     * children for each group before it. Example: child counts 3, 2, 4 and tag 2 give
     * (1+3)+(1+2)=7.
     */
    private void onTagClicked(BaseQuickAdapter adapter, View view, int position) {

        tagsAdapter.setSelectedPosition(position);

        // 区头 + 区内元素的个数
        int itemCount = 0;
        for (int i = 0; i <= position; i++) {
            if(i == 0) continue;
            itemCount ++;
            itemCount += productAdapter.getChildrenCount(i - 1);
        }
        // Set before scrolling so the onScrolled calls this scroll causes leave the tag selection
        // alone.
        scrollFromClick = true;

        targetPosition = itemCount;
        scrollProductListTo(targetPosition);
    }

    /**
     * Returns false so the touch still reaches the RecyclerView; its only effect is to clear
     * scrollFromClick so hand scrolling updates tags again.
     */
    private boolean onProductTouch(View view, MotionEvent event) {
        scrollFromClick = false;
        return false;
    }

    /**
     * Chooses a scroll method by where the target sits relative to the visible range, aiming to
     * bring the target row to the top.
     */
    private void scrollProductListTo(int itemPosition) {

        int firstItem = productLayoutManager.findFirstVisibleItemPosition();
        int lastItem = productLayoutManager.findLastVisibleItemPosition();
        if (itemPosition <= firstItem) {
            // 如果跳转位置在第一个可见位置之前，就用scrollToPosition直接跳转
            productRecyclerView.scrollToPosition(itemPosition);
        } else if (itemPosition <= lastItem){
            // 跳转位置在第一个可见项之后，最后一个可见项之前
            // 此时调用smoothScrollBy来滑动到指定位置
            int top = productRecyclerView.getChildAt(itemPosition - firstItem).getTop();
            productRecyclerView.smoothScrollBy(0, top);
        } else {
            // 如果要跳转的位置在最后可见项之后，则先调用scrollToPosition将要跳转的位置滚动到可见位置
            // 再通过onScrolled执行第二次滚动
            productRecyclerView.scrollToPosition(itemPosition);
            // After the jump the target can sit at the bottom of the screen; the next onScrolled
            // uses targetPosition to smooth-scroll it to the top.
            pendingScroll = true;
        }

    }

    /**
     * Replaces any previous listener; null stops forwarding.
     */
    public void setOnCustomClickListener(ProductClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Receives product events; the adapter's count change and property selection arrive as
     * onProductLongClick and onProductAdd.
     */
    public interface ProductClickListener {
        void onProductClick(View view, int parentPosition, int childPosition, WaiMaiProductBean item);

        void onProductLongClick(View view, int parentPosition, int childPosition, WaiMaiProductBean item, long id);

        void onProductAdd(View view, int parentPosition, int childPosition, WaiMaiProductBean item);
    }

}
