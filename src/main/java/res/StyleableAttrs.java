package res;

import com.taltafen.vpnmasterapp.R;

/**
 * Styleable attribute sets of the app's custom views.
 */
public final class StyleableAttrs {
    /** DotLoader: index 0 colour array, 1 dot radius, 2 number of dots. */
    public static final int[] DOT_LOADER = R.styleable.DotLoader;
}
