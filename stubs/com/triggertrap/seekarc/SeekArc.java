// Stand-in for SeekArc (com.triggertrap:seekarc): not the real library; a ring filled by setProgress(0..100).
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Only draws here; unlike SeekArc, it does not respond to touch or read its attributes from XML.
 */
public class SeekArc extends View {
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mProgress;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(2 * density);
        mArcPaint.setColor(Color.LTGRAY);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(4 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.rgb(0x33, 0xb5, 0xe5));
    }

    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy) - mProgressPaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, mArcPaint);
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, -90, 360f * mProgress / 100, false, mProgressPaint);
    }
}
