/*
 * Declares a Retrofit DELETE to crlv/compartilhamento/{id} returning a lazy Call<DefaultResponse>,
 * sent with the device headers and the stored token.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

interface RemoverCompartilhamentoService {
    /**
     * Shares its base path with the POST in RecusarCompartilhamentoCrlvService. Only the HTTP
     * method and the missing /recusar suffix tell the two requests apart, and both take the same
     * kind of id string.
     */
    @DELETE("crlv/compartilhamento/{id}")
    fun removerCompartilhamento(@Path("id") id: String,
                                @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                @Header("X-ALIAS") alias: String = getDeviceName(),
                                @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                @Header("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.instance
    ).token
    ): Call<DefaultResponse>
}
