/*
 * Robolectric tests of the DotLoader laid out inside SplashActivity; they read its dots array and
 * fields directly. Choreographer frames are paused, so the dot animators advance only as play
 * steps the main looper, 16 ms at a time. One test checks that drawing emits one circle per dot,
 * in order, with that dot's position, radius and colour, and how a jump changes height and colour
 * over time. The other checks that resizing the row keeps the existing dots and appends new ones.
 */
package com.taltafen.vpnmasterapp.dotloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;

import anim.Dot;

import com.taltafen.vpnmasterapp.R;
import com.taltafen.vpnmasterapp.activities.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/** The splash screen's loader: a row of dots that bounce and change colour. */
@RunWith(RobolectricTestRunner.class)
public class DotLoaderTest {
    @Before
    public void pauseFrames() {
        // The dots bounce for good: frames must come only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
    }

    private static void play(int millis) {
        // The loop rounds up to whole 16 ms steps: play(250) runs 16 steps and advances 256 ms.
        for (int t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private DotLoader loader() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        play(16);
        return splash.findViewById(R.id.loder);
    }

    @Test
    public void drawsItsDotsAndBouncesThemThroughTheColours() {
        DotLoader loader = loader();
        List<String> circles = new ArrayList<>();
        // The overridden drawCircle records each call instead of painting, so the list holds
        // exactly the circles draw asked for.
        loader.draw(new Canvas(Bitmap.createBitmap(loader.getWidth(), loader.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                circles.add(x + "," + y + "," + radius + "," + paint.getColor());
            }
        });
        List<String> expected = new ArrayList<>();
        for (Dot dot : loader.dots) {
            expected.add(dot.x + "," + dot.y + "," + dot.radius + "," + dot.paint.getColor());
        }
        assertEquals(expected, circles);
        // Neighbouring dot centres sit three radii apart, for example 30 px for a radius of 10.
        assertEquals(3f * loader.dotRadius, loader.dots[1].x - loader.dots[0].x, 0f);
        Dot first = loader.dots[0];
        float rest = loader.bottomY;
        play(250);
        assertTrue(first.y < rest);
        assertEquals(1, first.colorIndex);
        // Up, down, then the next jump takes the next colour.
        play(750);
        assertEquals(2, first.colorIndex);
        assertTrue(first.y < rest);
    }

    @Test
    public void setNumberOfDotsGrowsOrShrinksTheRow() {
        DotLoader loader = loader();
        Dot[] three = loader.dots.clone();
        loader.setNumberOfDots(5);
        assertEquals(three[2], loader.dots[2]);
        assertEquals(three[2].x + loader.dotSpacing, loader.dots[3].x, 0f);
        assertEquals(loader.dots[3].x + loader.dotSpacing, loader.dots[4].x, 0f);
        // The new dot at index 4 must wait 400 ms before its jump, and its animator must already
        // be started by setNumberOfDots.
        assertEquals(400L, loader.dots[4].jumpAnimator.getStartDelay());
        assertTrue(loader.dots[4].jumpAnimator.isStarted());
        loader.setNumberOfDots(2);
        // Shrinking keeps the row's first two dots and drops the rest.
        assertArrayEquals(new Dot[] {three[0], three[1]}, loader.dots);
    }
}
