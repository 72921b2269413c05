/*
 * Lays out visible children left to right in rows, starting a new row whenever the next child plus
 * its horizontal margins would pass the width inside the padding. onMeasure sizes the children and
 * reports the widest row and the summed row heights. onLayout repeats the same split against the
 * final width, records each row's views and height, and places the children, aligning each
 * vertically within its row. A child's alignment comes from the index in its IndexedLayoutParams,
 * or from the layout's gravity when that index is negative.
 */
package com.dradevex.cims;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.ui2.AttributeIds;
import app.ui2.IndexedLayoutParams;

//自适应多行布局，依次自左至右摆列子项，当子项水平布局将超屏时，自动转到下行，以此类推。
public class FlowLayout extends ViewGroup
{
	/**
	 * In onLayout only Gravity.CENTER and Gravity.BOTTOM change placement; any other value,
	 * including the default TOP, puts a child at the top of its row.
	 */
	public int gravity = Gravity.TOP;
	/**
	 * Both lists are rebuilt on every onLayout and stay index-aligned: entry i of rowViews holds
	 * the children of row i, and entry i of rowHeights holds that row's height including margins.
	 */
	public final ArrayList rowViews = new ArrayList();
	public final ArrayList rowHeights = new ArrayList();

	/**
	 * All three generateLayoutParams paths return IndexedLayoutParams because onMeasure and
	 * onLayout cast every child's params to that type; an index of -1 means the child uses the
	 * layout's gravity.
	 */
	@Override
	public final LayoutParams generateDefaultLayoutParams()
	{
		IndexedLayoutParams lp = new IndexedLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.index = -1;
		return lp;
	}

	@Override
	public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		IndexedLayoutParams lp = new IndexedLayoutParams(getContext(), attrs);
		lp.index = -1;

		Context context = getContext();
		TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.sizeAttrIds);
		// Attribute 0 of AttributeIds.sizeAttrIds, read as an int, becomes the child's own
		// gravity; when it is absent the index stays -1.
		lp.index = a.getInt(0, -1);
		a.recycle();
		return lp;
	}

	@Override
	public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		IndexedLayoutParams lp = new IndexedLayoutParams(p);
		lp.index = -1;
		return lp;
	}

	public FlowLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs, 0);

		TypedArray a = context.obtainStyledAttributes(attrs, AttributeIds.styleAttrIds);
		// A missing or negative value keeps the default Gravity.TOP, since setGravity is called
		// only for values of zero or more.
		int gravity = a.getInt(0, -1);
		if (gravity >= 0)
			setGravity(gravity);
		a.recycle();
	}

	@Override
	public final void onLayout(boolean changed, int l, int t, int r, int b)
	{
		rowViews.clear();
		rowHeights.clear();
		List row = new ArrayList();
		int width = getWidth();
		int lineWidth = 0;
		int lineHeight = 0;
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			IndexedLayoutParams lp = (IndexedLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// This is the same test onMeasure uses, so the rows match the measured height. A child
			// too wide for the space still gets a row of its own; when it is the first child, an
			// empty row of height 0 is recorded before it.
			if (lineWidth + childWidth + lp.leftMargin + lp.rightMargin > (width - getPaddingLeft() - getPaddingRight()))
			{
				rowHeights.add(lineHeight);
				rowViews.add(row);
				lineHeight = lp.topMargin + childHeight + lp.bottomMargin;
				lineWidth = 0;
				row = new ArrayList();
			}
			lineWidth = lineWidth + childWidth + lp.leftMargin + lp.rightMargin;
			lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);
			row.add(child);
		}
		// The last row is never closed inside the loop, so it is added here; with no visible
		// children this leaves a single empty row of height 0.
		rowHeights.add(lineHeight);
		rowViews.add(row);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int lineNum = rowViews.size();
		for (int i = 0; i < lineNum; i++)
		{
			row = (List) rowViews.get(i);
			lineHeight = (Integer) rowHeights.get(i);
			int rowNum = row.size();
			for (int j = 0; j < rowNum; j++)
			{
				View child = (View) row.get(j);
				if (child.getVisibility() != GONE)
				{
					IndexedLayoutParams lp = (IndexedLayoutParams) child.getLayoutParams();
					int g = lp.index;
					if (g < 0)
						g = gravity;
					int childTop = top;
					if (g == Gravity.CENTER)
					{
						// Example: a row height of 60 and a 40-pixel child with no vertical
						// margins leave 20 spare pixels, so CENTER puts its top 10 below the row
						// top and BOTTOM puts it 20 below.
						int space = lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight();
						childTop = space / 2 + top;
					} else if (g == Gravity.BOTTOM)
					{
						int space = lineHeight - lp.topMargin - lp.bottomMargin - child.getMeasuredHeight();
						childTop = space + top;
					}
					int childLeft = left + lp.leftMargin;
					childTop += lp.topMargin;
					child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
					left = left + child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
				}
			}
			left = getPaddingLeft();
			top += lineHeight;
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int width = 0;
		int height = 0;
		int lineWidth = 0;
		int lineHeight = 0;
		int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
			{
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			IndexedLayoutParams lp = (IndexedLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			if (lineWidth + childWidth > (widthSize - getPaddingLeft() - getPaddingRight()))
			{
				width = Math.max(width, lineWidth);
				height += lineHeight;
				lineHeight = childHeight;
				lineWidth = childWidth;
			} else
			{
				lineWidth = lineWidth + childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
		}
		// 计入最后一行（末尾子项为GONE时也不遗漏）
		width = Math.max(lineWidth, width);
		height += lineHeight;
		// With an EXACTLY spec the given size is used; otherwise the widest row and the total row
		// height, each plus padding, are reported.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width + getPaddingLeft() + getPaddingRight(), heightMode == MeasureSpec.EXACTLY ? heightSize : height + getPaddingTop() + getPaddingBottom());
	}

	public void setGravity(int gravity)
	{
		if (this.gravity != gravity)
		{
			this.gravity = gravity;
			requestLayout();
		}
	}
}
