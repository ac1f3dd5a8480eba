package com.cynoza.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * View Transform, a zero-duration animation that keeps a view translated
 * along the Y axis, for platforms without native view properties.
 */
public final class ViewTransform extends Animation {

	// Set to true if 'preHoneycomb' mode should be used
	public static final boolean preHoneycomb = Integer.valueOf(Build.VERSION.SDK).intValue() < Build.VERSION_CODES.HONEYCOMB;

	// Map of all *active* instances of ViewTransform.
	private final static WeakHashMap<View, ViewTransform> instances = new WeakHashMap<View, ViewTransform>();

	/**
	 * Scratch camera for the X/Y/Z rotations; buildMatrix saves and restores it on every use, so
	 * no rotation carries over between calls.
	 */
	private final Camera camera = new Camera();
	private final WeakReference<View> target;

	private float rotationX;
	private float rotationY;
	private float rotationZ;

	private float alpha = 1;
	private float scaleX = 1;
	private float scaleY = 1;

	private float pivotX;
	private float pivotY;
	private float translationX;
	private float translationY;

	/**
	 * Bounds captured before a change, so the next invalidation covers the area the view is
	 * leaving as well as the one it moves to.
	 */
	private final RectF bounds = new RectF();
	private final RectF dirtyRect = new RectF();
	private boolean pivotSet;
	private final Matrix matrix = new Matrix();

	/**
	 * Provides access to ViewTransform for a given View instance. If the
	 * View's current animation is not the cached instance, it is
	 * <i>replaced</i> with a new one.
	 *
	 * @param target
	 *            The view to transform.
	 * @return The ViewTransform instance attached to the view.
	 */
	public static ViewTransform getInstance(View target) {
		// A cached instance is reused only while it is still the view's current animation. If
		// anything else replaced it, a fresh instance starting from identity is attached.
		ViewTransform vt = instances.get(target);
		if (vt == null || vt != target.getAnimation()) {
			vt = new ViewTransform(target);
			instances.put(target, vt);
		}
		return vt;
	}

	/**
	 * Private Constructor, attaches this animation to the view and keeps it
	 * applied after it ends.
	 *
	 * @param target
	 *            The view to transform.
	 */
	private ViewTransform(View target) {
		// Zero duration plus fill-after makes the transformation apply at once and stay applied
		// after the animation ends.
		setDuration(0);
		setFillAfter(true);
		target.setAnimation(this);
		this.target = new WeakReference<View>(target);
	}

	/**
	 * Sets the Y translation of the view in pixels.
	 *
	 * @param translationY
	 *            The delta in Y coordinate in pixels.
	 */
	public void setTranslationY(float translationY) {
		// Old bounds are captured before the value changes and the new ones are taken in
		// invalidateView. Setting the same value skips both steps.
		if (this.translationY != translationY) {
			captureBounds();
			this.translationY = translationY;
			invalidateView();
		}
	}

	/**
	 * Captures the current 2D bounds of the target view into the internal
	 * {@code bounds} rectangle.
	 */
	private void captureBounds() {
		final View v = target.get();
		if (v != null) {
			computeBounds(bounds, v);
		}
	}

	/**
	 * Invalidates the region containing both the current and old bounds of the
	 * target view.
	 */
	private void invalidateView() {
		final View v = target.get();

		// A detached view has no parent and nothing to redraw.
		if (v != null && v.getParent() != null) {
			final RectF dirty = this.dirtyRect;
			computeBounds(dirty, v);
			// Floor and ceil round outward so partly covered pixels are redrawn; for example left
			// 10.4 and right 20.2 give 10 and 21.
			dirty.union(bounds);
			((View) v.getParent()).invalidate((int) Math.floor(dirty.left), (int) Math.floor(dirty.top), (int) Math.ceil(dirty.right),
					(int) Math.ceil(dirty.bottom));
		}
	}

	/**
	 * Sets the given rectangle to represent the on-screen bounds of the
	 * specified view, including any transformations that have been applied.
	 *
	 * @param outRect
	 *            The rectangle to receive the bounds.
	 * @param v
	 *            The view.
	 */
	private void computeBounds(RectF outRect, View v) {
		outRect.set(0, 0, v.getWidth(), v.getHeight());

		final Matrix m = this.matrix;
		// The matrix is shared scratch space, and buildMatrix only overwrites it when there is a
		// rotation, so it must start as identity.
		m.reset();

		buildMatrix(m, v);
		m.mapRect(outRect);
		outRect.offset(v.getLeft(), v.getTop());

		// Straighten out bounds to be consistent with contract that the right
		// and bottom edges
		// are larger than the left and top edges, respectively
		if (outRect.right < outRect.left) {
			final float t = outRect.right;
			outRect.right = outRect.left;
			outRect.left = t;
		}

		if (outRect.bottom < outRect.top) {
			final float t = outRect.top;
			outRect.top = outRect.bottom;
			outRect.bottom = t;
		}
	}

	/**
	 * Configures a transformation matrix for the specified view, including any
	 * pre-existing transforms that are needed.
	 *
	 * @param outMatrix
	 *            The matrix to prepare.
	 * @param v
	 *            The view.
	 */
	private void buildMatrix(Matrix outMatrix, View v) {
		final float w = v.getWidth();
		final float h = v.getHeight();

		final float px;
		final float py;
		if (pivotSet) {
			px = this.pivotX;
			py = this.pivotY;
		} else {
			// Without an explicit pivot, the view's center is the pivot.
			px = w / 2;
			py = h / 2;
		}

		final float rx = rotationX;
		final float ry = rotationY;
		final float rz = rotationZ;

		if (rx != 0 || ry != 0 || rz != 0) {
			final Camera c = this.camera;
			c.save();

			c.rotateX(rx);
			c.rotateY(ry);
			c.rotateZ(-rz);

			c.getMatrix(outMatrix);
			// Moves the pivot to the origin before rotating and back after, so the view turns
			// about the pivot.
			outMatrix.preTranslate(-px, -py);
			outMatrix.postTranslate(px, py);

			c.restore();
		}

		final float sx = this.scaleX;
		final float sy = this.scaleY;
		if (sx != 1.0f || sy != 1.0f) {
			outMatrix.postScale(sx, sy);
			// Shifts the scaled view so the pivot stays fixed. For w=100, px=50, sx=2, scaling
			// moves the pivot to 100 and this adds -0.5*(200-100) = -50, bringing it back to 50.
			outMatrix.postTranslate(-(px / w) * (sx * w - w), -(py / h) * (sy * h - h));
		}

		// Translation is applied last, so it is never scaled or rotated.
		outMatrix.postTranslate(translationX, translationY);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation transformation) {
		final View view = target.get();
		if (view != null) {
			transformation.setAlpha(alpha);
			buildMatrix(transformation.getMatrix(), view);
		}
	}

}
