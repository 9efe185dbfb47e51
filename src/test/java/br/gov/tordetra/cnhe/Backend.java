/*
 * Shared helpers for the Robolectric tests. They start a backend and set the base URL the app
 * uses, then run the main looper until asynchronous answers arrive. They drive screens as a user
 * would, building each started activity from its recorded intent and handing results back by hand.
 * Others read what screens show (texts, field errors, the dialog tagged "dialog", RecyclerView
 * rows) and what is stored (wallet files and PreferencesStore), or call the backend directly over
 * HTTP. State shared by the helpers is the main looper, the application's preferences and the base
 * URL system property.
 */
package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.InserirDocumentoActivity;
import br.gov.tordetra.cnhe.activity.InserirPinActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.service.Login;
import br.gov.tordetra.cnhe.service.RetrofitConfig;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/** Test helpers: a fresh backend stand-in the app is pointed at, waiting for its answers, and the steps the tests share. */
public final class Backend {
    private Backend() {
    }

    /** Starts a backend stand-in with the seed's state and points the app at it. */
    public static BackendStandIn start() {
        // The IOException is wrapped so this can run in a field initializer, as AccountTest does,
        // where a checked exception cannot be thrown.
        try {
            return BackendStandIn.startForApp();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app at a server that answers every request 204: a success with no body. */
    public static MockWebServer noContent() {
        // The caller owns the returned server and shuts it down.
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setResponseCode(204);
            }
        });
        try {
            // Port 0 lets the system pick a free port on the loopback address. server.url then
            // reports the real port, which is why the property is set only after start.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty(BackendStandIn.BASE_URL_PROPERTY, server.url("/app/api/v5/").toString());
        return server;
    }

    /** Runs the main looper (where Retrofit delivers its callbacks) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // A 10-second deadline with 20 ms sleeps allows at most about 500 rounds. Each round first
        // runs all due main-looper work, which is where Retrofit callbacks and fragment commits
        // happen.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle and check after the loop, so a condition that turned true right at the
        // deadline still passes. On timeout the failure reads "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the way there: log in, follow the screens the app starts, register and confirm the PIN ----

    /** Logs in through LoginActivity against the stand-in; returns the intent it starts. */
    public static Intent login(String cpf, String senha) {
        // A fresh LoginActivity for each call. The click starts the login, and started waits for
        // the home screen's intent so home can build that screen as the app would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        text(login, ViewIds.cpfEditText, cpf);
        text(login, ViewIds.senhaEditText, senha);
        login.findViewById(ViewIds.entrarButton).performClick();
        return started(login, MeusDocumentosActivity.class).intent;
    }

    public static ActivityController<MeusDocumentosActivity> home(Intent intent) {
        return Robolectric.buildActivity(MeusDocumentosActivity.class, intent).setup();
    }

    /** Logs in and opens the documents screen once its first sync is drawn. */
    public static MeusDocumentosActivity signIn(String cpf, String senha) {
        // The wait makes sure the first sync has been stored and drawn before the test looks at
        // the list.
        MeusDocumentosActivity home = home(login(cpf, senha)).get();
        waitForSync(home);
        return home;
    }

    public static void waitForSync(MeusDocumentosActivity home) {
        waitFor(() -> !new PreferencesStore(home).getDataUltimaAtualizacaoDocumentos().isEmpty()
                && home.findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE && list(home).getAdapter() != null);
    }

