/*
 * Gives each AbstractCameraUpdateMessage.Type constant a small case number from 1 to 5, indexed by
 * the constant's ordinal, so a switch on an int can pick the handling for a camera update.
 */
package app.core;

import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

public abstract class CameraUpdateTypeMapper {
	/**
	 * Sized to the full enum so every ordinal has a slot; a constant not listed below keeps the
	 * default 0.
	 */
	public static final int[] $SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type = new int[AbstractCameraUpdateMessage.Type.values().length];

	static {
		// Each assignment is guarded on its own, so a constant absent from the linked map library
		// leaves only its slot at 0 and does not stop the class from loading.
		try {
			$SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type[AbstractCameraUpdateMessage.Type.newLatLngBounds.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type[AbstractCameraUpdateMessage.Type.newLatLngBoundsWithSize.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type[AbstractCameraUpdateMessage.Type.zoomIn.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type[AbstractCameraUpdateMessage.Type.zoomOut.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$autonavi$amap$mapcore$AbstractCameraUpdateMessage$Type[AbstractCameraUpdateMessage.Type.zoomBy.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
	}
}
