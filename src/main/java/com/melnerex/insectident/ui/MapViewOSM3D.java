/*
 * OpenGL surface view that displays a map through a MapEngine renderer and forwards camera moves,
 * rotation, tilt, zoom, pause/resume and touches to it. setComponents attaches the MapComponents
 * bundle, takes its engine and sets up the renderer. The navigation, pause/resume and getter
 * methods use components or mapEngine without a null check, so setComponents with a non-null value
 * must come first. Touch events go first to the option touch listeners and then to the renderer.
 */
package com.melnerex.insectident.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.List;

import input.TouchListener;

import map.GeoPoint;
import map.MapComponents;
import map.MapOptions;
import map.ScreenPoint;

import layers.MapLayers;

import engine.MapEngine;
import engine.MapRenderer;

import gl.ConfigChooser;

public class MapViewOSM3D extends GLSurfaceView {
	private MapComponents components;
	private MapEngine mapEngine;
	/**
	 * Remembers any chooser set through the override below, so initRenderer only installs a
	 * default when none was given.
	 */
	private EGLConfigChooser eglConfigChooser;
	
	public MapViewOSM3D(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	private void initRenderer() {
		setFocusable(true);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		
		// GLSurfaceView requires the config chooser to be set before setRenderer.
		if (eglConfigChooser == null) {
			setEGLConfigChooser(new ConfigChooser(0));
		}
		
		MapRenderer mapRenderer = mapEngine.getRenderer();
		mapRenderer.setView(this);

		// GLSurfaceView accepts setRenderer only once per view, and initRenderer runs on each
		// non-null setComponents.
		setRenderer(mapRenderer);
		// Frames are drawn only on request rather than continuously.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	public void moveToLatLon(double lat, double lon) {
		GeoPoint gp = components.layers.getProjection().fromLatLon(lat, lon);
		ScreenPoint point = mapEngine.getConverter().toScreenPoint(gp);
		// A duration of 0 makes this an immediate jump, unlike moveToPoint.
		mapEngine.getRenderer().animateTo(point.x, point.y, point.z, 0, true);
	}

	public void moveToPoint(GeoPoint point, int animationTimeMs) {
		GeoPoint gp = components.layers.getProjection().toMapPoint(point);
		ScreenPoint destPoint = mapEngine.getConverter().toScreenPoint(gp);
		mapEngine.getRenderer().animateTo(destPoint.x, destPoint.y, destPoint.z, animationTimeMs, true);
	}

	public void pauseMap() {
		// Stops the worker and layers before the renderer; resumeMap restores render state first
		// and restarts the worker last.
		components.worker.pause();
		components.layers.pause();
		mapEngine.getRenderer().pause();
	}

	public void resumeMap() {
		components.renderState.restore();
		components.layers.resume();
		mapEngine.getRenderer().resume();
		components.worker.resume();
	}

	public void setBearing(float az, int animationTimeMs) {
		mapEngine.getRenderer().setBearing(az, animationTimeMs);
	}

	public MapLayers getLayers() {
		return components.layers;
	}

	public MapOptions getOptions() {
		return components.options;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<TouchListener> tl = (components == null) ? null : components.options.getTouchListeners();
		if (tl != null) {
			for (TouchListener listener : tl) {
				// The first listener that returns true consumes the event, and later listeners and
				// the renderer do not see it.
				if (listener.onTouch(event))
					return true;
			}
		}
		return (mapEngine != null) ? mapEngine.getRenderer().onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	public void setComponents(MapComponents components) {
		this.components = components;
		if (components == null) {
			if (this.mapEngine != null) {
				// Detaches this view from the old renderer before the engine is dropped.
				this.mapEngine.getRenderer().setView(null);
			}
			this.mapEngine = null;
		} else {
			this.mapEngine = components.engine;
			initRenderer();
		}
	}

	@Override
	public void setEGLConfigChooser(EGLConfigChooser configChooser) {
		this.eglConfigChooser = configChooser;
		super.setEGLConfigChooser(configChooser);
	}
	
	public void setFocusPoint(GeoPoint point) {
		moveToLatLon(point.lat, point.lon);
	}
	
	public void setMapRotation(float az) {
		mapEngine.getRenderer().setRotation(az, 0);
	}
	
	public void setTilt(float tilt) {
		mapEngine.getRenderer().setTilt(tilt, 0);
	}
	
	public void setZoom(float zoom) {
		mapEngine.getRenderer().setZoom(zoom, 0);
	}
}
