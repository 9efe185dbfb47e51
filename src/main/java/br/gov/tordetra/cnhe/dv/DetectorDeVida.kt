/*
 * Runs face detection on one image at a time and reports, through DetectorListener, whether the
 * single face in view matches the current target: both eyes open, one eye closed, a smile, or an
 * unsmiling open-eyed selfie. A detect* call records the target and an optional tracking id, then
 * starts an asynchronous detection whose result goes through processFaces, which picks one notify*
 * method. On a match those methods store the face's trackingId, and on no face or several faces
 * they clear it. The processing flag stays true from the start call until the result or failure is
 * handled.
 */
package br.gov.tordetra.cnhe.dv

import br.gov.tordetra.cnhe.util.logInfo
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions

class DetectorDeVida(
    var listener: DetectorListener?,
    private val limites: Limites = Limites()) {

    /**
     * Built once in init and reused for every detection.
     */
    private val detector: FirebaseVisionFaceDetector

    /**
     * True from startDetection until processFaces or notifyError finishes; starting another
     * detection before then overwrites the alvo and trackingId used to judge the pending result.
     */
    var processing: Boolean = false
        private set

    /**
     * alvo and trackingId are written by startDetection and read when the result arrives; a null
     * trackingId accepts any single face.
     */
    private var alvo: AlvoDeteccao = AlvoDeteccao.FACE_UNICA
    private var trackingId: Int? = null

    private enum class AlvoDeteccao { FACE_UNICA, SORRISO, OLHO_ESQUERDO_FECHADO, OLHO_DIREITO_FECHADO, SELFIE }

    init {
        FirebaseVisionFaceDetectorOptions.Builder().run {
            setClassificationMode(2)
            setLandmarkMode(2)
            setPerformanceMode(2)
            // Limits detection to faces at least half the image width.
            setMinFaceSize(0.5f)
            // Tracking gives each face a trackingId that persists across frames, which the id
            // comparison in processFaces relies on.
            enableTracking()
            val options = build()
            detector = FirebaseVision.getInstance().getVisionFaceDetector(options)
        }
    }

    /**
     * detectFace passes no trackingId, so it accepts any single face; the other detect* calls take
     * an id, such as the one from a face reported by an earlier step.
     */
    fun detectFace(image: FirebaseVisionImage) = startDetection(image)
    fun detectRightEyeClosed(image: FirebaseVisionImage, trackingId: Int) =
        startDetection(image, AlvoDeteccao.OLHO_DIREITO_FECHADO, trackingId)

    fun detectLeftEyeClosed(image: FirebaseVisionImage, trackingId: Int) =
        startDetection(image, AlvoDeteccao.OLHO_ESQUERDO_FECHADO, trackingId)

    fun detectSelfie(image: FirebaseVisionImage, trackingId: Int) =
        startDetection(image, AlvoDeteccao.SELFIE, trackingId)

    fun detectSmile(image: FirebaseVisionImage, trackingId: Int) =
        startDetection(image, AlvoDeteccao.SORRISO, trackingId)

    private fun startDetection(image: FirebaseVisionImage, alvo: AlvoDeteccao = AlvoDeteccao.FACE_UNICA, trackingId: Int? = null) {
        processing = true
        this.trackingId = trackingId
        this.alvo = alvo
        // Without an executor these Tasks listeners run on the main thread; the success result is
        // handed over as the list of detected faces.
        detector.detectInImage(image).apply {
            addOnSuccessListener(SuccessCallback { processFaces(it as List<FirebaseVisionFace>) })
            addOnFailureListener(FailureCallback({ notifyError(it) }))
        }
    }

    private fun processFaces(faces: List<FirebaseVisionFace>) =
            try {
                logInfo("${faces.size} Face(s) Identificada(s)")
                // Zero faces and several faces are reported separately, and both clear the stored
                // trackingId.
                if (faces.isEmpty()) {
                    notifyNoFace()
                } else if (faces.size > 1) {
                    notifyMultipleFaces()
                } else with(faces.first()) {
                    // When a face is already being tracked, only that same face is accepted
                    if (
                        (this@DetectorDeVida.trackingId == null || this@DetectorDeVida.trackingId == trackingId) && hasSmileProbability() && hasEyeProbabilities()
                    ) {
                        logInfo("(sorriso: $smilingProbability, olho_esq: $leftEyeOpenProbability, olho_dir: $rightEyeOpenProbability)")
                        // If the face qualifies but is not in the target state, no callback fires
                        // and only processing is reset; under SORRISO a smilingProbability of 0.4
                        // is below the 0.6 default and yields nothing.
                        when (alvo) {
                            AlvoDeteccao.FACE_UNICA -> { if (hasEyeProbabilities() && bothEyesOpen()) notifyFaceDetected(this) }
                            // With default limits, left 0.2 (at most 0.3, closed) and right 0.8
                            // (at least 0.6, open) report onLeftEyeClosed.
                            AlvoDeteccao.OLHO_ESQUERDO_FECHADO -> { if (hasEyeProbabilities() && isLeftEyeClosed() && isRightEyeOpen()) notifyLeftEyeClosed(this) }
                            AlvoDeteccao.OLHO_DIREITO_FECHADO -> { if (hasEyeProbabilities() && isLeftEyeOpen() && isRightEyeClosed()) notifyRightEyeClosed(this) }
                            AlvoDeteccao.SORRISO -> { if (hasSmileProbability() && isSmiling()) notifySmile(this) }
                            // A selfie needs both eyes open and a smile below the limit; 0.59
                            // passes with the 0.6 default.
                            AlvoDeteccao.SELFIE -> { if (hasEyeProbabilities() && bothEyesOpen() && !isSmiling()) notifySelfie(this) }
                        }
                    } else {
                        notifyNoFace()
                    }
                }
            } finally {
                // Runs even when a listener callback throws, so processing cannot stay true after
                // a result.
                processing = false
            }

    private fun notifyError(e: Exception) {
        // The failure path never reaches processFaces, so it resets processing itself; trackingId
        // is left as it was.
        processing = false
        listener?.onError(e)
    }

    private fun notifyNoFace() {
        trackingId = null
        listener?.onNoFace()
    }

    private fun notifyMultipleFaces() {
        trackingId = null
        listener?.onMultipleFaces()
    }

    private fun notifyFaceDetected(face: FirebaseVisionFace) {
        // Each success notifier stores the reported face's id before calling the listener.
        trackingId = face.trackingId
        listener?.onFaceDetected(face)
    }

    private fun notifyLeftEyeClosed(face: FirebaseVisionFace) {
        trackingId = face.trackingId
        listener?.onLeftEyeClosed(face)
    }

    private fun notifyRightEyeClosed(face: FirebaseVisionFace) {
        trackingId = face.trackingId
        listener?.onRightEyeClosed(face)
    }

    private fun notifySelfie(face: FirebaseVisionFace) {
        trackingId = face.trackingId
        listener?.onSelfie(face)
    }

    private fun notifySmile(face: FirebaseVisionFace) {
        trackingId = face.trackingId
        listener?.onSmile(face)
    }

    /**
     * Open means at least the limit and closed means at most the limit, so a value exactly equal
     * to the limit counts as both; closed also requires a value of 0 or more.
     */
    private fun FirebaseVisionFace.isRightEyeOpen() = rightEyeOpenProbability >= limites.olhoDireito && rightEyeOpenProbability <= 1.0f

    /**
     * A probability of -1 is treated as not available.
     */
    private fun FirebaseVisionFace.hasRightEyeProbability() = rightEyeOpenProbability != -1.0f

    private fun FirebaseVisionFace.isRightEyeClosed() = rightEyeOpenProbability >= 0.0f && rightEyeOpenProbability <= limites.olhoDireito

    private fun FirebaseVisionFace.isLeftEyeOpen() = leftEyeOpenProbability >= limites.olhoEsquerdo && leftEyeOpenProbability <= 1.0f

    private fun FirebaseVisionFace.hasLeftEyeProbability() = leftEyeOpenProbability != -1.0f

    private fun FirebaseVisionFace.isLeftEyeClosed() = leftEyeOpenProbability >= 0.0f && leftEyeOpenProbability <= limites.olhoEsquerdo

    private fun FirebaseVisionFace.bothEyesOpen() = isLeftEyeOpen() && isRightEyeOpen()

    private fun FirebaseVisionFace.hasEyeProbabilities() = hasLeftEyeProbability() && hasRightEyeProbability()

    private fun FirebaseVisionFace.isSmiling() = smilingProbability >= limites.sorriso && smilingProbability <= 1.0f

    private fun FirebaseVisionFace.hasSmileProbability() = smilingProbability != -1.0f

    /**
     * Thresholds compared with the detector's 0 to 1 probabilities; the defaults differ per eye,
     * 0.3 left and 0.6 right.
     */
    data class Limites(val olhoEsquerdo: Float = .3f, val olhoDireito: Float = .6f, val sorriso: Float = .60f)

    /**
     * Each detection produces at most one of these callbacks, and none when a qualifying face is
     * not in the target state.
     */
    interface DetectorListener {
        fun onNoFace()
        fun onMultipleFaces()
        fun onFaceDetected(face: FirebaseVisionFace)
        fun onLeftEyeClosed(face: FirebaseVisionFace)
        fun onRightEyeClosed(face: FirebaseVisionFace)
        fun onSmile(face: FirebaseVisionFace)
        fun onSelfie(face: FirebaseVisionFace)
        fun onError(e: Exception)
    }
}
