/*
 * Declares a Retrofit POST to usuario/portal that sends a CadastrarNoPortal body and returns a
 * Cadastro. Unlike the share endpoints it sends no Authorization header. It fixes User-Agent and
 * Content-Type through defaults, and callers pass the body by name.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CadastrarNoPortalService {
    @POST("usuario/portal")
    fun cadastrarNoPortal(
        @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @Header("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @Header("User-Agent") userAgent : String = "okhttp/wscnhdc",
        @Header("Content-Type") contentType : String = "application/json; charset=UTF-8",
        @Body request: CadastrarNoPortal
    ): Call<Cadastro>
}
