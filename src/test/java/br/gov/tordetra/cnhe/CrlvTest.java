/*
 * Exercises the CRLV flows under Robolectric: adding by Renavam and security code, the my-vehicles
 * list and detail, and downloading and updating from the home list. It also covers viewing,
 * exporting and removing a CRLV. loginAndOpenHome keeps the home controller in a field, so tests
 * can later pause and resume the home to make it reload its list. downloadFromHome and
 * openDownloadedCrlv build on it to reach a downloaded CRLV. Results are read back from
 * PreferencesStore's stored CRLV list, from wallet files named after CRLV ids, and through
 * WalletManager opened with PIN.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.cnhe.activity.AdicionarCrlvActivity;
import br.gov.tordetra.cnhe.activity.CrlvPrincipalActivity;
import br.gov.tordetra.cnhe.activity.DetalharVeiculoActivity;
import br.gov.tordetra.cnhe.activity.ExportarCrlvActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.MeusVeiculosActivity;
import br.gov.tordetra.cnhe.domain.model.CrlvDocument;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.util.PreferencesStore;
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletManager;

import backend.BackendStandIn;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** CRLV jobs: add, my vehicles, download/update from the home list, view, export, remove. */
@RunWith(RobolectricTestRunner.class)
public class CrlvTest {
    /**
     * Must match the PIN registered during the flows, because it is the key that opens the wallet
     * files below.
     */
    private static final String PIN = "1234";
    private final BackendStandIn backend = Backend.start();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context, so it reads and writes the same storage the activities
     * use.
     */
    private final PreferencesStore prefs = new PreferencesStore(context);
    /**
     * Set only by loginAndOpenHome; tests that never call it leave it null.
     */
    private ActivityController<MeusDocumentosActivity> homeController;

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void addCrlvByRenavamAndSecurityCode() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("32165498791", "carla789");
        // What the CRLV card opens depends on whether the server can list this account's vehicles.
        addDocument(home, ViewIds.crlvCardView);
        // Carla has no vehicle the backend can list (412): the add-by-Renavam screen opens.
        AdicionarCrlvActivity add = next(home, AdicionarCrlvActivity.class);

        // First tap with both fields empty: only the Renavam error is expected.
        add.findViewById(ViewIds.btnIncluir).performClick();
        assertEquals("Informe o número do Renavam", error(add, ViewIds.renavamTextInputLayout));
        // Nine digits with surrounding spaces; after the next tap the field reads 00444555666,
        // trimmed and left-padded with zeros to eleven digits.
        text(add, ViewIds.renavamEditText, " 444555666 ");
        add.findViewById(ViewIds.btnIncluir).performClick();
        assertNull(error(add, ViewIds.renavamTextInputLayout));
        // With the Renavam now accepted, validation moves on to the empty security-code field.
        assertEquals("Informe o número de segurança do CRV", error(add, ViewIds.numeroSegurancaTextInputLayout));
        assertEquals("00444555666", text(add, ViewIds.renavamEditText));

        text(add, ViewIds.numeroSegurancaEditText, "44455566600");
        add.findViewById(ViewIds.btnIncluir).performClick();
        // A wrong security code is rejected by the server; the rejection arrives asynchronously as
        // a dialog.
        Backend.waitFor(() -> "O número de segurança do CRV não confere.".equals(dialogText(add)));

        text(add, ViewIds.numeroSegurancaEditText, "44455566677");
        add.findViewById(ViewIds.btnIncluir).performClick();
        // The correct code leads straight to PIN registration, which the test expects with request
        // code 4, and the add screen then finishes.
        assertEquals(4, registerPin(add).requestCode);
        assertTrue(add.isFinishing());

        CRLVDigital stored = stored("00444555666");
        // The stored entry is marked as downloaded and keeps the security code that was typed.
        assertTrue(stored.getBaixado());
        assertEquals("44455566677", stored.getCodigoSegurancaCrv());
        // Opens the encrypted wallet file with PIN and reads item 7 of the CrlvDocument entry as
        // UTF-8; its text must contain the vehicle's plate.
        String dados = new String(WalletManager.getInstance().open(walletFile("crlvDigital_100000004").getPath(), PIN)
                .getDocument(CrlvDocument.class.getCanonicalName()).getItem(7), StandardCharsets.UTF_8);
        assertTrue(dados, dados.contains("STU0D12"));
        // Pause and resume reload the home list, which now shows the new plate.
        homeController.pause().resume();
        assertTrue(listText(home).contains("STU0D12"));

