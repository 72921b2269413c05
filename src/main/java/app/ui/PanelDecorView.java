/*
 * A panel's content frame that gives key events to its DelegateImpl first, closes panel 0 on a
 * touch-down outside its bounds, and loads backgrounds through PermissionUtil.
 */
package app.ui;

import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.widget.ContentFrameLayout;

import permission.PermissionUtil;
import androidx.appcompat.view.ContextThemeWrapper;

public final class PanelDecorView extends ContentFrameLayout {
	public final DelegateImpl delegate;

	public PanelDecorView(DelegateImpl delegate, ContextThemeWrapper context) {
		super(context, null);
		this.delegate = delegate;
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		return delegate.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Points are truncated to ints with 5 px of slack: at width 300, x 305 stays inside
			// and x 306 closes the panel and consumes the touch.
			int x = (int) event.getX();
			int y = (int) event.getY();
			// a touch outside the panel closes it
			if (x < -5 || y < -5 || x > getWidth() + 5 || y > getHeight() + 5) {
				delegate.closePanel(delegate.getPanelState(0), true);
				return true;
			}
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public final void setBackgroundResource(int resid) {
		setBackgroundDrawable(PermissionUtil.getDrawable(getContext(), resid));
	}
}
