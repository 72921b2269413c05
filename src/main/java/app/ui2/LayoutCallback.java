/*
 * Menu-layout hooks: setupMenu must be implemented, while attach and detach default to doing
 * nothing.
 */
package app.ui2;

import android.widget.LinearLayout;

// layout回调接口
public interface LayoutCallback
{
	void setupMenu(LinearLayout menuLayout);

	default void onAttach(LinearLayout menuLayout) {}
	default void onDetach(LinearLayout menuLayout) {}
}
