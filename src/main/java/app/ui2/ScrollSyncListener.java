/*
 * Keeps two RecyclerViews of a TableView scrolling together vertically. A mode 0 listener forwards
 * its list's dy to bodyList, and a mode 1 listener forwards to lockList. Starting a drag sets the
 * TableView's scrolling and pendingUpdate flags so that only the list the user is dragging
 * forwards movement. This keeps a forwarded scroll from being echoed back: while a mode 0 list is
 * dragged, pendingUpdate is false, so bodyList's own onScrolled does nothing. Any other mode is
 * ignored by both callbacks.
 */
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
     * Modes 0 and 1 cast the target to TableView.
     */
    public final int mode;
    public final Object target;

    public ScrollSyncListener(final int mode, final Object target) {
        this.mode = mode;
        this.target = target;
    }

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
                if (table.scrolling) {
                    // Only vertical movement is mirrored; dx is ignored.
                    table.bodyList.scrollBy(0, dy);
                }
                break;
            case 1:// 同步滚动到 lockList
                final TableView table1 = (TableView)target;
                if (table1.pendingUpdate) {
                    table1.lockList.scrollBy(0, dy);
                }
                break;
        }
    }
}
