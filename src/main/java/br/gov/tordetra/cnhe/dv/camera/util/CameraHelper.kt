package br.gov.tordetra.cnhe.dv.camera.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.hardware.Camera
import android.view.Surface
import android.view.WindowManager
import java.io.ByteArrayOutputStream
import br.gov.tordetra.cnhe.util.logError
import br.gov.tordetra.cnhe.util.logInfo

/**
 * Helper para configurar a câmera Frontal, incluido a orientação do preview, suas dimensões e o range de fps.
 */
object CameraHelper {

    /**
     * Procura a id da câmera frontal.
     * @return Id da câmera frontal ou nulo em caso de não encontrar.
     */
    fun findFrontCameraId(): Int? {
        val numberOfCameras = Camera.getNumberOfCameras()
        val cameraInfo = Camera.CameraInfo()

        // The first front-facing camera found wins when there are several.
        for (camIdx in 0 until numberOfCameras) {
            Camera.getCameraInfo(camIdx, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return camIdx
            }
        }

        return null
    }

    /**
     * Cria um bitmap Rotacionando uma imagem.
     * @param source Bitmap original.
     * @param degrees Graus de Rotacao.
     * @return Imagem Rotacionada.
     */
    fun rotateBitmap(source: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // The filter flag smooths the result on non-right-angle rotations. A new bitmap is
        // returned and the source is left as is.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    /**
     * getBaseOrientation only yields 270 or 90, so this returns 3 or 1 in practice.
     */
    fun getQuarterTurns(cameraId: Int): Int {
        // Obtém a orientação correta da câmera
        return when (getBaseOrientation(cameraId)) {
            0 -> 0
            90 -> 1
            180 -> 2
            270 -> 3
            else -> 0
        }
    }

    /**
     * Registra no log os formatos de dados do preview suportados pela câmera.
     * @param camera Câmera a qual o preview vai mostrar.
     */
    fun logPreviewFormats(camera: Camera) {
        val supportedPreviewFormats = camera.parameters.supportedPreviewFormats.map {
            previewFormatName(it)
        }
        logInfo("Supported Preview Formats: $supportedPreviewFormats")
    }

    /**
     * Registra no log as resoluções suportadas pelo preview.
     * @param camera Câmera a qual o preview vai mostrar.
     */
    fun logPreviewSizes(camera: Camera) {
        logInfo("Supported Preview Sizes:")

        camera.parameters.supportedPreviewSizes.map {
            "(${it.width}, ${it.height})"
        }.forEach {
            logInfo(it)
        }
    }

    /**
     * Registra no log os range de fps suportados pelo preview.
     * @param camera Câmera a qual o preview vai mostrar.
     */
    fun logFpsRanges(camera: Camera) {
        logInfo("Supported Preview Fps Range:")
        camera.parameters.supportedPreviewFpsRange.map { range ->
            val (min, max) = range.map { it/1000 }
            "(min: $min, max: $max)"
        }.joinToString(separator = ", ", prefix = "[", postfix = "]").also {
            logInfo(it)
        }
    }

    fun computeDisplayOrientation(context: Context, cameraId: Int, camera: Camera): Int {
        val info = Camera.CameraInfo().apply {
            Camera.getCameraInfo(cameraId, this)
        }

        // Obtém a orientação atual do dispositivo
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val rotation = windowManager.defaultDisplay.rotation
        // Unrecognised rotation values count as 0 degrees.
        val degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }.also {
            logInfo("Orientação do Dispositivo: $it")
        }
        // Front and back use opposite signs. Front, sensor 270, device at 90: (360 - (360 % 360))
        // % 360 = 0. Back, sensor 90, device at 0: (90 - 0 + 360) % 360 = 90.
        val displayOrientation = if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Para Camera Frontal a orientação é espelhada...
            (360 - ((info.orientation + degrees) % 360)) % 360
        } else {
            // Para Camera Traseira...
            (info.orientation - degrees + 360) % 360
        }

