package anim;

import android.animation.ValueAnimator;

import com.taltafen.vpnmasterapp.dotloader.DotLoader;

/**
 * Moves a dot as its animator runs and redraws the loader. Kind 1 is the jump: from the rest line
 * (bottomY) up to the top, one radius below the view's top edge (baseX holds that radius). Kind 0
 * is the landing: from the top back down to the rest line.
 */
public class DotUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final Dot dot;
    private final DotLoader loader;
    private final int kind;

    public DotUpdateListener(Dot dot, DotLoader loader, int kind) {
        this.dot = dot;
        this.loader = loader;
        this.kind = kind;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float value = (Float) animation.getAnimatedValue();
        // The travel distance: bottomY 60 and baseX 10 give 50 px.
        float height = loader.bottomY - loader.baseX;
        switch (kind) {
            case 1:
                // A value of 0 is the rest line and 1 is the top.
                dot.y = loader.bottomY - value * height;
                break;
            case 0:
                // Runs the same path in reverse, from the top at 0 down to the rest line at 1.
                dot.y = loader.baseX + value * height;
                break;
        }
        // Every frame redraws the loader, so moves show without another invalidate.
        DotLoader.redraw(loader);
    }
}
