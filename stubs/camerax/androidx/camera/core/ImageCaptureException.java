package androidx.camera.core;

/**
 * Stand-in for CameraX (not served by the registry; the camera is a device): a failed capture.
 */
public class ImageCaptureException extends Exception {
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
