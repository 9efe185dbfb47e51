package br.gov.tordetra.cnhe.dv.camera.preview

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import br.gov.tordetra.cnhe.dv.camera.util.CameraHelper
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo

/**
 * Custom SurfaceView, responsável por renderizar a imagem captura pela câmera do dispositivo.
 *
 * @param frameListener Callback que recebe os frames do Preview.
 */
@SuppressLint("ViewConstructor")
class CameraPreview(context: Context,
                    private val camera: Camera,
                    private val cameraId: Int,
                    private val frameListener: PreviewFrameListener
) : SurfaceView(context), SurfaceHolder.Callback, Camera.PreviewCallback {

    init {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder.addCallback(this)
    }

    fun stopPreview() {
        try {
            camera.stopPreview()
        }catch (ex: Exception) {
            logInfo("Tentando parar um preview inexistente. É seguro ignorá-lo.")
        }
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Null frames or camera are dropped, so the listener only ever receives non-null values.
        if (data == null || camera == null) {
            logInfo("Dropando Frame {data: $data, camera: $camera}...")
            return
        }

        frameListener.onFrame(data, camera)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        logInfo("CameraPreview::surfaceCreated")
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        logInfo("CameraPreview::surfaceChanged - format: $format, w: $w, h: $h")
        // Without a surface there is nothing to attach. Setup waits for a later surfaceChanged
        // call.
        if (holder.surface == null) {
            logInfo("CameraPreview::surfaceChanged Surface do Preview da Camera ainda não existe")
            return
        }

        // The preview is stopped before the display, orientation, size and fps are set, then
        // restarted at the end. A failure to stop is ignored.
        stopPreview()

        try {
            camera.setPreviewDisplay(holder)
            // Callback para tratar os frames enviados para o preview.
            camera.setPreviewCallback(this)
            // Orientação do Preview Camera.
            // Obtém a rotação correta para a câmera selecionada
            CameraHelper.computeDisplayOrientation(context, cameraId, camera).also {
                logInfo("Definindo orientacao do display da câmera para: $it")
                camera.setDisplayOrientation(it)
            }

            camera.parameters.supportedPreviewSizes.let { supportedSizes ->
                // Escolhe o tamanho de preview mais próximo das dimensões da superfície.
                CameraHelper.findBestPreviewSize(supportedSizes, w, h)
                    // Fallback (if we didn't find something better).
                    ?: supportedSizes[supportedSizes.size - 1]
            }.also {
                logInfo("Preview Size selecionado para Preview: (${it.width}, ${it.height})")
                camera.parameters = camera.parameters.apply { setPreviewSize(it.width, it.height) }
            }

            camera.parameters.supportedPreviewFpsRange.let {
                CameraHelper.pickMinFpsRange(it)
            }?.also {
                logInfo("Fps Range selecionado: (${it[0]}, ${it[1]})")
                camera.parameters = camera.parameters.apply { setPreviewFpsRange(it[0], it[1]) }
            }

            camera.startPreview()
        } catch (ex: Exception) {
            logError(ex, "Erro ao configurar preview da camera: ${ex.message}")
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        logInfo("CameraPreview::surfaceDestroyed")
    }

    /**
     * Callback que recebe os frames do Preview.
     */
    interface PreviewFrameListener{
        fun onFrame(frame: ByteArray, camera: Camera)
    }

}
