package app.ui2;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滚动同步监听器
 * mode 0 同步滚动到 bodyList
 * mode 1 同步滚动到 lockList
 * 其他 更新滚动条的位置
 */
public final class ScrollSyncListener extends RecyclerView.OnScrollListener {
    /**
     * Modes 0 and 1 cast the target to TableView; any other mode casts it to g1.m_2.
     */
    public final int mode;
    public final Object target;

    public ScrollSyncListener(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

    /**
     * Each drag start flips both flags, so only the dragged list mirrors its scroll. The mirrored
     * list's own listener then sees its flag off and does not echo the scroll back.
     */
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (mode) {
            case 0:
                // 开始拖动,需要标记滚动状态 scrolling = true; pending 为 false
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    final TableView table = (TableView)target;
                    table.scrolling = true;
                    table.pendingUpdate = false;
                }
                break;
            case 1:
                // 开始拖动,需要标记滚动状态 scrolling = false; pending 为 true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    final TableView table = (TableView)target;
                    table.pendingUpdate = true;
                    table.scrolling = false;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        switch (mode) {
            case 0:// 同步滚动到 bodyList
                final TableView table = (TableView)target;
                // Only the vertical dy is mirrored.
                if (table.scrolling) {
                    table.bodyList.scrollBy(0, dy);
                }
                break;
            case 1:// 同步滚动到 lockList
                final TableView table1 = (TableView)target;
                if (table1.pendingUpdate) {
                    table1.lockList.scrollBy(0, dy);
                }
                break;
            default:// 更新滚动条的位置
                final int horiScroll = recyclerView.computeHorizontalScrollOffset();
                final int vertiScroll = recyclerView.computeVerticalScrollOffset();
                final g1.m_2 decoration = (g1.m_2)target;
                final int ht = decoration.s.computeVerticalScrollRange();//总长
                final int h = decoration.r;//可视高度
                final int minHeight = decoration.a;//最小长度
                // Bars show only when content exceeds the visible size and that size is at least
                // minHeight. The same minHeight is used for both axes.
                decoration.t = ((ht - h) > 0 && h >= minHeight);
                final int len = decoration.s.computeHorizontalScrollRange();//总宽
                final int w = decoration.q;//可视宽度
                decoration.u = ((len - w) > 0 && w >= minHeight);
                if (decoration.t || decoration.u) {// 显示出滚子，那么才设置其位置
                    // Example: h 500, ht 2000, offset 0 gives a center of (int)(500*250/2000f) =
                    // 62. The length is min(500, 500*500/2000) = 125, and h*h/ht is integer
                    // division.
                    if (decoration.t) {// 可以上下滚动
                        // y = 可视高度*(滚动条的中1/2偏移量+滚动偏移量)/长度
                        decoration.l = (int) ((float) h * (vertiScroll + h / 2f) / ht);// 滚子中线的位置
                        //滚动条高度 = (可视范围/总长度)*可视范围,可视范围小于长度
                        decoration.k = Math.min(h, h * h / ht);// 滚子的长度
                    }
                    if (decoration.u) {// 可以左右滚动
                        decoration.o = (int) ((float) w * (horiScroll + w / 2f) / len);//滚子中线的位置
                        decoration.n = Math.min(w, w * w / len);//滚子的长度
                    }
                    if (decoration.v == 0 || decoration.v == 1) {
                        decoration.f(1);
                    }
                } else {// 滚子应该隐藏
                    if (decoration.v != 0) {
                        decoration.f(0);
                    }
                }
                break;
        }
    }
}
