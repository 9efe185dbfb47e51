/*
 * Declares a Retrofit POST to the CNH habilitar path of the user given by ni, sending a
 * HabilitarObterCnh body and returning a Call of CnhDigital. The headers default to the instance
 * id, device name, version and stored token, evaluated on each call. The body follows them, so it
 * must be named.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.http.POST
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Path

interface HabilitarObterCnhService {

        @POST("usuario/{ni}/documentos/cnh/habilitar")
        fun habilitarObterCnh(@Path("ni") ni: String,
                                  @Header("X-DEVICE") device : String= FirebaseInstanceId.getInstance().id,
                                  @Header("X-ALIAS") alias : String= getDeviceName(),
                                  @Header("X-VERSIONNUMBER") versionNumber : String= getVersion(),
                                  @Header("Authorization") authorization : String= PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
                                 @Body cnh : HabilitarObterCnh
        ) : Call<CnhDigital>
}
