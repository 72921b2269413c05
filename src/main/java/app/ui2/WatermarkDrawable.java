/*
 * Draws text as a repeated, rotated watermark across its bounds. draw scales textSize by the
 * system scaledDensity, rotates the canvas by angle and draws rows spaced one seventh of the
 * bounds' diagonal apart. Every second row is shifted by one text width so the copies alternate,
 * and the canvas is restored afterwards. angle, textSize, color and text must be set before
 * drawing.
 */
package app.ui2;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public final class WatermarkDrawable extends Drawable
{
    public final Paint paint = new Paint();
    public float angle;
    public float textSize;
    public int color;
    public String text;

    @Override
    public void draw(Canvas canvas)
    {
        // horizon is the diagonal from the origin to the bottom-right corner, so the rows still
        // span the view after rotation. Bounds of 300 by 400 give 500, and gap 500/7 = 71.
        int horizon = (int) Math.sqrt(this.getBounds().right * this.getBounds().right + this.getBounds().bottom * this.getBounds().bottom);
        this.paint.setColor(this.color);
        this.paint.setTextSize((int) (this.textSize * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f));
        this.paint.setAntiAlias(true);
        float measureText = this.paint.measureText(this.text);
        canvas.drawColor(Color.TRANSPARENT);
        canvas.save();
        canvas.rotate(this.angle);

        // Each row starts one bounds width left of the origin. Copies step by two text widths,
        // which leaves a text-wide gap that the next row's shift fills.
        float mov = -this.getBounds().right;
        int spaceLine = 7; // 水印间行距

        int gap = horizon / spaceLine;
        int counter = 0;

        // 行距或文字宽度为0时无法推进循环
        if (gap <= 0 || measureText <= 0)
        {
            canvas.restore();
            return;
        }

        for (int posY = gap; posY <= horizon; posY += gap)
        {
            float shift = (counter % 2) * measureText; // 水印排间偏移
            counter++;

            for (float posX = mov + shift; posX < this.getBounds().right; posX += measureText * 2)
            {
                canvas.drawText(this.text, posX, posY, this.paint);
            }
        }

        canvas.restore();
    }

    @Override
    public void setAlpha(int i)
    {
        // 做透明处理时需要用到，此处没用到
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        // 在设置画笔颜色滤镜时用到，此处没用到
    }

    @Override
    public int getOpacity()
    {
        // 确定像素的透明度
        return PixelFormat.TRANSLUCENT;
    }
}
