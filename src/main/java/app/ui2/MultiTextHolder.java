/*
 * RecyclerView holder with twelve TextView slots for record fields. The constructor stores only
 * the item view, so every slot stays null until an adapter assigns it.
 */
package app.ui2;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class MultiTextHolder extends ViewHolder {
    public TextView addressView;
    public TextView amountView;
    public TextView cardView;
    public TextView dateView;
    public TextView nameView;
    public TextView personView;
    public TextView phoneView;
    public TextView remarkView;
    public TextView statusView;
    public TextView typeView;
    public TextView clinicView;
    public TextView doseView;

    public MultiTextHolder(View itemView) {
        super(itemView);
    }
}
