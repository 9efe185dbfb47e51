/*
 * Declares a Retrofit GET that puts renavam into crlv/compartilhamentos/renavam/{renavam} and
 * returns the share list as a Call of List<CompartilhamentosItem>. Because renavam comes first, it
 * can be given positionally. The headers then fall back to the Firebase instance id, device name,
 * app version and stored token, each computed afresh per call.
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

interface ConsultarCompartilhamentosService {

    @GET("crlv/compartilhamentos/renavam/{renavam}")
    fun consultarCompartilhamentos(
            @Path("renavam") renavam: String,
            @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
            @Header("X-ALIAS") alias: String = getDeviceName(),
            @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
            @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken()
    ): Call<List<CompartilhamentosItem>>
}
