/*
 * Builds, places and animates a popup menu with an optional sub-menu beside it, over an Activity.
 * init must run first: it inflates the layout, finds the main list and, when asked, the sub-menu,
 * creates the PopupWindow and lets the LayoutCallback fill the list. show then measures the
 * content, computes a window position from the parent view and gravity codes, and picks an enter
 * animation. updateSubMenuMargins later reveals the sub-menu and shifts it by the selected row.
 * Screen height comes from display metrics cached in AppUtils and shared with other code.
 */
package app.ui2;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import com.dradevex.cims.R;

public final class MenuPopup {
    public Activity activity;
    /**
     * init sets topMargin and bottomMargin as the top or bottom margin dimension minus
     * pop_menu_margin; screenHeight is used only to choose the animation.
     */
    public int topMargin = 0, bottomMargin = 0, screenHeight;
    /**
     * reverse makes updateSubMenuMargins offset from the bottom instead of the top; hasSubMenu is
     * copied from init's argument.
     */
    public boolean reverse = false, hasSubMenu = false;

    public LayoutCallback listener;
    public PopupWindow popup;
    public LinearLayout list, subList;
    public ScrollView subMenu;

    public final void dismiss() {
        this.popup.dismiss();
        this.listener.getClass();
    }

    public final void init(Activity activity, int layoutId, boolean hasSub, LayoutCallback listener) {
        Resources resources = activity.getResources();

        final int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId);
        }
        // Metrics are read once into a static field, so later popups reuse the first reading.
        if (AppUtils.displayMetrics == null) {
            AppUtils.displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(AppUtils.displayMetrics);
        }
        screenHeight = AppUtils.displayMetrics.heightPixels;
        this.activity = activity;
        this.hasSubMenu = hasSub;
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        // Clicks on the popup's root view go to an ActionClickListener with code 10 and this menu.
        view.setOnClickListener(new ActionClickListener(10, this));
        list = (LinearLayout) view.findViewById(R.id.list);

        if (hasSubMenu) {
            subMenu = (ScrollView) view.findViewById(R.id.subMenu);
            if (subMenu != null) {
                subList = (LinearLayout) subMenu.findViewById(R.id.subList);
            }
        }
        // -2 is WRAP_CONTENT for both width and height.
        popup = new PopupWindow(view, -2, -2);
        this.listener.setupMenu(list);
        this.popup.setFocusable(true);
        this.popup.setOutsideTouchable(true);
        this.popup.setOnDismissListener(new DismissListener());
        this.topMargin = (int) (resources.getDimension(R.dimen.pop_menu_margin_top) - resources.getDimension(R.dimen.pop_menu_margin));
        this.bottomMargin = (int) (resources.getDimension(R.dimen.pop_menu_margin_bottom) - resources.getDimension(R.dimen.pop_menu_margin));
    }

    public final void show(View parent, boolean over, int x, int y, int gravX, int gravY) {
        // Calling show while the popup is already visible does nothing.
        if (!popup.isShowing()) {
            if (hasSubMenu && subMenu != null) {
                // The sub-menu is hidden again on each show; updateSubMenuMargins makes it
                // visible.
                subMenu.setVisibility(View.GONE);
            }

            int paddingH = 0;
            listener.onAttach(list);
            View contentView = popup.getContentView();

            // The measure mode is UNSPECIFIED (0) for a WRAP_CONTENT dimension and EXACTLY
            // otherwise, so the content's measured size is known before placing the window.
            if (popup.getWidth() != ViewGroup.LayoutParams.WRAP_CONTENT)
                paddingH = View.MeasureSpec.EXACTLY;
            int spec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(popup.getWidth()), paddingH);
            paddingH = View.MeasureSpec.UNSPECIFIED;
            if (popup.getHeight() != ViewGroup.LayoutParams.WRAP_CONTENT)
                paddingH = View.MeasureSpec.EXACTLY;
            contentView.measure(spec, View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(popup.getHeight()), paddingH));

            int offset;
            int offset2 = (int) activity.getResources().getDimension(R.dimen.pop_menu_margin);
            int[] intViews = new int[2];
            parent.getLocationInWindow(intViews);

            // The x offset starts at the parent's left edge in window coordinates plus x. For
            // right alignment, with the parent at 100, x 0, margin 8, parent width 300 and content
            // width 200, it becomes 100 + 16 + 100 = 216; otherwise it moves left by one margin.
            offset = intViews[0] + x;
            if (gravX == 2) {
                // x direction is right align, compute x offset.
                offset = offset + offset2 * 2 + (parent.getMeasuredWidth() - contentView.getMeasuredWidth());
            } else {
                offset = offset + -offset2;
            }

            int offset21 = intViews[1] + y;
            // over places the popup above the anchor point: its measured height is subtracted and
            // bottomMargin added back.
            if (over) {
                offset21 = offset21 - contentView.getMeasuredHeight() + this.bottomMargin;
                popup.setAnimationStyle(R.style.popup_menu_top);
            } else {
                offset21 = offset21 + this.topMargin;
                int height = contentView.getMeasuredHeight();
                if (gravY == 2) {
                    // y direction is bottom align, compute y offset.
                    offset21 = offset21 + parent.getMeasuredHeight();
                } else if (gravY == 1) {
                    // y direction is center align, compute y offset.
                    offset21 = offset21 + parent.getMeasuredHeight() / 2 - height / 2;
                }

                // When the bottom edge would pass the screen height, the top animation is used
                // instead of the bottom one; the position itself is not changed.
                if ((offset21 + height) > screenHeight) {
                    this.popup.setAnimationStyle(R.style.popup_menu_top);
                } else {
                    this.popup.setAnimationStyle(R.style.popup_menu_bottom);
                }
            }

            // 51 is Gravity.TOP | Gravity.LEFT, so both offsets count from the window's top-left
            // corner.
            popup.showAtLocation(parent, 51, offset, offset21);
        }
    }

    /**
     * Needs the subMenu and subList found by init; the margin is a 10 dp base plus a number of 40
     * dp steps.
     */
    public final void updateSubMenuMargins(int selectedIndex) {
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) subMenu.getLayoutParams();
        ViewGroup.MarginLayoutParams marginLayoutParams2 = marginLayoutParams;
        int topMargin = AppUtils.dpToPx(this.activity, 10.0F);
        subMenu.setVisibility(View.VISIBLE);
        listener.onDetach(subList);
        final int noOfMainItems = this.list.getChildCount();  //noOfMains
        int noOfSubItems = this.subList.getChildCount();  //noOfSubs


        if (this.reverse) {
            if (noOfMainItems < noOfSubItems)
                selectedIndex = 0;
            else {
                selectedIndex = noOfMainItems - selectedIndex;
                if (selectedIndex < noOfSubItems)
                    selectedIndex = 0;
                else
                    selectedIndex -= noOfSubItems;
            }
            // Reverse mode sets the bottom margin. With 6 main items, 2 sub items and
            // selectedIndex 1, 6 - 1 = 5 is not below 2, so there are 3 steps and the bottom
            // margin is 10 + 120 dp. Fewer main than sub items gives zero steps.
            marginLayoutParams2.setMargins(0, topMargin, topMargin, topMargin + AppUtils.dpToPx(this.activity, 40.0F) * selectedIndex);
        } else {
            // Normal mode sets the top margin from the selected index, capped so index plus sub
            // items never exceeds the main count: 5 main, 3 sub and index 4 gives 4 - (4 + 3 - 5)
            // = 2 steps.
            if (noOfMainItems < noOfSubItems)
                noOfSubItems = 0;
            else if (noOfMainItems < noOfSubItems + selectedIndex)
                noOfSubItems = selectedIndex - (selectedIndex + noOfSubItems - noOfMainItems);
            else
                noOfSubItems = selectedIndex;
            marginLayoutParams2.setMargins(0, topMargin + AppUtils.dpToPx(this.activity, 40.0F) * noOfSubItems, topMargin, topMargin);
        }
        subMenu.requestLayout();
    }
}
