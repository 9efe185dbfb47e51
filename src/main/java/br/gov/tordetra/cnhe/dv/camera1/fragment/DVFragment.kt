/*
 * Runs a liveness check on the front camera and hands the resulting face image to the hosting
 * activity. The camera is opened in onResume and released in onPause, and while it is open each
 * preview frame reaches onFrame, which wraps it as a Firebase vision image and passes it to the
 * DetectorDeVida method for the current state. The detector's callbacks move state through face,
 * left blink, right blink, smile, selfie and done, updating the instruction text and image and
 * playing a beep at each step; an error, no face or several faces sends it back to the start.
 * After the last step, the next frame is turned into a bitmap and given to the activity through
 * DetectionListener.
 */
package br.gov.tordetra.cnhe.dv.camera1.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.hardware.Camera
import android.media.MediaPlayer
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.dv.DVEstado
import br.gov.tordetra.cnhe.dv.DetectorDeVida
import br.gov.tordetra.cnhe.dv.camera.preview.CameraPreview
import br.gov.tordetra.cnhe.dv.camera.util.CameraHelper
import br.gov.tordetra.cnhe.dv.helpers.MessageHelper
import br.gov.tordetra.cnhe.util.logInfo
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import kotlinx.android.synthetic.main.dv_fragment.*

/**
 * {@link Fragment} subclass.
 */
class DVFragment : Fragment(), DetectorDeVida.DetectorListener, CameraPreview.PreviewFrameListener {

    /**Listener para eventos de detecção de vida - implementado pela activity*/
    private var listener: DetectionListener? = null
    // Camera and preview are held only between openCamera and releaseCamera; both are null while
    // the fragment is paused.
    private var camera: Camera? = null
    private var cameraPreview: CameraPreview? = null
    private var mediaPlayer: MediaPlayer? = null
    private var detector: DetectorDeVida? = null

    // Tracking id of the face being followed; later states pass it with !!, which holds because
    // onFaceDetected sets it together with the first state change and resetInstructions clears
    // both together.
    private var faceId: Int? = null
    // Used as the camera id until onActivityCreated replaces it with the id found by
    // CameraHelper.findFrontCameraId.
    private var cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT
    /**Fase atual da detecção de vida*/
    private var state = DVEstado.ESPERANDO_FACE

    /**
     * Após a detecção concluída com sucesso este método será executado.
     */
    private fun deliverBitmap(bitmap: Bitmap) {
        // After onDetach the listener is null and the bitmap is dropped.
        listener?.onDetectionSuccess(bitmap)
    }

    /**
     * Libera a câmera quando esta é pausada ou a detecção de vida é concluída.
     */
    private fun releaseCamera() {
        // The preview view is removed and the preview stopped before the preview callback is
        // cleared and the camera released, so no further onFrame call arrives for a released
        // camera.
        cameraFrameLayout.removeAllViews()
        cameraPreview?.stopPreview()

        camera?.setPreviewCallback(null)
        camera?.release()
        cameraPreview = null
        camera = null
    }

    /**
     * Reseta o processo de detecção para o estado inicial
     */
    private fun resetInstructions() {
        // State and faceId are cleared together so that ESPERANDO_FACE never runs with a stale
        // face id.
        faceId = null
        state = DVEstado.ESPERANDO_FACE
        instrucaoTextView.text = resources.getString(R.string.app_dv_instrucoes_reset)
        instrucaoImageView
            .setImageResource(R.drawable.frontal_branco)
    }

