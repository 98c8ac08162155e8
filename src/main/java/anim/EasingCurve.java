package anim;

import android.animation.TimeInterpolator;
import android.graphics.PointF;

/**
 * Cubic Bezier easing from (0, 0) to (1, 1) over the control points start and end: for the time
 * fraction x it finds the curve parameter t with B(t).x = x and returns B(t).y.
 */
public class EasingCurve implements TimeInterpolator {
    public PointF start;
    public PointF end;
    // Per axis B(t) = ((cubicTerm * t + quadraticTerm) * t + linearTerm) * t.
    public PointF cubicTerm;
    public PointF quadraticTerm;
    public PointF linearTerm;

    @Override
    public float getInterpolation(float x) {
        // The terms are rebuilt from start and end on every call, so moving a control point takes
        // effect at once. The three term points must be set before the first call. For start.x
        // 0.25 and end.x 0.75, the x terms are linear 0.75, quadratic 0.75 and cubic -0.5, which
        // gives B(1).x = 1.
        linearTerm.set(3 * start.x, 3 * start.y);
        quadraticTerm.set(3 * (end.x - start.x) - linearTerm.x, 3 * (end.y - start.y) - linearTerm.y);
        cubicTerm.set(1 - linearTerm.x - quadraticTerm.x, 1 - linearTerm.y - quadraticTerm.y);
        // Newton's method on B(t).x - x, starting from t = x.
        float t = x;
        // At most 14 steps. The loop stops early once B(t).x is within 1e-4 of x.
        for (int i = 0; i < 14; i++) {
            float error = ((cubicTerm.x * t + quadraticTerm.x) * t + linearTerm.x) * t - x;
            if (Math.abs(error) < 1e-4f) {
                break;
            }
            t -= error / ((3 * cubicTerm.x * t + 2 * quadraticTerm.x) * t + linearTerm.x);
        }
        // The eased value is the y of the t found for x.
        return ((cubicTerm.y * t + quadraticTerm.y) * t + linearTerm.y) * t;
    }
}
