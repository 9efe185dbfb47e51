/*
 * Declares a Retrofit GET that fills ni, placa and renavam into one path and returns a Call of
 * InfracaoCondutorResponse. This is the same type the conductor query yields, so both results can
 * be handled alike.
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

interface ConsultarInfracoesVeiculoService {

    /**
     * All three path values come after the defaulted headers, so they need named arguments, while
     * the headers are computed per call from the Firebase instance id, device name, version and
     * stored token.
     */
    @GET("usuario/{ni}/veiculos/placa/{placa}/renavam/{renavam}/infracoes")
    fun consultarInfracoesVeiculo(
            @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
            @Header("X-ALIAS") alias: String = getDeviceName(),
            @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
            @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
            @Path("ni") ni: String,
            @Path("placa") placa: String,
            @Path("renavam") renavam: String
    ): Call<InfracaoCondutorResponse>
}
