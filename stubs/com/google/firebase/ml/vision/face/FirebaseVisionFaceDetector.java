// Stands in for Firebase ML Vision's FirebaseVisionFaceDetector (com.google.firebase:firebase-ml-vision),
// whose model runs only inside Google Play services: every detection reports the faces that the
// host has put in `faces`.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector {

    /**
     * The faces "seen" in every image; set by the host (e.g. a test).
     */
    public static volatile List<FirebaseVisionFace> faces = Collections.emptyList();

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        // The task is already complete and holds a copy of faces, so a later change to faces does
        // not reach it, whereas the library's task completes only after the model has run.
        return Tasks.<List<FirebaseVisionFace>>forResult(new ArrayList<>(faces));
    }
}
