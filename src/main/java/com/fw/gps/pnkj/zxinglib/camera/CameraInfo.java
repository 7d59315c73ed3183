/*
 * Immutable record of an opened android.hardware.Camera with its id, facing and orientation, all
 * fixed at construction and read through getters.
 */
package com.fw.gps.pnkj.zxinglib.camera;

import android.hardware.Camera;

/**
 * Information about the camera
 */
public final class CameraInfo {

    private final int cameraId;
    private final Camera camera;
    private final CameraFacing facing;
    private final int orientation;

    public CameraInfo(int cameraId, Camera camera, CameraFacing facing, int orientation) {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera() {
        return camera;
    }

    public CameraFacing getFacing() {
        return facing;
    }

    public int getOrientation() {
        return orientation;
    }

    @Override
    public String toString() {
        // The id appears only here, since it has no getter: id 1, FRONT and orientation 270 print
        // as "Camera #1 : FRONT,270".
        return "Camera #" + cameraId + " : " + facing + ',' + orientation;
    }

}
