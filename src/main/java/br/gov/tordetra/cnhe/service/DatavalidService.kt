/*
 * Declares a Retrofit POST to the datavalid path that sends a Datavalid body and returns a Call of
 * DefaultResponse. The four headers default to the instance id, device name, version and stored
 * token. Because the body follows those defaulted parameters, callers pass it by name.
 */
package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.http.POST
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header

interface DatavalidService {

    // Device headers default to this installation's id, alias, version and stored token
    @POST("datavalid")
    fun datavalid(@Header("X-DEVICE") device : String= FirebaseInstanceId.getInstance().id,
                  @Header("X-ALIAS") alias : String= getDeviceName(),
                  @Header("X-VERSIONNUMBER") versionNumber : String= getVersion(),
                  @Header("Authorization") authorization : String= PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
                  @Body datavalid : Datavalid
    ) : Call<DefaultResponse>
}
