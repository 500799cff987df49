/*
 * Draws a half-circle gauge whose scale runs from 0 at the left end to maxValue at the right,
 * along the top half of a circle centred near the bottom edge. setValue stores the reading and
 * asks for a redraw. onDraw then works out every size from the current width and paints, in order,
 * the grey base arc, four coloured bands, ticks with labels, the needle and the pivot dot, so each
 * later item sits on top of the earlier ones.
 */
package com.dralario.camerascanner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GaugeView extends View {

    // 分段 0=绿 60=黄 100=橙 200=红
    public static final int GREEN = Color.parseColor("#27ae60");
    public static final int YELLOW = Color.parseColor("#f39c12");
    public static final int ORANGE = Color.parseColor("#e67e22");
    public static final int RED = Color.parseColor("#e74c3c");

    /**
     * The paints are built once; onDraw only changes their stroke widths and text size, which
     * follow the current width.
     */
    public final Paint basePaint;
    public final Paint arcPaint;
    public final Paint needlePaint;
    public final Paint tickPaint;
    public final Paint labelPaint;
    public final Paint pivotPaint;
    public final RectF arcBounds;

    public float value = 0f;
    /**
     * The needle angle is 180° plus value/maxValue × 180°, so a reading equal to this puts the
     * needle at 360°, pointing right.
     */
    public final float maxValue = 300f;

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setColor(Color.parseColor("#E0E0E0"));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setStyle(Paint.Style.STROKE);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(Color.parseColor("#333333"));

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStyle(Paint.Style.STROKE);
        tickPaint.setColor(Color.parseColor("#CCCCCC"));

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.parseColor("#999999"));

        pivotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pivotPaint.setStyle(Paint.Style.FILL);
        pivotPaint.setColor(Color.parseColor("#333333"));

        arcBounds = new RectF();
    }

    public void setValue(float v) {
        // Only the upper bound is enforced: 450 becomes 300.
        value = Math.min(v, maxValue);
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // 参数
        float strokeW = w * 0.06f;
        // Every size follows the width alone: for w = 1000 and h = 600 this gives strokeW 60, pad
        // 140, radius 360 and cy 558, so the label ring of radius 450 still fits across the width.
        float labelMargin = w * 0.08f;
        float pad = strokeW + labelMargin;
        float cx = w / 2f;
        float radius = (w - pad * 2) / 2f;
        float cy = h - pad * 0.3f;

        basePaint.setStrokeWidth(strokeW);
        arcPaint.setStrokeWidth(strokeW);
        needlePaint.setStrokeWidth(strokeW * 0.2f);
        tickPaint.setStrokeWidth(strokeW * 0.08f);
        labelPaint.setTextSize(w * 0.04f);

        // 弧形边界
        arcBounds.set(cx - radius, cy - radius,
                cx + radius, cy + radius);

        // 底弧
        canvas.drawArc(arcBounds, 180, 180, false, basePaint);

        // 分段彩色弧
        // 0~60 绿 (180°~216°)
        drawSegment(canvas, 180, 36, GREEN, strokeW);
        // 60~100 黄 (216°~240°)
        drawSegment(canvas, 216, 24, YELLOW, strokeW);
        // 100~200 橙 (240°~300°)
        drawSegment(canvas, 240, 60, ORANGE, strokeW);
        // 200~300 红 (300°~360°)
        drawSegment(canvas, 300, 60, RED, strokeW);

        // 刻度和标签
        String[] labels = {"0", "60", "100", "200", "300"};
        // Each angle is 180 + label/300 × 180; for example 100 gives 240, the same angle where the
        // bands above change colour.
        float[] angles = {180, 216, 240, 300, 360};
        for (int i = 0; i < labels.length; i++) {
            float rad = (float) Math.toRadians(angles[i]);
            // Each tick runs from strokeW inside the arc's centre line to 0.6 × strokeW outside
            // it, so it crosses the band, which reaches strokeW/2 each side.
            float inX = cx + (radius - strokeW) * (float) Math.cos(rad);
            float inY = cy + (radius - strokeW) * (float) Math.sin(rad);
            float outX = cx + (radius + strokeW * 0.6f) * (float) Math.cos(rad);
            float outY = cy + (radius + strokeW * 0.6f) * (float) Math.sin(rad);
            canvas.drawLine(inX, inY, outX, outY, tickPaint);

            float lx = cx + (radius + strokeW * 1.5f) * (float) Math.cos(rad);
            float ly = cy + (radius + strokeW * 1.5f) * (float) Math.sin(rad);
            // drawText's y is the baseline, so shifting it down by 0.35 × text size roughly
            // centres each label on its point.
            canvas.drawText(labels[i], lx, ly + labelPaint.getTextSize() * 0.35f,
                    labelPaint);
        }

        // 指针
        float needleRad = (float) Math.toRadians(180 + value / maxValue * 180);
        // For example, value 150 gives 270°; because y grows downward, sin(270°) is −1 and the tip
        // lies needleLen straight above the centre.
        float needleLen = radius - strokeW * 1.5f;
        float nx = cx + needleLen * (float) Math.cos(needleRad);
        float ny = cy + needleLen * (float) Math.sin(needleRad);
        canvas.drawLine(cx, cy, nx, ny, needlePaint);

        // 中心圆点
        canvas.drawCircle(cx, cy, strokeW * 0.4f, pivotPaint);
    }

    public final void drawSegment(Canvas canvas, float startAngle, float sweepAngle,
                                  int color, float strokeW) {
        // Butt caps let adjacent bands meet flush at their shared angle. This method relies on
        // arcBounds, so it must run after onDraw has set them.
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeW);
        p.setStrokeCap(Paint.Cap.BUTT);
        p.setColor(color);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, p);
    }
}
