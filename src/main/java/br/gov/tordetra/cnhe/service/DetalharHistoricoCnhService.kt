/*
 * Declares a Retrofit GET that fetches one HistoricoCnh, addressed by the ni, registro and
 * numeroFormularioCNH path values. The device, alias, version and Authorization headers default to
 * values looked up when each call is made. A caller usually supplies only the three path values,
 * by name, since they follow the defaulted headers.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.HistoricoCnh
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

    interface DetalharHistoricoCnhService {

        @GET("usuario/{ni}/habilitacao/registro/{registro}/formulario/{numeroFormularioCNH}")
            fun detalharHistoricoCnh(@Header("X-DEVICE") device : String= FirebaseInstanceId.getInstance().id,
                                       @Header("X-ALIAS") alias : String= getDeviceName(),
                                       @Header("X-VERSIONNUMBER") versionNumber : String= getVersion(),
                                       @Header("Authorization") authorization : String= PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
                                       @Path("ni") ni : String,
                                       @Path("registro") registro : String,
                                       @Path("numeroFormularioCNH") numeroFormularioCNH : String) : Call<HistoricoCnh>

    }