    /**
     * Abre a conexão com a câmera.
     * Caso já exista uma conexão aberta, ela não é fechada antes de a nova ser estabelecida.
     */
    private fun openCamera() {
        try {
            logInfo("Abrindo uma nova conexão com a camera...")

            // Camera.open throws if the camera cannot be opened; the catch below shows the message
            // and camera stays null after a pause.
            camera = Camera.open(cameraId)

            // Logs de configuração da câmera
            CameraHelper.apply {
                logPreviewFormats(camera!!)
                logPreviewSizes(camera!!)
                logPreferredVideoSize(camera!!)
                logFpsRanges(camera!!)
            }

            // Sem contexto não é possível inicializar o preview da câmera
            val ctx = context ?: throw RuntimeException("Não é possível inicializar o preview da câmera")

            // Passing this as the frame listener is what routes preview frames to onFrame.
            cameraPreview = CameraPreview(
                ctx,
                camera!!,
                cameraId,
                this
            )
            // releaseCamera removes this view again with removeAllViews.
            cameraFrameLayout.addView(cameraPreview)

        } catch (e: Exception) {
            // Mostra o erro ao usuário
            MessageHelper.showMessage(context, "Não foi possível inicializar camera $cameraId", logType = Log.ERROR, e = e)
        }
    }

    // A frame that arrives while the detector is busy is skipped rather than queued, so only one
    // detection runs at a time.
    override fun onFrame(data: ByteArray, camera: Camera) {
        // Enquanto a detecção de vida está sendo processada os frames de preview são descartados
        if (detector?.processing == true) {
            logInfo("Frame Drop: Detector de Vida está ocupado...")
            return
        }

        val cameraParameters = camera.parameters
        val previewSize = cameraParameters.previewSize
        logInfo("CameraPreview::onPreviewFrame - PreviewSize: (${previewSize.width}, ${previewSize.height})")

        // Obtém o formato em que os frames são devolvidos pela câmera
        val previewFormat: Int = cameraParameters.previewFormat
        logInfo("CameraPreview::onPreviewFrame - PreviewFormat: ${CameraHelper.previewFormatName(previewFormat)}")

        // Somente NV21 e YV12 são repassados como estão, qualquer outro formato é tratado como NV21
        var fbFrameFormat = ImageFormat.NV21
        // Frames in any format other than NV21 or YV12 are still labelled NV21, so their bytes are
        // read as NV21 by the detector.
        when (previewFormat) {
            ImageFormat.NV21 -> {
            } // Ok
            ImageFormat.YV12 -> {
                fbFrameFormat = ImageFormat.YV12
            }
            else -> logInfo("O firebase não suporta o formato de preview utilizado. Falling back to NV21")
        }

        // Firebase metadata expresses rotation in quarter turns, 0 to 3, which is what
        // CameraHelper.getQuarterTurns returns for this camera id.
        val fbFrameRotation = CameraHelper.getQuarterTurns(cameraId)
        val fbFrameMetadata = FirebaseVisionImageMetadata.Builder().apply {
            setWidth(previewSize.width)
            setHeight(previewSize.height)
            setFormat(fbFrameFormat)
            setRotation(fbFrameRotation)
        }.build()
        val fbFrameImage = FirebaseVisionImage.fromByteArray(data, fbFrameMetadata)

        // The state decides which detector check runs on this frame; a result comes back later
        // through one of the callbacks below.
        when (state) {
            DVEstado.ESPERANDO_FACE -> detector?.detectFace(fbFrameImage)
            DVEstado.ESPERANDO_PISQUE_OLHO_ESQUERDO -> detector?.detectLeftEyeClosed(fbFrameImage, faceId!!)
            DVEstado.ESPERANDO_PISQUE_DIREITO -> detector?.detectRightEyeClosed(fbFrameImage, faceId!!)
            DVEstado.ESPERANDO_SORRISO -> detector?.detectSmile(fbFrameImage, faceId!!)
            DVEstado.ESPERANDO_SELFIE -> detector?.detectSelfie(fbFrameImage, faceId!!)
            // State is not changed here, so every frame that still arrives in DETECCAO_CONCLUIDA
            // is converted and delivered again.
            DVEstado.DETECCAO_CONCLUIDA -> {
                logInfo("Detecção concluída com Sucesso!")
                val bmp = CameraHelper.frameToBitmap(
                    camera,
                    cameraId,
                    data
                )
                // A failed conversion is reported as an error; the activity then finishes with
                // RESULT_CANCELED.
                if (bmp == null) {
                    listener?.onDetectionError(
                        RuntimeException("Não foi possível obter bitmap do preview da camera")
                    )
                    return
                }
                deliverBitmap(bmp)
            }
        }
    }

