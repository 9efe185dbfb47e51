/*
 * Retrofit POST to usuario/{ni}/documentos that sends a MapaHash and returns Documentos. When the
 * caller omits the Authorization argument, the token comes from a new PreferencesStore built on
 * each call.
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
import retrofit2.http.Path

interface ObterListaDocumentosService {

    /**
     * ni and hash come after the defaulted headers, so callers must name them to keep those
     * defaults. Retrofit URL-encodes ni before putting it in the path, so a slash becomes %2F.
     */
    @POST("usuario/{ni}/documentos")
    fun obterListaDocumentos(@Header("X-DEVICE") device: String = FirebaseInstanceId.getInstance().id,
                             @Header("X-ALIAS") alias: String = getDeviceName(),
                             @Header("X-VERSIONNUMBER") versionNumber: String = getVersion(),
                             @Header("User-Agent") userAgent: String = "okhttp/wscnhdc",
                             @Header("Content-Type") contentType: String = "application/json; charset=UTF-8",
                             @Header("Authorization") authorization: String =PreferencesStore(CarteiraDigitalApplication.instance).getToken(),
                             @Path("ni") ni: String,
                             @Body hash: MapaHash
    ): Call<Documentos>
}
