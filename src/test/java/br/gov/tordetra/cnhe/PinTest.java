/*
 * Robolectric tests that drive the PIN registration screen, the PIN entry screen, the fingerprint
 * dialog and the settings switch against the app preferences and the encrypted wallet files. Most
 * tests first write a document into the wallet through the Carteira subclass, which reaches
 * WalletActivity's encrypt helpers. They then build a screen, type or tap, and check what the
 * screen left behind: the stored PIN, the biometric flag, the key value kept for fingerprint
 * unlock, and the activity result. Fingerprint tests set up the shadow sensor before building a
 * screen, then feed it success or failure. A wallet written under one PIN opens only with that
 * PIN; any other PIN raises WalletException.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.dialog;
import static br.gov.tordetra.cnhe.Backend.dialogText;
import static br.gov.tordetra.cnhe.Backend.idle;
import static br.gov.tordetra.cnhe.Backend.text;
import static br.gov.tordetra.cnhe.Backend.walletFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.InserirPinActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.MeusVeiculosActivity;
import br.gov.tordetra.cnhe.activity.SettingsActivity;
import br.gov.tordetra.cnhe.activity.SplashScreenActivity;
import br.gov.tordetra.cnhe.activity.WalletActivity;
import br.gov.tordetra.cnhe.entities.CNHDigital;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.service.CnhDigital;
import br.gov.tordetra.cnhe.service.Crlv;
import br.gov.tordetra.cnhe.util.PreferencesStore;
import br.gov.tordetra.denatran.carteiradigital.wallet.WalletManager;
import br.gov.tordetra.denatran.carteiradigital.wallet.exception.WalletException;

import backend.BackendStandIn;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The access key (PIN), the fingerprint, the encrypted wallet and the biometric setting. */
@RunWith(RobolectricTestRunner.class)
public class PinTest {
    /**
     * JUnit makes a new test instance for each test and Robolectric a fresh application, so prefs
     * start empty every time. Assertions such as a null stored PIN rely on this.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferencesStore prefs = new PreferencesStore(app);

    /** Reaches the wallet helpers the screens call. */
    public static class Carteira extends WalletActivity {
        /**
         * Gson maps the fixture JSON onto CnhDigital, and the helper encrypts it under pin. The
         * forgot-PIN test later checks that the cnhDigital file in the cnhData directory is gone,
         * so that is where this document ends up.
         */
        void storeCnh(String json, String pin) {
            encryptCnhDocument(new Gson().fromJson(json, CnhDigital.class), pin);
        }

        /**
         * Same as storeCnh for a vehicle document. The fixture's identificacaoUnicaVeiculo V100 is
         * the id later passed to decryptCrlvDocument to read it back.
         */
        void storeCrlv(String json, String pin) {
            encryptCrlvDocument(new Gson().fromJson(json, Crlv.class), pin);
        }
    }

    /**
     * The base64 fields are compared verbatim in documentsAreReadBackOnlyWithTheirPin. Any change
     * here must be mirrored in that test's expected string.
     */
    private static final String CNH = "{\"dadosCnh\":{\"nomeCondutor\":\"ANA BEATRIZ MOREIRA\",\"cpf\":\"45612378955\"},"
            + "\"retratoCondutor\":{\"base64\":\"UkVUUkFUTw==\"},\"assinaturaCondutor\":{\"base64\":\"QVNT\"},"
            + "\"cnhFrente\":{\"base64\":\"RlJFTlRF\"},\"cnhVerso\":{\"base64\":\"VkVSU08=\"},"
            + "\"qrCode\":{\"base64\":\"UVI=\"},\"pdf\":\"UERG\",\"p7s\":\"UDdT\"}";
    /**
     * The placa ABC1D23 must match the CRLVDigital entry and the PLACA extra in the removal test.
     * V100 must match the id used to decrypt.
     */
    private static final String CRLV = "{\"imgDpvat\":\"DPVAT\",\"imgCrlv\":\"CRLV\",\"imgIpva\":\"IPVA\",\"crlvQrCode\":\"QR\","
            + "\"pdfCrlv\":\"PDF\",\"p7sCrlv\":\"P7S\",\"dadosCrlv\":{\"identificacaoUnicaVeiculo\":\"V100\",\"placa\":\"ABC1D23\"}}";

