/*
 * Shows or hides a floating button on one of eight activity classes as the first visible row of a
 * RecyclerView moves across position 10. The type fixed at construction picks which class the
 * stored BaseActivity is cast to and which button field is toggled. lastPosition is the only
 * mutable state: onScrolled compares each new first visible position against it and updates it
 * only when the button flips, so visibility changes once per crossing, not on every event. The
 * activity must be of the class its type selects, or a ClassCastException is thrown the first time
 * the button flips.
 */
package app.ui2;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.dradevex.cims.ActivityArchives;
import com.dradevex.cims.ActivityBlocks;
import com.dradevex.cims.ActivityFamily;
import com.dradevex.cims.ActivityHouses;
import com.dradevex.cims.ActivityLeases;
import com.dradevex.cims.ActivityPersonal;
import com.dradevex.cims.ActivitySchedule;
import com.dradevex.cims.ActivityShops;

public final class ScrollVisibilityListener extends RecyclerView.OnScrollListener {
    /**
     * Cast in onScrolled to the class that type selects, so the two must match.
     */
    public final BaseActivity activity;
    /**
     * Must be the manager of the observed list, since positions are read from it and not from the
     * RecyclerView argument.
     */
    public final LinearLayoutManager layoutManager;
    /**
     * First visible position saved at the last toggle, starting at 0; the button changes only when
     * the new position lies on the other side of 10 from it.
     */
    public int lastPosition;
    public final int type;

    public ScrollVisibilityListener(BaseActivity activity, LinearLayoutManager layoutManager, int type) {
        // Starting lastPosition at 0 means the first event can only show the button, never hide
        // it, so its initial visibility is whatever the activity set.
        this.type = type;
        this.activity = activity;
        this.layoutManager = layoutManager;
        this.lastPosition = 0;
    }

    private final void onScrollIdle(RecyclerView rv, int dy) {
    }

    private final void onScrollDragging(RecyclerView rv, int dy) {
    }

    private final void onScrollSettling(RecyclerView rv, int dy) {
    }

    private final void onScrollUp(RecyclerView rv, int dy) {
    }

    private final void onScrollDown(RecyclerView rv, int dy) {
    }

    private final void onScrollLeft(RecyclerView rv, int dy) {
    }

    private final void onScrollRight(RecyclerView rv, int dy) {
    }

    private final void onScrollEnd(RecyclerView rv, int dy) {
    }

    @Override
    public final void onScrollStateChanged(RecyclerView rv, int dy) {
        // Scroll state changes need no handling for any type.
    }

