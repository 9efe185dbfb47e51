package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.cnhe.activity.AdicionarCrlvActivity;
import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.CrlvPrincipalActivity;
import br.gov.tordetra.cnhe.activity.DetalharVeiculoActivity;
import br.gov.tordetra.cnhe.activity.ExportarCrlvActivity;
import br.gov.tordetra.cnhe.activity.InserirDocumentoActivity;
import br.gov.tordetra.cnhe.activity.InserirPinActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.MeusVeiculosActivity;
import br.gov.tordetra.cnhe.domain.model.CrlvDocument;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.util.PreferencesStore;
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletManager;

import backend.BackendStandIn;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** CRLV jobs: add, my vehicles, download/update from the home list, view, export, remove. */
@RunWith(RobolectricTestRunner.class)
public class CrlvTest {
    private static final String PIN = "1234";
    private final BackendStandIn backend = Backend.start();
    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferencesStore prefs = new PreferencesStore(context);
    private ActivityController<MeusDocumentosActivity> homeController;

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void addCrlvByRenavamAndSecurityCode() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("32165498791", "carla789");
        chooseCrlvOnNewDocument(home);
        // Carla has no vehicle the backend can list (412): the add-by-Renavam screen opens.
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = started(home).intent;
        assertEquals(AdicionarCrlvActivity.class.getName(), next.getComponent().getClassName());
        AdicionarCrlvActivity add = Robolectric.buildActivity(AdicionarCrlvActivity.class, next).setup().get();

        add.findViewById(ViewIds.btnIncluir).performClick();
        assertEquals("Informe o número do Renavam", error(add, ViewIds.renavamTextInputLayout));
        text(add, ViewIds.renavamEditText, " 444555666 ");
        add.findViewById(ViewIds.btnIncluir).performClick();
        assertNull(error(add, ViewIds.renavamTextInputLayout));
        assertEquals("Informe o número de segurança do CRV", error(add, ViewIds.numeroSegurancaTextInputLayout));
        assertEquals("00444555666", text(add, ViewIds.renavamEditText));

        text(add, ViewIds.numeroSegurancaEditText, "44455566600");
        add.findViewById(ViewIds.btnIncluir).performClick();
        Backend.waitFor(() -> "O número de segurança do CRV não confere.".equals(dialogText(add)));

        text(add, ViewIds.numeroSegurancaEditText, "44455566677");
        add.findViewById(ViewIds.btnIncluir).performClick();
        registerPin(add);
        assertTrue(add.isFinishing());

        CRLVDigital stored = stored("00444555666");
        assertTrue(stored.getBaixado());
        assertEquals("44455566677", stored.getCodigoSegurancaCrv());
        String dados = new String(WalletManager.getInstance().open(walletFile("100000004").getPath(), PIN)
                .getDocument(CrlvDocument.class.getCanonicalName()).getItem(7), StandardCharsets.UTF_8);
        assertTrue(dados, dados.contains("STU0D12"));
        homeController.pause().resume();
        assertTrue(listText(home).contains("STU0D12"));

