// Stand-in for the Baidu map SDK 2.x MapView (no registry serves it): a plain ViewGroup that keeps its overlays and controller (centre, zoom), draws the overlays, places child views at map points and passes taps to the overlays.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class MapView extends ViewGroup {

	/** Places a child view at a map point, offset by (x, y) pixels, aligned by a Gravity value. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int align;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int align) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.align = align;
		}
	}

	private static final int BACKGROUND = 0xFFF2EFE9;
	private static final double EARTH_RADIUS = 6378137.0;
	private static final String STATE_LAT = "baidu.mapview.lat";
	private static final String STATE_LNG = "baidu.mapview.lng";
	private static final String STATE_ZOOM = "baidu.mapview.zoom";

	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Projection mProjection = new Projection() {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out != null ? out : new Point();
			double world = worldSize(mController.getZoom());
			GeoPoint c = mController.getCenter();
			p.x = (int) Math.round(viewWidth() / 2.0 + worldX(in.getLongitudeE6(), world) - worldX(c.getLongitudeE6(), world));
			p.y = (int) Math.round(viewHeight() / 2.0 + worldY(in.getLatitudeE6(), world) - worldY(c.getLatitudeE6(), world));
			return p;
		}

		@Override
		public GeoPoint fromPixels(int x, int y) {
			double world = worldSize(mController.getZoom());
			GeoPoint c = mController.getCenter();
			double wx = worldX(c.getLongitudeE6(), world) + x - viewWidth() / 2.0;
			double wy = worldY(c.getLatitudeE6(), world) + y - viewHeight() / 2.0;
			double lng = wx / world * 360.0 - 180.0;
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / world))));
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
		}
	};

	private boolean mTraffic;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public Projection getProjection() {
		return mProjection;
	}

	/**
	 * Only the flag is stored; onDraw never reads it, so no traffic layer appears, whereas the
	 * SDK's setTraffic shows live traffic on the map.
	 */
	public void setTraffic(boolean on) {
		mTraffic = on;
		invalidate();
	}

	/** Shows the current overlays, items and child positions. */
	public void refresh() {
		requestLayout();
		invalidate();
	}

	/** The stand-in loads no tiles, so there is nothing to resume. */
	public void onResume() {
	}

	/**
	 * Empty, as onResume is; the SDK pauses its map rendering here.
	 */
	public void onPause() {
	}

	public void destroy() {
		mOverlays.clear();
		removeAllViews();
	}

	public void onSaveInstanceState(Bundle outState) {
		GeoPoint c = mController.getCenter();
		outState.putInt(STATE_LAT, c.getLatitudeE6());
		outState.putInt(STATE_LNG, c.getLongitudeE6());
		outState.putFloat(STATE_ZOOM, mController.getZoom());
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null && savedInstanceState.containsKey(STATE_LAT)) {
			mController.setZoom(savedInstanceState.getFloat(STATE_ZOOM));
			mController.setCenter(new GeoPoint(savedInstanceState.getInt(STATE_LAT), savedInstanceState.getInt(STATE_LNG)));
		}
	}

	// ---- map geometry (spherical Mercator; the world is 256 * 2^zoom pixels wide) ----

	private static double worldSize(float zoom) {
		return 256.0 * Math.pow(2, zoom);
	}

	private static double worldX(int lngE6, double world) {
		return (lngE6 / 1E6 + 180.0) / 360.0 * world;
	}

	private static double worldY(int latE6, double world) {
		double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, latE6 / 1E6))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	int viewWidth() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	int viewHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	float metresToPixels(float metres, double lat) {
		double metresPerPixel = Math.cos(Math.toRadians(lat)) * 2 * Math.PI * EARTH_RADIUS / worldSize(mController.getZoom());
		return (float) (metres / metresPerPixel);
	}

	boolean spanFits(GeoPoint center, int latSpanE6, int lngSpanE6, float zoom) {
		double world = worldSize(zoom);
		double w = Math.abs(lngSpanE6) / 1E6 / 360.0 * world;
		int half = Math.abs(latSpanE6) / 2;
		double h = worldY(center.getLatitudeE6() - half, world) - worldY(center.getLatitudeE6() + half, world);
		return w <= viewWidth() && h <= viewHeight();
	}

	// ---- drawing and layout ----

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat colour is painted under the overlays; no base-map tiles, roads or labels are
		// drawn, unlike the SDK's MapView.
		canvas.drawColor(BACKGROUND);
		for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(w, h);
		measureChildren(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (!(lp instanceof LayoutParams) || ((LayoutParams) lp).point == null) {
				child.layout(0, 0, w, h);
				continue;
			}
			LayoutParams mlp = (LayoutParams) lp;
			mProjection.toPixels(mlp.point, p);
			int left = p.x + mlp.x;
			int top = p.y + mlp.y;
			int hGravity = mlp.align & Gravity.HORIZONTAL_GRAVITY_MASK;
			int vGravity = mlp.align & Gravity.VERTICAL_GRAVITY_MASK;
			if (hGravity == Gravity.CENTER_HORIZONTAL) {
				left -= w / 2;
			} else if (hGravity == Gravity.RIGHT) {
				left -= w;
			}
			if (vGravity == Gravity.CENTER_VERTICAL) {
				top -= h / 2;
			} else if (vGravity == Gravity.BOTTOM) {
				top -= h;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	// ---- touch: a drag pans the map, a tap goes to the overlays, topmost first ----

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
				mDragging = true;
			}
			if (mDragging) {
				mController.setCenter(mProjection.fromPixels(
						(int) (viewWidth() / 2 - (event.getX() - mLastX)),
						(int) (viewHeight() / 2 - (event.getY() - mLastY))));
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				tapOverlays(event.getX(), event.getY());
			}
			break;
		default:
			break;
		}
		return true;
	}

	private boolean tapOverlays(float x, float y) {
		List<Overlay> overlays = new ArrayList<Overlay>(mOverlays);
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i).tap(x, y, this)) {
				return true;
			}
		}
		return false;
	}
}
