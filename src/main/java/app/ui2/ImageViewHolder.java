/*
 * RecyclerView holder for a row with a title text and an icon image. The constructor leaves both
 * fields null, so the creating code must assign them.
 */
package app.ui2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView.ViewHolder;

public final class ImageViewHolder extends ViewHolder {

    public TextView title;
    public ImageView icon;

    public ImageViewHolder(View view) {
        super(view);
    }
}
