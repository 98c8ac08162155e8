/*
 * Draws a row of equal-radius circles, one per Dot, and each Dot's animators move and recolour it.
 * The constructor reads dot radius, dot count and an optional colour array from XML attributes,
 * creates the Dots and posts a DotStarter. onMeasure lays the dots out along the bottom edge.
 * onDraw paints them and records the canvas clip bounds, which redraw then uses to repaint part or
 * all of the view. setNumberOfDots resizes the row at run time, cloning the first dot's animators
 * for any dots it adds.
 */
package com.taltafen.vpnmasterapp.dotloader;

import ui.DotStarter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.taltafen.vpnmasterapp.R;

import anim.DotColorListener;
import anim.EasingCurve;
import anim.Dot;
import anim.DotUpdateListener;

public class DotLoader extends View {
    public float bottomY;
    public float baseX;
    public Rect clipRect;
    public int dotRadius;
    public float dotSpacing;
    public Integer[] colors;
    public final EasingCurve easing;
    public Dot[] dots;

    public DotLoader(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Easing curve used by the dot animations
        PointF startPoint = new PointF(0.62f, 0.28f);
        PointF endPoint = new PointF(0.23f, 0.99f);
        EasingCurve curve = new EasingCurve();
        curve.cubicTerm = new PointF();
        curve.quadraticTerm = new PointF();
        curve.linearTerm = new PointF();
        float startX = startPoint.x;
        if (startX < 0.0f || startX > 1.0f) {
            throw new IllegalArgumentException("startX value must be in the range [0, 1]");
        }
        float endX = endPoint.x;
        if (endX < 0.0f || endX > 1.0f) {
            throw new IllegalArgumentException("endX value must be in the range [0, 1]");
        }
        curve.start = startPoint;
        curve.end = endPoint;
        this.easing = curve;
        // Without an AttributeSet nothing below runs, leaving colors, dots and clipRect null.
        // onMeasure and onDraw both read dots, so the view expects to be inflated from XML with
        // attributes.
        if (attributeSet != null) {
            Resources.Theme theme = context.getTheme();
            TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, R.styleable.DotLoader, 0, 0);
            try {
                // The radius defaults to 0 and the dot count to 1; the colour array resource is
                // optional.
                float radius = typedArray.getDimension(R.styleable.DotLoader_dot_radius, 0.0f);
                int dotCount = typedArray.getInteger(R.styleable.DotLoader_number_of_dots, 1);
                final int resourceId = typedArray.getResourceId(R.styleable.DotLoader_color_array, 0);
                // With no colour array, each of the dotCount entries is colour 0, which is fully
                // transparent in Android ARGB. With an array, colors takes the array's length,
                // which need not match dotCount.
                if (resourceId == 0) {
                    this.colors = new Integer[dotCount];
                    for (int i = 0; i < dotCount; i++) {
                        this.colors[i] = 0;
                    }
                } else {
                    int[] intArray = getResources().getIntArray(resourceId);
                    this.colors = new Integer[intArray.length];
                    for (int i = 0; i < intArray.length; i++) {
                        this.colors[i] = Integer.valueOf(intArray[i]);
                    }
                }
                this.dotRadius = (int) radius;
                this.clipRect = new Rect(0, 0, 0, 0);
                this.dots = new Dot[dotCount];
                for (int i = 0; i < dotCount; i++) {
                    this.dots[i] = new Dot(this, this.dotRadius, i);
                }
                // DotStarter, built with code 26, is posted to run 10 ms later on the view's
                // message queue, after every Dot exists.
                postDelayed(new DotStarter(26, this), 10L);
            } finally {
                // Recycling returns the TypedArray to the system pool and runs even if reading an
                // attribute throws; the array must not be touched afterwards.
                typedArray.recycle();
            }
        }
    }

    /**
     * Any zero edge means the whole view is invalidated. Clip bounds usually start at (0, 0), so
     * that is the common path: bounds (0, 0, 90, 60) have left 0 and redraw everything, while (5,
     * 5, 90, 60) repaints only that rectangle. Before the first draw clipRect is all zeros, so the
     * whole view is invalidated.
     */
    public static void redraw(DotLoader dotLoader) {
        Rect rect = dotLoader.clipRect;
        if (rect == null || rect.left == 0 || rect.top == 0 || rect.right == 0 || rect.bottom == 0) {
            dotLoader.invalidate();
        } else {
            dotLoader.invalidate(rect);
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect rect = this.clipRect;
        // getClipBounds writes into the shared clipRect, so redraw always sees the bounds of the
        // most recent draw.
        canvas.getClipBounds(rect);
        for (Dot dot : this.dots) {
            canvas.drawCircle(dot.x, dot.y, dot.radius, dot.paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Three diameters plus vertical padding: radius 10 and no padding give a preferred height
        // of 60.
        int preferredHeight = getPaddingBottom() + getPaddingTop() + (this.dotRadius * 6);
        // UNSPECIFIED takes the preferred height.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            heightSize = heightSize;
        } else if (heightMode != View.MeasureSpec.AT_MOST) {
            heightSize = preferredHeight;
        } else {
            heightSize = Math.min(preferredHeight, heightSize);
        }
        // Each slot is one diameter plus a gap of one radius, three radii in all. Radius 10 and
        // three dots give spacing 30 and width 90, with no horizontal padding added.
        this.dotSpacing = (float) (this.dotRadius * 2 + this.dotRadius);
        int totalWidth = (int) (this.dotSpacing * this.dots.length);
        // EXACTLY keeps the parent's width even if the dots overflow it. AT_MOST caps the wanted
        // width, and UNSPECIFIED takes it as is.
        if (widthMode != View.MeasureSpec.EXACTLY) {
            if (widthMode != View.MeasureSpec.AT_MOST) {
                widthSize = totalWidth;
            } else {
                widthSize = Math.min(totalWidth, widthSize);
            }
        }
        float length = (float) this.dots.length;
        for (int i = 0; ((float) i) < length; i++) {
            Dot dot = this.dots[i];
            // Centres sit one radius in from the left and bottom edges: radius 10, spacing 30 and
            // height 60 put the dots at x 10, 40 and 70, all at y 50. bottomY and baseX store that
            // resting y and the first x.
            dot.x = (((float) i) * this.dotSpacing) + ((float) this.dotRadius);
            dot.y = (float) (heightSize - this.dotRadius);
        }
        this.bottomY = ((float) heightSize) - ((float) this.dotRadius);
        this.baseX = (float) this.dotRadius;
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Shrinking keeps the first count dots. Growing needs at least one existing dot, because new dots
     * copy from the previous dot and from dot 0.
     */
    public void setNumberOfDots(int count) {
        // A negative count throws NegativeArraySizeException, and an equal count copies every dot
        // and adds none. Nothing here requests a layout, so added dots keep neighbour-based
        // positions until the next onMeasure, and the measured width still reflects the old count.
        Dot[] dotArr = new Dot[count];
        Dot[] dotArr2 = this.dots;
        if (count < dotArr2.length) {
            System.arraycopy(dotArr2, 0, dotArr, 0, count);
        } else {
            System.arraycopy(dotArr2, 0, dotArr, 0, dotArr2.length);
            int length = this.dots.length;
            while (length < count) {
                Dot dot = new Dot(this, this.dotRadius, length);
                dotArr[length] = dot;
                Dot dot2 = dotArr[length - 1];
                dot.x = dot2.x + this.dotSpacing;
                // Half the neighbour's y places the new dot higher on screen than its neighbour; a
                // neighbour at y 50 gives 25.
                dot.y = dot2.y / 2.0f;
                dot.colorIndex = dot2.colorIndex;
                dot.paint.setColor(dot.colors[dot.colorIndex].intValue());
                // New dots reuse the first dot's animators, rebound to themselves
                ValueAnimator jumpAnimator = dotArr[0].jumpAnimator.clone();
                jumpAnimator.removeAllUpdateListeners();
                jumpAnimator.addUpdateListener(new DotUpdateListener(dot, this, 1));
                // Jumps are staggered by 100 ms per position, so the dot at position 3 starts 300
                // ms after its animator is started. The replacement colour listener gets this
                // view's colors array.
                jumpAnimator.setStartDelay(dot.position * 100);
                jumpAnimator.removeAllListeners();
                jumpAnimator.addListener(new DotColorListener(dot, this.colors));
                dot.jumpAnimator = jumpAnimator;
                ValueAnimator landAnimator = dotArr[0].landAnimator.clone();
                // Only update listeners are replaced on the landing clone, so any other listeners
                // that dot 0's landing animator carries stay on the copy.
                landAnimator.removeAllUpdateListeners();
                landAnimator.addUpdateListener(new DotUpdateListener(dot, this, 0));
                dot.landAnimator = landAnimator;
                // Each added dot's jump animator is started here, inside the loop, once its
                // listeners are rebound.
                dotArr[length].jumpAnimator.start();
                length++;
            }
        }
        // The new array replaces dots only after every added dot is built, so onDraw and onMeasure
        // never see a partly filled row.
        this.dots = dotArr;
    }
}
