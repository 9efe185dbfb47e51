/*
 * Robolectric tests of the login screen against a local HTTP server. They cover CPF and password
 * sign-in, form checks that stop any request, the server's error text shown in a dialog, a blocked
 * device that loses a stored wallet file, and the gov.br web sign-in whose result is fed back to
 * the login activity. JUnit creates a new instance for each test, so every test gets its own
 * freshly started server and activity, and stop() shuts the server down afterwards. Answers arrive
 * off the main thread, so the tests poll with Backend.waitFor before asserting.
 */
package br.gov.tordetra.cnhe.activity;

import static br.gov.tordetra.cnhe.Backend.dialogText;
import static br.gov.tordetra.cnhe.Backend.error;
import static br.gov.tordetra.cnhe.Backend.text;
import static br.gov.tordetra.cnhe.Backend.walletFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import br.gov.tordetra.cnhe.Backend;
import br.gov.tordetra.cnhe.R;
import br.gov.tordetra.cnhe.ViewIds;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Field initializers run in declaration order, so the server is already listening when the
     * activity below is built.
     */
    private final BackendStandIn backend = Backend.start();
    private final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    /**
     * Reads the same preferences the activity writes, so a test can check what a login stored.
     */
    private final PreferencesStore prefs = new PreferencesStore(login);

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void cpfAndPasswordOpenTheDocuments() {
        // Typing one character at a time lets the field's formatting run on every change: the 11
        // digits end up grouped 3.3.3-2 as 456.123.789-55, while the NI stored after login keeps
        // only the digits.
        for (char typed : "45612378955".toCharArray()) {
            ((EditText) login.findViewById(ViewIds.cpfEditText)).append(String.valueOf(typed));
        }
        assertEquals("456.123.789-55", text(login, ViewIds.cpfEditText));
        text(login, ViewIds.senhaEditText, "senha123");
        login.findViewById(ViewIds.entrarButton).performClick();

        // peekNextStartedActivity leaves the Intent queued, so getNextStartedActivity on the next
        // line still finds it.
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MeusDocumentosActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(prefs.getToken().isEmpty());
        assertEquals("45612378955", prefs.getNi());
        assertEquals("ANA BEATRIZ MOREIRA", prefs.getNomeUsuario());
    }

    @Test
    public void formErrorsSendNothing() {
        // Each submission fixes the previous fault. First the CPF is empty, then the password is
        // only spaces (which also clears the CPF error), then the password is five characters, one
        // short of the six required.
        submit("", "senha123");
        assertEquals("Informe o número do CPF", error(login, ViewIds.cpfTextInputLayout));
        submit("45612378955", "   ");
        assertNull(error(login, ViewIds.cpfTextInputLayout));
        assertEquals(login.getString(R.string.senha_vazia_msg), error(login, ViewIds.senhaTextInputLayout));
        submit("45612378955", "12345");
        assertEquals("A senha deve possuir no mínimo seis caracteres", error(login, ViewIds.senhaTextInputLayout));
        // No submission passed the form checks, so the overlay never appeared, nothing was started
        // and no dialog opened.
        assertNotEquals(View.VISIBLE, login.findViewById(ViewIds.progressBar).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(dialogText(login));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        submit("45612378955", "senha999");
        Backend.waitFor(() -> dialogText(login) != null);
        assertEquals("CPF ou senha inválidos.", dialogText(login));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login leaves the token as an empty string, not null.
        assertEquals("", prefs.getToken());
    }

    @Test
    public void blockedDeviceShowsItsDialogAndDropsTheWallet() throws Exception {
        // createNewFile returning true shows the file did not exist before, so its absence
        // afterwards shows that the blocked answer deleted it.
        File cnh = walletFile("cnhDigital");
        assertTrue(cnh.createNewFile());
        // The server blocks by the X-DEVICE header, so this test passes only if the app sends its
        // Firebase instance id in that header.
        backend.bloquearDispositivo(FirebaseInstanceId.getInstance().getId());

        submit("45612378955", "senha123");
        Backend.waitFor(() -> dialogText(login) != null);
        assertEquals(login.getString(R.string.aparelho_bloqueado), dialogText(login));
        assertFalse(cnh.exists());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", prefs.getToken());
    }

    @Test
    public void govBrSignInOpensTheDocumentsAndACancelSendsNothing() {
        String redirect = login.getString(R.string.gov_br_redirect_url);
        // An error parameter in place of a code is a cancelled sign-in. The overlay stays hidden,
        // and after the looper runs any queued work nothing has been started.
        signInWithGovBr(redirect + "?error=access_denied");
        assertNotEquals(View.VISIBLE, login.findViewById(ViewIds.progressBar).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        signInWithGovBr(redirect + "?code=govbr-bruno-0002&state=x");
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MeusDocumentosActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("98765432100", prefs.getNi());
        assertEquals("BRUNO HENRIQUE COSTA", prefs.getNomeUsuario());
    }

    /** gov.br button, then the sign-in page redirecting to redirectTo; its result goes back to login. */
    private void signInWithGovBr(String redirectTo) {
        login.findViewById(ViewIds.entrarComGovBrButton).performClick();
        IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(GovBrActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        GovBrActivity govBr = Robolectric.buildActivity(GovBrActivity.class, started.intent).setup().get();
        WebView web = govBr.findViewById(R.id.webViewGovBr);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://sso.acesso.gov.br/authorize?"));
        // Hands the redirect URL to the WebViewClient as if the page had navigated there. True
        // means the activity handles the load itself instead of the WebView, and it then finishes
        // with a result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirectTo));
        assertTrue(govBr.isFinishing());
        // Delivers that result to login as onActivityResult would, matched to the request through
        // the original Intent.
        shadowOf(login).receiveResult(started.intent, shadowOf(govBr).getResultCode(), shadowOf(govBr).getResultIntent());
    }

    /** Fills the form and taps "Entrar"; a request in flight shows the progress overlay at once. */
    private void submit(String cpf, String senha) {
        text(login, ViewIds.cpfEditText, cpf);
        text(login, ViewIds.senhaEditText, senha);
        login.findViewById(ViewIds.entrarButton).performClick();
    }
}
