package androidx.camera.core;

/**
 * Stand-in for CameraX (not served by the registry; the camera is a device): a preview use case
 * that keeps the surface provider it is given.
 */
public final class Preview extends UseCase {

    /** Where the preview frames would be drawn. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
