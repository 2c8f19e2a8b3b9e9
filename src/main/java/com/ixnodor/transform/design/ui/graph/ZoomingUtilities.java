package com.ixnodor.transform.design.ui.graph;

/**
 * A variety of zooming utilities to help with zooming MapGraphPanel and its components
 */
public final class ZoomingUtilities
{

	/**
	 * Zoom the given value to the appropriate zoom factor
	 *
	 * @param value          The value to zoom
	 * @param zoomFactor     The zoom factor to use. Returned value is based off this number
	 */
	public static int zoom(int value, int zoomFactor)
	{
		// The default old factor is 100, so zoomFactor acts as a percentage.
		return zoom(value, zoomFactor, 100);
	}

	/**
	 * Zoom the given value to the appropriate zoom factor
	 *
	 * @param value                 The value to zoom
	 * @param targetZoomFactor      The zoom factor to use. Returned value is based off this number
	 * @param oldZoomFactor         The zoom factor value was originally based off
	 * @return the zoomed value
	 */
	public static int zoom(int value, int targetZoomFactor, int oldZoomFactor)
	{
		// Halves round up. Example: zoom(15, 150) gives 22.5, returned as 23. zoom(-15, 150) gives
		// -22.5, returned as -22.
		return (int)Math.round((double)(value * targetZoomFactor) / (double)oldZoomFactor);
	}
}
