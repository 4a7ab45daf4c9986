/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

/** One answer of recognize: recognitionState 0 = recognised (faceToken set), 1 = not recognised. */
public class FacePassRecognitionResult {
    public final int recognitionState;
    public final byte[] faceToken;

    public FacePassRecognitionResult(int recognitionState, byte[] faceToken) {
        this.recognitionState = recognitionState;
        this.faceToken = faceToken;
    }
}
