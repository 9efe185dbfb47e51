package br.gov.tordetra.cnhe.service

import android.content.Context
import br.gov.tordetra.cnhe.R
import br.gov.tordetra.cnhe.entities.ErrorResponse
import br.gov.tordetra.cnhe.util.AppConfig
import e.m
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Holds two instances, both built against the same AppConfig base URL. Every accessor goes through
 * retrofit except sair(), which uses retrofitSair.
 */
class RetrofitConfig {
    private val retrofit: m
    private val retrofitSair: m
    private val logging: HttpLoggingInterceptor
    private val httpClient: OkHttpClient.Builder

    init {
        logging = HttpLoggingInterceptor()
        // BASIC logs only the request and response lines, never headers or bodies, so the
        // Authorization header sent by services such as Sair stays out of the logs.
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC)

        // One builder is shared by both instances, so anything added to it before a build also
        // applies to that instance's client.
        httpClient = OkHttpClient.Builder()
        httpClient.a(logging)
        httpClient.a(60L, java.util.concurrent.TimeUnit.SECONDS)
        httpClient.b(60L, java.util.concurrent.TimeUnit.SECONDS)

        // The logoff interceptor is added to the shared builder, so retrofitSair's client carries it too
        retrofit = m.b_2()
                .a(AppConfig.instance.baseUrl())
                .a(e.p.a.a_2.a())
                .a(httpClient.a(LogoffInterceptor()).a())
                .a()

        // Built after retrofit from the same builder. Moving this above the first build would
        // change which additions its client carries.
        retrofitSair = m.b_2()
                .a(AppConfig.instance.baseUrl())
                .a(e.p.a.a_2.a())
                .a(httpClient.a())
                .a()
    }


    fun aceitarCompartilhamentoCrlv(): AceitarCompartilhamentoCrlvService = retrofit.a(AceitarCompartilhamentoCrlvService::class.java)

    fun atualizarAliasCompartilhamento(): AtualizarAliasCompartilhamentoService = retrofit.a(AtualizarAliasCompartilhamentoService::class.java)

    fun cadastrarNoPortalService(): CadastrarNoPortalService = retrofit.a(CadastrarNoPortalService::class.java)

    fun compartilharCrlv(): CompartilharCrlvService = retrofit.a(CompartilharCrlvService::class.java)

    fun consultarCompartilhamentos(): ConsultarCompartilhamentosService = retrofit.a(ConsultarCompartilhamentosService::class.java)

    fun consultarHistoricoCnhsService(): ConsultarHistoricoCnhsService = retrofit.a(ConsultarHistoricoCnhsService::class.java)

    fun consultarInfracoesCondutorService(): ConsultarInfracoesCondutorService = retrofit.a(ConsultarInfracoesCondutorService::class.java)

    fun consultarInfracoesVeiculoService(): ConsultarInfracoesVeiculoService = retrofit.a(ConsultarInfracoesVeiculoService::class.java)

    fun consultarVeiculosService(): ConsultarVeiculosService = retrofit.a(ConsultarVeiculosService::class.java)

    fun datavalidService(): DatavalidService = retrofit.a(DatavalidService::class.java)

    fun detalharHistoricoCnhService(): DetalharHistoricoCnhService = retrofit.a(DetalharHistoricoCnhService::class.java)

    fun devolverCompartilhamentoCrlv(): DevolverCompartilhamentoCrlvService = retrofit.a(DevolverCompartilhamentoCrlvService::class.java)

    /**
     * There is no fallback here. A conversion failure or a failed cast reaches the caller, unlike
     * in errorConverter.
     */
    fun errorCadastroConverter(responseBody: ResponseBody?): Cadastro {
        return retrofit.b<Cadastro>(Cadastro::class.java, arrayOfNulls(0)).convert(responseBody) as Cadastro
    }

    /**
     * Never throws an Exception. Any conversion failure is replaced by an ErrorResponse holding
     * the default error message from resources.
     */
    fun errorConverter(responseBody: ResponseBody?, context: Context): ErrorResponse {
        return try {
            retrofit.b<ErrorResponse>(ErrorResponse::class.java, arrayOfNulls(0)).convert(responseBody) as ErrorResponse
        } catch (e: java.lang.Exception) {
            ErrorResponse(context.getString(R.string.erro_padrao_msg))
        }
    }

    fun habilitarObterCnh(): HabilitarObterCnhService = retrofit.a(HabilitarObterCnhService::class.java)

    fun loginGovBr(): LoginComGovBrService = retrofit.a(LoginComGovBrService::class.java)

    fun loginService(): LoginService = retrofit.a(LoginService::class.java)

    fun obterListaDocumentosService(): ObterListaDocumentosService = retrofit.a(ObterListaDocumentosService::class.java)

    fun preencherCadastroService(): PreencherCadastroService = retrofit.a(PreencherCadastroService::class.java)

    fun recuperarCNHDigital(): RecuperarCnhDigitalService = retrofit.a(RecuperarCnhDigitalService::class.java)

    fun recuperarCrlvDigital(): RecuperarCrlvDigitalService = retrofit.a(RecuperarCrlvDigitalService::class.java)

    fun recuperarCrlvDigitalSemCrv(): RecuperarCrlvDigitalSemCrvService = retrofit.a(RecuperarCrlvDigitalSemCrvService::class.java)

    fun recuperarSenhaPorEmail(): RecuperarSenhaPorEmailService = retrofit.a(RecuperarSenhaPorEmailService::class.java)

    fun rejeitarCompartilhamentoCrlv(): RecusarCompartilhamentoCrlvService = retrofit.a(RecusarCompartilhamentoCrlvService::class.java)

    fun removerCnhDaCarteira(): RemoverCnhDaCarteiraService = retrofit.a(RemoverCnhDaCarteiraService::class.java)

    fun removerCompartilhamento(): RemoverCompartilhamentoService = retrofit.a(RemoverCompartilhamentoService::class.java)

    fun removerCrlvDaCarteira(): RemoverCrlvDaCarteiraService = retrofit.a(RemoverCrlvDaCarteiraService::class.java)

    /**
     * This is the only accessor served by retrofitSair.
     */
    fun sair(): Sair = retrofitSair.a(Sair::class.java)

    fun ufsHabilitadasParaBaixarCrlv(): RecuperarUfsHabilitadasParaBaixarCrlvService = retrofit.a(RecuperarUfsHabilitadasParaBaixarCrlvService::class.java)

    fun validarCPFService(): ValidarCPFService = retrofit.a(ValidarCPFService::class.java)

    fun validarCepService(): ValidarCepService = retrofit.a(ValidarCepService::class.java)

    fun vioService(): LinceService = retrofit.a(LinceService::class.java)
}
