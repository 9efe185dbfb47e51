/*
 * Robolectric tests for sharing a vehicle document, seen from both sides against one backend per
 * test. The owner shares from the share list, then renames or removes the share from its detail
 * screen. The recipient accepts, refuses or returns it from the documents screen and the document
 * screen. Helpers chain screens by taking the intent each one started and building the next
 * activity from it. answer() taps whichever dialog is showing last. Server calls finish later, so
 * tests wait on visible state such as a hidden progress bar, a finishing screen or a row's text,
 * rather than idling once.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.cnhe.activity.CompartilharCrlvActivity;
import br.gov.tordetra.cnhe.activity.CrlvPrincipalActivity;
import br.gov.tordetra.cnhe.activity.DetalharCompartilhamentoActivity;
import br.gov.tordetra.cnhe.activity.GerenciarCompartilhamentosActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sharing a CRLV: Ana (owner of JKL1A23) shares it, manages the share, and Bruno (the CPF it is
 * shared with) accepts, refuses or returns it, each from their screens against one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    /**
     * The owner's and the recipient's CPFs. Each is used both to sign in and as the target of a
     * share.
     */
    private static final String ANA = "45612378955", BRUNO = "98765432100";
    /**
     * A new backend per test, shut down in stop(), so shares made in one test are not seen by the
     * next.
     */
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void ownerSharesHerCrlvAndSeesItInTheList() {
        ActivityController<GerenciarCompartilhamentosActivity> lista = shares(signIn(ANA, "senha123"));
        lista.get().findViewById(ViewIds.compartilharFAB).performClick();
        CompartilharCrlvActivity compartilhar = next(lista.get(), CompartilharCrlvActivity.class);
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        // An empty CPF is caught on the field before any request is sent.
        assertEquals("Informe o número do CPF", error(compartilhar, ViewIds.cpfTextInputLayout));

        // Sharing with one's own CPF is refused in a dialog, and the share screen stays open.
        text(compartilhar, ViewIds.cpfEditText, ANA);
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        assertEquals("Não é possível compartilhar o CRLV Digital com você mesmo.", answer(R.id.positiveButton));
        assertFalse(compartilhar.isFinishing());

        text(compartilhar, ViewIds.cpfEditText, BRUNO);
        // The alias is typed with surrounding spaces. The list row later shows it without them.
        text(compartilhar, ViewIds.aliasEditText, " Bruno ");
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        // The confirmation shows the target CPF formatted as 987.654.321-00. Dismissing it closes
        // the share screen.
        assertEquals("CRLV Digital compartilhado com 987.654.321-00.", answer(R.id.positiveButton));
        assertTrue(compartilhar.isFinishing());

        // Pausing and resuming makes the list reload, so the new share shows up.
        lista.pause().resume();
        RecyclerView linhas = lista.get().findViewById(ViewIds.compartilhamentosRecyclerView);
        assertEquals(1, linhas.getAdapter().getItemCount());
        // Row texts in order: the alias's first letter, the alias, the formatted CPF and the
        // status, which is Pendente until the recipient acts.
        assertEquals("B\nBruno\n987.654.321-00\nPendente\n", texts(row(lista.get(), 0)));
    }

    @Test
    public void ownerRenamesAShareAndRemovesItWithHerPin() {
        ActivityController<GerenciarCompartilhamentosActivity> lista = shares(signIn(ANA, "senha123"));
        share(lista.get(), BRUNO, "Bruno");
        // Emptying the cached share map leaves the server as the only source for the atualizar
        // refresh that follows.
        new PreferencesStore(lista.get()).setCompartilhamentoObjects(new java.util.HashMap<>());
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.compartilhamentosRecyclerView).getVisibility() == View.VISIBLE);

        row(lista.get(), 0).performClick();
        DetalharCompartilhamentoActivity detalhe = next(lista.get(), DetalharCompartilhamentoActivity.class);
        assertEquals("987.654.321-00", text(detalhe, ViewIds.cpfEditText));
        text(detalhe, ViewIds.aliasEditText, "Irmão ");
        detalhe.findViewById(ViewIds.alterarAliasButton).performClick();
        Backend.waitFor(detalhe::isFinishing);
        lista.pause().resume();
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        // The refresh answers later, so the test waits until the first row shows the new alias.
        Backend.waitFor(() -> texts(row(lista.get(), 0)).equals("I\nIrmão\n987.654.321-00\nPendente\n"));

        // Renamed again with nothing cached for the vehicle: saved on the server, and the screen closes.
        row(lista.get(), 0).performClick();
        DetalharCompartilhamentoActivity semCache = next(lista.get(), DetalharCompartilhamentoActivity.class);
        new PreferencesStore(semCache).setCompartilhamentoObjects(new java.util.HashMap<>());
        semCache.findViewById(ViewIds.alterarAliasButton).performClick();
        Backend.waitFor(semCache::isFinishing);

        row(lista.get(), 0).performClick();
        DetalharCompartilhamentoActivity remover = next(lista.get(), DetalharCompartilhamentoActivity.class);
        // Removal goes through the menu and a PIN confirmation with the remover_compartilhamento
        // action.
        shadowOf(remover).clickMenuItem(R.id.removerCompartilhamento);
        confirmPin(remover, "remover_compartilhamento");
        Backend.waitFor(remover::isFinishing);
        lista.pause().resume();
        // The list is empty right after resuming. The refresh that follows confirms the share is
        // gone on the server too.
        assertEquals(View.VISIBLE, lista.get().findViewById(ViewIds.emptyView).getVisibility());
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, lista.get().findViewById(ViewIds.emptyView).getVisibility());
    }

    @Test
    public void recipientAcceptsASharedCrlvIntoHisWalletAfterRegisteringAPin() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        // Accepting asks the recipient to register a PIN, which accept() does with 1234.
        accept(bruno);

        // The file name ends with the same 100000001 that shares() passes as ID_CRLV.
        assertTrue(walletFile("crlvDigital_100000001").exists());
        // The stored entry is found by the id given to obterCrlvDigital. After accepting it is
        // marked both downloaded and shared.
        CRLVDigital aceito = stored("00123456789");
        assertTrue(aceito.getBaixado() && aceito.getCompartilhado());
        assertEquals("1234", new PreferencesStore(bruno).getPin());
    }

    @Test
    public void recipientRefusesASharedCrlvAndItsRowGoes() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        // Tapping the shared row asks whether to accept it. The negative button refuses.
        docRow(bruno).performClick();
        answer(R.id.negativeButton);

        // The refusal is applied after the server answers, so the test waits for the stored entry
        // to disappear. No row and no file remain.
        Backend.waitFor(() -> stored("00123456789") == null);
        assertNull(rowWith(list(bruno), "JKL1A23"));
        assertFalse(walletFile("crlvDigital_100000001").exists());
    }

    @Test
    public void recipientReturnsASharedCrlvAndTheOwnerSeesItReturned() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        accept(bruno);
        docRow(bruno).performClick();
        CrlvPrincipalActivity crlv = next(bruno, CrlvPrincipalActivity.class);
        // The recipient returns the document through the menu, confirmed by PIN with the
        // remover_crlv_compartilhada action. Both the file and the stored entry are removed.
        shadowOf(crlv).clickMenuItem(R.id.removerCompartilhamento);
        confirmPin(crlv, "remover_crlv_compartilhada");
        Backend.waitFor(crlv::isFinishing);
        assertFalse(walletFile("crlvDigital_100000001").exists());
        assertNull(stored("00123456789"));

        // The recipient signs out before the owner signs in again. The owner's list then shows the
        // share as Devolvido.
        signOut(bruno);
        ActivityController<GerenciarCompartilhamentosActivity> lista = shares(signIn(ANA, "senha123"));
        assertEquals("B\nBruno\n987.654.321-00\nDevolvido\n", texts(row(lista.get(), 0)));
    }

    // ---- the way there ----

    /** Ana shares her CRLV with Bruno and signs out; Bruno signs in and his documents are synced. */
    private MeusDocumentosActivity sharedWithBruno() {
        // The owner registers a PIN, downloads the document and shares it before signing out, so
        // the recipient's sign-in syncs a pending share.
        MeusDocumentosActivity ana = signIn(ANA, "senha123");
        share(shares(ana).get(), BRUNO, "Bruno");
        signOut(ana);
        return signIn(BRUNO, "bruno456");
    }

    /** Signs out from the drawer's header. */
    private static void signOut(MeusDocumentosActivity documentos) {
        // The sign-out control sits in the navigation drawer's first header view. Confirming it
        // finishes the documents screen.
        NavigationView menu = documentos.findViewById(ViewIds.navigationView);
        menu.getHeaderView(0).findViewById(R.id.sairLinearLayout).performClick();
        answer(R.id.positiveButton);
        assertTrue(documentos.isFinishing());
    }

    /** Downloads Ana's CRLV (registering PIN 1234), opens it and its list of shares. */
    private static ActivityController<GerenciarCompartilhamentosActivity> shares(MeusDocumentosActivity documentos) {
        // The ID_CRLV given to the document screen must match the id the download stores under, or
        // the screen has nothing to share.
        MeusDocumentosExtensionKt.obterCrlvDigital(documentos, "00123456789", "12345678901");
        registerPin(documentos);
        CrlvPrincipalActivity crlv = Robolectric.buildActivity(CrlvPrincipalActivity.class,
                new Intent(documentos, CrlvPrincipalActivity.class).putExtra("ID_CRLV", "100000001")).setup().get();
        choose(crlv, R.id.compartilharButton);
        // The share list is built from the intent the document screen started. The wait for the
        // progress bar ends when the first load is done.
        ActivityController<GerenciarCompartilhamentosActivity> lista =
                Robolectric.buildActivity(GerenciarCompartilhamentosActivity.class, started(crlv, GerenciarCompartilhamentosActivity.class).intent).setup();
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
        return lista;
    }

    /**
     * Same steps as the manual share in ownerSharesHerCrlvAndSeesItInTheList. It asserts nothing,
     * so a refused share goes unnoticed unless the caller checks.
     */
    private static void share(GerenciarCompartilhamentosActivity lista, String cpf, String apelido) {
        lista.findViewById(ViewIds.compartilharFAB).performClick();
        CompartilharCrlvActivity compartilhar = next(lista, CompartilharCrlvActivity.class);
        text(compartilhar, ViewIds.cpfEditText, cpf);
        text(compartilhar, ViewIds.aliasEditText, apelido);
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        answer(R.id.positiveButton);
    }

    /** Taps the shared row on the documents screen, accepts, and registers PIN 1234 when asked. */
    private static void accept(MeusDocumentosActivity documentos) {
        docRow(documentos).performClick();
        answer(R.id.positiveButton);
        registerPin(documentos);
    }

    /** Waits for the dialog the screen shows, taps one of its buttons and returns its message. */
    private static String answer(int botao) {
        // The latest dialog may be an earlier one already dismissed, or one without the wanted
        // button. So the wait needs it showing and holding that button.
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(botao) != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The message is read before the click, because the click may dismiss the dialog.
        String mensagem = ((TextView) dialogo.findViewById(R.id.mensagemTextView)).getText().toString();
        dialogo.findViewById(botao).performClick();
        idle();
        return mensagem;
    }

    private static View row(Activity tela, int posicao) {
        // Row positions follow the adapter order of the share list's RecyclerView.
        return Backend.row(tela.findViewById(ViewIds.compartilhamentosRecyclerView), posicao);
    }

    /** The documents screen's row of Ana's shared CRLV. */
    private static View docRow(MeusDocumentosActivity documentos) {
        View linha = rowWith(list(documentos), "JKL1A23");
        // rowWith returns null when no row holds the plate. The assertion gives a clear failure
        // instead of a NullPointerException at the click.
        assertTrue("no row with JKL1A23", linha != null);
        return linha;
    }
}
