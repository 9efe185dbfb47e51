/*
 * Retrofit POST to usuario/{ni}/documentos/cnh/validacao/{numeroCnh}/{numeroSegurancaCnh} that
 * returns a DefaultResponse. It has no @Body, so all input travels in the three path segments. The
 * headers, including the Authorization token from PreferencesStore, default to values computed on
 * each call.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface PreencherCadastroService {

    /**
     * The path parameters come first, so a positional call such as preencherCadastro(ni, cnh, seg)
     * fills them and leaves every header at its default. Retrofit URL-encodes each path value.
     */
    @POST("usuario/{ni}/documentos/cnh/validacao/{numeroCnh}/{numeroSegurancaCnh}")
    fun preencherCadastro(@Path("ni") ni: String,
                          @Path("numeroCnh") numeroCnh: String,
                          @Path("numeroSegurancaCnh") numeroSegurancaCnh: String,
                          @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                          @Header("X-ALIAS") alias: String = getDeviceName(),
                          @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                          @Header("User-Agent") userAgent: String = "okhttp/wscnhdc",
                          @Header("Content-Type") contentType: String = "application/json; charset=UTF-8",
                          @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken()): Call<DefaultResponse>
}
