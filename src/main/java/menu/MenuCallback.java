/*
 * AppCompat menu callback with defaults, so a handler overrides only the hooks it needs.
 */
package menu;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The callback a menu tells of its item selections and mode changes (the AppCompat
 * MenuBuilder.Callback); handlers answer the mode change as onPanelMenuChanged or onMenuClosed,
 * and a handler that answers neither takes no part.
 */
public interface MenuCallback extends MenuBuilder.Callback {
    default void onPanelMenuChanged(MenuBuilder menu) {
    }

    default void onMenuClosed(MenuBuilder menu) {
    }

    @Override
    default void onMenuModeChange(MenuBuilder menu) {
        // Both hooks run on every mode change, panel first; a handler overriding only one still
        // gets that one.
        onPanelMenuChanged(menu);
        onMenuClosed(menu);
    }

    @Override
    default boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // False reports the item as not handled by this callback.
        return false;
    }
}
