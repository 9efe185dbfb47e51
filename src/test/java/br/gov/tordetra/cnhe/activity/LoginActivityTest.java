package br.gov.tordetra.cnhe.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import br.gov.tordetra.cnhe.Backend;
import br.gov.tordetra.cnhe.ViewIds;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void cpfAndPasswordOpenTheDocuments() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(ViewIds.cpfEditText)).setText("45612378955");
        ((EditText) login.findViewById(ViewIds.senhaEditText)).setText("senha123");
        login.findViewById(ViewIds.entrarButton).performClick();

        Backend.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MeusDocumentosActivity.class.getName(), next.getComponent().getClassName());
        PreferencesStore prefs = new PreferencesStore(login);
        assertEquals("45612378955", prefs.getNi());
        assertEquals("ANA BEATRIZ MOREIRA", prefs.getNomeUsuario());
    }
}
