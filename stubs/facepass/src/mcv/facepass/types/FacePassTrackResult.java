/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

/** Result of feedFrame: the faces found, and the message to pass to recognize (empty if none). */
public class FacePassTrackResult {
    public final FacePassFace[] faceList;
    public final byte[] message;

    public FacePassTrackResult(FacePassFace[] faceList, byte[] message) {
        this.faceList = faceList;
        this.message = message;
    }
}
