/*
 * Declares a Retrofit POST to crlv/compartilhamento that sends a CompartilharCrlvRequest as its
 * body and yields a Call of CompartilharCrlvResponse. The four headers default to the Firebase
 * instance id, the device name, the app version and the token in PreferencesStore. Kotlin
 * evaluates these defaults on each call that leaves them out. Reading the token needs
 * CarteiraDigitalApplication.instance to be set.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion
import com.google.firebase.iid.FirebaseInstanceId
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CompartilharCrlvService {

    /**
     * Since body comes after the defaulted headers, callers must pass it by name to keep those
     * defaults.
     */
    @POST("crlv/compartilhamento")
    fun compartilharCrlv(
            @Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
            @Header("X-ALIAS") alias: String = getDeviceName(),
            @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
            @Header("Authorization") authorization: String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
            @Body body: CompartilharCrlvRequest
    ): Call<CompartilharCrlvResponse>
}