    /**
     * Runs only create(), not setup(). onCreate gives a usable Context for encryption without
     * starting or resuming the wallet screen.
     */
    private Carteira carteira() {
        return Robolectric.buildActivity(Carteira.class).create().get();
    }

    /**
     * Reports hardware present and one enrolled finger, so screens treat fingerprint unlock as
     * available. The shadow is returned so a test can call authenticationFails or
     * authenticationSucceeds on it afterwards.
     */
    private ShadowFingerprintManager sensorWithFinger() {
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /**
     * Idles first so pending fragment transactions are committed before the lookup by tag. It
     * returns null when no such dialog was shown, which the biometric switch test asserts.
     */
    private static DialogFragment biometricDialog(FragmentActivity activity) {
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("biometricDialog");
    }

    /**
     * Enters the PIN, taps the access button and idles, so any resulting dialog or finish is
     * visible to the next assertion.
     */
    private static void type(Activity activity, String pin) {
        text(activity, ViewIds.pinEditText, pin);
        activity.findViewById(ViewIds.acessarButton).performClick();
        idle();
    }

    /**
     * setup() runs create, start and resume, so anything the screen does on resume, like offering
     * the fingerprint dialog, has already happened on return.
     */
    private InserirPinActivity pinScreen(Intent intent) {
        return Robolectric.buildActivity(InserirPinActivity.class, intent).setup().get();
    }

    @Test
    public void registeringAPinStoresItAndOffersTheFingerprint() throws Exception {
        // A finger must be enrolled before the screen is built, otherwise there would be no
        // fingerprint question to answer below.
        sensorWithFinger();
        CadastrarPINActivity screen = Robolectric.buildActivity(CadastrarPINActivity.class).setup().get();
        text(screen, ViewIds.pinEditText, "1234");
        text(screen, ViewIds.pinConfirmadoEditText, "1234");
        screen.findViewById(ViewIds.salvarButton).performClick();

        // Saving a matching PIN with a finger enrolled brings up a question dialog. Its positive
        // button accepts fingerprint unlock, and that also closes the screen with RESULT_OK.
        DialogFragment question = dialog(screen);
        question.getDialog().findViewById(R.id.positiveButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals("1234", prefs.getPin());
        assertTrue(prefs.isAutenticacaoBiometricaHabilitada());
        // The key value is the Base64 of the PIN's UTF-8 bytes. Here Base64 of "1234" decodes back
        // to "1234".
        assertEquals("1234", new String(Base64.decode(prefs.getObfuscatedKeyValue(), Base64.DEFAULT), "UTF-8"));
        // Registering also creates a wallet under the new PIN. It opens with 1234 and throws
        // WalletException with 4321.
        screen.openDummyWallet("1234");
        assertThrows(WalletException.class, () -> screen.openDummyWallet("4321"));
    }

    @Test
    public void aShortPinOrTwoDifferentEntriesShowTheirErrors() {
        CadastrarPINActivity screen = Robolectric.buildActivity(CadastrarPINActivity.class).setup().get();
        EditText pin = screen.findViewById(ViewIds.pinEditText);
        EditText confirmacao = screen.findViewById(ViewIds.pinConfirmadoEditText);
        TextInputLayout pinLayout = screen.findViewById(ViewIds.pinTextInputLayout);
        TextInputLayout confirmacaoLayout = screen.findViewById(ViewIds.pinConfirmadoTextInputLayout);
        String erroTamanho = screen.getString(R.string.erro_pin_size);

        // Both entries are three digits. Only the first field gets the size error, because the
        // check stops there.
        pin.setText("123");
        confirmacao.setText("123");
        screen.findViewById(ViewIds.salvarButton).performClick();
        assertEquals(erroTamanho, pinLayout.getError().toString());

        // With a four-digit PIN the first field's error is cleared. A two-digit confirmation moves
        // the same size error to the confirmation layout.
        pin.setText("1234");
        confirmacao.setText("12");
        screen.findViewById(ViewIds.salvarButton).performClick();
        assertNull(pinLayout.getError());
        assertEquals(erroTamanho, confirmacaoLayout.getError().toString());

        // Same length but different digits is reported in a dialog, not on a field. Nothing is
        // saved and the screen stays open.
        confirmacao.setText("4321");
        screen.findViewById(ViewIds.salvarButton).performClick();
        assertEquals(screen.getString(R.string.erro_pins_diferentes), dialogText(screen));
        assertNull(prefs.getPin());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void afterMinutesInBackgroundOnlyTheRightPinOpensTheWallet() {
        // A stored CNH is what makes the wallet worth protecting when the app returns to the
        // foreground.
        carteira().storeCnh(CNH, "1234");
        ActivityController<MeusVeiculosActivity> veiculos = Robolectric.buildActivity(MeusVeiculosActivity.class,
                new Intent(app, MeusVeiculosActivity.class).putParcelableArrayListExtra("lista_veiculos", new ArrayList<>())).setup();
        // Pause, the UI-hidden trim callback, then stop follow the order the system uses when the
        // app leaves the screen. The test then moves the recorded background start back.
        veiculos.pause();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        veiculos.stop();
        // Four minutes pass (the app reads System.currentTimeMillis, which idling the looper does not move).
        prefs.setBackgroundStart(prefs.getBackgroundStart() - Duration.ofMinutes(4).toMillis());
        // Coming back after four minutes starts InserirPinActivity with pin_protect set instead of
        // showing the vehicles screen directly.
        veiculos.restart().resume();

        Intent next = shadowOf(veiculos.get()).getNextStartedActivity();
        assertEquals(InserirPinActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("pin_protect", false));
        InserirPinActivity screen = pinScreen(next);

        // A wrong PIN fails to decrypt the stored CNH. The screen shows the decrypt error, stores
        // no PIN and stays open.
        type(screen, "4321");
        assertEquals(screen.getString(R.string.erro_pin_descriptografar), dialogText(screen));
        assertNull(prefs.getPin());
        assertFalse(screen.isFinishing());

        // The PIN that encrypted the CNH is accepted. It is saved to prefs and the screen
        // finishes.
        type(screen, "1234");
        assertEquals("1234", prefs.getPin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aColdStartWithDocumentsStoredAsksForThePin() throws Exception {
        // The splash and documents screens run against this backend. It is shut down in finally so
        // a failed assertion does not leave it running.
        BackendStandIn backend = Backend.start();
        try {
            carteira().storeCnh(CNH, "1234");
            // A stored PIN, token, NI and user name make the splash screen go straight to the
            // documents screen rather than to login.
            prefs.setPin("1234");
            prefs.setToken("token");
            prefs.setNi("45612378955");
            prefs.setNomeUsuario("ANA BEATRIZ MOREIRA");
            Intent next = shadowOf(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()).getNextStartedActivity();
            // The documents screen is built from the intent the splash screen started, as the
            // system would do it.
            MeusDocumentosActivity documentos = Robolectric.buildActivity(MeusDocumentosActivity.class, next).setup().get();

            // With documents in the wallet, the documents screen's first started activity is the
            // PIN screen with pin_protect.
            next = shadowOf(documentos).getNextStartedActivity();
            assertEquals(InserirPinActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("pin_protect", false));
        } finally {
            backend.shutdown();
        }
    }

    @Test
    public void forgotPinLogsOut() throws Exception {
        BackendStandIn backend = Backend.start();
        try {
            carteira().storeCnh(CNH, "1234");
            prefs.setNi("45612378955");
            // pin_protect shows the forgot button. The removal test checks that the button is
            // hidden without this extra.
            InserirPinActivity screen = pinScreen(new Intent(app, InserirPinActivity.class).putExtra("pin_protect", true));
            screen.findViewById(ViewIds.esqueciButton).performClick();
            dialog(screen).getDialog().findViewById(R.id.positiveButton).performClick();

            Intent login = shadowOf(screen).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The whole flag set is compared, so exactly NEW_TASK and CLEAR_TASK must be set and
            // no other flag.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
            // Forgetting the PIN deletes the encrypted CNH file. The NI is cleared to an empty
            // string, not removed.
            assertFalse(new File(app.getDir("cnhData", 0), "cnhDigital").exists());
            assertEquals("", prefs.getNi());
        } finally {
            backend.shutdown();
        }
    }

    @Test
    public void aRecognisedFingerOpensTheWallet() {
        ShadowFingerprintManager sensor = sensorWithFinger();
        carteira().storeCnh(CNH, "1234");
        // Fingerprint unlock needs both the flag and a key value. The key value is written
        // directly here as the Base64 of the PIN.
        prefs.setAutenticacaoBiometricaHabilitada(true);
        prefs.setObfuscatedKeyValue(Base64.encodeToString("1234".getBytes(), Base64.DEFAULT));
        InserirPinActivity screen = pinScreen(new Intent(app, InserirPinActivity.class).putExtra("pin_protect", true));
        DialogFragment biometria = biometricDialog(screen);

        // A failed read shows "Não reconhecida" inside the dialog. No PIN is stored and the screen
        // stays open.
        sensor.authenticationFails();
        assertEquals("Não reconhecida", ((TextView) biometria.getDialog().findViewById(R.id.erroTextView)).getText().toString());
        assertNull(prefs.getPin());
        assertFalse(screen.isFinishing());

        // A recognised finger stores the PIN that the key value holds and closes the screen.
        sensor.authenticationSucceeds();
        assertEquals("1234", prefs.getPin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRemovalOrExportIsConfirmedOnlyByTheRightPinOrFinger() throws Exception {
        Carteira carteira = carteira();
        carteira.storeCrlv(CRLV, "1234");
        // The plate ABC1D23 links this list entry to the PLACA extra below and to the stored
        // vehicle document.
        prefs.setCrlvObjects(new ArrayList<>(Collections.singletonList(new CRLVDigital("V100", "GOL", "ABC1D23",
                "12345678901", "", false, true, false, null, null, "", false, "2026", null))));
        // The remover_crlv action turns the screen into a removal confirmation. The button text
        // changes and the forgot button is hidden.
        InserirPinActivity remover = pinScreen(new Intent(app, InserirPinActivity.class)
                .setAction("remover_crlv").putExtra("PLACA", "ABC1D23"));
        assertEquals("Confirmar remoção", ((TextView) remover.findViewById(ViewIds.acessarButton)).getText().toString());
        assertEquals(View.GONE, remover.findViewById(ViewIds.esqueciButton).getVisibility());

        // 0000 is not the wallet PIN. The removal fails with a message dialog and the screen stays
        // open for another try.
        type(remover, "0000");
        assertEquals("Não foi possível remover o documento. Verifique o PIN informado.",
                dialogText(remover));
        assertFalse(remover.isFinishing());

        // The right PIN confirms with RESULT_OK. The wallet still opens with 1234 afterwards, so
        // confirming does not change the PIN.
        type(remover, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(remover).getResultCode());
        carteira.openDummyWallet("1234");

        ShadowFingerprintManager sensor = sensorWithFinger();
        prefs.setAutenticacaoBiometricaHabilitada(true);
        // No action and no pin_protect. Once fingerprint unlock is enabled, the fingerprint dialog
        // alone is enough to return RESULT_OK.
        InserirPinActivity exportar = pinScreen(new Intent(app, InserirPinActivity.class));
        biometricDialog(exportar);
        sensor.authenticationSucceeds();
        assertEquals(Activity.RESULT_OK, shadowOf(exportar).getResultCode());
    }

    @Test
    public void theBiometricSwitchTurnsFingerprintUnlockOnAndOff() throws Exception {
        sensorWithFinger();
        prefs.setPin("1234");
        // A PIN must already be stored, because enabling the switch copies it into the key value.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        // The settings screen hosts its preference fragment in fragment_container. The idle before
        // the lookup lets that transaction commit.
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);

        // The first row of the list is the biometric switch. Clicking it turns the flag on and
        // sets the key value to the Base64 of the stored PIN.
        fragment.getListView().getChildAt(0).performClick();
        assertTrue(prefs.isAutenticacaoBiometricaHabilitada());
        assertEquals("1234", new String(Base64.decode(prefs.getObfuscatedKeyValue(), Base64.DEFAULT), "UTF-8"));
        InserirPinActivity comDigital = pinScreen(new Intent(app, InserirPinActivity.class).putExtra("pin_protect", true));
        // With the switch on, a new PIN screen offers the fingerprint dialog.
        assertNotNull(biometricDialog(comDigital));

        // A second click turns it off and empties the key value. A new PIN screen then shows no
        // dialog and puts focus on the PIN field.
        fragment.getListView().getChildAt(0).performClick();
        assertFalse(prefs.isAutenticacaoBiometricaHabilitada());
        assertEquals("", prefs.getObfuscatedKeyValue());
        InserirPinActivity semDigital = pinScreen(new Intent(app, InserirPinActivity.class).putExtra("pin_protect", true));
        assertNull(biometricDialog(semDigital));
        assertTrue(semDigital.findViewById(ViewIds.pinEditText).hasFocus());
    }

    @Test
    public void documentsAreReadBackOnlyWithTheirPin() {
        Carteira carteira = carteira();
        carteira.storeCnh(CNH, "1234");
        carteira.storeCrlv(CRLV, "1234");

        CNHDigital cnh = carteira.decryptCnhDigital("1234");
        assertEquals("ANA BEATRIZ MOREIRA", cnh.getDadosCnh().getNomeCondutor());
        // Joining with spaces checks all seven CNH fields in one assertion. The getters return the
        // fixture's strings unchanged.
        assertEquals("UkVUUkFUTw== QVNT RlJFTlRF VkVSU08= UVI= UERG UDdT", String.join(" ", cnh.getRetratoCondutor(),
                cnh.getAssinaturaCondutor(), cnh.getCnhFrente(), cnh.getCnhVerso(), cnh.getQrCode(), cnh.getPdf(), cnh.getP7s()));
        // The vehicle document is read by its identificacaoUnicaVeiculo, V100 from the CRLV
        // fixture.
        Crlv crlv = carteira.decryptCrlvDocument("1234", "V100");
        assertEquals("DPVAT CRLV IPVA QR PDF P7S ABC1D23", String.join(" ", crlv.getImgDpvat(), crlv.getImgCrlv(),
                crlv.getImgIpva(), crlv.getCrlvQrCode(), crlv.getPdfCrlv(), crlv.getP7sCrlv(), crlv.getDadosCrlv().getPlaca()));

        // A wrong PIN fails for both document kinds, each stored in its own file.
        assertThrows(WalletException.class, () -> carteira.decryptCnhDigital("4321"));
        assertThrows(WalletException.class, () -> carteira.decryptCrlvDocument("4321", "V100"));

        // A wallet that cannot be encrypted (no PIN) keeps its file, and another algorithm asked for changes no other user's.
        String path = walletFile("cnhDigital").getPath();
        // walletFile resolves the same cnhDigital file written above. The later decrypt proves
        // that file still opens after this close failed.
        assertThrows(Exception.class, () -> WalletManager.getInstance().close(WalletManager.getInstance().open(path, "1234"), path, ""));
        WalletManager.getInstance("AES");
        assertEquals("ANA BEATRIZ MOREIRA", carteira.decryptCnhDigital("1234").getDadosCnh().getNomeCondutor());
    }
}
