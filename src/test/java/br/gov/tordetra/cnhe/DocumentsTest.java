/*
 * Checks the documents home: what the first sync lists and stores, and how a refresh follows
 * server deletions or a missing network. It also checks what the navigation drawer and the rating
 * prompt do. Server state is changed directly through api calls made with a session token. The
 * home is then refreshed from its menu, and the test waits for the asynchronous result to show in
 * the list, the empty view or PreferencesStore. The BackendStandIn server is started per test
 * instance and shut down after each test.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.SobreActivity;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The documents home: the list and its sync with the backend stand-in, and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void openingSyncsCnhOwnAndSharedCrlvsAndTheDrawerShowsTheUser() throws Exception {
        // A second account shares one of its vehicles with 45612378955 before that account logs
        // in, so the first sync must include it.
        String bruno = token(backend, "98765432100", "bruno456");
        api(backend, "POST", "crlv/compartilhamento", bruno,
                "{\"destinatario\":\"45612378955\",\"numeroRenavam\":\"00555666777\",\"alias\":\"Ana\"}");

        MeusDocumentosActivity home = signIn("45612378955", "senha123");

        // Five rows in this layout order: the CNH, then the proprietario and terceiro layouts,
        // each followed by a plain CRLV row.
        assertEquals(java.util.Arrays.asList(R.layout.meus_documentos_item_cnh, R.layout.meus_documentos_item_crlv_proprietario,
                R.layout.meus_documentos_item_crlv, R.layout.meus_documentos_item_crlv_terceiro,
                R.layout.meus_documentos_item_crlv), rowTypes(home));
        // Stored order: the own vehicle first, not shared, then the shared one with compartilhado
        // set.
        List<CRLVDigital> crlvs = new PreferencesStore(home).getCrlvObjects();
        assertEquals("JKL1A23", crlvs.get(0).getPlaca());
        assertFalse(crlvs.get(0).getCompartilhado());
        assertEquals("PQR7C89", crlvs.get(1).getPlaca());
        assertTrue(crlvs.get(1).getCompartilhado());
        // The CNH is listed, but it is still only available for download.
        assertTrue(new PreferencesStore(home).isCnhDisponivelDownload());
        assertEquals(View.GONE, home.findViewById(ViewIds.emptyView).getVisibility());

        View header = ((NavigationView) home.findViewById(ViewIds.navigationView)).getHeaderView(0);
        // The avatar shows the name's first letter, and the CPF is shown in the 000.000.000-00
        // pattern.
        assertEquals("A", ((TextView) header.findViewById(R.id.avatarTextView)).getText().toString());
        assertEquals("ANA BEATRIZ MOREIRA", ((TextView) header.findViewById(R.id.nomeUsuarioTextView)).getText().toString());
        assertEquals("456.123.789-55", ((TextView) header.findViewById(R.id.cpfUsuarioTextView)).getText().toString());

        // A shared CRLV stored with no sequence takes the server's on the next sync.
        crlvs.get(1).setSequencial("");
        new PreferencesStore(home).setCrlvObjects(new java.util.ArrayList<>(crlvs));
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> !stored("00555666777").getSequencial().isEmpty());
    }

    @Test
    public void refreshDropsWhatTheServerNoLongerListsAndShowsTheEmptyView() throws Exception {
        MeusDocumentosActivity home = signIn("45612378955", "senha123");
        // Three rows at first; after the CNH and the only CRLV are deleted on the server, the
        // refresh must leave none.
        assertEquals(3, rowTypes(home).size());

        String ana = new PreferencesStore(home).getToken();
        api(backend, "DELETE", "usuario/45612378955/documentos/cnh", ana, null);
        api(backend, "DELETE", "usuario/45612378955/documentos/crlv/00123456789", ana, null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> home.findViewById(ViewIds.emptyView).getVisibility() == View.VISIBLE);

        // Storage follows the server: no CRLVs remain, and the CNH is no longer offered for
        // download.
        assertTrue(new PreferencesStore(home).getCrlvObjects().isEmpty());
        assertFalse(new PreferencesStore(home).isCnhDisponivelDownload());
    }

    @Test
    public void refreshWhileOfflineShowsTheSnackbar() throws Exception {
        MeusDocumentosActivity home = signIn("45612378955", "senha123");

        // With no active network reported, the refresh must show the offline message in a snackbar
        // inside the coordinator.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(home.findViewById(ViewIds.coordinator))
                .contains("Você está sem conexão ativa, ligue o Wifi ou a rede de dados para continuar"));
    }

    @Test
    public void drawerOpensItsScreensAndTheRatingPromptFollowsItsStoredAnswer() throws Exception {
        Intent intent = login("45612378955", "senha123");
        // The added-document extra makes the home offer the rating prompt; the login intent is
        // copied so it can launch a second home later.
        MeusDocumentosActivity home = home(new Intent(intent).putExtra("MeusDocumentosActiviy_adicionouDocumento", true)).get();
        waitForSync(home);

        NavigationView drawer = home.findViewById(ViewIds.navigationView);
        // Calls the drawer's handler directly instead of opening the drawer and tapping it.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navSobre));
        assertEquals(SobreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The prompt asked once; "Não, obrigado" is stored and no prompt comes on the next launch.
        assertTrue(dialogText(home).startsWith("Você adicionou seu documento com sucesso."));
        // Cancel stores the refusal, so a second home started with the same extra shows no
        // fragment tagged "dialog".
        tap(home, R.id.cancelButton);
        assertTrue(new PreferencesStore(home).isNaoDesejaAvaliar());
        MeusDocumentosActivity again = home(new Intent(intent).putExtra("MeusDocumentosActiviy_adicionouDocumento", true)).get();
        waitForSync(again);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));

        // No browser installed: the help link says so.
        again.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navAjuda));
        // No app handles web links here, so the help item answers with the no-browser dialog.
        assertEquals("Você não possui nenhum navegador da internet instalado", dialogText(again));
    }
}
