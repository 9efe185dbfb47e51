/*
 * Declares a Retrofit GET to usuario/senha/{email} that yields a DefaultResponse, and nothing is
 * sent until the returned Call is executed or enqueued.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface RecuperarSenhaPorEmailService {
    /**
     * The email is URL-encoded into the {email} segment. The three header defaults are Kotlin
     * defaults, evaluated on each call that omits them, so the device and version values are read
     * at call time.
     */
    @GET("usuario/senha/{email}")
    fun recuperarSenhaPorEmail(@Path("email") email: String,
                               @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                               @Header("X-ALIAS") alias: String = getDeviceName(),
                               @Header("X-VERSIONNUMBER") versionNumber: String = getVersion()): Call<DefaultResponse>
}
