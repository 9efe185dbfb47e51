/*
 * OkHttp interceptor that sees every response on its client and passes every status except 401
 * through unchanged. On a 401 it broadcasts a forced-logoff intent inside the app, carrying the
 * server's message, and then returns the response rebuilt with code 700.
 */
package br.gov.tordetra.cnhe.service

import android.content.Intent

import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication
import br.gov.tordetra.cnhe.entities.DefaultResponse
import br.gov.tordetra.cnhe.entities.ErrorResponse
import br.gov.tordetra.cnhe.error.ErrorMessage

import com.google.gson.Gson

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class LogoffInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())

        if (response.code() == 401) {
            val content = response.body()
            val mediaType = content?.contentType()
            val body = content?.string()

            // Gson returns null for a null or empty body, so the default message below is used; a
            // body that is not valid JSON makes fromJson throw before any broadcast is sent.
            val defaultResponse: DefaultResponse? = Gson().fromJson(body, ErrorResponse::class.java)

            val mensagem = defaultResponse?.mensagem ?: ErrorMessage.unauthorized.mensagem

            val intent = Intent("BROADCAST_FORCE_LOGOFF")

            intent.putExtra("MENSAGEM_EXTRA", mensagem)

            // Receivers registered for BROADCAST_FORCE_LOGOFF read the text from MENSAGEM_EXTRA,
            // and the local manager delivers it only within this process.
            val localBroadcastManager = LocalBroadcastManager.getInstance(CarteiraDigitalApplication.instance)

            localBroadcastManager.sendBroadcast(intent)

            // The body was consumed above, so it is rebuilt; the code becomes 700
            return response.newBuilder()
                .code(700)
                .body(ResponseBody.create(mediaType, body ?: ""))
                .build()
        }

        return response
    }
}
