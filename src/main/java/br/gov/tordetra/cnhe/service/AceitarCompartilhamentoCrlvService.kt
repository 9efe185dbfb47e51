/*
 * Declares a Retrofit GET that accepts the CRLV share with the given id and returns a Crlv. Only
 * id has no default. Each header default is worked out again on every call: the Firebase instance
 * id, the device name, the app version and the token from PreferencesStore.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface AceitarCompartilhamentoCrlvService {
    @GET("crlv/compartilhamento/{id}/aceitar")
    fun aceitarCompartilhamentoCrlv(
        @Path("id") id : String,
        @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @Header("X-ALIAS") alias : String = br.gov.tordetra.cnhe.util.getDeviceName(),
        @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @Header("Authorization") bearerToken : String = PreferencesStore(CarteiraDigitalApplication.instance).getToken()
    ): Call<Crlv>
}
