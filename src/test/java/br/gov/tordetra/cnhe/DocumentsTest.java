package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.SobreActivity;
import br.gov.tordetra.cnhe.entities.CRLVDigital;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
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
        String bruno = token(backend, "98765432100", "bruno456");
        api(backend, "POST", "crlv/compartilhamento", bruno,
                "{\"destinatario\":\"45612378955\",\"numeroRenavam\":\"00555666777\",\"alias\":\"Ana\"}");

        MeusDocumentosActivity home = home(login("45612378955", "senha123")).get();
        waitForSync(home);

        assertEquals(java.util.Arrays.asList(R.layout.meus_documentos_item_cnh, R.layout.meus_documentos_item_crlv_proprietario,
                R.layout.meus_documentos_item_crlv, R.layout.meus_documentos_item_crlv_terceiro,
                R.layout.meus_documentos_item_crlv), rowTypes(home));
        List<CRLVDigital> crlvs = new PreferencesStore(home).getCrlvObjects();
        assertEquals("JKL1A23", crlvs.get(0).getPlaca());
        assertFalse(crlvs.get(0).getCompartilhado());
        assertEquals("PQR7C89", crlvs.get(1).getPlaca());
        assertTrue(crlvs.get(1).getCompartilhado());
        assertTrue(new PreferencesStore(home).isCnhDisponivelDownload());
        assertEquals(View.GONE, home.findViewById(ViewIds.emptyView).getVisibility());

        View header = ((NavigationView) home.findViewById(ViewIds.navigationView)).getHeaderView(0);
        assertEquals("A", ((TextView) header.findViewById(R.id.avatarTextView)).getText().toString());
        assertEquals("ANA BEATRIZ MOREIRA", ((TextView) header.findViewById(R.id.nomeUsuarioTextView)).getText().toString());
        assertEquals("456.123.789-55", ((TextView) header.findViewById(R.id.cpfUsuarioTextView)).getText().toString());
    }

    @Test
    public void refreshDropsWhatTheServerNoLongerListsAndShowsTheEmptyView() throws Exception {
        MeusDocumentosActivity home = home(login("45612378955", "senha123")).get();
        waitForSync(home);
        assertEquals(3, rowTypes(home).size());

        String ana = new PreferencesStore(home).getToken();
        api(backend, "DELETE", "usuario/45612378955/documentos/cnh", ana, null);
        api(backend, "DELETE", "usuario/45612378955/documentos/crlv/00123456789", ana, null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> home.findViewById(ViewIds.emptyView).getVisibility() == View.VISIBLE);

        assertTrue(new PreferencesStore(home).getCrlvObjects().isEmpty());
        assertFalse(new PreferencesStore(home).isCnhDisponivelDownload());
    }

    @Test
    public void refreshWhileOfflineShowsTheSnackbar() throws Exception {
        MeusDocumentosActivity home = home(login("45612378955", "senha123")).get();
        waitForSync(home);

        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(home).clickMenuItem(R.id.atualizar);
        Backend.waitFor(() -> texts(home.findViewById(ViewIds.coordinator))
                .contains("Você está sem conexão ativa, ligue o Wifi ou a rede de dados para continuar"));
    }

    @Test
    public void drawerOpensItsScreensAndTheRatingPromptFollowsItsStoredAnswer() throws Exception {
        Intent intent = login("45612378955", "senha123");
        MeusDocumentosActivity home = home(new Intent(intent).putExtra("MeusDocumentosActiviy_adicionouDocumento", true)).get();
        waitForSync(home);

        NavigationView drawer = home.findViewById(ViewIds.navigationView);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navSobre));
        assertEquals(SobreActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The prompt asked once; "Não, obrigado" is stored and no prompt comes on the next launch.
        assertTrue(dialogText(home).startsWith("Você adicionou seu documento com sucesso."));
        dialogButton(home, R.id.cancelButton).performClick();
        assertTrue(new PreferencesStore(home).isNaoDesejaAvaliar());
        MeusDocumentosActivity again = home(new Intent(intent).putExtra("MeusDocumentosActiviy_adicionouDocumento", true)).get();
        waitForSync(again);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));

        // No browser installed: the help link says so.
        again.onNavigationItemSelected(drawer.getMenu().findItem(R.id.navAjuda));
        assertEquals("Você não possui nenhum navegador da internet instalado", dialogText(again));
    }

    // ---- helpers shared with CnhTest ----

    /** Logs in through LoginActivity against the stand-in; returns the intent it starts. */
    static Intent login(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.cpfEditText)).setText(cpf);
        ((EditText) login.findViewById(ViewIds.senhaEditText)).setText(senha);
        login.findViewById(ViewIds.entrarButton).performClick();
        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    static ActivityController<MeusDocumentosActivity> home(Intent intent) {
        return Robolectric.buildActivity(MeusDocumentosActivity.class, intent).setup();
    }

    static void waitForSync(MeusDocumentosActivity home) {
        Backend.waitFor(() -> !new PreferencesStore(home).getDataUltimaAtualizacaoDocumentos().isEmpty()
                && home.findViewById(ViewIds.progressBar).getVisibility() != View.VISIBLE);
    }

    static List<Integer> rowTypes(MeusDocumentosActivity home) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) home.findViewById(ViewIds.meusDocumentosRecyclerView)).getAdapter();
        java.util.ArrayList<Integer> types = new java.util.ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) types.add(adapter.getItemViewType(i));
        return types;
    }

    /** The row view at a position, after laying the list out. */
    static View row(MeusDocumentosActivity home, int position) {
        RecyclerView list = home.findViewById(ViewIds.meusDocumentosRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** All text shown under a view. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    static String dialogText(AppCompatActivity activity) {
        return ((TextView) dialogButton(activity, R.id.mensagemTextView)).getText().toString();
    }

    static View dialogButton(AppCompatActivity activity, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog.getDialog().findViewById(id);
    }

    /** Logs in straight at the stand-in (as another user's phone would) and returns the token. */
    static String token(BackendStandIn backend, String cpf, String senha) throws IOException {
        String answer = api(backend, "POST", "usuario/login", null, "{\"ni\":\"" + cpf + "\",\"senha\":\"" + senha + "\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    static String api(BackendStandIn backend, String method, String path, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(backend.getBaseUrl() + path)
                .method(method, json == null ? null : RequestBody.create(MediaType.parse("application/json"), json));
        if (token != null) request.header("Authorization", token);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            assertTrue(response.code() + " " + path, response.isSuccessful());
            return response.body().string();
        }
    }
}