        return displayOrientation
    }

    /**
     * Calcular a orientação base da câmera.
     * @return 270 para a câmera frontal, 90 para as demais.
     */
    fun getBaseOrientation(cameraId: Int): Int {
        val info = Camera.CameraInfo().apply {
            Camera.getCameraInfo(cameraId, this)
        }

        // The sensor's reported orientation is not read. Only the facing decides between 270 and
        // 90.
        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            270 // A imagem da camera frontal é rotacionada em 270º graus.
        } else {
            90
        }
    }

    /**
     * Considerando uma lista de resoluções de imagem disponíveis, esse método encontra a resolução cuja
     * proporção fica próxima da proporção alvo e cuja altura mais se aproxima da altura alvo. Caso nenhuma
     * tenha proporção próxima, retorna a de altura mais próxima.
     */
    fun findBestPreviewSize(sizes: List<Camera.Size>?,
                            width: Int,
                            height: Int): Camera.Size? {
        val targetRatio = width.toDouble() / height
        var optimalSize: Camera.Size? = null
        var minDiff = Double.MAX_VALUE
        var bestDiff = Double.MAX_VALUE

        // Null size list yields null before any comparison. Strict "<" below keeps the first
        // listed size when two heights tie.
        sizes?:return null

        // Filtra os tamanhos com proporção mais próxima ao target.
        for (size in sizes) {
            val ratio = size.width.toDouble() / size.height
            // Ratios more than 0.05 from the target are skipped. For a 1280x720 target (1.778),
            // 1920x1080 (1.778) passes and 640x480 (1.333) is skipped.
            if (Math.abs(ratio - targetRatio) > 0.05) continue

            // Procura a Resolução de Altura mais próxima da especificada.
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size
                minDiff = Math.abs(size.height - height).toDouble()
            }
        }

        // Caso Necesário, Orienta-se em direção a resolção que mais aproxima da resolução alvo independente da proporção.
        if (optimalSize == null) {
            for (size in sizes) {
                if (Math.abs(size.height - height) < bestDiff) {
                    optimalSize = size
                    bestDiff = Math.abs(size.height - height).toDouble()
                }
            }
        }

        return optimalSize
    }

    /**
     * Seleciona, entre as faixas de frequência disponíveis, aquela que tem o menor extremo superior.
     * @param ranges List of frames per second range.
     */
    fun pickMinFpsRange(ranges: List<IntArray>?): IntArray? {
        ranges?.let {
            if (it.isEmpty()) return null

            var bestRange = it[0]
            it.forEach {
                // Keeps the range with the smallest upper bound, not the largest. On ties, the
                // first range listed wins. An empty or null list gives null.
                if (it[1] < bestRange[1]) {
                    bestRange = it
                }
            }

            return bestRange
        }

        return null
    }

    /**
     * Extrai bitmap da camera...
     * @param frame Imagem em formato do preview da câmera a ser convertida em bitmap.
     */
    fun frameToBitmap(camera: Camera, cameraId: Int, frame: ByteArray, quality: Int = 100): Bitmap? {
        return try {
            val parameters = camera.parameters
            val width = parameters.previewSize.width
            val height = parameters.previewSize.height

            // YuvImage only takes the preview format when it is a YUV layout it supports. Any
            // other format throws, and the catch below turns it into null.
            YuvImage(frame, parameters.previewFormat, width, height, null).let { image ->
                ByteArrayOutputStream(frame.size).use {
                    image.compressToJpeg(Rect(0, 0, width, height), quality, it)
                    // The frame is rotated by the fixed base orientation, not by the current
                    // device rotation.
                    return BitmapFactory.decodeByteArray(it.toByteArray(), 0, it.size()).let { bitmap ->
                        rotateBitmap(bitmap, getBaseOrientation(cameraId).toFloat())
                    }
                }
            }
        } catch (ex: Exception) {
            logError(ex, "Não foi possível converter frame da camera para bitmap:")
            null
        }
    }

    fun logPreferredVideoSize(camera: Camera) {
        camera.parameters.preferredPreviewSizeForVideo.let {
            logInfo("Preferred Preview Size For Video: (${it.width}, ${it.height})")
        }
    }

    fun previewFormatName(format: Int): String {
        return when (format) {
            ImageFormat.JPEG -> "JPEG"
            ImageFormat.UNKNOWN -> "UNKNOWN"
            ImageFormat.NV16 -> "NV16"
            ImageFormat.NV21 -> "NV21"
            ImageFormat.RGB_565 -> "RGB_565"
            ImageFormat.YUY2 -> "YUY2"
            ImageFormat.YV12 -> "YV12"
            else -> "Formato não identificado (novo ou desconhecido)"
        }
    }

}
