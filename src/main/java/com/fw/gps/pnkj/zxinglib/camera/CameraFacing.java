package com.fw.gps.pnkj.zxinglib.camera;

/**
 * Tells if camera is on front or on back
 */
public enum CameraFacing {
    /**
     * Only two values exist, so any camera that is not front-facing is reported as BACK.
     */
    BACK,
    FRONT
}
