/*
 * Declares a Retrofit GET to usuario/{ni}/infracoes that returns a Call of
 * InfracaoCondutorResponse. Every call that omits the headers computes them again from the
 * Firebase instance id, getDeviceName, getVersion and the token in PreferencesStore. Since ni
 * follows the defaulted headers, callers must name it to rely on those defaults.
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

interface ConsultarInfracoesCondutorService {

    @GET("usuario/{ni}/infracoes")
    fun consultarInfracoesCondutor(
            @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
            @Header("X-ALIAS") alias: String = getDeviceName(),
            @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
            @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
            @Path("ni") ni: String
    ): Call<InfracaoCondutorResponse>
}
