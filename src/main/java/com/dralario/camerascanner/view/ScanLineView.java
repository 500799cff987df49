/*
 * Shows a soft coloured band sweeping left to right while a scan runs, and afterwards a full-width
 * gradient. start() replaces any earlier animator with one that loops from 0 to 1 every 1.5 s and
 * stores each value in progress. onDraw picks its picture from whether that animator is running.
 * stopAnimator cancels and drops the animator, and it also runs when the view is detached.
 */
package com.dralario.camerascanner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class ScanLineView extends View {

    public ValueAnimator animator;
    public float progress = 0f;
    public int lineColor = 0xFF667EEA;
    public final Paint paint;

    public ScanLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public final void start() {
        // Cancelling first means repeated calls never leave two animators redrawing the view.
        stopAnimator();
        setVisibility(View.VISIBLE);
        lineColor = 0xFF667EEA;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public final void stopAnimator() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        // A zero width or height means there is nothing to draw yet.
        if (w == 0 || h == 0) return;

        // 扫描中：移动渐变光带
        if (animator != null && animator.isRunning()) {
            // The band is 30% of the width and centred at progress × w; at progress 0, half of it
            // lies past the left edge, and the clamped drawRect cuts that part away.
            float center = progress * w;
            float halfBand = w * 0.3f / 2f;
            float left = center - halfBand;
            float right = center + halfBand;
            // Masking off the top byte gives the same RGB fully transparent, and OR-ing 0x80000000
            // gives it at about half alpha, so the band fades from clear edges to the solid colour
            // in its middle.
            int transparent = lineColor & 0xFFFFFF;
            int edge = (lineColor & 0xFFFFFF) | 0x80000000;
            int[] colors = {transparent, edge, lineColor, edge, transparent};
            float[] positions = {0f, 0.3f, 0.5f, 0.7f, 1f};
            paint.setShader(new LinearGradient(left, 0, right, 0,
                    colors, positions, Shader.TileMode.CLAMP));
            canvas.drawRect(Math.max(0, left), 0, Math.min(w, right), h, paint);
        }
        // 扫描完成：整条渐变填充
        else if (progress >= 1f) {
            // Each channel is raised by 76.5 and capped at 255; a channel of 200 becomes 255. This
            // gives a lighter opaque shade for both gradient ends around the base colour.
            int r = Math.min(255, (int) ((lineColor >> 16 & 0xFF) + 76.5f));
            int g = Math.min(255, (int) ((lineColor >> 8 & 0xFF) + 76.5f));
            int b = Math.min(255, (int) ((lineColor & 0xFF) + 76.5f));
            int dim = 0xFF000000 | (r << 16) | (g << 8) | b;
            paint.setShader(new LinearGradient(0, 0, w, 0,
                    new int[]{dim, lineColor, dim}, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, w, h, paint);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimator();
    }
}
