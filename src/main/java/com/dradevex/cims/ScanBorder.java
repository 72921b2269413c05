/*
 * Draws a translucent green frame, centered horizontally and one tenth of the height from the top
 * and bottom, and darkens everything outside it with four translucent black rectangles.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui2.AppUtils;

public class ScanBorder extends View
{
	/**
	 * 扫描框的绘制参数（边框画笔和半透明区域画笔）
	 */
	public final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public final Paint maskPaint;

	public ScanBorder(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		borderPaint.setColor(0xFF00FF00); // 绿色边框
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(AppUtils.dpToPx(getContext(), 2.5f));
		// setAlpha after setColor replaces the color's full alpha with 100 out of 255.
		borderPaint.setAlpha(100); // 半透明

		// 半透明蒙层完成剩余区域的着色，目标是扫描框以外的区域覆盖更黑
		maskPaint = new Paint();
		maskPaint.setColor(Color.BLACK);
		maskPaint.setAlpha(50);
	}

	@Override
	public final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 窗口宽高
		int cw = getWidth(), ch = getHeight();
		// 上、下方各留出高度的1/10
		int lit = ch / 10, bit = ch - lit;
		// 开始绘制
		// 画扫描框外（左、上、右、下）的阴影区域
		int x1 = cw / 2 - (ch - 2 * lit) * 7 / 10;
		canvas.drawRect(0, 0, x1, ch, maskPaint); // 左阴影区域
		canvas.drawRect(x1, 0, cw-x1, lit, maskPaint); // 上阴影区域
		canvas.drawRect(x1, bit, cw-x1, ch, maskPaint); // 下阴影区域
		canvas.drawRect(cw-x1, 0, cw, ch, maskPaint); // 右阴影区域
		canvas.drawRect(x1, lit, cw-x1, bit, borderPaint); // 绘制边框（不填充）
	}
}
