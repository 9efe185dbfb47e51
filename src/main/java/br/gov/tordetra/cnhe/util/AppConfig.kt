/*
 * Supplies the API base URL, the SSO base URL and a duration in milliseconds, each picked by
 * comparing the private constant ENVIRONMENT with fixed environment names.
 */
package br.gov.tordetra.cnhe.util

object AppConfig {
    private const val ENVIRONMENT = "producao"

    /**
     * Computed once; with ENVIRONMENT set to "producao" this is 6*60*60*1000 = 21,600,000 ms, six
     * hours.
     */
    private val durationMillis = if (ENVIRONMENT == "desenvolvimento") 60 * 1000 * 1000L else 6 * 60 * 60 * 1000L

    fun getApiBaseUrl() : String {
        // The JVM system property cnhe.api.base.url, when set, points the app at another backend.
        System.getProperty("cnhe.api.base.url")?.let { return it }
        // ENVIRONMENT matches neither value tested here, so the final branch is the one returned.
        return if (ENVIRONMENT == "desenvolvimento") {
            "http://dev.api.example:8080/app/api/v5/"
        } else if (ENVIRONMENT == "homologacao") {
            "https://staging.api.example/app/api/v5/"
        } else {
            "https://api.example/app/api/v5/"
        }
    }

    fun getSsoBaseUrl() : String {
        return if (ENVIRONMENT == "desenvolvimento" || ENVIRONMENT == "homologacao") {
            "https://sso.staging.acesso.gov.br"
        } else {
            "https://sso.acesso.gov.br"
        }
    }

    fun getDurationMillis(): Long {
        return durationMillis
    }
}
