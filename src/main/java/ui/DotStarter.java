package ui;

import anim.Dot;

import com.taltafen.vpnmasterapp.dotloader.DotLoader;

/**
 * Posted work on a view. Kind 26: start every dot of the loader jumping (each waits its own start
 * delay).
 */
public final class DotStarter implements Runnable {
    private final int kind;
    private final DotLoader loader;

    public DotStarter(int kind, DotLoader loader) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public void run() {
        // Only kind 26 does anything; any other kind leaves the dots still.
        switch (kind) {
            case 26:
                for (Dot dot : loader.dots) {
                    dot.jumpAnimator.start();
                }
                break;
        }
    }
}
