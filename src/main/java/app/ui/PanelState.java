/*
 * A plain data record of public fields with no logic of its own; every field starts as zero, null
 * or false until its users fill it in.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.ContextThemeWrapper;

// Holds the state of one panel
public final class PanelState {
	public PanelState() {
	}

	public int featureId;
	public int backgroundResId;
	public int gravity;
	public int windowAnimations;
	public PanelDecorView decorView;
	public View shownPanelView;
	public View preparedPanelView;
	public MenuBuilder menu;
	public ListMenuPresenter listMenuPresenter;
	public ContextThemeWrapper context;
	public boolean isOpen;
	public boolean isHandled;
	public boolean isPrepared;
	public boolean refreshDecorView;
	public boolean refreshMenuContent;
	public Bundle frozenMenuState;
}
