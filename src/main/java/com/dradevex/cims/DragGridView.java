/*
 * Grid whose cells can be long-pressed and dragged to reorder them in a UnitAdapter, or dropped
 * outside every cell to ask for deletion. A long press copies the cell into a bitmap shown in a
 * floating window overlay. Moves drag that overlay and shift the item into the cell under the
 * finger, and release or cancel removes the overlay. touchX and touchY from the last press place
 * the overlay, and the tag on dragImage records whether it is attached to the window manager.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import app.ui2.AppUtils;
import app.ui2.UnitAdapter;
import app.ui2.UnitDialog;

public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener {
    public boolean dragging = false;
    public final ImageView dragImage;
    public int dragPosition = -1;
    public final WindowManager.LayoutParams dragParams;
    public final WindowManager windowManager;
    public int touchX;
    public int touchY;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(this);
        dragImage = new ImageView(getContext());
        // Tag 0 means the overlay is detached and 1 that it is attached, so it is never added
        // twice or removed while absent.
        dragImage.setTag(Integer.valueOf(0));
        dragParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        dragPosition = position;
        // Destroying the old cache first makes the snapshot show the cell's current look.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());

        WindowManager.LayoutParams params = dragParams;
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: a press at raw (300, 500) on a 100 by 80 cell gives a 120 by 96 overlay at
        // (240, 452), centred on the finger.
        params.width = (int) (1.2F * bitmap.getWidth());
        params.height = (int) (1.2F * bitmap.getHeight());
        params.x = touchX - params.width / 2;
        params.y = touchY - params.height / 2;
        // The overlay is not focusable and not touchable, so touches keep going to the grid, and
        // laying it out in screen space lets raw screen coordinates place it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;

        // Removes any overlay left from an earlier drag before adding the new one.
        if ((int) dragImage.getTag() == 1) {
            windowManager.removeView(dragImage);
            dragImage.setTag(0);
        }
        dragImage.setImageBitmap(bitmap);
        windowManager.addView(dragImage, dragParams);
        dragImage.setTag(1);

        // From here on, move events drive the drag until an up or cancel, and the adapter is
        // refreshed to reflect the drag.
        dragging = true;

        ((UnitAdapter) getAdapter()).notifyDataSetChanged();
        return true;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen coordinates of the press, kept to place the overlay on the next long
            // press.
            touchX = (int) ev.getRawX();
            touchY = (int) ev.getRawY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) {
            dragParams.x = (int) (ev.getRawX() - dragImage.getWidth()/2);
            dragParams.y = (int) (ev.getRawY() - dragImage.getHeight()/2);
            windowManager.updateViewLayout(dragImage, dragParams);
            // Hit testing uses view-local coordinates, unlike the overlay's raw ones; -1 means no
            // cell lies under the finger.
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            Log.d("挺得", ev.getRawX() + " " + ev.getRawY() + " " + position);
            if (position != -1 && position != dragPosition) {
                UnitAdapter adapter = ((UnitAdapter) getAdapter());
                // Moves the item as the finger crosses into another cell and enables the owner's
                // confirm button. dragPosition follows, so the next move starts from the new cell.
                adapter.moveItem(dragPosition, position);
                adapter.owner.confirmButton.setEnabled(true);
                dragPosition = position;
            }
        } else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && dragging) {
            ((UnitAdapter) getAdapter()).notifyDataSetChanged();
            if ((int) dragImage.getTag() == 1) {
                windowManager.removeView(dragImage);
                dragImage.setTag(0);
            }
            dragging = false;
            int index = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Only a real release outside every cell asks to delete, while a cancel just ends the
            // drag. The selected and target positions both take the dragged index, and the adapter
            // receives the dialog's button result.
            if (index < 0 && ev.getAction() == MotionEvent.ACTION_UP) {
                UnitAdapter adapter = (UnitAdapter) getAdapter();
                adapter.selectedPosition = adapter.targetPosition = dragPosition;
                UnitDialog tree = adapter.owner;
                String message = tree.activity.getString(R.string.alert_delete, tree.items.get(dragPosition));
                AppUtils.showDualButtonMixed(tree.activity, R.string.alert_delete_title, message, R.string.alert_btn_cancel, R.string.alert_btn_ok, 3, adapter);
            }
        }
        // All events still reach GridView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }
}
