// Stands in for Firebase ML Vision's FirebaseVisionImageMetadata (com.google.firebase:firebase-ml-vision),
// whose models run only inside Google Play services: the stand-in detector does not look at the
// frame, so its size, format and rotation are accepted and ignored.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {

    public static class Builder {

        public Builder setWidth(int width) {
            return this;
        }

        public Builder setHeight(int height) {
            return this;
        }

        public Builder setFormat(int format) {
            return this;
        }

        public Builder setRotation(int rotation) {
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata();
        }
    }
}
