package app.ui2;

import android.view.View;

import java.io.Serializable;

/**
 * Position and span of one table cell, with its text and view.
 */
public final class CellInfo implements Serializable {
    public int row;

    public int colSpan;

    public String text;
    public View view;

    public int rowSpan;

    public int column;
}
