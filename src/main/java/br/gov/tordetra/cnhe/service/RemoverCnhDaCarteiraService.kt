/*
 * Declares a Retrofit DELETE to usuario/{ni}/documentos/cnh returning a lazy
 * Call<DefaultResponse>, authenticated with the stored token and the shared device headers.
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

interface RemoverCnhDaCarteiraService {
    /**
     * Only ni varies the URL. Passing any of the four header arguments explicitly replaces its
     * default for that call only, including the token read from PreferencesStore.
     */
    @DELETE("usuario/{ni}/documentos/cnh")
    fun removerCnh(@Path("ni") ni: String,
                   @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                   @Header("X-ALIAS") alias: String = getDeviceName(),
                   @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                   @Header("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.instance
    ).token
    ): Call<DefaultResponse>
}
