package com.melvetro.coolerphone.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Fills its lower half with layers of sine waves in one translucent colour, each a phase apart.
 */
public class WaveView extends View {

    public enum ShapeType {
        SQUARE
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int waveLayers = 1;
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void configure(int waveLayers, int overlayColor) {
        this.waveLayers = waveLayers;
        paint.setColor(overlayColor);
        invalidate();
    }

    /** SQUARE, the only shape, is the whole rectangle the waves are drawn in already. */
    public void setShapeType(ShapeType shapeType) {
    }

    /** Shifts the waves, in radians. */
    public void setPhase(float phase) {
        this.phase = phase;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float amplitude = height / 20f;
        for (int layer = 0; layer < waveLayers; layer++) {
            double layerPhase = phase + 2 * Math.PI * layer / waveLayers;
            path.reset();
            path.moveTo(0, height);
            for (int x = 0; x <= width; x += 4) {
                path.lineTo(x, (float) (height / 2f + amplitude * Math.sin(2 * Math.PI * x / width + layerPhase)));
            }
            path.lineTo(width, height);
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
