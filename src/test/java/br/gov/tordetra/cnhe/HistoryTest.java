/*
 * Drives the CNH history and the infraction screens under Robolectric, against a backend started
 * for each test. Every test goes through open: it logs in once, asks the documents screen to
 * download a CNH or a CRLV, waits until that document is stored, and then builds the requested
 * screen. From there the test taps buttons and follows each started activity with next, reading
 * texts from list rows and detail pages. The documentos field keeps one logged-in documents screen
 * per test, so a test that opens two documents logs in only once. The last test also swaps in a
 * server from noContent and reopens the infractions list.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.cnhe.activity.CNHPrincipalActivity;
import br.gov.tordetra.cnhe.activity.CrlvPrincipalActivity;
import br.gov.tordetra.cnhe.activity.HistoricoCNHDetalheActivity;
import br.gov.tordetra.cnhe.activity.HistoricoCnhsActivity;
import br.gov.tordetra.cnhe.activity.InfracaoDetalheActivity;
import br.gov.tordetra.cnhe.activity.InfracoesActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;
import br.gov.tordetra.cnhe.historico.DadosIdentificadorFragment;
import br.gov.tordetra.cnhe.historico.HabilitacaoEstrangeiraFragment;
import br.gov.tordetra.cnhe.historico.HistoricoBloqueiosFragment;
import br.gov.tordetra.cnhe.historico.HistoricoHabilitacaoFragment;
import br.gov.tordetra.cnhe.historico.HistoricoImagensFragment;
import br.gov.tordetra.cnhe.historico.PidFragment;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** CNH history (list → detail pages) and infractions (list → detail), from the CNH and CRLV screens. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * JUnit builds a new instance for every test method, so each test gets its own backend, and
     * stop shuts it down.
     */
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        // Runs after every test, failed ones included, so no server outlives its test.
        backend.shutdown();
    }

    @Test
    public void historyListsTheLicencesAndShowsOneOnItsPages() {
        // The lambda only starts the CNH download; open waits for the stored CNH form number
        // before it builds the screen.
        CNHPrincipalActivity cnh = open(CNHPrincipalActivity.class, new Intent(), documentos -> {
            MeusDocumentosExtensionKt.obterCnhDigital(documentos);
        });
        choose(cnh, R.id.historicoButton);

        HistoricoCnhsActivity lista = next(cnh, HistoricoCnhsActivity.class);
        RecyclerView linhas = lista.findViewById(ViewIds.cnhsRecyclerView);
        // Two licences are listed. Row 0 is the newer one (2019) and row 1 the older one (2014).
        assertEquals(2, linhas.getAdapter().getItemCount());
        View ultima = row(linhas, 0);
        // texts joins the texts of a row, each followed by a newline. Matching "2234567890\n"
        // therefore pins the end of the value, so a longer number with the same prefix cannot
        // pass. The first argument prints the row's texts on failure.
        assertTrue(texts(ultima), texts(ultima).contains("08/05/2019\n") && texts(ultima).contains("2234567890\n"));
        assertTrue(texts(row(linhas, 1)).contains("10/05/2014\n"));
        // Only the first row's date is checked for a bold typeface.
        assertEquals(Typeface.BOLD, textWith(ultima, "08/05/2019").getTypeface().getStyle());
        ultima.performClick();

        HistoricoCNHDetalheActivity detalhe = next(lista, HistoricoCNHDetalheActivity.class);
        // Every detail page is a fragment that is already attached, so page looks it up by class
        // and no swiping is needed.
        assertEquals("ANA BEATRIZ MOREIRA", text(page(detalhe, DadosIdentificadorFragment.class), ViewIds.nomeTextView));
        assertEquals("45612378955", text(page(detalhe, DadosIdentificadorFragment.class), ViewIds.cpfTextView));
        View habilitacao = page(detalhe, HistoricoHabilitacaoFragment.class);
        assertEquals("04512378901", text(habilitacao, ViewIds.numeroRegistroTextView));
        assertEquals("DF200300400", text(habilitacao, ViewIds.numeroFormularioRenachTextView));
        assertEquals("AB", text(habilitacao, ViewIds.categoriaTextView));
        assertEquals("EAR", text(habilitacao, ViewIds.quadroObservacoesCNHTextView));
        // For this record, the PID page and the foreign-licence page show a dash in these fields.
        assertEquals("-", text(page(detalhe, PidFragment.class), ViewIds.numeroFormularioPIDTextView));
        assertEquals("-", text(page(detalhe, HabilitacaoEstrangeiraFragment.class), ViewIds.paisOrigemTextView));
        assertEquals(View.VISIBLE, page(detalhe, HistoricoBloqueiosFragment.class).findViewById(ViewIds.naoExistemBloqueiosTextView).getVisibility());
        ImageView foto = page(detalhe, HistoricoImagensFragment.class).findViewById(ViewIds.fotoImageView);
        // A non-null drawable means the image page put a photo into its ImageView.
        assertNotNull(foto.getDrawable());
    }

    @Test
    public void vehicleInfractionsAreListedNewestFirstAndOneIsShown() {
        // ID_CRLV picks the vehicle. open also reads it, to know which CRLV's update time to wait
        // for.
        Intent crlvIntent = new Intent().putExtra("ID_CRLV", "100000001").putExtra("crlv_compartilhado", false);
        CrlvPrincipalActivity crlv = open(CrlvPrincipalActivity.class, crlvIntent, documentos -> {
            MeusDocumentosExtensionKt.obterCrlvDigital(documentos, "00123456789", "12345678901");
        });
        choose(crlv, R.id.infracoesButton);

        InfracoesActivity lista = next(crlv, InfracoesActivity.class);
        TextView titulo = lista.findViewById(ViewIds.tituloTextView);
        // The title is checked only once it is visible, because the count comes from the backend
        // after the screen is set up, and reading it earlier would give the wrong text.
        Backend.waitFor(() -> titulo.getVisibility() == View.VISIBLE);
        // With two records the title is in the plural; with one (the driver's list below) it is in
        // the singular.
        assertEquals("Você possui 2 infrações registradas", titulo.getText().toString());
        RecyclerView linhas = lista.findViewById(ViewIds.infracoesRecyclerView);
        View recente = row(linhas, 0);
        // The exact joined texts of the newest row: plate, date, time, place and status, in view
        // order.
        assertEquals("JKL1A23\n20/06/2024\n14:05\nSCS QUADRA 2\nAguardando pagamento\n", texts(recente));
        // textWith matches by prefix, so it finds the status of the second row without knowing the
        // row's other texts.
        assertEquals("Pagamento efetuado", textWith(row(linhas, 1), "Pagamento").getText().toString());
        recente.performClick();

        InfracaoDetalheActivity detalhe = next(lista, InfracaoDetalheActivity.class);
        // android.R.id.content is the root of the activity's content, so tela holds every text on
        // the detail screen.
        String tela = texts(detalhe.findViewById(android.R.id.content));
        for (String esperado : new String[] {"00123456789", "110100 - DETRAN-DF", "5452 - ESTACIONAR EM LOCAL PROIBIDO PELA SINALIZACAO",
                "S000654321", "20/06/2024 - 14:05", "SCS QUADRA 2 - BRASILIA, DF", "R$ 195,23"}) {
            // Each expected value must be followed by a newline, so it must close a TextView's
            // text; the message shows the whole screen on failure.
            assertTrue(esperado + " in " + tela, tela.contains(esperado + "\n"));
        }
    }

    @Test
    public void driverInfractionsCountOneAndAVehicleWithNoneShowsTheEmptyText() throws Exception {
        CNHPrincipalActivity cnh = open(CNHPrincipalActivity.class, new Intent(), documentos -> {
            MeusDocumentosExtensionKt.obterCnhDigital(documentos);
        });
        choose(cnh, R.id.infracoesButton);
        InfracoesActivity condutor = next(cnh, InfracoesActivity.class);
        TextView titulo = condutor.findViewById(ViewIds.tituloTextView);
        Backend.waitFor(() -> titulo.getVisibility() == View.VISIBLE);
        assertEquals("Você possui 1 infração registrada", titulo.getText().toString());

        // A second vehicle, with its own CRLV download; its infractions list is expected to be
        // empty.
        Intent moto = new Intent().putExtra("ID_CRLV", "100000002").putExtra("crlv_compartilhado", false);
        CrlvPrincipalActivity crlv = open(CrlvPrincipalActivity.class, moto, documentos -> {
            MeusDocumentosExtensionKt.obterCrlvDigital(documentos, "00987654321", "10987654321");
        });
        choose(crlv, R.id.infracoesButton);
        InfracoesActivity veiculo = next(crlv, InfracoesActivity.class);
        View vazio = veiculo.findViewById(ViewIds.emptyView);
        Backend.waitFor(() -> vazio.getVisibility() == View.VISIBLE);
        assertEquals("O veículo não possui infração registrada",
                ((TextView) veiculo.findViewById(ViewIds.semInfracaoTextView)).getText().toString());

        // A success with no body (204) shows the same empty view.
        okhttp3.mockwebserver.MockWebServer semCorpo = noContent();
        // Tapping again starts a new InfracoesActivity, whose request now reaches the no-content
        // server.
        choose(crlv, R.id.infracoesButton);
        InfracoesActivity nenhuma = next(crlv, InfracoesActivity.class);
        Backend.waitFor(() -> nenhuma.findViewById(ViewIds.emptyView).getVisibility() == View.VISIBLE);
        // The server is shut down only after the empty view showed, so its answer has already been
        // given.
        semCorpo.shutdown();
    }

    // ---- the way there: log in as Ana, download the document through the documents screen, open it ----

    private <T extends Activity> T open(Class<T> tela, Intent intent, java.util.function.Consumer<MeusDocumentosActivity> baixar) {
        // The first call logs in; later calls in the same test reuse that screen.
        MeusDocumentosActivity documentos = documentos();
        PreferencesStore prefs = new PreferencesStore(documentos);
        String id = intent.getStringExtra("ID_CRLV");
        // With no ID_CRLV extra, the document is a CNH, and it counts as downloaded once its form
        // number is non-empty. Otherwise the CRLV map must hold the id: for "100000001", it is
        // ready once getDataUltimaAtualizacaoCrlv() contains that key.
        BooleanSupplier baixado = () -> id == null ? !prefs.getNumeroFormularioCnh().isEmpty() : prefs.getDataUltimaAtualizacaoCrlv().containsKey(id);
        baixar.accept(documentos);
        // The wait also ends when the documents screen starts another activity, because then the
        // download is blocked until a PIN exists.
        Backend.waitFor(() -> baixado.getAsBoolean() || shadowOf(documentos).peekNextStartedActivity() != null);
        if (!baixado.getAsBoolean()) {
            // No PIN registered (the first time, and again after the first CNH download): register 1234.
            registerPin(documentos);
            Backend.waitFor(baixado);
        }
        // setClass changes the caller's intent so that it targets tela. setup runs create, start
        // and resume, so the screen reads the stored document at once.
        return Robolectric.buildActivity(tela, intent.setClass(documentos, tela)).setup().get();
    }

    /**
     * Null until the first open of a test.
     */
    private MeusDocumentosActivity documentos;

    private MeusDocumentosActivity documentos() {
        if (documentos == null) {
            documentos = home(login("45612378955", "senha123")).get();
        }
        return documentos;
    }

    /**
     * Returns the view of the first attached fragment of that class. requireView throws if the
     * fragment has no view, and the AssertionError names a missing page.
     */
    private static View page(androidx.fragment.app.FragmentActivity tela, Class<? extends Fragment> tipo) {
        for (Fragment f : tela.getSupportFragmentManager().getFragments()) {
            if (tipo.isInstance(f)) return f.requireView();
        }
        throw new AssertionError("no page " + tipo.getSimpleName());
    }

    /**
     * Throws if no view has the id, or if that view is not a TextView.
     */
    private static String text(View tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Matches the first TextView whose text starts with prefixo, so a label can carry more text
     * after the searched value.
     */
    private static TextView textWith(View v, String prefixo) {
        return (TextView) find(v, t -> t instanceof TextView && ((TextView) t).getText().toString().startsWith(prefixo));
    }
}
