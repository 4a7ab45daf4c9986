/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

/** Result of addFace: result 0 = face kept (faceToken set), 1 = no face in the image. */
public class FacePassAddFaceResult {
    public final int result;
    public final byte[] faceToken;

    public FacePassAddFaceResult(int result, byte[] faceToken) {
        this.result = result;
        this.faceToken = faceToken;
    }
}
