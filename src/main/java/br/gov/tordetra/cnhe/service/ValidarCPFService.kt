/*
 * Declares the Retrofit GET that fetches the portal status of the CPF given as the ni path segment
 * and parses the body into StatusCPF. Every header has a default that is computed on each call,
 * from the Firebase instance ID, getDeviceName and getVersion. Callers therefore usually pass only
 * ni, and must pass it by name because it comes last.
 */
package br.gov.tordetra.cnhe.service

import com.google.firebase.iid.FirebaseInstanceId

import br.gov.tordetra.cnhe.util.getDeviceName
import br.gov.tordetra.cnhe.util.getVersion

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ValidarCPFService {

  /**
   * É utilizado para validar o Status do CPF
   */
  @GET("usuario/{ni}/status/")
  fun validarCPF(@Header("X-DEVICE") device : String = FirebaseInstanceId.getInstance().id,
                     @Header("X-ALIAS") alias : String = getDeviceName(),
                     @Header("X-VERSIONNUMBER") versionNumber : String = getVersion(),
                     @Header("User-Agent") userAgent : String = "okhttp/wscnhdc",
                     @Header("Content-Type") mediaType : String = "application/json; charset=UTF-8",
                     @Path("ni") ni : String): Call<StatusCPF>
}
