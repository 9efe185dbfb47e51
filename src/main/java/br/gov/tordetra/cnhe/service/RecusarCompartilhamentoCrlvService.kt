/*
 * Declares a Retrofit POST to crlv/compartilhamento/{id}/recusar returning a lazy
 * Call<DefaultResponse>. There is no @Body parameter, so all input travels in the path and
 * headers.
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

interface RecusarCompartilhamentoCrlvService {
    /**
     * The id fills the {id} segment URL-encoded, so an id containing a slash stays one segment.
     * The header defaults, including the stored token, are evaluated per call and only when the
     * caller leaves them out.
     */
    @POST("crlv/compartilhamento/{id}/recusar")
    fun recusarCompartilhamentoCrlv(@Path("id") id: String,
                                    @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                    @Header("X-ALIAS") alias: String = getDeviceName(),
                                    @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                    @Header("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.instance
    ).token
    ): Call<DefaultResponse>
}
