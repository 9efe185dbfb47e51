package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import br.gov.tordetra.cnhe.activity.*;
import br.gov.tordetra.cnhe.dv.camera1.activity.DVActivity;
import br.gov.tordetra.cnhe.entities.HistoricoCnh;
import br.gov.tordetra.cnhe.entities.Infracao;
import br.gov.tordetra.cnhe.service.CnhDigital;
import br.gov.tordetra.cnhe.service.Crlv;
import br.gov.tordetra.cnhe.service.HistoricoCnhsResponse;
import br.gov.tordetra.cnhe.service.Login;
import br.gov.tordetra.cnhe.service.RetrofitConfig;
import br.gov.tordetra.cnhe.service.VeiculosResponse;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    static final String CPF = "45612378955";
    static final String DEVICE = "dispositivo-teste";
    static final String ALIAS = "robolectric";
    static final String VERSION = "2.10.0";
    static final String JSON = "application/json; charset=UTF-8";

    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    /** Ana's documents as the stand-in answers them. */
    static class Documents {
        CnhDigital cnh;
        Crlv crlv;
    }

    /**
     * Ana signed in (what the login screen stores) with her CNH and her first vehicle's CRLV, as the
     * stand-in answers them, stored by the documents screen under a PIN.
     */
    static Documents signInWithDocuments(RetrofitConfig api) throws Exception {
        String token = api.loginService().login(DEVICE, ALIAS, VERSION, "okhttp/wscnhdc", JSON,
                new Login(CPF, "senha123", "1")).execute().body().getToken();
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        prefs.setToken(token);
        prefs.setNi(CPF);
        prefs.setNomeUsuario("ANA BEATRIZ MOREIRA");
        prefs.setPin("1234");
        Documents docs = new Documents();
        docs.cnh = api.recuperarCNHDigital().recuperarCnhDigital(CPF, DEVICE, ALIAS, VERSION, token)
                .execute().body();
        docs.crlv = api.recuperarCrlvDigital().recuperarCrlvDigital(CPF, "00123456789", "12345678901",
                DEVICE, ALIAS, VERSION, JSON, token).execute().body();
        MeusDocumentosActivity home = Robolectric.buildActivity(MeusDocumentosActivity.class).setup().get();
        home.baixarDocumentosCnh(docs.cnh, "1234");
        home.tratarRetornoCrlv(docs.crlv, "1234");
        return docs;
    }

    @Test
    public void everyScreenOpensWithWhatItsCallersPass() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RetrofitConfig api = new RetrofitConfig();
        Documents docs = signInWithDocuments(api);
        Crlv crlv = docs.crlv;
        String registro = docs.cnh.getDadosCnh().getNumeroRegistro();
        String token = new PreferencesStore(app).getToken();
        ArrayList<VeiculosResponse> veiculos = api.consultarVeiculosService()
                .consultarVeiculos(DEVICE, ALIAS, VERSION, token, CPF).execute().body();
        HistoricoCnhsResponse historico = api.consultarHistoricoCnhsService()
                .consultarHistoricoCnhs(DEVICE, ALIAS, VERSION, token, CPF).execute().body();
        HistoricoCnh detalhe = api.detalharHistoricoCnhService().detalharHistoricoCnh(DEVICE, ALIAS, VERSION, token,
                CPF, registro, historico.getHistoricoCnh().get(0).getNumeroFormularioCNH())
                .execute().body();
        new PreferencesStore(app).setRetratoHistoricoCnh(detalhe.getImagens().getFoto());
        detalhe.getImagens().setFoto("");
        Infracao infracao = api.consultarInfracoesCondutorService()
                .consultarInfracoesCondutor(DEVICE, ALIAS, VERSION, token, CPF).execute().body().getMultas().get(0);

        List<Intent> screens = Arrays.asList(
                to(OnboardActivity.class), to(OnboardUpdateActivity.class), to(LoginActivity.class),
                to(GovBrActivity.class), to(EsqueciASenhaActivity.class), to(NovoCadastroActivity.class),
                to(PreencherCadastroActivity.class),
                to(CadastroFracoActivity.class).putExtra("num_tentativas_excedidas_cnh", false),
                to(CameraPermissionActivity.class), to(Passo0Activity.class), to(Passo1Activity.class),
                to(Passo2Activity.class).putExtra("cadastro_fraco_key", "chave"),
                to(Passo3Activity.class).putExtra("cadastro_fraco_key", "chave"),
                to(ScanQRCodeActivity.class), to(CadastrarPINActivity.class),
                to(InserirPinActivity.class).putExtra("pin_protect", true),
                to(SettingsActivity.class), to(DicasActivity.class), to(SobreActivity.class),
                to(PoliticaPrivacidadeActivity.class), to(TermoDeResponsabilidadeActivity.class),
                to(MaisSolucoesActivity.class), to(MeusDocumentosActivity.class),
                to(InserirDocumentoActivity.class).putExtra("HAS_CNH_ADICIONADA_EXTRA", true),
                to(AdicionarCrlvActivity.class), to(CNHPrincipalActivity.class),
                to(CrlvPrincipalActivity.class).putExtra("ID_CRLV", crlv.getIdUnica())
                        .putExtra("crlv_compartilhado", false),
                to(ExportarCnhActivity.class),
                to(ExportarCrlvActivity.class).putExtra("ID_CRLV", crlv.getIdUnica())
                        .putExtra("PLACA_CRLV", crlv.getDadosCrlv().getPlaca()),
                to(MeusVeiculosActivity.class).putParcelableArrayListExtra("lista_veiculos", veiculos),
                to(DetalharVeiculoActivity.class).putExtra("veiculo", veiculos.get(0)),
                to(GerenciarCompartilhamentosActivity.class).putExtra("CRLV_EXTRA", crlv.getDadosCrlv()),
                to(CompartilharCrlvActivity.class).putExtra("CRLV_EXTRA", crlv.getDadosCrlv()),
                to(DetalharCompartilhamentoActivity.class).putExtra("CRLV_EXTRA", crlv.getDadosCrlv())
                        .putExtra("CPF_EXTRA", "98765432100").putExtra("ALIAS_EXTRA", "Bruno")
                        .putExtra("crlv_id_compartilhamento", "1"),
                to(HistoricoCnhsActivity.class).putExtra("numero_registro", registro)
                        .putParcelableArrayListExtra("lista_historico_cnh", historico.getHistoricoCnh()),
                to(HistoricoCNHDetalheActivity.class).putExtra("numero_registro", registro)
                        .putExtra("historico_cnh", detalhe),
                to(InfracoesActivity.class).putExtra("is_infracoes_condutor", true),
                to(InfracaoDetalheActivity.class).putExtra("infracao", infracao)
                        .putExtra("is_infracoes_condutor", true),
                DVActivity.Companion.createIntent(app, 25));

        List<String> failures = new ArrayList<>();
        TreeSet<String> opened = new TreeSet<>();
        for (Intent intent : screens) {
            String name = intent.getComponent().getClassName();
            opened.add(name);
            try {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(name).asSubclass(Activity.class), intent).setup().get();
                if (((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() == 0) {
                    failures.add(name + ": no content");
                }
            } catch (Throwable e) {
                e.printStackTrace();
                failures.add(name + ": " + e);
            }
        }
        assertEquals(new ArrayList<String>(), failures);

        // The routing splash (StartTest) and the Flutter host (ExtrasTest) have no layout of their own.
        opened.add(SplashScreenActivity.class.getName());
        opened.add(MainActivity.class.getName());
        TreeSet<String> declared = new TreeSet<>();
        for (ActivityInfo info : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
        }
        assertEquals(declared, opened);
    }

    private static Intent to(Class<? extends Activity> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }
}
