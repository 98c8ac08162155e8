package anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Listens to a dot's jump: each jump takes the next colour of the array, and when the jump ends the
 * dot lands and its next jump starts once the landing is over, so the dot keeps bouncing.
 */
public class DotColorListener extends AnimatorListenerAdapter {
    private final Dot dot;
    private final Integer[] colors;

    public DotColorListener(Dot dot, Integer[] colors) {
        this.dot = dot;
        this.colors = colors;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        // The index wraps: with three colours it runs 1, 2, 0, 1 and so on.
        dot.colorIndex = (dot.colorIndex + 1) % colors.length;
        dot.paint.setColor(colors[dot.colorIndex]);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dot.landAnimator.start();
        // Later jumps wait out the 400 ms landing. Every dot's cycle is then 800 ms, so the
        // stagger between dots stays.
        dot.jumpAnimator.setStartDelay(dot.landAnimator.getDuration());
        dot.jumpAnimator.start();
    }
}
