/*
 * Switches the phone's torch through the camera2 CameraManager. init must run first to find a
 * camera that reports a flash, and turnOn and turnOff then share setTorch, which does nothing
 * until that lookup has found one.
 */
package net.dorlazo.smartbike.utils;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * @Description 手电筒管理类, through the camera torch
 */

public class FlashLightManager {

    private Context context;
    private CameraManager cameraManager;
    /**
     * The first camera with a flash; null when there is none, and then turnOn and turnOff do
     * nothing.
     */
    private String cameraId;

    public FlashLightManager(Context context) {
        this.context = context;
    }

    public void init() {
        try {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            for (String id : cameraManager.getCameraIdList()) {
                // Boolean.TRUE.equals treats a missing characteristic as no flash, and the loop
                // keeps the first match.
                if (Boolean.TRUE.equals(cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
                    cameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            // Failures are only logged, which leaves cameraId null.
            Log.v("FlashLightManager", "------------>init: " + e);
        }
    }

    public void turnOn() {
        setTorch(true);
    }

    public void turnOff() {
        setTorch(false);
    }

    private void setTorch(boolean on) {
        if (cameraId == null) {
            Log.v("FlashLightManager", "------------>no camera with a flash");
            return;
        }
        try {
            // Any exception here is logged and swallowed, so callers never see one.
            cameraManager.setTorchMode(cameraId, on);
        } catch (Exception e) {
            Log.v("FlashLightManager", "------------>setTorchMode: " + e);
        }
    }
}
