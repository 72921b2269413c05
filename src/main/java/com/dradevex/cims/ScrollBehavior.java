/*
 * Couples the vertical scrolling of two views. Only nested scrolls with the vertical axis bit set
 * are accepted. Each pre-scroll step copies the second view's scroll offset onto the first, and
 * flings are handed to the first view, which must be a NestedScrollView. No layout dependencies
 * are declared.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;

import behavior.NestedScrollBehavior;

public class ScrollBehavior extends NestedScrollBehavior {

    public ScrollBehavior(
        Context context,
        AttributeSet attrs
    ) {
        super();
    }

    @Override
    public final boolean layoutDependsOn(View view, View view2) {
        return false;
    }

    @Override
    public final boolean onNestedPreFling(View view, View view2, float f) {
        ((NestedScrollView) view).fling((int) f);
        return true;
    }

    @Override
    public final void onNestedPreScroll(
        CoordinatorLayout coordinatorLayout, View view, View view2, int i, int i2, int[] iArr, int i3) {
        Log.d("关联", "滚动  dx:" + i + " dy:" + i2);
        // The dx and dy deltas are not consumed here; the first view simply follows the second
        // view's current scrollY.
        view.setScrollY(view2.getScrollY());
    }

    @Override
    public final boolean onStartNestedScroll(
        CoordinatorLayout coordinatorLayout, View view, View view2, int i, int i2) {
        // 仅响应纵向滚动
        return (i & 2) != 0;
    }

}
