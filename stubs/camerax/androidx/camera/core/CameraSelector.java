package androidx.camera.core;

/**
 * Stand-in for CameraX (not served by the registry; the camera is a device): names the lens a
 * binding uses.
 */
public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();

    private CameraSelector() {
    }
}
