/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls.
 */
package mcv.facepass.types;

import android.graphics.Rect;

/** A face found in a frame: its track and its box in frame pixels (before rotation). */
public class FacePassFace {
    public final long trackId;
    public final Rect rect;

    public FacePassFace(long trackId, Rect rect) {
        this.trackId = trackId;
        this.rect = rect;
    }
}
