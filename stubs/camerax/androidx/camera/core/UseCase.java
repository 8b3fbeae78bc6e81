package androidx.camera.core;

/**
 * Stand-in for CameraX (not served by the registry; the camera is a device): the base of the
 * use cases that ProcessCameraProvider binds.
 */
public abstract class UseCase {
}