    // Resets the sequence before forwarding, so the instructions are back at the start when the
    // activity handles the error.
    override fun onError(e: Exception) {
        resetInstructions()
        listener?.onDetectionError(e)
    }

    // resetInstructions sets the reset text first, and it is then replaced with the centring
    // instruction.
    override fun onMultipleFaces() {
        logInfo("Multiplas Faces Detectada")
        resetInstructions()
        instrucaoTextView.text = resources.getString(R.string.app_dv_instrucoes_centralize)
        instrucaoImageView
            .setImageResource(R.drawable.frontal_branco)
    }

    // Losing the face at any step restarts the whole sequence from ESPERANDO_FACE.
    override fun onNoFace() {
        logInfo("Nenhuma Face Detectada")
        resetInstructions()
    }

    // Unlike the later callbacks, this one has no state guard, so it sets state to
    // ESPERANDO_PISQUE_OLHO_ESQUERDO whenever it is called.
    override fun onFaceDetected(face: FirebaseVisionFace) {
        logInfo("Face única detectada. Face Id: ${face.trackingId}")
        logInfo("Prosseguindo com a prova de vida...")
        // Toca beep
        mediaPlayer?.start()
        faceId = face.trackingId
        state = DVEstado.ESPERANDO_PISQUE_OLHO_ESQUERDO
        instrucaoTextView.text = resources.getString(R.string.app_dv_instrucoes_piscar_olho_esquerdo)
        instrucaoImageView
            .setImageResource(R.drawable.p_esquerdo_branco)
    }

    override fun onLeftEyeClosed(face: FirebaseVisionFace) {
        logInfo("Pisque do olho esquerdo detectado para face ${face.trackingId}.")
        // The guard ignores a result that belongs to a step already passed, for example a blink
        // reported after the state has moved on.
        if (state != DVEstado.ESPERANDO_PISQUE_OLHO_ESQUERDO) {
            return
        }
        logInfo("Prosseguindo com a prova de vida...")
        // Toca beep
        mediaPlayer?.start()
        // faceId is replaced by the tracking id of the face just reported, which the next step
        // then uses.
        faceId = face.trackingId
        state = DVEstado.ESPERANDO_PISQUE_DIREITO
        instrucaoTextView.text = resources.getString(R.string.app_dv_instrucoes_piscar_olho_direito)
        instrucaoImageView
            .setImageResource(R.drawable.p_direito_branco)
    }

    override fun onRightEyeClosed(face: FirebaseVisionFace) {
        logInfo("Pisque do olho direito detectado para face ${face.trackingId}.")
        if (state != DVEstado.ESPERANDO_PISQUE_DIREITO) {
            return
        }
        logInfo("Prosseguindo com a prova de vida...")
        // Toca beep
        mediaPlayer?.start()
        faceId = face.trackingId
        state = DVEstado.ESPERANDO_SORRISO
        instrucaoTextView.text = resources.getString(R.string.app_dv_instrucoes_sorria)
        instrucaoImageView
            .setImageResource(R.drawable.sorriso_branco)
    }

    // Third step; a smile moves the check on to the selfie.
    override fun onSmile(face: FirebaseVisionFace) {
        logInfo("Sorriso detectado para face ${face.trackingId}.")
        if (state != DVEstado.ESPERANDO_SORRISO) {
            return
        }
        logInfo("Prosseguindo para selfie.")
        // Toca beep
        mediaPlayer?.start()
        faceId = face.trackingId
        state = DVEstado.ESPERANDO_SELFIE
        instrucaoTextView.text = resources.getString(R.string.app_dv_selfie_datavalid)
        instrucaoImageView
            .setImageResource(R.drawable.frontal_branco)
    }

