/*
 * Each CoordinatorLayout override forwards to a shorter overload, and those overloads all return
 * false. A subclass that overrides none of them never depends on another view, never consumes a
 * pre-fling and never starts a nested scroll.
 */
package behavior;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout behavior whose subclasses answer the nested-scroll calls in a shorter form:
 * the dependency check without the parent, the pre-fling with the vertical velocity only, and the
 * start check with the scrolling target only.
 */
public abstract class NestedScrollBehavior extends CoordinatorLayout.Behavior<View> {

    public boolean layoutDependsOn(View child, View dependency) {
        return false;
    }

    public boolean onNestedPreFling(View child, View target, float velocityY) {
        return false;
    }

    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View target, int axes, int type) {
        return false;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
        return layoutDependsOn(child, dependency);
    }

    /**
     * velocityX is dropped, so subclasses see only the vertical part of a fling.
     */
    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY) {
        return onNestedPreFling(child, target, velocityY);
    }

    /**
     * directTargetChild is dropped; only the view that started the scroll is passed on.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild, View target, int axes, int type) {
        return onStartNestedScroll(parent, child, target, axes, type);
    }
}
