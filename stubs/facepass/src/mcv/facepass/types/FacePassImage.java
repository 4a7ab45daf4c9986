/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

/** One camera frame for feedFrame. */
public class FacePassImage {
    /** NV21 bytes; the first width * height bytes are the luminance (Y) plane. */
    public final byte[] image;
    public final int width;
    public final int height;
    /** Clockwise degrees (0/90/180/270) that turn the frame upright. */
    public final int rotation;
    /** 0 = NV21, the only type the app sends. */
    public final int imageType;

    public FacePassImage(byte[] image, int width, int height, int rotation, int imageType) {
        this.image = image;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.imageType = imageType;
    }
}