    // Last step; after it, the next frame handled in onFrame delivers the bitmap.
    override fun onSelfie(face: FirebaseVisionFace) {
        logInfo("Selfie detectado para face ${face.trackingId}.")
        if (state != DVEstado.ESPERANDO_SELFIE) {
            return
        }
        logInfo("Prova de vida concluída com sucesso.")
        // Toca beep
        mediaPlayer?.start()
        faceId = face.trackingId
        state = DVEstado.DETECCAO_CONCLUIDA
        instrucaoTextView
            .text = resources.getString(R.string.app_dv_concluida)
        // Resource id 0 clears the instruction image.
        instrucaoImageView.setImageResource(0)
    }

    // If no front camera is found, a message is shown and the default id is kept, so openCamera
    // may still fail later.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val frontCameraIdOpt = CameraHelper.findFrontCameraId()
        if(frontCameraIdOpt == null){
            MessageHelper.showMessage(this.context, "Câmera frontal não detectada", logType = Log.ERROR)
        } else {
            cameraId = frontCameraIdOpt
        }

        // MediaPlayer.create returns null on failure, which is why every start call uses ?.
        mediaPlayer = MediaPlayer.create(context, R.raw.beep)
    }

    // The host must implement DetectionListener; any other context makes attaching fail with an
    // exception.
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is DetectionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    // Bundle.getFloat returns 0f for a missing key, so a bundle without these keys gives zero
    // limits rather than the defaults used when there are no arguments.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The order of the Limites arguments is left eye, right eye, smile.
            val limites = DetectorDeVida.Limites(
                it.getFloat(
                    ARG_LIMITE_OLHO_ESQUERDO
                ), it.getFloat(
                    ARG_LIMITE_OLHO_DIREITO
                ), it.getFloat(
                    ARG_LIMITE_SORRISO
                )
            )
            detector = DetectorDeVida(this, limites)

        } ?: run {
            //Caso o bundle não seja enviado, cria o DetectorDeVida com os valores setados defaults
            detector = DetectorDeVida(this)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The layout supplies cameraFrameLayout, instrucaoTextView and instrucaoImageView used
        // through the synthetic imports.
        return inflater.inflate(R.layout.dv_fragment, container, false)
    }

    override fun onDestroy() {
        // A detection still running reports to no one once the fragment is gone.
        detector?.listener = null
        detector = null
        super.onDestroy()
    }

    // The player is released with the view; onActivityCreated creates it again if the view is
    // rebuilt.
    override fun onDestroyView() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroyView()
    }

    // Results produced after this point reach no activity.
    override fun onDetach() {
        listener = null
        super.onDetach()
    }

    // The camera is released on pause and opened again in onResume, so it is held only while the
    // fragment is resumed.
    override fun onPause() {
        releaseCamera()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface DetectionListener {
        /**
         * Receives the bitmap made from the first frame handled after the selfie step.
         */
        fun onDetectionSuccess(face: Bitmap)

        fun onDetectionError(e: Exception)
    }

    // Keys for the arguments bundle read in onCreate to build the detector limits.
    companion object {
        /**
         * Bundle key para o limite de segurança para o olho direito
         */
        const val ARG_LIMITE_OLHO_DIREITO = "ARG_LIMITE_OLHO_DIREITO"
        /**
         * Bundle key para o limite de segurança para o olho esquerdo
         */
        const val ARG_LIMITE_OLHO_ESQUERDO = "ARG_LIMITE_OLHO_ESQUERDO"
        /**
         * Bundle key para o limite de segurança para o sorriso
         */
        const val ARG_LIMITE_SORRISO = "ARG_LIMITE_SORRISO"
    }
}
