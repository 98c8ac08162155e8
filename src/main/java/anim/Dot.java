package anim;

import android.animation.ValueAnimator;
import android.graphics.Paint;

import com.taltafen.vpnmasterapp.dotloader.DotLoader;

/**
 * One dot of a DotLoader: its centre, paint and colour, and the animators that make it jump up from
 * the rest line and land back on it. The first jump waits 100 ms per position, so the dots rise one
 * after another.
 */
public class Dot {
    public float x;
    public float y;
    public final float radius;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int colorIndex;
    public final Integer[] colors;
    public final int position;
    public ValueAnimator jumpAnimator;
    public ValueAnimator landAnimator;

    public Dot(DotLoader loader, int radius, int position) {
        this.radius = radius;
        this.position = position;
        this.colors = loader.colors;
        // colorIndex starts at 0, so the first colour shows until the first jump moves it to index
        // 1. The colours array must not be empty.
        paint.setColor(colors[colorIndex]);
        jumpAnimator = ValueAnimator.ofFloat(0f, 1f);
        jumpAnimator.setDuration(400L);
        jumpAnimator.setInterpolator(loader.easing);
        // Position 3 waits 300 ms before its first jump. DotColorListener replaces this delay
        // after that jump.
        jumpAnimator.setStartDelay(position * 100L);
        jumpAnimator.addUpdateListener(new DotUpdateListener(this, loader, 1));
        jumpAnimator.addListener(new DotColorListener(this, colors));
        landAnimator = ValueAnimator.ofFloat(0f, 1f);
        landAnimator.setDuration(400L);
        landAnimator.setInterpolator(loader.easing);
        // The landing has no DotColorListener, so only jumps change colour and start the next
        // cycle.
        landAnimator.addUpdateListener(new DotUpdateListener(this, loader, 0));
    }
}
