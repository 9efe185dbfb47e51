package br.gov.tordetra.cnhe.service

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.util.PreferencesStore
import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import com.google.firebase.iid.FirebaseInstanceId

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * Authorization defaults to the token read from PreferencesStore at each call, so it must be
 * stored first. informarCep follows the defaulted headers and must be passed by name.
 */
interface ValidarCepService {

  /**
   * É utilizado para validar o Cep
   */
  @POST("cep")
  fun validarCep(@Header("X-DEVICE") device : String = FirebaseInstanceId.getInstance().id,
                 @Header("X-ALIAS") alias : String = getDeviceName(),
                 @Header("X-VERSIONNUMBER") versionNumber : String = getVersion(),
                 @Header("Authorization") authorization : String = PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
                 @Body informarCep : InformarCep): Call<DefaultResponse>
}