        AdicionarCrlvActivity again = Robolectric.buildActivity(AdicionarCrlvActivity.class).setup().get();
        text(again, ViewIds.renavamEditText, "444555666");
        text(again, ViewIds.numeroSegurancaEditText, "44455566677");
        again.findViewById(ViewIds.btnIncluir).performClick();
        assertEquals(again.getString(R.string.adicionar_crlv_ja_adicionado), dialogText(again));
    }

    @Test
    public void myVehiclesListDetailAndFetchByPlate() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        chooseCrlvOnNewDocument(home);
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent next = started(home).intent;
        assertEquals(MeusVeiculosActivity.class.getName(), next.getComponent().getClassName());
        MeusVeiculosActivity veiculos = Robolectric.buildActivity(MeusVeiculosActivity.class, next).setup().get();
        RecyclerView lista = veiculos.findViewById(ViewIds.veiculosRecyclerView);
        assertEquals(2, lista.getAdapter().getItemCount());

        clickRow(lista, "MNO4B56");
        Intent detalhe = started(veiculos).intent;
        DetalharVeiculoActivity veiculo = Robolectric.buildActivity(DetalharVeiculoActivity.class, detalhe).setup().get();
        assertEquals("00987654321", text(veiculo, ViewIds.codigoRenavamTextView));
        assertEquals("HONDA/CG 160 FAN", text(veiculo, ViewIds.marcaModeloTextView));
        assertEquals("-", text(veiculo, ViewIds.capacidadeCargaTextView));
        assertEquals("Não há", text(veiculo, ViewIds.rouboFurtoTextView));

        veiculo.findViewById(ViewIds.obterCrlvButton).performClick();
        registerPin(veiculo);
        Intent volta = started(veiculo).intent;
        assertEquals(MeusDocumentosActivity.class.getName(), volta.getComponent().getClassName());
        assertTrue(volta.getBooleanExtra("MeusDocumentosActiviy_adicionouDocumento", false));
        assertTrue(stored("00987654321").getBaixado());
        assertTrue(walletFile("100000002").exists());

        // Asked again, the vehicle is marked as in the wallet and offers no second fetch.
        chooseCrlvOnNewDocument(home);
        Backend.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        veiculos = Robolectric.buildActivity(MeusVeiculosActivity.class, started(home).intent).setup().get();
        clickRow(veiculos.findViewById(ViewIds.veiculosRecyclerView), "MNO4B56");
        veiculo = Robolectric.buildActivity(DetalharVeiculoActivity.class, started(veiculos).intent).setup().get();
        assertEquals(View.GONE, veiculo.findViewById(ViewIds.obterCrlvButton).getVisibility());
    }

    @Test
    public void downloadAndUpdateFromTheHomeList() throws Exception {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        downloadFromHome(home);
        assertTrue(walletFile("100000001").exists());
        assertFalse(stored("00123456789").getAtualizavel());

        // The wallet holds an older sequential than the backend's: a refresh marks it updatable.
        ArrayList<CRLVDigital> crlvs = prefs.getCrlvObjects();
        crlvs.get(crlvs.indexOf(stored("00123456789"))).setSequencial("2");
        prefs.setCrlvObjects(crlvs);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> listText(home).contains("Novo CRLV Digital disponível"));
        clickRow(home.findViewById(ViewIds.meusDocumentosRecyclerView), "JKL1A23");
        assertEquals("Um novo CRLV está disponível para esse veículo. Deseja obtê-lo?", dialogText(home));
        dialog(home).getDialog().findViewById(R.id.positiveButton).performClick();
        Backend.waitFor(() -> !stored("00123456789").getAtualizavel());
        assertEquals("3", stored("00123456789").getSequencial());
    }

    @Test
    public void viewCrlvPages() throws Exception {
        CrlvPrincipalActivity crlv = openDownloadedCrlv();
        assertEquals("CRLV Digital", crlv.getSupportActionBar().getTitle());
        assertNotNull(crlv.getSupportActionBar().getSubtitle());
        ViewPager pager = crlv.findViewById(ViewIds.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("ALIENACAO FIDUCIARIA", text(crlv, ViewIds.restricao1TextView));
    }

    @Test
    public void exportCrlvAfterPin() throws Exception {
        CrlvPrincipalActivity crlv = openDownloadedCrlv();
        chooseOption(crlv, R.id.exportarButton);
        Intent exportIntent = started(crlv).intent;
        ExportarCrlvActivity export = Robolectric.buildActivity(ExportarCrlvActivity.class, exportIntent).setup().get();
        assertEquals("CRLV do veículo de placa JKL1A23", text(export, ViewIds.crlvTitleTextView));

        export.findViewById(ViewIds.exportarButton).performClick();
        confirmPin(export, null);
        Intent chooser = started(export).intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, files.size());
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
        chooseOption(crlv, R.id.removerButton);
        confirmPin(crlv, "remover_crlv");
        Backend.waitFor(crlv::isFinishing);

        assertFalse(walletFile("100000001").exists());
        assertTrue(prefs.getCrlvObjects().isEmpty());
        assertEquals("", prefs.getPin());
        homeController.pause().resume();
        assertFalse(listText(homeController.get()).contains("JKL1A23"));
    }

    // ---- steps shared by the jobs ----

    private MeusDocumentosActivity loginAndOpenHome(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, ViewIds.cpfEditText, cpf);
        text(login, ViewIds.senhaEditText, senha);
        login.findViewById(ViewIds.entrarButton).performClick();
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        homeController = Robolectric.buildActivity(MeusDocumentosActivity.class, started(login).intent).setup();
        View progress = homeController.get().findViewById(ViewIds.progressBar);
        Backend.waitFor(() -> !prefs.getDataUltimaAtualizacaoDocumentos().isEmpty() && progress.getVisibility() != View.VISIBLE);
        return homeController.get();
    }

    /** FAB "new document", then the CRLV card: its result goes back to the home screen. */
    private static void chooseCrlvOnNewDocument(MeusDocumentosActivity home) {
        home.findViewById(ViewIds.novoDocumentoFAB).performClick();
        IntentForResult started = started(home);
        InserirDocumentoActivity inserir = Robolectric.buildActivity(InserirDocumentoActivity.class, started.intent).setup().get();
        inserir.findViewById(ViewIds.crlvCardView).performClick();
        assertTrue(inserir.isFinishing());
        shadowOf(home).receiveResult(started.intent, shadowOf(inserir).getResultCode(), shadowOf(inserir).getResultIntent());
    }

    /** Waits for the PIN registration the caller opens (request 4), registers PIN and returns to the caller. */
    private static void registerPin(Activity caller) {
        Backend.waitFor(() -> shadowOf(caller).peekNextStartedActivity() != null);
        IntentForResult started = started(caller);
        assertEquals(CadastrarPINActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(4, started.requestCode);
        CadastrarPINActivity cadastro = Robolectric.buildActivity(CadastrarPINActivity.class, started.intent).setup().get();
        text(cadastro, ViewIds.pinEditText, PIN);
        text(cadastro, ViewIds.pinConfirmadoEditText, PIN);
        cadastro.findViewById(ViewIds.salvarButton).performClick();
        shadowOf(caller).receiveResult(started.intent, shadowOf(cadastro).getResultCode(), shadowOf(cadastro).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** On the PIN screen the caller opened (request 666): a wrong PIN first, then the right one. */
    private static void confirmPin(Activity caller, String action) {
        IntentForResult started = started(caller);
        assertEquals(InserirPinActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(666, started.requestCode);
        assertEquals(action, started.intent.getAction());
        InserirPinActivity pin = Robolectric.buildActivity(InserirPinActivity.class, started.intent).setup().get();
        text(pin, ViewIds.pinEditText, "9999");
        pin.findViewById(ViewIds.acessarButton).performClick();
        assertFalse(pin.isFinishing());
        assertNotNull(dialogText(pin));
        text(pin, ViewIds.pinEditText, PIN);
        pin.findViewById(ViewIds.acessarButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ana's listed CRLV row (not downloaded yet) tapped on the home list, with PIN registration. */
    private void downloadFromHome(MeusDocumentosActivity home) {
        CRLVDigital listed = stored("00123456789");
        assertFalse(listed.getBaixado());
        clickRow(home.findViewById(ViewIds.meusDocumentosRecyclerView), "JKL1A23");
        registerPin(home);
        Backend.waitFor(() -> stored("00123456789").getBaixado());
    }

    private CrlvPrincipalActivity openDownloadedCrlv() {
        MeusDocumentosActivity home = loginAndOpenHome("45612378955", "senha123");
        downloadFromHome(home);
        clickRow(home.findViewById(ViewIds.meusDocumentosRecyclerView), "JKL1A23");
        Intent open = started(home).intent;
        assertEquals("100000001", open.getStringExtra("ID_CRLV"));
        return Robolectric.buildActivity(CrlvPrincipalActivity.class, open).setup().get();
    }

    /** The toolbar's options item, then one entry of the bottom sheet it opens. */
    private static void chooseOption(CrlvPrincipalActivity crlv, int option) {
        shadowOf(crlv).clickMenuItem(R.id.options);
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started (Robolectric logs every start in both of its queues: both are taken). */
    private static IntentForResult started(Activity a) {
        shadowOf(a).getNextStartedActivity();
        IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no activity started", next);
        return next;
    }

    private CRLVDigital stored(String renavam) {
        for (CRLVDigital c : prefs.getCrlvObjects()) {
            if (renavam.equals(c.getRenavam())) return c;
        }
        throw new AssertionError("no stored CRLV " + renavam + " in " + prefs.getCrlvObjects());
    }

    private File walletFile(String id) {
        return new File(context.getDir("cnhData", Context.MODE_PRIVATE), "crlvDigital_" + id);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    private static DialogFragment dialog(AppCompatActivity a) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private static String dialogText(AppCompatActivity a) {
        DialogFragment d = dialog(a);
        return d == null || d.getDialog() == null ? null
                : ((TextView) d.getDialog().findViewById(R.id.mensagemTextView)).getText().toString();
    }

    private static String listText(MeusDocumentosActivity home) {
        RecyclerView list = home.findViewById(ViewIds.meusDocumentosRecyclerView);
        layOut(list);
        return texts(list);
    }

    private static void layOut(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    private static void clickRow(RecyclerView list, String text) {
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in: " + texts(list));
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }
}
