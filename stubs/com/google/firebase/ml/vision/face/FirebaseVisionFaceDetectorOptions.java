// Stands in for Firebase ML Vision's FirebaseVisionFaceDetectorOptions (com.google.firebase:firebase-ml-vision),
// whose model runs only inside Google Play services: the stand-in detector has no model to tune,
// so the builder accepts the options and ignores them.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {

    public static class Builder {

        /**
         * The mode is ignored, so faces keep the probabilities the host gave them, while the
         * library reports UNCOMPUTED_PROBABILITY when classification is not turned on.
         */
        public Builder setClassificationMode(int classificationMode) {
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            return this;
        }

        public Builder setPerformanceMode(int performanceMode) {
            return this;
        }

        public Builder setMinFaceSize(float minFaceSize) {
            return this;
        }

        /**
         * Tracking is not switched on here, so faces keep the tracking id the host gave them,
         * while the library reports an invalid id unless tracking is enabled.
         */
        public Builder enableTracking() {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
