/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

/** Per-track options for recognize. The thresholds are kept but unused by this stand-in. */
public class FacePassTrackOptions {
    public final long trackId;
    public final float[] thresholds;

    public FacePassTrackOptions(long trackId, float... thresholds) {
        this.trackId = trackId;
        this.thresholds = thresholds;
    }
}
