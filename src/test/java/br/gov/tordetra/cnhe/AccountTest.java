/*
 * Robolectric tests for account tasks. Each test drives real activities against its own local
 * backend, started in a field initializer and shut down afterwards. Screens are opened through
 * Backend's helpers, which run the main looper until asynchronous answers arrive. Results are read
 * from dialogs, started intents, PreferencesStore and wallet files. Some checks also call the
 * backend directly over HTTP with the stored token, to see whether the server still accepts it.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import br.gov.tordetra.cnhe.activity.EsqueciASenhaActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.navigation.NavigationView;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

/** Account jobs: password recovery, log out, forced log-off, and the screens' offline check. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String ANA = "45612378955";
    /**
     * JUnit builds a new instance for each test, so every test gets a backend in the seed's state.
     */
    private final BackendStandIn backend = Backend.start();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Reads the application preferences the activities write, so session values can be checked
     * after each step.
     */
    private final PreferencesStore prefs = new PreferencesStore(context);

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void recoverThePasswordByEmail() {
        EsqueciASenhaActivity esqueci = openRecovery();
        // A single space counts as no e-mail, and an address with a space in it fails the format
        // check. Both stop at a field error with no dialog.
        recover(esqueci, " ");
        assertEquals("Informe o e-mail", error(esqueci, ViewIds.emailTextInputLayout));
        recover(esqueci, "ana moreira@example.com");
        assertEquals("Informe um endereço de e-mail válido", error(esqueci, ViewIds.emailTextInputLayout));
        assertNull(dialogText(esqueci));

        recover(esqueci, "ninguem@example.com");
        Backend.waitFor(() -> dialogText(esqueci) != null);
        assertEquals("Não há cadastro com o e-mail informado.", dialogText(esqueci));
        // The dialog must be dismissed here. dialogText finds any fragment tagged "dialog", so a
        // leftover one would end the next wait at once with the old message.
        tap(esqueci, R.id.positiveButton);

        recover(esqueci, "ana.moreira@example.com");
        Backend.waitFor(() -> dialogText(esqueci) != null);
        assertEquals("Enviamos para a***@example.com as instruções para criar uma nova senha.", dialogText(esqueci));
        assertFalse(esqueci.isFinishing());
    }

    @Test
    public void logOutFromTheDrawerEndsTheSessionAndClearsTheWallet() throws Exception {
        MeusDocumentosActivity home = signIn(ANA, "senha123");
        // Read before logging out, because the log out empties the stored token and the final
        // check needs the old one.
        String token = prefs.getToken();
        File cnh = walletFile("cnhDigital");
        // An empty wallet file, created so the test can see the log out delete it.
        assertTrue(cnh.createNewFile());

        NavigationView drawer = home.findViewById(ViewIds.navigationView);
        drawer.getHeaderView(0).findViewById(R.id.sairLinearLayout).performClick();
        tap(home, R.id.positiveButton);

        assertLogin(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());
        assertFalse(cnh.exists());
        assertEquals("", prefs.getToken());
        assertEquals("", prefs.getNi());
        // The server hears of the log out through an asynchronous request, so the test polls until
        // the old token gets 401 there.
        Backend.waitFor(() -> documentsStatus(token) == 401);
    }

    @Test
    public void anyUnauthorizedAnswerForcesTheLogOff() throws Exception {
        MeusDocumentosActivity home = signIn(ANA, "senha123");
        // The session ends on the server (as a log out elsewhere does); the next refresh answers 401.
        post("usuario/" + ANA + "/logout/", prefs.getToken());
        // The refresh sends the revoked token, and the 401 answer must lead to the session-ended
        // dialog.
        shadowOf(home).clickMenuItem(R.id.atualizar);

        Backend.waitFor(() -> dialogText(home) != null);
        assertEquals("Sua sessão foi encerrada. Entre novamente.", dialogText(home));
        tap(home, R.id.positiveButton);
        assertLogin(shadowOf(home).getNextStartedActivity());
        assertEquals("", prefs.getToken());
    }

    @Test
    public void withoutNetworkTheFormsShowNoConnectionAndSendNothing() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String semConexao = context.getString(R.string.sem_conexao);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, ViewIds.cpfEditText, ANA);
        text(login, ViewIds.senhaEditText, "senha123");
        login.findViewById(ViewIds.entrarButton).performClick();
        assertNotEquals(View.VISIBLE, login.findViewById(ViewIds.progressBar).getVisibility());
        assertEquals(semConexao, dialogText(login));

        EsqueciASenhaActivity esqueci = openRecovery();
        recover(esqueci, "ana.moreira@example.com");
        assertNotEquals(View.VISIBLE, esqueci.findViewById(ViewIds.progressBar).getVisibility());
        assertEquals(semConexao, dialogText(esqueci));
        // The first login screen started no activity, so sign-in never reached the home screen
        // while offline.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- steps shared by the jobs ----

    /** From the login screen's "forgot the password" link. */
    private static EsqueciASenhaActivity openRecovery() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.esqueciASenhaButton).performClick();
        return next(login, EsqueciASenhaActivity.class);
    }

    /**
     * Only types and taps. Field errors appear at once, while server answers need Backend.waitFor.
     */
    private static void recover(EsqueciASenhaActivity esqueci, String email) {
        text(esqueci, ViewIds.emailEditText, email);
        esqueci.findViewById(ViewIds.prosseguirButton).performClick();
    }

    private static void assertLogin(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly NEW_TASK plus CLEAR_TASK, which empties the back stack so Back
        // cannot return to signed-in screens; any extra flag fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    /** What the backend answers now to a documents request with this token. */
    private int documentsStatus(String token) {
        // IOException is checked, and this runs inside the BooleanSupplier given to waitFor, so it
        // is rethrown as an AssertionError.
        try {
            return post("usuario/" + ANA + "/documentos", token);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private int post(String path, String token) throws IOException {
        // An empty-body POST with the raw token as the Authorization header. Only the status code
        // is returned, and a fresh OkHttpClient keeps this call apart from the app's own client.
        Request request = new Request.Builder().url(backend.getBaseUrl() + path).header("Authorization", token)
                .post(RequestBody.create(null, new byte[0])).build();
        return new OkHttpClient().newCall(request).execute().code();
    }
}
