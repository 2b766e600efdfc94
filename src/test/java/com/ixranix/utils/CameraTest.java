/*
 * Robolectric tests of camera counting, the display orientation each camera is opened with, the
 * choice of preview size among added sizes, and a preview that starts only once its surface
 * exists. Before each test two shadow cameras are registered with known mount angles, so the
 * orientation results can be traced by hand.
 */
package com.ixranix.utils;

import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ixranix.camera.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job L4: CameraUtils and CameraPreview on the host's cameras, a back one facing 90 degrees and a
 * front one facing 270.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    @Before
    public void twoCameras() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
    }

    private static void addCamera(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        // The camera id is the facing constant, so the back camera is id 0 and the front camera id
        // 1.
        ShadowCamera.addCameraInfo(facing, info);
    }

    @Test
    public void opensTheFrontOrBackCameraTurnedForTheDisplay() throws Exception {
        assertTrue(CameraUtils.variasCamaras());
        // Front at display rotation 0: 270 + 0 = 270. Back at 270 degrees: (90 - 270 + 360) % 360
        // = 180.
        assertEquals(270, CameraUtils.getCameraDisplayOrientation(Surface.ROTATION_0, CameraUtils.CAMERA_FRONT));
        assertEquals(180, CameraUtils.getCameraDisplayOrientation(Surface.ROTATION_270, CameraUtils.CAMERA_BACK));
        Camera front = CameraUtils.getCameraInstance(CameraUtils.CAMERA_FRONT, Surface.ROTATION_0);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        // The front camera's preview is mirrored: 270 becomes 90.
        assertEquals(90, shadowOf(front).getDisplayOrientation());
        assertTrue(CameraUtils.isCameraFront(CameraUtils.CAMERA_FRONT));
        front.release();

        Camera back = CameraUtils.getCameraInstance(CameraUtils.CAMERA_BACK, Surface.ROTATION_90);
        assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
        // Back at display rotation 90: (90 - 90 + 360) % 360 = 0.
        assertEquals(0, shadowOf(back).getDisplayOrientation());
        assertFalse(CameraUtils.isCameraFront(CameraUtils.CAMERA_BACK));
    }

    @Test
    public void aSingleCameraIsNotSeveral() {
        // After the shadow list is cleared only one camera is registered, and one is not several.
        ShadowCamera.clearCameraInfo();
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        assertFalse(CameraUtils.variasCamaras());
    }

    @Test
    public void bestPreviewSizeTakesTheThreePassesInTurn() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        // A fresh shadow size list, so only the five sizes added below are offered.
        shadowOf(parameters).initSupportedPreviewSizes();
        int[][] sizes = {{1920, 1080}, {1280, 720}, {640, 480}, {800, 600}, {1024, 768}};
        for (int[] size : sizes) shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);

        // The smallest size of the same ratio that covers the request.
        assertSize(1280, 720, CameraUtils.getBestPreviewSize(1200, 675, parameters));
        // None covers it: the first of the same ratio.
        assertSize(1920, 1080, CameraUtils.getBestPreviewSize(2000, 1125, parameters));
        // No size of that ratio: the smallest that covers it.
        assertSize(1024, 768, CameraUtils.getBestPreviewSize(700, 700, parameters));
        // No size reaches 3000 x 3000, so there is no answer.
        assertNull(CameraUtils.getBestPreviewSize(3000, 3000, parameters));
    }

    private static void assertSize(int width, int height, Camera.Size size) {
        assertEquals(width + "x" + height, size.width + "x" + size.height);
    }

    @Test
    public void thePreviewStartsWithTheSurfaceAndStopsCountingWhenItGoes() {
        Camera camera = Camera.open();
        CameraPreview preview = new CameraPreview(RuntimeEnvironment.getApplication(), camera);
        // Before surfaceCreated there is no surface to preview on, so startPreview reports false.
        assertFalse(preview.startPreview());
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder's callbacks are driven by hand, as the platform would do when the
        // surface appears.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(preview.isCameraInitialized());
        assertTrue(preview.startPreview());

        // Once the surface is gone, startPreview reports false again.
        preview.surfaceDestroyed(holder);
        assertFalse(preview.startPreview());
    }
}
