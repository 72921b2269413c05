/*
 * While the TableView's lockEnabled is set, stores each new horizontal scroll offset in its
 * dragCount and posts message 1 to its handler.
 */
package app.ui2;

import android.view.View;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final TableView host;

    public ScrollListener(TableView host){
        this.host=host;
    }
    @Override
    public void onScrollChange(View view, int x, int y, int oldX, int oldY) {
        if(host.lockEnabled) {
            host.dragCount=x;
            host.handler.sendEmptyMessage(1);
        }
    }
}
