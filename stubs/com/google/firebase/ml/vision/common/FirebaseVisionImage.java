// Stands in for Firebase ML Vision's FirebaseVisionImage (com.google.firebase:firebase-ml-vision),
// whose models run only inside Google Play services: the stand-in detector does not look at the
// frame, so nothing of it is kept.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {

    public static FirebaseVisionImage fromByteArray(byte[] bytes, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage();
    }
}
