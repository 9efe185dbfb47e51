/*
 * Builds the app's Retrofit clients against the configured API base URL and hands out service
 * proxies from them. The constructor fills one OkHttp builder with logging, timeouts and the
 * logoff interceptor, then builds two Retrofit instances from it. Every service accessor uses the
 * first instance, and only sair() uses the second. Two helpers reuse the first instance's Gson
 * converter to parse error bodies.
 */
package br.gov.tordetra.cnhe.service

import android.content.Context
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.ErrorResponse
import br.gov.tordetra.cnhe.util.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

class RetrofitConfig {
    /**
     * Serves every service accessor except sair() and supplies the converters for both error
     * helpers; each create call returns a new proxy rather than a cached one.
     */
    private val retrofit: Retrofit
    private val retrofitSair: Retrofit
    private val logging: HttpLoggingInterceptor
    /**
     * Kept as a field and changed in place, so any interceptor added to it reaches every client
     * built from it afterwards.
     */
    private val httpClient: OkHttpClient.Builder

    init {
        logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines with status, size and timing, not headers
        // or bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

        httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)
        // Connect and read each wait up to 60 seconds before the call fails with a timeout.
        httpClient.connectTimeout(60L, java.util.concurrent.TimeUnit.SECONDS)
        httpClient.readTimeout(60L, java.util.concurrent.TimeUnit.SECONDS)

        // The logoff interceptor is added to the shared builder, so retrofitSair's client carries it too
        retrofit = Retrofit.Builder()
                .baseUrl(AppConfig.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.addInterceptor(LogoffInterceptor()).build())
                .build()

        // Its client is a second build of the same builder, so it matches retrofit's in base URL,
        // converter, logging and timeouts.
        retrofitSair = Retrofit.Builder()
                .baseUrl(AppConfig.getApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build()
    }


    fun aceitarCompartilhamentoCrlv(): AceitarCompartilhamentoCrlvService = retrofit.create(AceitarCompartilhamentoCrlvService::class.java)

    fun atualizarAliasCompartilhamento(): AtualizarAliasCompartilhamentoService = retrofit.create(AtualizarAliasCompartilhamentoService::class.java)

    fun cadastrarNoPortalService(): CadastrarNoPortalService = retrofit.create(CadastrarNoPortalService::class.java)

    fun compartilharCrlv(): CompartilharCrlvService = retrofit.create(CompartilharCrlvService::class.java)

    fun consultarCompartilhamentos(): ConsultarCompartilhamentosService = retrofit.create(ConsultarCompartilhamentosService::class.java)

    fun consultarHistoricoCnhsService(): ConsultarHistoricoCnhsService = retrofit.create(ConsultarHistoricoCnhsService::class.java)

    fun consultarInfracoesCondutorService(): ConsultarInfracoesCondutorService = retrofit.create(ConsultarInfracoesCondutorService::class.java)

    fun consultarInfracoesVeiculoService(): ConsultarInfracoesVeiculoService = retrofit.create(ConsultarInfracoesVeiculoService::class.java)

    fun consultarVeiculosService(): ConsultarVeiculosService = retrofit.create(ConsultarVeiculosService::class.java)

    fun datavalidService(): DatavalidService = retrofit.create(DatavalidService::class.java)

    fun detalharHistoricoCnhService(): DetalharHistoricoCnhService = retrofit.create(DetalharHistoricoCnhService::class.java)

    fun devolverCompartilhamentoCrlv(): DevolverCompartilhamentoCrlvService = retrofit.create(DevolverCompartilhamentoCrlvService::class.java)

    /**
     * Parses an error body into a Cadastro with retrofit's Gson converter; unlike errorConverter
     * it has no fallback, so any exception from parsing, such as on a null or non-JSON body,
     * reaches the caller.
     */
    fun errorCadastroConverter(responseBody: ResponseBody?): Cadastro {
        // arrayOfNulls(0) passes an empty annotation array, so the converter is looked up by type
        // alone.
        return retrofit.responseBodyConverter<Cadastro>(Cadastro::class.java, arrayOfNulls(0)).convert(responseBody) as Cadastro
    }

    /**
     * Turns an error body into an ErrorResponse; the Context is used only to load the generic
     * error text when parsing fails.
     */
    fun errorConverter(responseBody: ResponseBody?, context: Context): ErrorResponse {
        return try {
            retrofit.responseBodyConverter<ErrorResponse>(ErrorResponse::class.java, arrayOfNulls(0)).convert(responseBody) as ErrorResponse
        } catch (e: java.lang.Exception) {
            ErrorResponse(context.getString(R.string.erro_padrao_msg))
        }
    }

    fun habilitarObterCnh(): HabilitarObterCnhService = retrofit.create(HabilitarObterCnhService::class.java)

    fun loginGovBr(): LoginComGovBrService = retrofit.create(LoginComGovBrService::class.java)

    fun loginService(): LoginService = retrofit.create(LoginService::class.java)

    fun obterListaDocumentosService(): ObterListaDocumentosService = retrofit.create(ObterListaDocumentosService::class.java)

    fun preencherCadastroService(): PreencherCadastroService = retrofit.create(PreencherCadastroService::class.java)

    fun recuperarCNHDigital(): RecuperarCnhDigitalService = retrofit.create(RecuperarCnhDigitalService::class.java)

    fun recuperarCrlvDigital(): RecuperarCrlvDigitalService = retrofit.create(RecuperarCrlvDigitalService::class.java)

    fun recuperarCrlvDigitalSemCrv(): RecuperarCrlvDigitalSemCrvService = retrofit.create(RecuperarCrlvDigitalSemCrvService::class.java)

    fun recuperarSenhaPorEmail(): RecuperarSenhaPorEmailService = retrofit.create(RecuperarSenhaPorEmailService::class.java)

    fun rejeitarCompartilhamentoCrlv(): RecusarCompartilhamentoCrlvService = retrofit.create(RecusarCompartilhamentoCrlvService::class.java)

    fun removerCnhDaCarteira(): RemoverCnhDaCarteiraService = retrofit.create(RemoverCnhDaCarteiraService::class.java)

    fun removerCompartilhamento(): RemoverCompartilhamentoService = retrofit.create(RemoverCompartilhamentoService::class.java)

    fun removerCrlvDaCarteira(): RemoverCrlvDaCarteiraService = retrofit.create(RemoverCrlvDaCarteiraService::class.java)

    /**
     * The logout service is the only one created from retrofitSair; every other accessor goes
     * through retrofit.
     */
    fun sair(): Sair = retrofitSair.create(Sair::class.java)

    fun ufsHabilitadasParaBaixarCrlv(): RecuperarUfsHabilitadasParaBaixarCrlvService = retrofit.create(RecuperarUfsHabilitadasParaBaixarCrlvService::class.java)

    fun validarCPFService(): ValidarCPFService = retrofit.create(ValidarCPFService::class.java)

    fun validarCepService(): ValidarCepService = retrofit.create(ValidarCepService::class.java)

    /**
     * vioService() returns a LinceService proxy, so callers looking for that type find it under
     * this name.
     */
    fun vioService(): LinceService = retrofit.create(LinceService::class.java)
}
