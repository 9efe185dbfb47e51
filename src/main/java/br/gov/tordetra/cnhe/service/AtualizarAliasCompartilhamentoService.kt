/*
 * Declares a Retrofit PUT that replaces the alias of the share with the given id and returns a
 * DefaultResponse. The device, version and token headers get the same per-call defaults as the
 * accept endpoint.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface AtualizarAliasCompartilhamentoService {
    /**
     * The request body follows the defaulted header parameters, so a caller that keeps those
     * defaults must pass it by name, as request = AtualizarCompartilhamentoRequest(alias).
     */
    @PUT("crlv/compartilhamento/{id}")
    fun atualizarAliasCompartilhamento(
        @Path("id") id : String,
        @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @Header("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @Header("Authorization") bearerToken : String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
        @Body request : AtualizarCompartilhamentoRequest
    ): Call<DefaultResponse>
}
