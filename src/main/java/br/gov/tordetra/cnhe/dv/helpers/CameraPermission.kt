package br.gov.tordetra.cnhe.dv.helpers

import android.Manifest
import android.app.Activity
import androidx.core.app.ActivityCompat

object CameraPermission {

    /**
     * Parâmetros para o requestCameraPermission:
     * activity - tela chamada.
     * requestCode - código de identificação da requisição.
     */
    fun requestCameraPermission(activity: Activity, requestCode: Int) {

        val permissions = arrayOf(Manifest.permission.CAMERA)

        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

}