    // Hides the activity's button near the top of the list and shows it again once past the tenth item.
    @Override
    public final void onScrolled(RecyclerView rv, int dy, int dx) {
        // All cases run the same test and differ only in the activity class and button field: 0
        // ActivityArchives, 1 ActivityBlocks, 2 ActivityFamily, 3 ActivityHouses, 4
        // ActivityLeases, 5 ActivityPersonal, 6 ActivitySchedule.
        switch (this.type) {
            case 0:
                // For an empty adapter this returns RecyclerView.NO_POSITION, -1, which counts as
                // below 10 and hides a shown button.
                int pos = this.layoutManager.findFirstVisibleItemPosition();
                // The strict comparisons leave 10 itself as a dead zone. Reaching exactly 10
                // changes nothing, so lastPosition 15 followed by pos 10 keeps the button shown.
                if (pos < 10 && this.lastPosition > 10) {
                    ((ActivityArchives) this.activity).fabButton.setVisibility(View.GONE);
                    // Recording the position at each toggle stops repeat calls. After lastPosition
                    // 20 and pos 4 the button is hidden and 4 is stored, so a later pos 2 passes
                    // neither test.
                    this.lastPosition = pos;
                    return;
                } else {
                    // With lastPosition 0 and pos 12, the button is shown and
                    // 12 is recorded. Scrolling on to 30 then does nothing, because lastPosition
                    // is no longer below 10.
                    if (pos > 10 && this.lastPosition < 10) {
                        ((ActivityArchives) this.activity).fabButton.setVisibility(View.VISIBLE);
                        this.lastPosition = pos;
                        return;
                    }
                    // Events that do not cross leave lastPosition untouched, so it keeps the value
                    // from the last toggle, not from the latest scroll.
                    return;
                }
            case 1:
                int pos2 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos2 < 10 && this.lastPosition > 10) {
                    ((ActivityBlocks) this.activity).fabView.setVisibility(View.GONE);
                    this.lastPosition = pos2;
                    return;
                } else {
                    if (pos2 > 10 && this.lastPosition < 10) {
                        ((ActivityBlocks) this.activity).fabView.setVisibility(View.VISIBLE);
                        this.lastPosition = pos2;
                        return;
                    }
                    return;
                }
            case 2:
                int pos3 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos3 < 10 && this.lastPosition > 10) {
                    ((ActivityFamily) this.activity).fab.setVisibility(View.GONE);
                    this.lastPosition = pos3;
                    return;
                } else {
                    if (pos3 > 10 && this.lastPosition < 10) {
                        ((ActivityFamily) this.activity).fab.setVisibility(View.VISIBLE);
                        this.lastPosition = pos3;
                        return;
                    }
                    return;
                }
            case 3:
                int pos4 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos4 < 10 && this.lastPosition > 10) {
                    ((ActivityHouses) this.activity).fabView.setVisibility(View.GONE);
                    this.lastPosition = pos4;
                    return;
                } else {
                    if (pos4 > 10 && this.lastPosition < 10) {
                        ((ActivityHouses) this.activity).fabView.setVisibility(View.VISIBLE);
                        this.lastPosition = pos4;
                        return;
                    }
                    return;
                }
            case 4:
                int pos5 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos5 < 10 && this.lastPosition > 10) {
                    ((ActivityLeases) this.activity).fabButton.setVisibility(View.GONE);
                    this.lastPosition = pos5;
                    return;
                } else {
                    if (pos5 > 10 && this.lastPosition < 10) {
                        ((ActivityLeases) this.activity).fabButton.setVisibility(View.VISIBLE);
                        this.lastPosition = pos5;
                        return;
                    }
                    return;
                }
            case 5:
                int pos6 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos6 < 10 && this.lastPosition > 10) {
                    ((ActivityPersonal) this.activity).fabButton.setVisibility(View.GONE);
                    this.lastPosition = pos6;
                    return;
                } else {
                    if (pos6 > 10 && this.lastPosition < 10) {
                        ((ActivityPersonal) this.activity).fabButton.setVisibility(View.VISIBLE);
                        this.lastPosition = pos6;
                        return;
                    }
                    return;
                }
            case 6:
                int pos7 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos7 < 10 && this.lastPosition > 10) {
                    ((ActivitySchedule) this.activity).fab.setVisibility(View.GONE);
                    this.lastPosition = pos7;
                    return;
                } else {
                    if (pos7 > 10 && this.lastPosition < 10) {
                        ((ActivitySchedule) this.activity).fab.setVisibility(View.VISIBLE);
                        this.lastPosition = pos7;
                        return;
                    }
                    return;
                }
            // Every type outside 0 to 6, negative ones included, falls here and is treated as
            // ActivityShops.
            default:
                int pos8 = this.layoutManager.findFirstVisibleItemPosition();
                if (pos8 < 10 && this.lastPosition > 10) {
                    ((ActivityShops) this.activity).fab.setVisibility(View.GONE);
                    this.lastPosition = pos8;
                    return;
                } else {
                    if (pos8 > 10 && this.lastPosition < 10) {
                        ((ActivityShops) this.activity).fab.setVisibility(View.VISIBLE);
                        this.lastPosition = pos8;
                        return;
                    }
                    return;
                }
        }
    }
}
