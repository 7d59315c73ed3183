package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for the Baidu map view (the Baidu SDK is not served here): a plain view group
 * that lays each child out at its map point (see MapViewLayoutParams), draws the markers and the
 * my-location dot under the children, and tells the map's marker-click listener of a tap on a
 * marker. It draws no scale or zoom buttons.
 */
public class MapView extends ViewGroup {
	final BaiduMap map = new BaiduMap(this);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context) {
		super(context);
		dotPaint.setColor(0xFF2A7DE1);
	}

	public void showScaleControl(boolean show) {
	}

	public void showZoomControls(boolean show) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		for (int i = 0; i < getChildCount(); i++) {
			int width = getChildAt(i).getLayoutParams().width;
			getChildAt(i).measure(width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED,
					MeasureSpec.UNSPECIFIED);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			MapViewLayoutParams params = (MapViewLayoutParams) child.getLayoutParams();
			Point point = map.toScreenLocation(params.position);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			int left = params.alignX == MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL ? point.x - width / 2 : point.x;
			int top = params.alignY == MapViewLayoutParams.ALIGN_BOTTOM ? point.y - height
					: params.alignY == MapViewLayoutParams.ALIGN_CENTER_VERTICAL ? point.y - height / 2 : point.y;
			top += params.yOffset;
			child.layout(left, top, left + width, top + height);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		for (Overlay overlay : map.overlays) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				Drawable icon = icon(marker);
				if (icon != null) {
					Point point = map.toScreenLocation(marker.position);
					canvas.save();
					canvas.rotate(-marker.rotate, point.x, point.y);
					icon.draw(canvas);
					canvas.restore();
				}
			}
		}
		if (map.myLocationEnabled && map.locationData != null) {
			Point point = map.toScreenLocation(new LatLng(map.locationData.latitude, map.locationData.longitude));
			canvas.drawCircle(point.x, point.y, 8 * getResources().getDisplayMetrics().density, dotPaint);
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * A tap that no child takes goes to the topmost marker under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			for (int i = map.overlays.size() - 1; i >= 0; i--) {
				if (map.overlays.get(i) instanceof Marker) {
					Marker marker = (Marker) map.overlays.get(i);
					Drawable icon = icon(marker);
					if (icon != null && icon.getBounds().contains((int) event.getX(), (int) event.getY())) {
						map.markerClickListener.onMarkerClick(marker);
						break;
					}
				}
			}
		}
		// Every touch is taken, yet drags and pinches move nothing, unlike the Baidu map view,
		// which pans and zooms on them.
		return true;
	}

	/**
	 * The marker's icon, with its bounds set so that the anchor lies on the marker's point.
	 */
	private Drawable icon(Marker marker) {
		MarkerOptions options = (MarkerOptions) marker.options;
		// An icon from fromAsset has no resource id, so its marker is neither drawn nor tappable
		// here, unlike the Baidu SDK, which draws asset icons.
		if (options.icon == null || options.icon.resourceId == 0) {
			return null;
		}
		Drawable icon = getContext().getDrawable(options.icon.resourceId);
		Point point = map.toScreenLocation(marker.position);
		int left = Math.round(point.x - options.anchorX * icon.getIntrinsicWidth());
		int top = Math.round(point.y - options.anchorY * icon.getIntrinsicHeight());
		icon.setBounds(new Rect(left, top, left + icon.getIntrinsicWidth(), top + icon.getIntrinsicHeight()));
		return icon;
	}
}