    /** Waits until from has started a screen of this type (taking every start logged so far) and returns it. */
    public static IntentForResult started(Activity from, Class<?> type) {
        // A one-slot array, because the lambda can only capture effectively final locals yet must
        // hand back a result.
        IntentForResult[] found = new IntentForResult[1];
        waitFor(() -> {
            // Drains every start logged so far and skips intents with no component. A later match
            // overwrites an earlier one, so the last matching start wins.
            for (IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(from).getNextStartedActivityForResult()) {
                if (i.intent.getComponent() != null && type.getName().equals(i.intent.getComponent().getClassName())) found[0] = i;
            }
            // Also clears the plain started-activity log, so later calls see only starts made
            // after this one.
            shadowOf(from).clearNextStartedActivities();
            return found[0] != null;
        });
        return found[0];
    }

    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, started(from, type).intent).setup().get();
    }

    /** The home screen's "new document" button, then a card: its result goes back to the home screen. */
    public static void addDocument(MeusDocumentosActivity home, int card) {
        home.findViewById(ViewIds.novoDocumentoFAB).performClick();
        IntentForResult started = started(home, InserirDocumentoActivity.class);
        // Home gets no result from this activity on its own, so the result is passed back by hand
        // below.
        InserirDocumentoActivity inserir = Robolectric.buildActivity(InserirDocumentoActivity.class, started.intent).setup().get();
        inserir.findViewById(card).performClick();
        // Choosing a card must finish the screen; only then are its result code and intent read.
        assertTrue(inserir.isFinishing());
        // receiveResult matches the original intent to its request code and gives home's
        // onActivityResult the chooser's result.
        shadowOf(home).receiveResult(started.intent, shadowOf(inserir).getResultCode(), shadowOf(inserir).getResultIntent());
    }

    /** Registers PIN 1234 on the PIN registration the caller opened and hands its result back. */
    public static IntentForResult registerPin(Activity caller) {
        IntentForResult asked = started(caller, CadastrarPINActivity.class);
        CadastrarPINActivity pin = Robolectric.buildActivity(CadastrarPINActivity.class, asked.intent).setup().get();
        // The same PIN goes in both fields; confirmPin and signInWithDocuments also use 1234.
        text(pin, ViewIds.pinEditText, "1234");
        text(pin, ViewIds.pinConfirmadoEditText, "1234");
        pin.findViewById(ViewIds.salvarButton).performClick();
        assertTrue(pin.isFinishing());
        shadowOf(caller).receiveResult(asked.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Lets the caller finish any work it posted while handling the result before the test goes
        // on.
        idle();
        return asked;
    }

    /** On the PIN screen the caller opened for this action: a wrong PIN first, then 1234; hands the result back. */
    public static IntentForResult confirmPin(Activity caller, String action) {
        IntentForResult asked = started(caller, InserirPinActivity.class);
        // Checks the action, so a PIN screen opened for another purpose fails here.
        assertEquals(action, asked.intent.getAction());
        InserirPinActivity pin = Robolectric.buildActivity(InserirPinActivity.class, asked.intent).setup().get();
        text(pin, ViewIds.pinEditText, "9999");
        pin.findViewById(ViewIds.acessarButton).performClick();
        // A wrong PIN must show a dialog and keep the screen open, so the second try happens on
        // the same screen.
        assertNotNull(dialogText(pin));
        assertFalse(pin.isFinishing());
        text(pin, ViewIds.pinEditText, "1234");
        pin.findViewById(ViewIds.acessarButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        shadowOf(caller).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        idle();
        return asked;
    }

    /** The toolbar's options item, then one entry of the bottom sheet it opens. */
    public static void choose(Activity screen, int option) {
        shadowOf(screen).clickMenuItem(R.id.options);
        // The bottom sheet is taken as the most recent dialog, so no other dialog may open between
        // the menu click and this lookup.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle();
    }

    /**
     * Ana signed in (what the login screen stores) with her CNH and her first vehicle's CRLV, as the
     * stand-in answers them, stored by the documents screen under PIN 1234.
     */
    public static void signInWithDocuments() throws IOException {
        String cpf = "45612378955", device = "dispositivo-teste", alias = "robolectric", version = "2.10.0";
        RetrofitConfig api = new RetrofitConfig();
        // execute runs the login on the test thread, so the token is ready at once. The same
        // device, alias and version go with every call below.
        String token = api.loginService().login(device, alias, version, "okhttp/wscnhdc", "application/json; charset=UTF-8",
                new Login(cpf, "senha123", "1")).execute().body().getToken();
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        prefs.setToken(token);
        prefs.setNi(cpf);
        prefs.setNomeUsuario("ANA BEATRIZ MOREIRA");
        // The PIN stored here is the "1234" passed to both handlers below.
        prefs.setPin("1234");
        MeusDocumentosActivity home = Robolectric.buildActivity(MeusDocumentosActivity.class).setup().get();
        home.baixarDocumentosCnh(api.recuperarCNHDigital().recuperarCnhDigital(cpf, device, alias, version, token)
                .execute().body(), "1234");
        home.tratarRetornoCrlv(api.recuperarCrlvDigital().recuperarCrlvDigital(cpf, "00123456789", "12345678901",
                device, alias, version, "application/json; charset=UTF-8", token).execute().body(), "1234");
    }

    // ---- what the screens show ----

    public static String text(Activity a, int id) {
        // The id must name a TextView or a subclass such as EditText, or the cast fails.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void text(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    public static String error(Activity a, int id) {
        CharSequence e = ((TextInputLayout) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The dialog the screen shows (every dialog of the app is added with the tag "dialog"). */
    public static DialogFragment dialog(FragmentActivity a) {
        // Idles first, so a dialog shown by a posted task or a pending fragment commit is present.
        idle();
        return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    public static String dialogText(FragmentActivity a) {
        DialogFragment d = dialog(a);
        // Null when no fragment has the tag or its Dialog is not yet created; otherwise the text
        // of its message view.
        return d == null || d.getDialog() == null ? null
                : ((TextView) d.getDialog().findViewById(R.id.mensagemTextView)).getText().toString();
    }

    /** Taps a button of the dialog the screen shows. */
    public static void tap(FragmentActivity a, int button) {
        // A dialog must be showing; with none, dialog returns null and this throws.
        dialog(a).getDialog().findViewById(button).performClick();
        idle();
    }

    /** The texts of the visible TextViews under v, in layout order, each followed by a new line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // A view that is not VISIBLE (INVISIBLE or GONE) adds nothing and hides its whole subtree.
        // For example, a visible layout holding a visible "A" and a gone "B" gives "A\n".
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView counts, including buttons and edit fields, since they extend TextView.
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** The first view under v, depth first, that matches, or null. */
    public static View find(View v, Predicate<View> match) {
        if (match.test(v)) return v;
        // Pre-order: a view is tested before its children, and the first child subtree with a
        // match ends the search.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), match);
            if (found != null) return found;
        }
        return null;
    }

    // ---- lists ----

    public static RecyclerView list(MeusDocumentosActivity home) {
        return home.findViewById(ViewIds.meusDocumentosRecyclerView);
    }

    public static RecyclerView laidOut(RecyclerView list) {
        idle();
        // An exact 1080 by 4000 pixel measure and layout give the list a fixed size, so it binds
        // only the rows that fit in that height.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The row view at a position, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        // position must be one of the rows laid out in those 4000 pixels; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row showing this text, or null. */
    public static View rowWith(RecyclerView list, String text) {
        laidOut(list);
        // Looks only at child views present after layout, in child order, and matches any row
        // whose text contains the given one.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    public static List<Integer> rowTypes(MeusDocumentosActivity home) {
        RecyclerView.Adapter<?> adapter = list(home).getAdapter();
        List<Integer> types = new ArrayList<>();
        // Covers every adapter position without layout; with no adapter the list is empty.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    // ---- what is stored ----

    /** A file of the encrypted wallet ("cnhDigital", "crlvDigital_" + id). */
    public static File walletFile(String name) {
        // getDir gives a private app directory and creates it if missing; the file itself may not
        // exist.
        return new File(RuntimeEnvironment.getApplication().getDir("cnhData", Context.MODE_PRIVATE), name);
    }

    public static CRLVDigital stored(String renavam) {
        // Linear scan where the first CRLV with that renavam wins. Calling equals on the argument
        // keeps a stored null renavam from throwing.
        for (CRLVDigital c : new PreferencesStore(RuntimeEnvironment.getApplication()).getCrlvObjects()) {
            if (renavam.equals(c.getRenavam())) return c;
        }
        return null;
    }

    // ---- straight at the stand-in, as another user's phone would ----

    /** Logs in straight at the stand-in and returns the token. */
    public static String token(BackendStandIn backend, String cpf, String senha) throws IOException {
        // cpf and senha are pasted into the JSON as they are, so they must hold no quotes or
        // backslashes.
        String answer = api(backend, "POST", "usuario/login", null, "{\"ni\":\"" + cpf + "\",\"senha\":\"" + senha + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    public static String api(BackendStandIn backend, String method, String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(backend.getBaseUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("Authorization", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            // Any non-2xx answer fails the test with its code and path. Try-with-resources closes
            // the response once the body is read.
            assertTrue(response.code() + " " + path, response.isSuccessful());
            return response.body().string();
        }
    }
}
