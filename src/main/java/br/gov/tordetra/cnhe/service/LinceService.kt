/*
 * Declares a Retrofit POST to the vio endpoint that sends an octet-stream body with device, alias,
 * version and token headers and yields a Call of Vio.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion
import com.google.firebase.iid.FirebaseInstanceId
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface LinceService {
    /**
     * Kotlin evaluates each header default on every call, so the instance id, device name, version
     * and stored token are read fresh unless the caller passes them.
     */
    @POST("vio")
    fun vio(
        @Header("Content-Type") contentType: String = "application/octet-stream",
        @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
        @Header("X-ALIAS") alias: String = getDeviceName(),
        @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
        @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
        @Body body: RequestBody
    ): Call<Vio>
}
