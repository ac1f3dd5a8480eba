/*
 * Checks that ViewTransform shifts a laid-out view's drawn matrix and asks the parent to redraw
 * both the old and new bounds. It also checks that setting an unchanged value asks for no redraw.
 * Last, it checks that the instance is cached per view until the view is given another animation.
 */
package com.cynoza.view.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewTransformTest {
    /** Records the area the view asks its parent to redraw. */
    static class Parent extends FrameLayout {
        Rect dirty;

        Parent(Context context) {
            super(context);
        }

        @Override
        public void invalidate(int l, int t, int r, int b) {
            // Keeps only the latest request, so the test can clear it and see whether another one
            // arrives.
            dirty = new Rect(l, t, r, b);
            super.invalidate(l, t, r, b);
        }
    }

    private static float translationY(ViewTransform transform, long time) {
        Transformation transformation = new Transformation();
        transform.getTransformation(time, transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // MTRANS_Y is the vertical translation entry of the 3x3 matrix.
        return values[Matrix.MTRANS_Y];
    }

    @Test
    public void translationYMovesTheDrawnViewAndRedrawsTheOldAndNewBounds() {
        Parent parent = new Parent(RuntimeEnvironment.getApplication());
        View view = new View(parent.getContext());
        parent.addView(view);
        view.layout(10, 20, 60, 50);

        ViewTransform transform = ViewTransform.getInstance(view);
        transform.setTranslationY(40.5f);
        // The old bounds run from 20 to 50 and the new ones from 60.5 to 90.5. Their union,
        // rounded outward, ends at 91.
        assertEquals(new Rect(10, 20, 60, 91), parent.dirty);
        assertEquals(40.5f, translationY(transform, 1000), 0);
        // Equal values at 1000 ms and 5000 ms show that the transform does not change over time.
        assertEquals(40.5f, translationY(transform, 5000), 0);

        parent.dirty = null;
        transform.setTranslationY(40.5f);
        assertNull(parent.dirty);

        assertSame(transform, ViewTransform.getInstance(view));
        view.setAnimation(new AlphaAnimation(0, 1));
        // Another animation replaces the cached instance, so getInstance makes a new one and
        // attaches it as the view's animation.
        assertNotSame(transform, ViewTransform.getInstance(view));
        assertSame(view.getAnimation(), ViewTransform.getInstance(view));
    }
}
