/*
 * Implements MenuCallback while holding the NavigationView passed to its constructor; this class
 * defines no other behaviour.
 */
package navigation;

import com.google.android.material.navigation.NavigationView;

import menu.MenuCallback;

public final class NavigationViewListener implements MenuCallback
{
    public final NavigationView navigationView;

    public NavigationViewListener(NavigationView navigationView)
    {
        this.navigationView = navigationView;
    }
}
