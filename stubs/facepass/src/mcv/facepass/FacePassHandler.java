/*
 * Stand-in for the outside FacePass face SDK (mcv.facepass), which no registry serves.
 * Not the real SDK: it holds only what the app calls, and matches faces by a plain image
 * distance between small grayscale templates kept in memory.
 */
package mcv.facepass;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import mcv.facepass.types.FacePassAddFaceResult;
import mcv.facepass.types.FacePassFace;
import mcv.facepass.types.FacePassImage;
import mcv.facepass.types.FacePassRecognitionResult;
import mcv.facepass.types.FacePassTrackOptions;
import mcv.facepass.types.FacePassTrackResult;

/** Face engine: keeps one template per added face, groups of faces, and tracks faces in frames. */
public class FacePassHandler {
    /** A template is SIDE x SIDE grayscale cells. */
    private static final int SIDE = 16;
    private static final int LEN = SIDE * SIDE;
    /** A pixel this far (0..255) from the image mean belongs to the face; none means no face. */
    private static final int FACE_CONTRAST = 32;
    /** Largest mean cell difference (0..255) that still counts as the same face. */
    private static final int MATCH_DISTANCE = 40;

    /** Token (ISO-8859-1 string) -> template. */
    private final Map<String, byte[]> faces = new HashMap<>();
    /** Group name -> tokens bound to it. */
    private final Map<String, Set<String>> groups = new HashMap<>();
    private long trackId = 0;
    private boolean tracking = false;

    /** Keeps a template of the face in the bitmap and returns a new token for it. */
    public synchronized FacePassAddFaceResult addFace(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        int[] gray = new int[w * h];
        for (int i = 0; i < gray.length; i++) {
            int c = argb[i];
            gray[i] = (299 * ((c >> 16) & 255) + 587 * ((c >> 8) & 255) + 114 * (c & 255)) / 1000;
        }
        Rect rect = faceRect(gray, w, h);
        if (rect == null) return new FacePassAddFaceResult(1, new byte[0]);
        byte[] token = UUID.randomUUID().toString().getBytes(StandardCharsets.ISO_8859_1);
        faces.put(key(token), template(gray, w, rect, 0));
        return new FacePassAddFaceResult(0, token);
    }

    /** Finds the face in a frame; the message carries its template for recognize. */
    public synchronized FacePassTrackResult feedFrame(FacePassImage image) {
        int w = image.width, h = image.height;
        int[] gray = new int[w * h];
        for (int i = 0; i < gray.length; i++) gray[i] = image.image[i] & 255;
        Rect rect = faceRect(gray, w, h);
        if (rect == null) {
            tracking = false;
            return new FacePassTrackResult(new FacePassFace[0], new byte[0]);
        }
        // A face seen in consecutive frames keeps its track id.
        if (!tracking) trackId++;
        tracking = true;
        return new FacePassTrackResult(new FacePassFace[]{new FacePassFace(trackId, rect)},
                template(gray, w, rect, image.rotation));
    }

    /**
     * One row per track option (face i of the message): up to n faces of the group, nearest
     * first, within MATCH_DISTANCE; a single "not recognised" answer when none is.
     */
    public synchronized FacePassRecognitionResult[][] recognize(String group, byte[] message, int n,
            FacePassTrackOptions... trackOptions) throws FacePassException {
        Set<String> members = groups.get(group);
        if (members == null) throw new FacePassException("group not found: " + group);
        FacePassRecognitionResult[][] rows = new FacePassRecognitionResult[trackOptions.length][];
        for (int f = 0; f < trackOptions.length; f++) {
            List<String> near = new ArrayList<>();
            if (message.length >= (f + 1) * LEN) {
                byte[] probe = Arrays.copyOfRange(message, f * LEN, (f + 1) * LEN);
                for (String token : members) {
                    if (distance(probe, faces.get(token)) <= MATCH_DISTANCE) near.add(token);
                }
                near.sort((a, b) -> distance(probe, faces.get(a)) - distance(probe, faces.get(b)));
            }
            if (near.isEmpty()) {
                rows[f] = new FacePassRecognitionResult[]{new FacePassRecognitionResult(1, new byte[0])};
                continue;
            }
            rows[f] = new FacePassRecognitionResult[Math.min(n, near.size())];
            for (int i = 0; i < rows[f].length; i++) {
                rows[f][i] = new FacePassRecognitionResult(0, near.get(i).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return rows;
    }

    public synchronized void initLocalGroup(String group) {
        if (!groups.containsKey(group)) groups.put(group, new HashSet<>());
    }

    /** False when the group or the face does not exist. */
    public synchronized boolean bindGroup(String group, byte[] faceToken) {
        Set<String> members = groups.get(group);
        if (members == null || !faces.containsKey(key(faceToken))) return false;
        members.add(key(faceToken));
        return true;
    }

    public synchronized boolean unBindGroup(String group, byte[] faceToken) throws FacePassException {
        Set<String> members = groups.get(group);
        if (members == null) throw new FacePassException("group not found: " + group);
        return members.remove(key(faceToken));
    }

    public synchronized boolean deleteFace(byte[] faceToken) throws FacePassException {
        if (faces.remove(key(faceToken)) == null) throw new FacePassException("face not found");
        for (Set<String> members : groups.values()) members.remove(key(faceToken));
        return true;
    }

    public synchronized boolean clearAllGroupsAndFaces() {
        faces.clear();
        groups.clear();
        return true;
    }

    private static String key(byte[] faceToken) {
        return new String(faceToken, StandardCharsets.ISO_8859_1);
    }

    /** Box of the pixels far from the image mean; null for a uniform image (no face). */
    private static Rect faceRect(int[] gray, int w, int h) {
        if (gray.length == 0) return null;
        long sum = 0;
        for (int g : gray) sum += g;
        int mean = (int) (sum / gray.length);
        int l = w, t = h, r = -1, b = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (Math.abs(gray[y * w + x] - mean) <= FACE_CONTRAST) continue;
                l = Math.min(l, x); t = Math.min(t, y); r = Math.max(r, x); b = Math.max(b, y);
            }
        }
        return r < 0 ? null : new Rect(l, t, r + 1, b + 1);
    }

    /**
     * SIDE x SIDE samples of the box, turned upright by rotation (clockwise degrees), then
     * stretched to 0..255 so brightness and contrast do not count.
     */
    private static byte[] template(int[] gray, int w, Rect rect, int rotation) {
        int[] cells = new int[LEN];
        int min = 255, max = 0;
        for (int i = 0; i < LEN; i++) {
            double u = (i % SIDE + 0.5) / SIDE, v = (i / SIDE + 0.5) / SIDE, sx, sy;
            switch (rotation) {
                case 90: sx = v; sy = 1 - u; break;
                case 180: sx = 1 - u; sy = 1 - v; break;
                case 270: sx = 1 - v; sy = u; break;
                default: sx = u; sy = v;
            }
            int x = rect.left + (int) (sx * rect.width()), y = rect.top + (int) (sy * rect.height());
            cells[i] = gray[y * w + x];
            min = Math.min(min, cells[i]);
            max = Math.max(max, cells[i]);
        }
        byte[] out = new byte[LEN];
        for (int i = 0; i < LEN; i++) {
            out[i] = (byte) (max == min ? 0 : (cells[i] - min) * 255 / (max - min));
        }
        return out;
    }

    /** Mean absolute difference of two templates, 0..255. */
    private static int distance(byte[] a, byte[] b) {
        int sum = 0;
        for (int i = 0; i < LEN; i++) sum += Math.abs((a[i] & 255) - (b[i] & 255));
        return sum / LEN;
    }
}
