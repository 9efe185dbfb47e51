package br.gov.tordetra.cnhe.dv

import br.gov.tordetra.cnhe.util.logInfo
import com.google.firebase.i.a.f.a_2
import com.google.firebase.i.a.f.c_2
import com.google.firebase.i.a.f.d_2

/**
 * Runs one asynchronous detection per call and reports the result to the listener. Once a face is
 * accepted, its tracking id ties the next steps to that same face.
 */
class DetectorDeVida(
    private val listener: DetectorListener?,
    private val limites: Limites = Limites()) {

    companion object

    private val detector: c_2

    /**
     * Set when a detection starts; cleared after processing or on failure.
     */
    var processing: Boolean = false
        private set

    private var alvo: AlvoDeteccao = AlvoDeteccao.FACE_UNICA
    private var trackingId: Int? = null

    private enum class AlvoDeteccao { FACE_UNICA, SORRISO, OLHO_ESQUERDO_FECHADO, OLHO_DIREITO_FECHADO, SELFIE }

    init {
        // The detector is built once per instance with fixed options and reused for every call.
        d_2.a_2().run {
            c(2)
            b(2)
            a(2)
            a(0.5f)
            b()
            val options = a()
            detector = com.google.firebase.i.a.a_2.a().a(options)
        }
    }

    fun detectFace(image: com.google.firebase.i.a.d.a_2) = startDetection(image)
    fun detectRightEyeClosed(image: com.google.firebase.i.a.d.a_2, trackingId: Int) =
        startDetection(image, AlvoDeteccao.OLHO_DIREITO_FECHADO, trackingId)

    fun detectLeftEyeClosed(image: com.google.firebase.i.a.d.a_2, trackingId: Int) =
        startDetection(image, AlvoDeteccao.OLHO_ESQUERDO_FECHADO, trackingId)

    fun detectSelfie(image: com.google.firebase.i.a.d.a_2, trackingId: Int) =
        startDetection(image, AlvoDeteccao.SELFIE, trackingId)

    fun detectSmile(image: com.google.firebase.i.a.d.a_2, trackingId: Int) =
        startDetection(image, AlvoDeteccao.SORRISO, trackingId)

    private fun startDetection(image: com.google.firebase.i.a.d.a_2, alvo: AlvoDeteccao = AlvoDeteccao.FACE_UNICA, trackingId: Int? = null) {
        processing = true
        // A null trackingId accepts any single face; detectFace always passes null.
        this.trackingId = trackingId
        this.alvo = alvo
        detector.a(image).apply {
            // The task result is cast without a check to a list of faces.
            addOnSuccessListener(SuccessCallback { processFaces(it as List<a_2>) })
            addOnFailureListener(FailureCallback({ notifyError(it) }))
        }
    }

    private fun processFaces(faces: List<a_2>) =
            try {
                logInfo("${faces.size} Face(s) Identificada(s)")
                // No faces or several faces both reset trackingId, so the next step may accept a
                // different face.
                if (faces.isEmpty()) {
                    notifyNoFace()
                } else if (faces.size > 1) {
                    notifyMultipleFaces()
                } else with(faces.first()) {
                    // When a face is already being tracked, only that same face is accepted
                    if (
                        (trackingId == null || trackingId == e()) && hasSmileProbability() && hasEyeProbabilities()
                    ) {
                        logInfo("(sorriso: ${d()}, olho_esq: ${b()}, olho_dir: ${c()})")
                        // A tracked face that misses the target's thresholds triggers no callback
                        // and keeps its trackingId.
                        when (alvo) {
                            AlvoDeteccao.FACE_UNICA -> { if (hasEyeProbabilities() && bothEyesOpen()) notifyFaceDetected(this) }
                            AlvoDeteccao.OLHO_ESQUERDO_FECHADO -> { if (hasEyeProbabilities() && isLeftEyeClosed() && isRightEyeOpen()) notifyLeftEyeClosed(this) }
                            AlvoDeteccao.OLHO_DIREITO_FECHADO -> { if (hasEyeProbabilities() && isLeftEyeOpen() && isRightEyeClosed()) notifyRightEyeClosed(this) }
                            AlvoDeteccao.SORRISO -> { if (hasSmileProbability() && isSmiling()) notifySmile(this) }
                            AlvoDeteccao.SELFIE -> { if (hasEyeProbabilities() && bothEyesOpen() && !isSmiling()) notifySelfie(this) }
                        }
                    } else {
                        // A different face, or a probability of -1, is reported as no face and
                        // drops tracking.
                        notifyNoFace()
                    }
                }
            } finally {
                // Runs even if a listener callback throws, so processing never stays true.
                processing = false
            }

    /**
     * A failure clears processing but keeps trackingId.
     */
    private fun notifyError(e: Exception) {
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

    private fun notifyFaceDetected(face: a_2) {
        // Stores the accepted face's id so the next step only accepts the same face.
        trackingId = face.e()
        listener?.onFaceDetected(face)
    }

    private fun notifyLeftEyeClosed(face: a_2) {
        trackingId = face.e()
        listener?.onLeftEyeClosed(face)
    }

    private fun notifyRightEyeClosed(face: a_2) {
        trackingId = face.e()
        listener?.onRightEyeClosed(face)
    }

    private fun notifySelfie(face: a_2) {
        trackingId = face.e()
        listener?.onSelfie(face)
    }

    private fun notifySmile(face: a_2) {
        trackingId = face.e()
        listener?.onSmile(face)
    }

    /**
     * Open is [limit, 1] and closed is [0, limit]. A value equal to the limit counts as both: with
     * the default 0.6, a right eye at 0.6 is open and closed.
     */
    private fun a_2.isRightEyeOpen() = c() >= limites.olhoDireito && c() <= 1.0f

    /**
     * -1 means no probability is available.
     */
    private fun a_2.hasRightEyeProbability() = c() != -1.0f

    private fun a_2.isRightEyeClosed() = c() >= 0.0f && c() <= limites.olhoDireito

    private fun a_2.isLeftEyeOpen() = b() >= limites.olhoEsquerdo && b() <= 1.0f

    private fun a_2.hasLeftEyeProbability() = b() != -1.0f

    private fun a_2.isLeftEyeClosed() = b() >= 0.0f && b() <= limites.olhoEsquerdo

    private fun a_2.bothEyesOpen() = isLeftEyeOpen() && isRightEyeOpen()

    private fun a_2.hasEyeProbabilities() = hasLeftEyeProbability() && hasRightEyeProbability()

    private fun a_2.isSmiling() = d() >= limites.sorriso && d() <= 1.0f

    private fun a_2.hasSmileProbability() = d() != -1.0f

    /**
     * With the defaults, an eye at 0.45 counts as open for the left eye but closed for the right.
     * A smile at 0.6 or more counts as smiling.
     */
    data class Limites(val olhoEsquerdo: Float = .3f, val olhoDireito: Float = .6f, val sorriso: Float = .60f)

    interface DetectorListener {
        fun onNoFace()
        fun onMultipleFaces()
        fun onFaceDetected(face: a_2)
        fun onLeftEyeClosed(face: a_2)
        fun onRightEyeClosed(face: a_2)
        fun onSmile(face: a_2)
        fun onSelfie(face: a_2)
        fun onError(e: Exception)
    }
}
