/*
 * Declares the logout call, a POST to usuario/{ni}/logout/ that carries device, alias, version and
 * authorization headers; RetrofitConfig.sair() creates it from its separate Retrofit instance.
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

interface Sair {

    /**
     * Header defaults are Kotlin default arguments, evaluated on each call, so they pick up the
     * current Firebase id, device name, app version and stored token unless the caller passes its
     * own values.
     */
    @POST("usuario/{ni}/logout/")
    fun sair(
        @Path(value = "ni") ni: String,
        @Header(value = "X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @Header(value = "X-ALIAS") alias: String = getDeviceName(),
        @Header(value = "X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @Header(value = "Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).token)
    : Call<DefaultResponse>

}
