/*
 * Records finger movement into one Path that persists across strokes, draws it on screen, and
 * renders the same path onto a white bitmap for the signature; clear empties the path.
 */
package com.lanmezo.universal.internal.proposition;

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
 * The pad the proposition is signed on: it draws the strokes of the finger.
 */
public class SignaturePad extends View {

    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignaturePad(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        // The width scales with screen density: 6 dp gives 12 pixels on a density-2.0 screen.
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // moveTo starts a new stroke without drawing a line from the previous one.
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Up, cancel and other actions skip the redraw; returning true on down keeps the
                // gesture's later events coming.
                return true;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    /**
     * A new bitmap of the signature, black on white, the size of the pad; the caller owns it.
     */
    public Bitmap getBitmap() {
        // A pad not yet laid out has zero size, which createBitmap rejects, so the bitmap is at
        // least 1 by 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
        return bitmap;
    }

    public void clear() {
        path.reset();
        invalidate();
    }
}
