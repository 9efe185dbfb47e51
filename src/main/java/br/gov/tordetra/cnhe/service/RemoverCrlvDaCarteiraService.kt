/*
 * Declares a Retrofit DELETE to usuario/{ni}/documentos/crlv/{renavam} returning a lazy
 * Call<DefaultResponse>, with the shared device headers and the stored token.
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

interface RemoverCrlvDaCarteiraService {
    /**
     * Both ni and renavam fill path segments and are matched by name, not position.
     */
    @DELETE("usuario/{ni}/documentos/crlv/{renavam}")
    fun removerCrlv(@Path("ni") ni: String,
                    @Path("renavam") renavam: String,
                    @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                    @Header("X-ALIAS") alias: String = getDeviceName(),
                    @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                    @Header("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.instance
    )
                        .token
    ): Call<DefaultResponse>
}
