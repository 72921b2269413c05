package app.ui.cell;

import androidx.recyclerview.widget.RecyclerView;

/** The RecyclerView adapter the app's list adapters extend. */
public abstract class RecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
}
