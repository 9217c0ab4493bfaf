/*
 * Draws an indicator's track between two clamped offsets, either as a straight line or as a slice
 * of a precomputed wave. updatePath builds the wave, or a flat line, across width and loads it
 * into pathMeasure. drawIndicator turns the offsets into pixel ends, sizes a rounded cap for each
 * end, and draws the track and caps with drawConnector, using the two ConnectorEnd objects in
 * pathPair. path, matrix, pathMeasure, segmentPath and both ends are reused and reset on every
 * draw. width, the radii, strokeWidth and pathPair must be set before drawing.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.Pair;

import androidx.core.math.MathUtils;

import com.google.android.material.color.MaterialColors;

public final class ConnectorDrawable extends BaseIndicatorDrawable {

    public float width;
    /**
     * The step size seen by the last wavy draw; when it changes, drawIndicator rebuilds the path.
     */
    public int lastSteps;
    public float strokeWidth;
    /**
     * When radiusA and radiusB differ, an end's radius is radiusA at the track edge and blends
     * toward radiusB until the end is maxRadius pixels in.
     */
    public float radiusA;
    public float radiusB;
    /**
     * Wave height factor, multiplied by leftElongation to give the drawn amplitude.
     */
    public float elongation;
    /**
     * Share of the track the indicator spans, counted back from the end: normalized offsets map
     * into [1 - offset, 1].
     */
    public float offset;
    public Pair pathPair;
    /**
     * Chooses selectedStep or unselectedStep. drawInactive clears it.
     */
    public boolean selected;
    /**
     * width divided by the whole number of steps, so a whole number of periods spans the width
     * exactly.
     */
    public float stepSize;

    public ConnectorDrawable(IndicatorConfig config) {
        super(config);
    }

    @Override
    public final int getPreferredWidth() {
        IndicatorConfig config = this.config;
        int indicatorSize = config.indicatorSize;
        int spacingTotal = config.spacing * 2;
        return spacingTotal + indicatorSize;
    }

    @Override
    public final void updatePath() {
        Path path = this.path;
        path.rewind();
        IndicatorConfig config = this.config;
        if (config.isElongating(this.selected)) {
            int step = this.selected ? config.selectedStep : config.unselectedStep;
            float width = this.width;
            // The step count is truncated. For example, width 100 and step 30 give 3 steps and a
            // stepSize of 33.3. The loop then builds 4 periods, one more than the width, and
            // drawIndicator uses that extra period to slide the phase.
            int steps = (int) (width / step);
            this.stepSize = width / steps;
            // One wave period is two units long: up to 1 and back down to 0.
            for (int i = 0; i <= steps; i++) {
                int start = i * 2;
                float middle = start + 1;
                // Control points 0.48 in from each end give a smooth S-shaped rise from 0 to 1.
                path.cubicTo(start + 0.48F, 0.0F, middle - 0.48F, 1.0F, middle, 1.0F);
                float end = start + 2;
                path.cubicTo(middle + 0.48F, 1.0F, end - 0.48F, 0.0F, end, 0.0F);
            }

            Matrix matrix = this.matrix;
            matrix.reset();
            // Each two-unit period is scaled to stepSize pixels. Together with the translate, y
            // becomes -2y + 1, mapping 0 to 1 and 1 to -1, so the wave is centered on zero with an
            // amplitude of one.
            matrix.setScale(this.stepSize / 2.0F, -2.0F);
            matrix.postTranslate(0.0F, 1.0F);
            path.transform(matrix);
        } else {
            path.lineTo(this.width, 0.0F);
        }
        // Open measurement, so the length follows the curve and does not close back to the start.
        this.pathMeasure.setPath(path, false);
    }

    /**
     * Example: offset 0.5 and fromOffset 0 give startFraction lerp(0.5, 1, 0) = 0.5, so with width
     * 200 startX is 100 plus any start gap.
     */
    public final void drawIndicator(
            // the canvas on which to draw the indicator.
            Canvas canvas,
            // the paint to use for drawing the shapes in the indicator.
            Paint paint,
            // the start offset (normalized, [0, 1]) for drawing the indicator.
            float fromOffset,
            // the end offset (normalized, [0, 1]) for drawing the indicator.
            float toOffset,
            // the color of the indicator.
            int color,
            int availableLeftInset,
            int availableRightInset,
            float leftElongation,
            float rightElongation,
            boolean allowsElongation
    ) {
        Pair pathPair = this.pathPair;
        float start = MathUtils.clamp(fromOffset, 0.0F, 1.0F);
        float end = MathUtils.clamp(toOffset, 0.0F, 1.0F);
        float startFraction = com.google.android.material.math.MathUtils.lerp(1.0F - this.offset, 1.0F, start);
        float endFraction = com.google.android.material.math.MathUtils.lerp(1.0F - this.offset, 1.0F, end);
        // Only the outer 1% of the track scales the gap. An end exactly on the edge gets no gap,
        // and an end 1% or more in gets the full inset. For example, startFraction 0.005 with an
        // inset of 10 gives 5. endGap mirrors this on the right.
        int startGap = (int) (MathUtils.clamp(startFraction, 0.0F, 0.01F) * availableLeftInset / 0.01F);
        int endGap = (int) ((1.0F - MathUtils.clamp(endFraction, 0.99F, 1.0F)) * availableRightInset / 0.01F);
        float width = this.width;
        int startX = (int) (startFraction * width + startGap);
        int endX = (int) (endFraction * width - endGap);
        float startRadius = this.radiusA;
        float radiusB = this.radiusB;
        float endRadius;
        // Example: radiusA 2, radiusB 6 and width 120 give limit 0.05. A startX of 3 is 0.025 of
        // the width, which is halfway to the limit, so the start radius is 4.
        if (startRadius != radiusB) {
            float maxRadius = Math.max(startRadius, radiusB);
            float totalWidth = this.width;
            float limit = maxRadius / totalWidth;
            startRadius = com.google.android.material.math.MathUtils.lerp(this.radiusA, this.radiusB, MathUtils.clamp(startX / totalWidth, 0.0F, limit) / limit);
            float lastWidth = this.width;
            endRadius = com.google.android.material.math.MathUtils.lerp(this.radiusA, this.radiusB, MathUtils.clamp((lastWidth - endX) / lastWidth, 0.0F, limit) / limit);
        } else {
            endRadius = startRadius;
        }
        // Shifts x so the track is centered on the canvas origin.
        float centerShift = -this.width / 2.0F;
        IndicatorConfig config = this.config;
        // The wave is drawn only if the config elongates for this selection, the caller allows it,
        // and leftElongation is positive.
        boolean wavy = config.isElongating(this.selected) && allowsElongation && leftElongation > 0.0F;
        // When the ends have crossed, nothing is drawn.
        if (startX <= endX) {
            float startCenter = startX + startRadius;
            float endCenter = endX - endRadius;
            float startLength = startRadius * 2.0F;
            float endLength = endRadius * 2.0F;
            paint.setColor(color);
            paint.setAntiAlias(true);
            paint.setStrokeWidth(this.strokeWidth);
            ((ConnectorEnd) pathPair.first).reset();
            ((ConnectorEnd) pathPair.second).reset();
            ((ConnectorEnd) pathPair.first).translate(startCenter + centerShift);
            ((ConnectorEnd) pathPair.second).translate(endCenter + centerShift);
            // At the left edge, when the end cap's right side falls short of the start cap's, the
            // two caps are drawn merged with the right-half fill.
            if (startX == 0 && endCenter + endRadius < startCenter + startRadius) {
                ConnectorEnd first = (ConnectorEnd) pathPair.first;
                float strokeWidth = this.strokeWidth;
                drawConnector(canvas, paint, first, startLength, strokeWidth, startRadius, (ConnectorEnd) pathPair.second, endLength, strokeWidth, endRadius, true);
                return;
            }
            // When the start cap's left side is past the end cap's, the roles are swapped and the
            // left-half fill is used.
            if (startCenter - startRadius > endCenter - endRadius) {
                ConnectorEnd second = (ConnectorEnd) pathPair.second;
                float strokeWidth = this.strokeWidth;
                drawConnector(canvas, paint, second, endLength, strokeWidth, endRadius, (ConnectorEnd) pathPair.first, startLength, strokeWidth, startRadius, false);
                return;
            }
            paint.setStyle(Paint.Style.STROKE);
            // Round stroke caps are used only for rounded caps with cornerFraction exactly 0.5
            // while the current and last positions match. In every other case the caps are butt,
            // and separate caps are drawn afterwards.
            paint.setStrokeCap(config.roundedCaps && config.cornerFraction == 0.5F && config.getCurrentPosition() == config.getLastPosition() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            if (!wavy) {
                float[] startPosition = ((ConnectorEnd) pathPair.first).position;
                float startPointX = startPosition[0];
                float startPointY = startPosition[1];
                float[] endPosition = ((ConnectorEnd) pathPair.second).position;
                canvas.drawLine(startPointX, startPointY, endPosition[0], endPosition[1], paint);
            } else {
                float totalWidth = this.width;
                float startT = startCenter / totalWidth;
                float endT = endCenter / totalWidth;
                int step;
                if (this.selected) {
                    step = config.selectedStep;
                } else {
                    step = config.unselectedStep;
                }
                if (step != this.lastSteps) {
                    this.lastSteps = step;
                    updatePath();
                }
                Path segment = this.segmentPath;
                segment.rewind();
                float shift = -this.width / 2.0F;
                boolean elongating = config.isElongating(this.selected);
                if (elongating) {
                    float waveWidth = this.width;
                    float stepSize = this.stepSize;
                    float cycles = waveWidth / stepSize;
                    // The path holds cycles + 1 periods, so the fractions are scaled by
                    // cycles/(cycles+1) and moved by rightElongation periods, and shift pulls the
                    // result back into place. For example, width 100 and stepSize 25 give cycles 4
                    // and scale 0.8. With rightElongation 0.5, startT 0 becomes 0.1 and shift
                    // drops a further 12.5.
                    float phase = rightElongation / cycles;
                    float scale = cycles / (cycles + 1.0F);
                    startT = (startT + phase) * scale;
                    endT = (endT + phase) * scale;
                    shift -= stepSize * rightElongation;
                }
                PathMeasure pathMeasure = this.pathMeasure;
                float startDistance = pathMeasure.getLength() * startT;
                float endDistance = pathMeasure.getLength() * endT;
                // startWithMoveTo is true, so the segment begins with a move rather than a line
                // from the origin.
                pathMeasure.getSegment(startDistance, endDistance, segment, true);
                ConnectorEnd first = (ConnectorEnd) pathPair.first;
                first.reset();
                // The ends take the wave's position and tangent, so the caps follow the slope of
                // the curve.
                pathMeasure.getPosTan(startDistance, first.position, first.tangent);
                ConnectorEnd second = (ConnectorEnd) pathPair.second;
                second.reset();
                pathMeasure.getPosTan(endDistance, second.position, second.tangent);
                Matrix matrix = this.matrix;
                matrix.reset();
                matrix.setTranslate(shift, 0.0F);
                first.translate(shift);
                second.translate(shift);
                if (elongating) {
                    // The wave stored in the path has an amplitude of one, so the segment and both
                    // end points are scaled by the same factor.
                    float amplitude = this.elongation * leftElongation;
                    matrix.postScale(1.0F, amplitude);
                    first.scale(amplitude);
                    second.scale(amplitude);
                }
                segment.transform(matrix);
                canvas.drawPath(segment, paint);
            }
            // The stroke's round caps already close the ends, so separate caps are skipped.
            if (config.roundedCaps && config.cornerFraction == 0.5F && config.getCurrentPosition() == config.getLastPosition()) {
                return;
            }
            // A cap is drawn only when its end is not at the track edge and its radius is
            // positive.
            if (startCenter > 0.0F && startRadius > 0.0F) {
                drawConnector(canvas, paint, (ConnectorEnd) pathPair.first, startLength, this.strokeWidth, startRadius, null, 0.0F, 0.0F, 0.0F, false);
            }
            if (endCenter < this.width && endRadius > 0.0F) {
                drawConnector(canvas, paint, (ConnectorEnd) pathPair.second, endLength, this.strokeWidth, endRadius, null, 0.0F, 0.0F, 0.0F, false);
            }
        }
    }

    /**
     * Draws a rounded rect length1 long and thickness wide, centered on end1 and rotated to its
     * tangent. When end2 is given, the drawing is clipped to end2's rounded rect and a square
     * half-rect is added on one side of end1, so the two caps merge. bothConnected puts that half
     * on the right, otherwise on the left. Any overlap moves end2 by half the overlap and
     * lengthens it, which changes the shared ConnectorEnd.
     */
    public final void drawConnector(
            Canvas canvas,
            Paint paint,
            ConnectorEnd end1,
            float length1,
            float thickness1,
            float radius1,
            ConnectorEnd end2,
            float length2,
            float thickness2,
            float radius2,
            boolean bothConnected
    ) {
        // Thickness never exceeds strokeWidth.
        float thickness = Math.min(thickness1, this.strokeWidth);
        RectF bounds = new RectF(-length1 / 2.0F, -thickness / 2.0F, length1 / 2.0F, thickness / 2.0F);
        paint.setStyle(Paint.Style.FILL);
        canvas.save();

        if (end2 != null) {
            float[] otherTangent = end2.tangent;
            float[] otherPosition = end2.position;
            float otherThickness = Math.min(thickness2, this.strokeWidth);
            // The other radius shrinks with its thickness and is capped at half its length. For
            // example, radius2 4, thickness 2 and strokeWidth 4 give 2.
            float otherRadius = Math.min(length2 / 2.0F, radius2 * otherThickness / this.strokeWidth);
            RectF fill = new RectF();
            float overlap;

            if (bothConnected) {
                overlap = otherPosition[0] - otherRadius - (end1.position[0] - radius1);
                if (overlap > 0.0F) {
                    end2.translate(-overlap / 2.0F);
                    length2 += overlap;
                }
                fill.set(0.0F, -thickness / 2.0F, bounds.right, thickness / 2.0F);
            } else {
                overlap = otherPosition[0] + otherRadius - (end1.position[0] + radius1);
                if (overlap < 0.0F) {
                    end2.translate(-overlap / 2.0F);
                    length2 -= overlap;
                }
                fill.set(bounds.left, -thickness / 2.0F, 0.0F, thickness / 2.0F);
            }
            RectF otherBounds = new RectF(-length2 / 2.0F, -otherThickness / 2.0F, length2 / 2.0F, otherThickness / 2.0F);
            // The clip is set in end2's rotated frame, and the transform is then undone, so the
            // clip stays in place while end1 is drawn in its own frame.
            canvas.translate(otherPosition[0], otherPosition[1]);
            canvas.rotate(angleOf(otherTangent));
            Path clip = new Path();
            clip.addRoundRect(otherBounds, otherRadius, otherRadius, Path.Direction.CCW);
            canvas.clipPath(clip);
            canvas.rotate(-angleOf(otherTangent));
            canvas.translate(-otherPosition[0], -otherPosition[1]);
            canvas.translate(end1.position[0], end1.position[1]);
            canvas.rotate(angleOf(end1.tangent));
            canvas.drawRect(fill, paint);
            canvas.drawRoundRect(bounds, radius1, radius1, paint);
        } else {
            canvas.translate(end1.position[0], end1.position[1]);
            canvas.rotate(angleOf(end1.tangent));
            canvas.drawRoundRect(bounds, radius1, radius1, paint);
        }
        // Drops the clip and transforms so later drawing is unaffected.
        canvas.restore();
    }

    /**
     * Layers the active color over the inactive one, uses denominator for both insets, and passes
     * allowsElongation false, so the track is always a straight line.
     */
    public final void drawInactive(Canvas canvas, Paint paint, float fromOffset, float toOffset, int activeColor, int inactiveColor, int denominator) {
        int mixedColor = MaterialColors.layer(activeColor, inactiveColor);
        this.selected = false;
        this.drawIndicator(canvas, paint, fromOffset, toOffset, mixedColor, denominator, denominator, 0.0F, 0.0F, false);
    }
}
