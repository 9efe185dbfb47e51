/*
 * Drives the CNH flows end to end under Robolectric by clicking real views on the documents home
 * and the screens it opens. Each test then checks the wallet file on disk, PreferencesStore values
 * and the intents those screens start. Most tests begin with anaWithCnh, which logs in the
 * 45612378955 account and adds its CNH with PIN 1234. Later steps can therefore rely on a
 * downloaded, encrypted CNH and a stored form number. The Backend helpers are statically imported
 * and share the per-test BackendStandIn server. That server is shut down after every test, so no
 * server state carries over.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.gov.tordetra.cnhe.activity.CNHPrincipalActivity;
import br.gov.tordetra.cnhe.activity.CadastroFracoActivity;
import br.gov.tordetra.cnhe.activity.ExportarCnhActivity;
import br.gov.tordetra.cnhe.activity.InserirDocumentoActivity;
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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The CNH: download, view, export and removal, from the documents home against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CnhTest {
    /**
     * JUnit 4 builds a new CnhTest for each test method, so this initialiser starts a fresh server
     * for every test.
     */
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        // Releases the server started for this instance; the next test's field initialiser starts
        // its own.
        backend.shutdown();
    }

    @Test
    public void addingTheCnhAsksForAPinThenStoresItEncryptedAndASecondAddIsRefused() throws Exception {
        MeusDocumentosActivity home = anaWithCnh();

        // Reading the raw bytes as ISO-8859-1 maps each byte to one char, so any plain-text copy
        // of the holder's name would be found; it must not be.
        assertFalse(new String(Files.readAllBytes(walletFile("cnhDigital").toPath()), StandardCharsets.ISO_8859_1).contains("MOREIRA"));
        // Decrypting with the PIN registered in addCnh brings the name back, which shows the data
        // is present but only in encrypted form.
        assertEquals("ANA BEATRIZ MOREIRA", home.decryptCnhDigital("1234").getDadosCnh().getNomeCondutor());
        // This form number is the server's current one; the new-CNH test compares against it after
        // it is overwritten with an older value.
        assertEquals("2234567890", new PreferencesStore(home).getNumeroFormularioCnh());
        // The CNH row is always the first row of the home list.
        assertEquals(R.layout.meus_documentos_item_cnh, (int) rowTypes(home).get(0));
        // The row's only image: the not-downloaded mark.
        assertEquals(View.GONE, find(row(list(home), 0), v -> v instanceof ImageView).getVisibility());

        // A second add goes through the same button and card; the answer must be a dialog, and the
        // insert screen must stay open instead of finishing.
        home.findViewById(ViewIds.novoDocumentoFAB).performClick();
        InserirDocumentoActivity inserir = next(home, InserirDocumentoActivity.class);
        inserir.findViewById(ViewIds.cnhCardView).performClick();
        assertEquals("Você já adicionou sua CNH digital", dialogText(inserir));
        assertFalse(inserir.isFinishing());
    }

    @Test
    public void cnhDownloadErrorsOpenTheScreensTheCodeNames() throws Exception {
        // For this account the first row is the pending CNH, and downloadAnswer returns whichever
        // screen the download response started.
        Intent fraco = downloadAnswer("32165498791", "carla789");
        assertEquals(CadastroFracoActivity.class.getName(), fraco.getComponent().getClassName());
        // The default is true, so the assertion fails if the extra is missing: the extra must be
        // present and false before any CEP check has failed.
        assertFalse(fraco.getBooleanExtra("num_tentativas_excedidas_cnh", true));

        // Carla then fails the CEP check three times: the server answers 412 from now on.
        String carla = token(backend, "32165498791", "carla789");
        // Every post here is expected to be rejected; catching the AssertionError that api raises
        // for it lets the loop run all three times.
        for (int i = 0; i < 3; i++) {
            try {
                api(backend, "POST", "cep", carla, "{\"numero\":\"00000000\"}");
            } catch (AssertionError expected) {
                // 400 twice, then 412
            }
        }
        // Same download after the failed checks; the default is now false, so only a present, true
        // extra passes.
        fraco = downloadAnswer("32165498791", "carla789");
        assertEquals(CadastroFracoActivity.class.getName(), fraco.getComponent().getClassName());
        assertTrue(fraco.getBooleanExtra("num_tentativas_excedidas_cnh", false));

        // A third account's download answer opens the full registration form rather than
        // CadastroFracoActivity.
        Intent preencher = downloadAnswer("98765432100", "bruno456");
        assertEquals(PreencherCadastroActivity.class.getName(), preencher.getComponent().getClassName());
    }

    @Test
    public void viewingTheCnhShowsFrontBackAndQrFromTheWallet() {
        MeusDocumentosActivity home = anaWithCnh();
        // Tapping the downloaded row starts CNHPrincipalActivity; its intent is kept so that pages
        // can build fresh screens from it.
        row(list(home), 0).performClick();
        Intent open = started(home, CNHPrincipalActivity.class).intent;

        // pages builds a new activity from the intent on every call, so preferences changed later
        // take effect on the next call.
        List<Fragment> pages = pages(open);
        assertEquals(3, pages.size());
        assertEquals(View.VISIBLE, pages.get(0).requireView().findViewById(ViewIds.imageView).getVisibility());
        assertEquals(View.VISIBLE, pages.get(1).requireView().findViewById(ViewIds.imageView).getVisibility());
        assertEquals(View.VISIBLE, pages.get(2).requireView().findViewById(ViewIds.qrCodeImageView).getVisibility());
        // While the licence may be displayed, the status band stays hidden.
        assertFalse(pages.get(0).requireView().findViewById(ViewIds.tarja_textview).isShown());

        // A licence the server says not to display: no images, the status text instead.
        new PreferencesStore(home).setExibeCarteiraPreferences("N");
        // Both values are set before rebuilding: "N" hides the front, back and QR images, and the
        // situation text is then expected in the band.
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
        // Fires the toolbar refresh; its result arrives asynchronously, so the test waits for the
        // row text to change.
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(row(list(home), 0)).contains("Nova CNH Digital disponível"));

        row(list(home), 0).performClick();
        assertEquals("Uma nova CNH Digital está disponível. Deseja obtê-la?", dialogText(home));
        // Accepting fetches the new CNH; the flag clears and the stored form number returns to the
        // server's value seen right after the first add.
        tap(home, R.id.positiveButton);
        Backend.waitFor(() -> !new PreferencesStore(home).isNovaCnhDisponivel());
        assertEquals("2234567890", new PreferencesStore(home).getNumeroFormularioCnh());
    }

    @Test
    public void exportAsksThePinThenSharesThePdfAndItsSignature() throws Exception {
        MeusDocumentosActivity home = anaWithCnh();
        // The export screen is built without an intent and finds the CNH only through what
        // anaWithCnh left in the app's storage.
        ExportarCnhActivity exportar = Robolectric.buildActivity(ExportarCnhActivity.class).setup().get();
        exportar.findViewById(ViewIds.exportarButton).performClick();
        // Export waits on the PIN confirmation; the share chooser is started only after it.
        confirmPin(exportar, null);

        Intent chooser = shadowOf(exportar).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // Two streams: the second must be a PDF under the app package's authority (its bytes start
        // with %PDF), and the first must be a non-empty cache file.
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        assertEquals(home.getPackageName(), files.get(1).getAuthority());
        File pdf = new File(exportar.getCacheDir(), files.get(1).getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        assertTrue(new File(exportar.getCacheDir(), files.get(0).getLastPathSegment()).length() > 0);
    }

    @Test
    public void removalAsksThePinThenDeletesTheCnhOnServerAndPhone() throws Exception {
        // The controller is kept so the home can be paused and resumed later to reload its rows.
        ActivityController<MeusDocumentosActivity> controller = home(login("45612378955", "senha123"));
        MeusDocumentosActivity home = addCnh(controller);
        CNHPrincipalActivity cnh = Robolectric.buildActivity(CNHPrincipalActivity.class).setup().get();
        // Picks the remove action on the CNH screen; confirmPin then answers the PIN prompt that
        // removal raises.
        choose(cnh, R.id.removerButton);
        confirmPin(cnh, "remover_cnh");
        // Removal calls the server, so the test waits for the screen to finish before checking its
        // effects.
        Backend.waitFor(cnh::isFinishing);

        assertFalse(walletFile("cnhDigital").exists());
        // The stored driver name is emptied together with the wallet file.
        assertEquals("", new PreferencesStore(home).getNomeCondutor());
        // Pause then resume makes the home rebuild its list from storage, now without a CNH row.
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
        // Deletes the CNH on the server directly with the session token the app stored, without
        // the app knowing.
        api(backend, "DELETE", "usuario/45612378955/documentos/cnh", new PreferencesStore(home).getToken(), null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        // After the refresh the row stays but asks to be removed, and the local wallet file is
        // already deleted.
        Backend.waitFor(() -> texts(row(list(home), 0)).contains("Toque para remover sua CNH Digital"));
        assertFalse(walletFile("cnhDigital").exists());

        // The tap clears the removed flag and the CNH row leaves the list.
        row(list(home), 0).performClick();
        assertFalse(new PreferencesStore(home).isCnhRemovida());
        assertFalse(rowTypes(home).contains(R.layout.meus_documentos_item_cnh));
    }

    // ---- helpers ----

    /** Ana logged in, her CNH added from the home screen with a new PIN 1234. */
    private MeusDocumentosActivity anaWithCnh() {
        // login yields the intent that home launches, and addCnh takes the resulting controller.
        return addCnh(home(login("45612378955", "senha123")));
    }

    /** The add button, the CNH card, the PIN registration, and the download. */
    private static MeusDocumentosActivity addCnh(ActivityController<MeusDocumentosActivity> controller) {
        MeusDocumentosActivity home = controller.get();
        // Waits for the first sync so the CNH card is offered before the add starts.
        waitForSync(home);
        addDocument(home, ViewIds.cnhCardView);
        registerPin(home);
        // After a successful download, the CNH is no longer marked as available for download.
        assertFalse(new PreferencesStore(home).isCnhDisponivelDownload());
        return home;
    }

    /** Logs in, taps the pending CNH row, and returns the screen the download answer opened. */
    private static Intent downloadAnswer(String cpf, String senha) {
        MeusDocumentosActivity home = signIn(cpf, senha);
        row(list(home), 0).performClick();
        // The download answers asynchronously; peek waits without consuming, and
        // getNextStartedActivity then takes the intent.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** A fresh CNH screen's three pages, laid out. */
    private static List<Fragment> pages(Intent open) {
        CNHPrincipalActivity cnh = Robolectric.buildActivity(CNHPrincipalActivity.class, open).setup().get();
        // Runs pending fragment transactions so all three pages exist before they are listed.
        idle();
        List<Fragment> pages = new ArrayList<>(cnh.getSupportFragmentManager().getFragments());
        // The order from the fragment manager is not relied on; sorting by tag gives the fixed
        // order that the indices 0 to 2 in the tests expect.
        pages.sort((a, b) -> a.getTag().compareTo(b.getTag()));
        return pages;
    }
}
