/*
 * Touches build one Path at a time. onDraw paints the kept bitmap and then the live path over it.
 * Lifting the finger draws the path into bitmap through canvas and empties the path. Each size
 * change makes a new blank bitmap filled with backgroundColor, so bitmap holds only the strokes
 * made since the last size change.
 */
package com.dradevex.cims;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The signature pad of ActivitySign: finger strokes are drawn into bitmap, which the screen hands
 * back as the signature. canvas draws into bitmap and is null until the view has a size.
 */
public class SignView extends View {
    public Bitmap bitmap;
    public Canvas canvas;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int paintColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;
    public final Path path = new Path();
    public float lastX, lastY;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero width or height keeps the old bitmap, since createBitmap rejects zero sizes.
        if (w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            canvas.drawColor(backgroundColor);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        if (bitmap != null) {
            c.drawBitmap(bitmap, 0, 0, null);
        }
        c.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                break;
            // lastX and lastY hold the previous event's point and are set after the switch. For
            // example, a previous point of (10, 20) and a current one of (30, 40) curve toward
            // (20, 30), with (10, 20) as the control point.
            case MotionEvent.ACTION_MOVE:
                // Smooth strokes: a quadratic curve through the midpoint of each move.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(x, y);
                // Without a size there is no canvas, so the stroke is reset without being kept.
                if (canvas != null) {
                    canvas.drawPath(path, paint);
                }
                path.reset();
                break;
            default:
                // Other actions are not consumed, and they leave the path and the last point as
                // they are.
                return false;
        }
        lastX = x;
        lastY = y;
        invalidate();
        return true;
    }
}
