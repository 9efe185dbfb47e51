/*
 * Retrofit POST to usuario/login-gov that sends a LoginGovBr and returns an Autorizacao. Each
 * header default is evaluated on every call that omits it, so the Firebase instance id,
 * getDeviceName() and getVersion() are read at call time. The body is the last parameter, so
 * callers pass it by name to keep the header defaults.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LoginComGovBrService {

    @POST("usuario/login-gov")
    fun login(@Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
              @Header("X-ALIAS") alias: String = getDeviceName(),
              @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
              @Header("User-Agent") userAgent: String = "okhttp/wscnhdc",
              @Header("Content-Type") contentType: String = "application/json; charset=UTF-8",
              @Body loginGovBr: LoginGovBr
    ): Call<Autorizacao>
}
