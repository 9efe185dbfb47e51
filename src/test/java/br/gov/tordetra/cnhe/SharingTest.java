package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.CompartilharCrlvActivity;
import br.gov.tordetra.cnhe.activity.CrlvPrincipalActivity;
import br.gov.tordetra.cnhe.activity.DetalharCompartilhamentoActivity;
import br.gov.tordetra.cnhe.activity.GerenciarCompartilhamentosActivity;
import br.gov.tordetra.cnhe.activity.InserirPinActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Sharing a CRLV: Ana (owner of JKL1A23) shares it, manages the share, and Bruno (the CPF it is
 * shared with) accepts, refuses or returns it, each from their screens against one stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {
    private static final String ANA = "45612378955", BRUNO = "98765432100";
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
        assertEquals("Informe o número do CPF",
                ((TextInputLayout) compartilhar.findViewById(ViewIds.cpfTextInputLayout)).getError().toString());

        ((EditText) compartilhar.findViewById(ViewIds.cpfEditText)).setText(ANA);
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        assertEquals("Não é possível compartilhar o CRLV Digital com você mesmo.", answer(R.id.positiveButton));
        assertFalse(compartilhar.isFinishing());

        ((EditText) compartilhar.findViewById(ViewIds.cpfEditText)).setText(BRUNO);
        ((EditText) compartilhar.findViewById(ViewIds.aliasEditText)).setText(" Bruno ");
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        assertEquals("CRLV Digital compartilhado com 987.654.321-00.", answer(R.id.positiveButton));
        assertTrue(compartilhar.isFinishing());

        lista.pause().resume();
        RecyclerView linhas = lista.get().findViewById(ViewIds.compartilhamentosRecyclerView);
        assertEquals(1, linhas.getAdapter().getItemCount());
        assertEquals("B|Bruno|987.654.321-00|Pendente|", texts(row(lista.get(), 0)));
    }

    @Test
    public void ownerRenamesAShareAndRemovesItWithHerPin() {
        ActivityController<GerenciarCompartilhamentosActivity> lista = shares(signIn(ANA, "senha123"));
        share(lista.get(), BRUNO, "Bruno");
        new PreferencesStore(lista.get()).setCompartilhamentoObjects(new java.util.HashMap<>());
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.compartilhamentosRecyclerView).getVisibility() == View.VISIBLE);

        row(lista.get(), 0).performClick();
        DetalharCompartilhamentoActivity detalhe = next(lista.get(), DetalharCompartilhamentoActivity.class);
        assertEquals("987.654.321-00", ((TextView) detalhe.findViewById(ViewIds.cpfEditText)).getText().toString());
        ((EditText) detalhe.findViewById(ViewIds.aliasEditText)).setText("Irmão ");
        detalhe.findViewById(ViewIds.alterarAliasButton).performClick();
        Backend.waitFor(detalhe::isFinishing);
        lista.pause().resume();
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(row(lista.get(), 0)).equals("I|Irmão|987.654.321-00|Pendente|"));

        row(lista.get(), 0).performClick();
        DetalharCompartilhamentoActivity remover = next(lista.get(), DetalharCompartilhamentoActivity.class);
        shadowOf(remover).clickMenuItem(R.id.removerCompartilhamento);
        confirmPin(remover, "remover_compartilhamento");
        Backend.waitFor(remover::isFinishing);
        lista.pause().resume();
        assertEquals(View.VISIBLE, lista.get().findViewById(ViewIds.emptyView).getVisibility());
        shadowOf(lista.get()).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
        assertEquals(View.VISIBLE, lista.get().findViewById(ViewIds.emptyView).getVisibility());
    }

    @Test
    public void recipientAcceptsASharedCrlvIntoHisWalletAfterRegisteringAPin() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        accept(bruno);

        assertTrue(walletFile(bruno, "100000001").exists());
        CRLVDigital aceito = stored(bruno, "00123456789");
        assertTrue(aceito.getBaixado() && aceito.getCompartilhado());
        assertEquals("1234", new PreferencesStore(bruno).getPin());
    }

    @Test
    public void recipientRefusesASharedCrlvAndItsRowGoes() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        rowWith(bruno, "JKL1A23").performClick();
        answer(R.id.negativeButton);

        Backend.waitFor(() -> stored(bruno, "00123456789") == null);
        assertNull(rowWithOrNull(bruno, "JKL1A23"));
        assertFalse(walletFile(bruno, "100000001").exists());
    }

    @Test
    public void recipientReturnsASharedCrlvAndTheOwnerSeesItReturned() {
        MeusDocumentosActivity bruno = sharedWithBruno();
        accept(bruno);
        rowWith(bruno, "JKL1A23").performClick();
        CrlvPrincipalActivity crlv = next(bruno, CrlvPrincipalActivity.class);
        shadowOf(crlv).clickMenuItem(R.id.removerCompartilhamento);
        confirmPin(crlv, "remover_crlv_compartilhada");
        Backend.waitFor(crlv::isFinishing);
        assertFalse(walletFile(bruno, "100000001").exists());
        assertNull(stored(bruno, "00123456789"));

        signOut(bruno);
        ActivityController<GerenciarCompartilhamentosActivity> lista = shares(signIn(ANA, "senha123"));
        assertEquals("B|Bruno|987.654.321-00|Devolvido|", texts(row(lista.get(), 0)));
    }

    // ---- the way there ----

    /** Ana shares her CRLV with Bruno and signs out; Bruno signs in and his documents are synced. */
    private MeusDocumentosActivity sharedWithBruno() {
        MeusDocumentosActivity ana = signIn(ANA, "senha123");
        share(shares(ana).get(), BRUNO, "Bruno");
        signOut(ana);
        return signIn(BRUNO, "bruno456");
    }

    /** Signs in from the login screen and opens the documents screen once its first sync is drawn. */
    private static MeusDocumentosActivity signIn(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.cpfEditText)).setText(cpf);
        ((EditText) login.findViewById(ViewIds.senhaEditText)).setText(senha);
        login.findViewById(ViewIds.entrarButton).performClick();
        MeusDocumentosActivity documentos = next(login, MeusDocumentosActivity.class);
        RecyclerView lista = documentos.findViewById(ViewIds.meusDocumentosRecyclerView);
        Backend.waitFor(() -> !new PreferencesStore(documentos).getDataUltimaAtualizacaoDocumentos().isEmpty() && lista.getAdapter() != null);
        return documentos;
    }

    /** Signs out from the drawer's header. */
    private static void signOut(MeusDocumentosActivity documentos) {
        NavigationView menu = documentos.findViewById(ViewIds.navigationView);
        menu.getHeaderView(0).findViewById(R.id.sairLinearLayout).performClick();
        answer(R.id.positiveButton);
        assertTrue(documentos.isFinishing());
    }

    /** Downloads Ana's CRLV (registering PIN 1234), opens it and its list of shares. */
    private static ActivityController<GerenciarCompartilhamentosActivity> shares(MeusDocumentosActivity documentos) {
        MeusDocumentosExtensionKt.obterCrlvDigital(documentos, "00123456789", "12345678901");
        registerPin(documentos);
        CrlvPrincipalActivity crlv = Robolectric.buildActivity(CrlvPrincipalActivity.class,
                new Intent(documentos, CrlvPrincipalActivity.class).putExtra("ID_CRLV", "100000001")).setup().get();
        shadowOf(crlv).clickMenuItem(R.id.options);
        ShadowDialog.getLatestDialog().findViewById(R.id.compartilharButton).performClick();
        ActivityController<GerenciarCompartilhamentosActivity> lista =
                Robolectric.buildActivity(GerenciarCompartilhamentosActivity.class, started(crlv, GerenciarCompartilhamentosActivity.class)).setup();
        Backend.waitFor(() -> lista.get().findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
        return lista;
    }

    private static void share(GerenciarCompartilhamentosActivity lista, String cpf, String apelido) {
        lista.findViewById(ViewIds.compartilharFAB).performClick();
        CompartilharCrlvActivity compartilhar = next(lista, CompartilharCrlvActivity.class);
        ((EditText) compartilhar.findViewById(ViewIds.cpfEditText)).setText(cpf);
        ((EditText) compartilhar.findViewById(ViewIds.aliasEditText)).setText(apelido);
        compartilhar.findViewById(ViewIds.compartilharButton).performClick();
        answer(R.id.positiveButton);
    }

    /** Taps the shared row on the documents screen, accepts, and registers PIN 1234 when asked. */
    private static void accept(MeusDocumentosActivity documentos) {
        rowWith(documentos, "JKL1A23").performClick();
        answer(R.id.positiveButton);
        registerPin(documentos);
    }

    /** Waits for the PIN registration the documents screen asks for, registers 1234 and returns to it. */
    private static void registerPin(MeusDocumentosActivity documentos) {
        Intent pedido = started(documentos, CadastrarPINActivity.class);
        CadastrarPINActivity pin = Robolectric.buildActivity(CadastrarPINActivity.class, pedido).setup().get();
        ((EditText) pin.findViewById(ViewIds.pinEditText)).setText("1234");
        ((EditText) pin.findViewById(ViewIds.pinConfirmadoEditText)).setText("1234");
        pin.findViewById(ViewIds.salvarButton).performClick();
        assertTrue(pin.isFinishing());
        shadowOf(documentos).receiveResult(pedido, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the removal the screen asked for on the PIN screen and hands the result back. */
    private static void confirmPin(Activity tela, String acao) {
        Intent pedido = started(tela, InserirPinActivity.class);
        assertEquals(acao, pedido.getAction());
        InserirPinActivity pin = Robolectric.buildActivity(InserirPinActivity.class, pedido).setup().get();
        ((EditText) pin.findViewById(ViewIds.pinEditText)).setText("1234");
        pin.findViewById(ViewIds.acessarButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        shadowOf(tela).receiveResult(pedido, Activity.RESULT_OK, new Intent());
    }

    /** Waits for the dialog the screen shows, taps one of its buttons and returns its message. */
    private static String answer(int botao) {
        Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(botao) != null);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        String mensagem = ((TextView) dialogo.findViewById(R.id.mensagemTextView)).getText().toString();
        dialogo.findViewById(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return mensagem;
    }

    private static Intent started(Activity from, Class<?> tela) {
        Intent[] found = new Intent[1];
        Backend.waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (tela.getName().equals(i.getComponent().getClassName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static <T extends Activity> T next(Activity from, Class<T> tela) {
        return Robolectric.buildActivity(tela, started(from, tela)).setup().get();
    }

    private static File walletFile(Context context, String id) {
        return new File(context.getDir("cnhData", Context.MODE_PRIVATE), "crlvDigital_" + id);
    }

    private static CRLVDigital stored(Context context, String renavam) {
        for (CRLVDigital c : new PreferencesStore(context).getCrlvObjects()) {
            if (renavam.equals(c.getRenavam())) return c;
        }
        return null;
    }

    private static View row(Activity tela, int posicao) {
        RecyclerView lista = tela.findViewById(ViewIds.compartilhamentosRecyclerView);
        layout(lista);
        return lista.findViewHolderForAdapterPosition(posicao).itemView;
    }

    private static View rowWith(MeusDocumentosActivity documentos, String texto) {
        View linha = rowWithOrNull(documentos, texto);
        assertTrue("no row with " + texto, linha != null);
        return linha;
    }

    private static View rowWithOrNull(MeusDocumentosActivity documentos, String texto) {
        RecyclerView lista = documentos.findViewById(ViewIds.meusDocumentosRecyclerView);
        layout(lista);
        for (int i = 0; i < lista.getChildCount(); i++) {
            if (texts(lista.getChildAt(i)).contains(texto)) return lista.getChildAt(i);
        }
        return null;
    }

    private static void layout(RecyclerView lista) {
        lista.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        lista.layout(0, 0, 1080, 4000);
    }

    /** The texts of the visible TextViews under v, in layout order, each followed by "|". */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
