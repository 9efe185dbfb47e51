/*
 * Retrofit GET of usuario/{ni}/documentos/crlv/{renavam}/{crv} that returns a Crlv, with the same
 * defaulted headers as the placa-based service.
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

interface RecuperarCrlvDigitalService {

    /**
     * Retrofit encodes crv, so a value containing a slash cannot add a path segment. A
     * three-argument positional call supplies ni, renavam and crv and leaves the device, version
     * and token headers at their per-call defaults.
     */
    @GET("usuario/{ni}/documentos/crlv/{renavam}/{crv}")
    fun recuperarCrlvDigital(@Path("ni") ni: String,
                             @Path("renavam") renavam: String,
                             @Path("crv") crv: String,
                             @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                             @Header("X-ALIAS") alias: String = getDeviceName(),
                             @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                             @Header("Content-Type") contentType: String = "application/json; charset=UTF-8",
                             @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken()): Call<Crlv>
}
