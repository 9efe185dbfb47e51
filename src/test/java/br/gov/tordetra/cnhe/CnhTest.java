package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.DocumentsTest.api;
import static br.gov.tordetra.cnhe.DocumentsTest.dialogButton;
import static br.gov.tordetra.cnhe.DocumentsTest.dialogText;
import static br.gov.tordetra.cnhe.DocumentsTest.home;
import static br.gov.tordetra.cnhe.DocumentsTest.login;
import static br.gov.tordetra.cnhe.DocumentsTest.row;
import static br.gov.tordetra.cnhe.DocumentsTest.rowTypes;
import static br.gov.tordetra.cnhe.DocumentsTest.texts;
import static br.gov.tordetra.cnhe.DocumentsTest.token;
import static br.gov.tordetra.cnhe.DocumentsTest.waitForSync;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import br.gov.tordetra.cnhe.activity.CNHPrincipalActivity;
import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.CadastroFracoActivity;
import br.gov.tordetra.cnhe.activity.ExportarCnhActivity;
import br.gov.tordetra.cnhe.activity.InserirDocumentoActivity;
import br.gov.tordetra.cnhe.activity.InserirPinActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.PreencherCadastroActivity;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The CNH: download, view, export and removal, from the documents home against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CnhTest {
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void addingTheCnhAsksForAPinThenStoresItEncryptedAndASecondAddIsRefused() throws Exception {
        MeusDocumentosActivity home = anaWithCnh();

        File file = new File(home.getDir("cnhData", Context.MODE_PRIVATE), "cnhDigital");
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("MOREIRA"));
        assertEquals("ANA BEATRIZ MOREIRA", home.decryptCnhDigital("1234").getDadosCnh().getNomeCondutor());
        assertEquals("2234567890", new PreferencesStore(home).getNumeroFormularioCnh());
        assertEquals(R.layout.meus_documentos_item_cnh, (int) rowTypes(home).get(0));
        assertEquals(View.GONE, downloadMark(row(home, 0)).getVisibility());

        home.findViewById(ViewIds.novoDocumentoFAB).performClick();
        InserirDocumentoActivity inserir = Robolectric.buildActivity(InserirDocumentoActivity.class,
                started(home, InserirDocumentoActivity.class)).setup().get();
        inserir.findViewById(ViewIds.cnhCardView).performClick();
        assertEquals("Você já adicionou sua CNH digital", dialogText(inserir));
        assertFalse(inserir.isFinishing());
    }

    @Test
    public void cnhDownloadErrorsOpenTheScreensTheCodeNames() throws Exception {
        Intent fraco = downloadAnswer("32165498791", "carla789");
        assertEquals(CadastroFracoActivity.class.getName(), fraco.getComponent().getClassName());
        assertFalse(fraco.getBooleanExtra("num_tentativas_excedidas_cnh", true));

        // Carla then fails the CEP check three times: the server answers 412 from now on.
        String carla = token(backend, "32165498791", "carla789");
        for (int i = 0; i < 3; i++) {
            try {
                api(backend, "POST", "cep", carla, "{\"numero\":\"00000000\"}");
            } catch (AssertionError expected) {
                // 400 twice, then 412
            }
        }
        fraco = downloadAnswer("32165498791", "carla789");
        assertEquals(CadastroFracoActivity.class.getName(), fraco.getComponent().getClassName());
        assertTrue(fraco.getBooleanExtra("num_tentativas_excedidas_cnh", false));

        Intent preencher = downloadAnswer("98765432100", "bruno456");
        assertEquals(PreencherCadastroActivity.class.getName(), preencher.getComponent().getClassName());
    }

    @Test
    public void viewingTheCnhShowsFrontBackAndQrFromTheWallet() {
        MeusDocumentosActivity home = anaWithCnh();
        row(home, 0).performClick();
        Intent open = started(home, CNHPrincipalActivity.class);

        List<Fragment> pages = pages(open);
        assertEquals(3, pages.size());
        assertEquals(View.VISIBLE, pages.get(0).requireView().findViewById(ViewIds.imageView).getVisibility());
        assertEquals(View.VISIBLE, pages.get(1).requireView().findViewById(ViewIds.imageView).getVisibility());
        assertEquals(View.VISIBLE, pages.get(2).requireView().findViewById(ViewIds.qrCodeImageView).getVisibility());
        assertFalse(pages.get(0).requireView().findViewById(ViewIds.tarja_textview).isShown());

        // A licence the server says not to display: no images, the status text instead.
        new PreferencesStore(home).setExibeCarteiraPreferences("N");
        new PreferencesStore(home).setSituacaoTarjaCnh("SUSPENSA");
        pages = pages(open);
        assertEquals(View.GONE, pages.get(0).requireView().findViewById(ViewIds.imageView).getVisibility());
        assertEquals(View.GONE, pages.get(2).requireView().findViewById(ViewIds.qrCodeImageView).getVisibility());
        assertTrue(texts(pages.get(0).requireView()).contains("Situação da CNH: SUSPENSA"));
    }

    @Test
    public void aNewCnhOnTheServerIsMarkedAndTheDialogOffersIt() {
        MeusDocumentosActivity home = anaWithCnh();
        // This phone holds the licence's previous form.
        new PreferencesStore(home).setNumeroFormularioCnh("1198765432");
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(row(home, 0)).contains("Nova CNH Digital disponível"));

        row(home, 0).performClick();
        assertEquals("Uma nova CNH Digital está disponível. Deseja obtê-la?", dialogText(home));
        dialogButton(home, R.id.positiveButton).performClick();
        Backend.waitFor(() -> !new PreferencesStore(home).isNovaCnhDisponivel());
        assertEquals("2234567890", new PreferencesStore(home).getNumeroFormularioCnh());
    }

    @Test
    public void exportAsksThePinThenSharesThePdfAndItsSignature() throws Exception {
        MeusDocumentosActivity home = anaWithCnh();
        ExportarCnhActivity exportar = Robolectric.buildActivity(ExportarCnhActivity.class).setup().get();
        exportar.findViewById(ViewIds.exportarButton).performClick();
        confirmPin(exportar, null, "1234");

        Intent chooser = shadowOf(exportar).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertEquals(home.getPackageName(), files.get(1).getAuthority());
        File pdf = new File(exportar.getCacheDir(), files.get(1).getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(new File(exportar.getCacheDir(), files.get(0).getLastPathSegment()).length() > 0);
    }

    @Test
    public void removalAsksThePinThenDeletesTheCnhOnServerAndPhone() throws Exception {
        ActivityController<MeusDocumentosActivity> controller = home(login("45612378955", "senha123"));
        MeusDocumentosActivity home = addCnh(controller);
        CNHPrincipalActivity cnh = Robolectric.buildActivity(CNHPrincipalActivity.class).setup().get();
        shadowOf(cnh).clickMenuItem(R.id.options);
        ShadowDialog.getLatestDialog().findViewById(R.id.removerButton).performClick();
        confirmPin(cnh, "remover_cnh", "1234");
        Backend.waitFor(cnh::isFinishing);

        assertFalse(new File(home.getDir("cnhData", Context.MODE_PRIVATE), "cnhDigital").exists());
        assertEquals("", new PreferencesStore(home).getNomeCondutor());
        controller.pause().resume();
        assertFalse(rowTypes(home).contains(R.layout.meus_documentos_item_cnh));
        // Gone on the server too: a refresh lists no CNH to download.
        new PreferencesStore(home).setDataUltimaAtualizacaoDocumentos("");
        shadowOf(home).clickMenuItem(R.id.atualizar);
        waitForSync(home);
        assertFalse(rowTypes(home).contains(R.layout.meus_documentos_item_cnh));
    }

    @Test
    public void aCnhTheServerDroppedIsFlaggedAndATapClearsTheRow() throws Exception {
        MeusDocumentosActivity home = anaWithCnh();
        api(backend, "DELETE", "usuario/45612378955/documentos/cnh", new PreferencesStore(home).getToken(), null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(row(home, 0)).contains("Toque para remover sua CNH Digital"));
        assertFalse(new File(home.getDir("cnhData", Context.MODE_PRIVATE), "cnhDigital").exists());

        row(home, 0).performClick();
        assertFalse(new PreferencesStore(home).isCnhRemovida());
        assertFalse(rowTypes(home).contains(R.layout.meus_documentos_item_cnh));
    }

    // ---- helpers ----

    /** Ana logged in, her CNH added from the home screen with a new PIN 1234. */
    private MeusDocumentosActivity anaWithCnh() {
        return addCnh(home(login("45612378955", "senha123")));
    }

    /** The add button, the CNH card, the PIN registration, and the download. */
    private static MeusDocumentosActivity addCnh(ActivityController<MeusDocumentosActivity> controller) {
        MeusDocumentosActivity home = controller.get();
        waitForSync(home);
        home.findViewById(ViewIds.novoDocumentoFAB).performClick();
        Intent add = started(home, InserirDocumentoActivity.class);
        InserirDocumentoActivity inserir = Robolectric.buildActivity(InserirDocumentoActivity.class, add).setup().get();
        inserir.findViewById(ViewIds.cnhCardView).performClick();
        shadowOf(home).receiveResult(add, shadowOf(inserir).getResultCode(), shadowOf(inserir).getResultIntent());

        Intent pin = started(home, CadastrarPINActivity.class);
        CadastrarPINActivity cadastrar = Robolectric.buildActivity(CadastrarPINActivity.class, pin).setup().get();
        ((EditText) cadastrar.findViewById(ViewIds.pinEditText)).setText("1234");
        ((EditText) cadastrar.findViewById(ViewIds.pinConfirmadoEditText)).setText("1234");
        cadastrar.findViewById(ViewIds.salvarButton).performClick();
        shadowOf(home).receiveResult(pin, shadowOf(cadastrar).getResultCode(), shadowOf(cadastrar).getResultIntent());
        assertFalse(new PreferencesStore(home).isCnhDisponivelDownload());
        return home;
    }

    /** Logs in, taps the pending CNH row, and returns the screen the download answer opened. */
    private static Intent downloadAnswer(String cpf, String senha) {
        MeusDocumentosActivity home = home(login(cpf, senha)).get();
        waitForSync(home);
        row(home, 0).performClick();
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Answers the PIN screen the activity opened for a result, first with a wrong PIN. */
    private static void confirmPin(Activity activity, String action, String pin) {
        Intent asked = started(activity, InserirPinActivity.class);
        assertEquals(action, asked.getAction());
        InserirPinActivity pinScreen = Robolectric.buildActivity(InserirPinActivity.class, asked).setup().get();
        ((EditText) pinScreen.findViewById(ViewIds.pinEditText)).setText("9999");
        pinScreen.findViewById(ViewIds.acessarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pinScreen.isFinishing());
        ((EditText) pinScreen.findViewById(ViewIds.pinEditText)).setText(pin);
        pinScreen.findViewById(ViewIds.acessarButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pinScreen).getResultCode());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, shadowOf(pinScreen).getResultIntent());
    }

    /** Waits for the activity to start a screen of this type and takes its intent. */
    private static Intent started(Activity from, Class<? extends Activity> type) {
        Backend.waitFor(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** A fresh CNH screen's three pages, laid out. */
    private static List<Fragment> pages(Intent open) {
        CNHPrincipalActivity cnh = Robolectric.buildActivity(CNHPrincipalActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> pages = new ArrayList<>(cnh.getSupportFragmentManager().getFragments());
        pages.sort((a, b) -> a.getTag().compareTo(b.getTag()));
        return pages;
    }

    /** The CNH row's only image: the not-downloaded mark. */
    private static View downloadMark(View view) {
        if (view instanceof android.widget.ImageView) return view;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = downloadMark(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
