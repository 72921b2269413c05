/*
 * Lets a grid whose height is WRAP_CONTENT measure all of its rows by replacing the height spec
 * with a very large AT_MOST limit.
 */
package com.dradevex.cims;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

//增强型列表视图，当高度设为WRAP_CONTENT时也能完成子项的布局。
public class GridViewEx extends GridView
{
	public GridViewEx(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
	{
		final int height = getLayoutParams().height;
		// Shifting by two keeps the size inside the bits that a MeasureSpec holds beside its mode.
		super.onMeasure(widthMeasureSpec, height == LayoutParams.WRAP_CONTENT ? View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
}
