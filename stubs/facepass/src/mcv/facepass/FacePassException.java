/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass;

/** Error reported by the face engine. */
public class FacePassException extends Exception {
    public FacePassException(String message) {
        super(message);
    }
}
