// Stands in for Firebase ML Vision's FirebaseVisionFace (com.google.firebase:firebase-ml-vision),
// whose model runs only inside Google Play services: a face with its tracking id and probabilities
// (UNCOMPUTED_PROBABILITY when not computed).
package com.google.firebase.ml.vision.face;

/**
 * Only the tracking id and three probabilities are kept, unlike the library's face, which also has
 * a bounding box, head angles and landmarks.
 */
public class FirebaseVisionFace {

    public static final float UNCOMPUTED_PROBABILITY = -1.0f;

    private final int trackingId;
    private final float smilingProbability;
    private final float leftEyeOpenProbability;
    private final float rightEyeOpenProbability;

    /**
     * This constructor is public so that a host can make faces itself, while the library's faces
     * come only from its detector.
     */
    public FirebaseVisionFace(int trackingId, float smilingProbability, float leftEyeOpenProbability, float rightEyeOpenProbability) {
        this.trackingId = trackingId;
        this.smilingProbability = smilingProbability;
        this.leftEyeOpenProbability = leftEyeOpenProbability;
        this.rightEyeOpenProbability = rightEyeOpenProbability;
    }

    public int getTrackingId() {
        return trackingId;
    }

    public float getSmilingProbability() {
        return smilingProbability;
    }

    public float getLeftEyeOpenProbability() {
        return leftEyeOpenProbability;
    }

    public float getRightEyeOpenProbability() {
        return rightEyeOpenProbability;
    }
}