        // A fresh add screen with the same vehicle, Renavam typed unpadded, must be answered with
        // the already-added message.
        AdicionarCrlvActivity again = Robolectric.buildActivity(AdicionarCrlvActivity.class).setup().get();
        text(again, ViewIds.renavamEditText, "444555666");
        text(again, ViewIds.numeroSegurancaEditText, "44455566677");
        again.findViewById(ViewIds.btnIncluir).performClick();
        assertEquals(again.getString(R.string.adicionar_crlv_ja_adicionado), dialogText(again));

        // A success with no body (204) shows the default message.
        MockWebServer semCorpo = noContent();
        AdicionarCrlvActivity vazio = Robolectric.buildActivity(AdicionarCrlvActivity.class).setup().get();
        text(vazio, ViewIds.renavamEditText, "987654321");
        text(vazio, ViewIds.numeroSegurancaEditText, "98765432100");
        vazio.findViewById(ViewIds.btnIncluir).performClick();
        // A success with no body must surface as the generic error text, not as a success.
        Backend.waitFor(() -> vazio.getString(R.string.erro_padrao_msg).equals(dialogText(vazio)));
        semCorpo.shutdown();
    }

    @Test
    public void myVehiclesListDetailAndFetchByPlate() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        addDocument(home, ViewIds.crlvCardView);
        MeusVeiculosActivity veiculos = next(home, MeusVeiculosActivity.class);
        RecyclerView lista = veiculos.findViewById(ViewIds.veiculosRecyclerView);
        // The logged-in account lists two vehicles on this screen.
        assertEquals(2, lista.getAdapter().getItemCount());

        rowWith(lista, "MNO4B56").performClick();
        DetalharVeiculoActivity veiculo = next(veiculos, DetalharVeiculoActivity.class);
        assertEquals("00987654321", text(veiculo, ViewIds.codigoRenavamTextView));
        assertEquals("HONDA/CG 160 FAN", text(veiculo, ViewIds.marcaModeloTextView));
        // A missing cargo capacity shows as "-", and the absence of a theft record shows as "Não
        // há".
        assertEquals("-", text(veiculo, ViewIds.capacidadeCargaTextView));
        assertEquals("Não há", text(veiculo, ViewIds.rouboFurtoTextView));

        // Fetching from the detail screen registers the PIN, then returns to the home with the
        // added-document extra set to true.
        veiculo.findViewById(ViewIds.obterCrlvButton).performClick();
        assertEquals(4, registerPin(veiculo).requestCode);
        Intent volta = started(veiculo, MeusDocumentosActivity.class).intent;
        assertTrue(volta.getBooleanExtra("MeusDocumentosActiviy_adicionouDocumento", false));
        assertTrue(stored("00987654321").getBaixado());
        // The wallet file name ends in the CRLV id, here 100000002.
        assertTrue(walletFile("crlvDigital_100000002").exists());

        // Asked again, the vehicle is marked as in the wallet and offers no second fetch.
        addDocument(home, ViewIds.crlvCardView);
        veiculos = next(home, MeusVeiculosActivity.class);
        rowWith(veiculos.findViewById(ViewIds.veiculosRecyclerView), "MNO4B56").performClick();
        veiculo = next(veiculos, DetalharVeiculoActivity.class);
        // A vehicle already in the wallet hides the fetch button.
        assertEquals(View.GONE, veiculo.findViewById(ViewIds.obterCrlvButton).getVisibility());

        // With the server out of reach, the spinner still goes.
        backend.shutdown();
        addDocument(home, ViewIds.crlvCardView);
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.progressBar).getVisibility());
        Backend.waitFor(() -> home.findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
    }

    @Test
    public void downloadAndUpdateFromTheHomeList() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        downloadFromHome(home);
        assertTrue(walletFile("crlvDigital_100000001").exists());
        // A fresh download is not marked as updatable.
        assertFalse(stored("00123456789").getAtualizavel());

        // The wallet holds an older sequential than the backend's: a refresh marks it updatable.
        ArrayList<CRLVDigital> crlvs = prefs.getCrlvObjects();
        // Sets the stored sequential to 2, below the server's 3, so the next refresh sees a newer
        // CRLV.
        crlvs.get(crlvs.indexOf(stored("00123456789"))).setSequencial("2");
        prefs.setCrlvObjects(crlvs);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> listText(home).contains("Novo CRLV Digital disponível"));
        rowWith(list(home), "JKL1A23").performClick();
        assertEquals("Um novo CRLV está disponível para esse veículo. Deseja obtê-lo?", dialogText(home));
        // Accepting downloads the newer CRLV, which clears the flag and stores the server's
        // sequential 3.
        tap(home, R.id.positiveButton);
        Backend.waitFor(() -> !stored("00123456789").getAtualizavel());
        assertEquals("3", stored("00123456789").getSequencial());
    }

    @Test
    public void viewCrlvPages() throws Exception {
        CrlvPrincipalActivity crlv = openDownloadedCrlv();
        assertEquals("CRLV Digital", crlv.getSupportActionBar().getTitle());
        // Only the presence of a subtitle is checked, not its value.
        assertNotNull(crlv.getSupportActionBar().getSubtitle());
        ViewPager pager = crlv.findViewById(ViewIds.pager);
        // The CRLV is shown across four pager pages.
        assertEquals(4, pager.getAdapter().getCount());
        // The restriction line shows the text as the server sent it.
        assertEquals("ALIENACAO FIDUCIARIA", text(crlv, ViewIds.restricao1TextView));
    }

    @Test
    public void exportCrlvAfterPin() throws Exception {
        CrlvPrincipalActivity crlv = openDownloadedCrlv();
        choose(crlv, R.id.exportarButton);
        ExportarCrlvActivity export = next(crlv, ExportarCrlvActivity.class);
        // The export title is built from the vehicle's plate.
        assertEquals("CRLV do veículo de placa JKL1A23", text(export, ViewIds.crlvTitleTextView));

        export.findViewById(ViewIds.exportarButton).performClick();
        // Export asks for PIN confirmation with request code 666; the chooser is started only
        // after it.
        assertEquals(666, confirmPin(export, null).requestCode);
        Intent chooser = shadowOf(export).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
        // Every shared file must sit in the cache directory under the package authority, be
        // non-empty, and be named either as the CRLV PDF or as the .p7s signature.
        for (Uri uri : files) {
            File file = new File(context.getCacheDir(), uri.getLastPathSegment());
            assertEquals(context.getPackageName(), uri.getAuthority());
            assertTrue(file.getName(), file.getName().matches("(CRLV_Digital.*\\.pdf|Assinatura_Digital.*\\.p7s)"));
            assertTrue(file.getName(), file.length() > 0);
        }
    }

    @Test
    public void removeMyCrlv() throws Exception {
        CrlvPrincipalActivity crlv = openDownloadedCrlv();
        choose(crlv, R.id.removerButton);
        // Removal confirms the PIN with the same request code as export.
        assertEquals(666, confirmPin(crlv, "remover_crlv").requestCode);
        Backend.waitFor(crlv::isFinishing);

        assertFalse(walletFile("crlvDigital_100000001").exists());
        // Removing the CRLV empties the stored list and also clears the stored PIN.
        assertTrue(prefs.getCrlvObjects().isEmpty());
        assertEquals("", prefs.getPin());
        homeController.pause().resume();
        assertFalse(listText(homeController.get()).contains("JKL1A23"));
    }

    // ---- steps shared by the jobs ----

    private MeusDocumentosActivity loginAndOpenHome(String cpf, String senha) {
        // The controller is stored so tests can pause and resume this home later.
        homeController = home(login(cpf, senha));
        // Waits for the first sync so the stored CRLV list is filled before callers read it.
        waitForSync(homeController.get());
        return homeController.get();
    }

    /** Ana's listed CRLV row (not downloaded yet) tapped on the home list, with PIN registration. */
    private void downloadFromHome(MeusDocumentosActivity home) {
        // The sync lists this vehicle, but it has not been downloaded yet.
        CRLVDigital listed = stored("00123456789");
        assertFalse(listed.getBaixado());
        rowWith(list(home), "JKL1A23").performClick();
        assertEquals(4, registerPin(home).requestCode);
        // The download runs after the PIN registration and finishes asynchronously.
        Backend.waitFor(() -> stored("00123456789").getBaixado());
    }

    private CrlvPrincipalActivity openDownloadedCrlv() {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        downloadFromHome(home);
        rowWith(list(home), "JKL1A23").performClick();
        // The home passes the CRLV id in the ID_CRLV extra, and the viewer is rebuilt from that
        // intent.
        Intent open = started(home, CrlvPrincipalActivity.class).intent;
        assertEquals("100000001", open.getStringExtra("ID_CRLV"));
        return Robolectric.buildActivity(CrlvPrincipalActivity.class, open).setup().get();
    }

    private static String listText(MeusDocumentosActivity home) {
        // Joins the text of the laid-out home rows so tests can search them for a plate or a
        // status message.
        return texts(laidOut(list(home)));
    }
}
