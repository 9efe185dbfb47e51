/*
 * Declares a Retrofit GET to crlv/ufs that takes no path or query arguments and returns a lazy
 * Call<DefaultResponse>, sent with the three device headers plus an Authorization header.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface RecuperarUfsHabilitadasParaBaixarCrlvService {
    /**
     * The Authorization default builds a new PreferencesStore over the application instance on
     * every call that omits it, and sends its token unchanged with no scheme prefix. A token saved
     * after this interface is created is still picked up.
     */
    @GET("crlv/ufs")
    fun recuperarUfsHabilitadasParaBaixarCrlv(@Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                                               @Header("X-ALIAS") alias: String = getDeviceName(),
                                               @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                                               @Header("Authorization") authorization: String = PreferencesStore(
        CarteiraDigitalApplication.instance
    ).token
    ): Call<DefaultResponse>
}
