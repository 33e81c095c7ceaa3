/*
 * Draws one bitmap turned toward a fixed direction relative to the current heading. The direction
 * is given once to the constructor. mValues is public and set from outside, and nothing is drawn
 * until it is non-null. The bitmap is decoded in the constructor, and if that runs out of memory,
 * each draw tries to decode it again until it succeeds.
 */
package com.VelriRen.i.muslim.prayer.times.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.Toast;

import com.VelriRen.i.muslim.prayer.times.R;

public class QuiblaCompass extends View {
    Context context;
    /**
     * Only the first element is read, taken as the current heading in degrees.
     */
    public float[] mValues;
    float quiblaDirec;
    private Paint paint;
    Bitmap bmp;

    public QuiblaCompass(Context context, float direction) {
        super(context);
        this.context = context;
        quiblaDirec = direction;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        try {
            bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qipla22);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.memory_error_loading_image_in_quibla_view, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp == null) {
            try {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.qipla22);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return;
            }
        }
        try {
            canvas.save();
            int w = this.getWidth();
            int h = this.getHeight();
            int cx = w / 2;
            int cy = h / 2;

            if (mValues != null) {
                // Rotates about the centre by the direction minus the heading. Example: a heading
                // of 90 and a direction of 120 give +30, which turns the image 30 degrees
                // clockwise.
                canvas.rotate(-mValues[0] + quiblaDirec, cx, cy);
                // The bitmap is scaled to the full view size on every draw, so it fills the view
                // whatever size the view has.
                canvas.drawBitmap(Bitmap.createScaledBitmap(bmp, w, h, false), 0, 0, paint);
                canvas.restore();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

}
