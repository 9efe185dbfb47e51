/*
 * Retrofit GET of usuario/{ni}/documentos/crlv/{renavam}/placa/{placa} that returns a Crlv. It is
 * the route keyed by placa instead of crv.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface RecuperarCrlvDigitalSemCrvService {

    /**
     * The literal placa segment keeps this route apart from the {crv} one. Since ni, renavam and
     * placa come first, a three-argument positional call keeps every header default, and Retrofit
     * URL-encodes each value.
     */
    @GET("usuario/{ni}/documentos/crlv/{renavam}/placa/{placa}")
    fun recuperarCrlvDigital(@Path("ni") ni: String,
                             @Path("renavam") renavam: String,
                             @Path("placa") placa: String,
                             @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                             @Header("X-ALIAS") alias: String = getDeviceName(),
                             @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                             @Header("Content-Type") contentType: String = "application/json; charset=UTF-8",
                             @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken()): Call<Crlv>
}
