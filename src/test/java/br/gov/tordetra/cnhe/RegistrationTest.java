package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.NovoCadastroActivity;
import br.gov.tordetra.cnhe.activity.PreencherCadastroActivity;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment;
import br.gov.tordetra.cnhe.ui.dialogfragment.TermsDialogFragment;

import backend.BackendStandIn;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Portal registration (NovoCadastro) and completing the registration with the CNH numbers (PreencherCadastro). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void portalAccountIsRegisteredAfterTheTermsAndLoginOpens() {
        NovoCadastroActivity cadastro = novoCadastro("11144477735");
        preencher(cadastro, "Daniel", "15031990", "daniel.souza@example.com", "daniel123", "daniel123");
        assertEquals("15/03/1990", ((TextView) cadastro.findViewById(ViewIds.dataNascimentoEditText)).getText().toString());
        assertEquals("Informe o nome completo", erro(cadastro, ViewIds.nomeCompletoTextInputLayout));
        assertNull(dialogo(cadastro));

        texto(cadastro, ViewIds.nomeCompletoEditText, "Daniel Souza Lima");
        cadastro.findViewById(ViewIds.cadastrarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toque(dialogo(cadastro), R.id.aceitoTermosButton);
        Backend.waitFor(() -> dialogo(cadastro) instanceof ConfirmDialogFragment);
        assertEquals("Cadastro realizado com sucesso. Entre com seu CPF e senha.", mensagem(cadastro));
        toque(dialogo(cadastro), R.id.positiveButton);

        Intent login = shadowOf(cadastro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int novaTarefa = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(novaTarefa, login.getFlags() & novaTarefa);
    }

    @Test
    public void eachPortalFieldShowsItsOwnErrorAndTheServerListsItsMessages() {
        NovoCadastroActivity cadastro = novoCadastro("11144477735");
        Object[][] casos = {
                {"31/02/1990", "daniel.souza@example.com", "daniel123", "daniel123", ViewIds.dataNascimentoTextInputLayout, "Informe uma data de nascimento válida"},
                {"01/01/2999", "daniel.souza@example.com", "daniel123", "daniel123", ViewIds.dataNascimentoTextInputLayout, "Não é possível informar uma data futura"},
                {"15/03/1990", "daniel souza@example.com", "daniel123", "daniel123", ViewIds.emailTextInputLayout, "Informe um endereço de e-mail válido"},
                {"15/03/1990", "daniel.souza@example.com", "dan12", "dan12", ViewIds.senhaTextInputLayout, "A senha deve possuir no mínimo seis caracteres"},
                {"15/03/1990", "daniel.souza@example.com", "daniel123", "daniel321", ViewIds.confirmeSenhaTextInputLayout, "As senhas devem ser iguais"},
        };
        for (Object[] caso : casos) {
            preencher(cadastro, "Daniel Souza", (String) caso[0], (String) caso[1], (String) caso[2], (String) caso[3]);
            assertEquals(caso[5], erro(cadastro, (Integer) caso[4]));
            assertNull(dialogo(cadastro));
        }
        NovoCadastroActivity cpfCurto = novoCadastro("1114447773");
        preencher(cpfCurto, "Daniel Souza", "15/03/1990", "daniel.souza@example.com", "daniel123", "daniel123");
        assertEquals("CPF deve conter 11 dígitos", erro(cpfCurto, ViewIds.cpfTextInputLayout));

        // Ana's CPF is taken and the e-mail has no "@": only the server catches these.
        NovoCadastroActivity jaCadastrado = novoCadastro("45612378955");
        preencher(jaCadastrado, "Ana Moreira", "14/07/1986", "ana.moreira-example.com", "senha123", "senha123");
        toque(dialogo(jaCadastrado), R.id.naoAceitoTermosButton);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialogo(jaCadastrado));
        jaCadastrado.findViewById(ViewIds.cadastrarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        toque(dialogo(jaCadastrado), R.id.aceitoTermosButton);
        Backend.waitFor(() -> dialogo(jaCadastrado) != null && !(dialogo(jaCadastrado) instanceof TermsDialogFragment));
        assertEquals("Não foi possível concluir o cadastro:\nJá existe cadastro para este CPF.\nInforme um endereço de e-mail válido.\n",
                mensagem(jaCadastrado));
    }

    @Test
    public void cnhNumbersCompleteTheRegistrationAndTheCnhDownloadIsRetried() {
        MeusDocumentosActivity documentos = documentos("98765432100", "bruno456");
        MeusDocumentosExtensionKt.obterCnhDigital(documentos);
        IntentForResult pedido = iniciada(documentos, PreencherCadastroActivity.class);
        assertEquals(1, pedido.requestCode);
        PreencherCadastroActivity preencher = Robolectric.buildActivity(PreencherCadastroActivity.class, pedido.intent).setup().get();

        numerosCnh(preencher, "09876543210", "5109876543");
        assertEquals("O número de segurança da CNH está incompleto, informe os 11 dígitos",
                erro(preencher, ViewIds.numeroSegurancaCnhTextInputLayout));
        numerosCnh(preencher, "09876543210", "51098765432");
        Backend.waitFor(preencher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preencher).getResultCode());

        shadowOf(documentos).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertEquals(3, iniciada(documentos, CadastrarPINActivity.class).requestCode);
    }

    @Test
    public void cnhNumberFieldsAreCheckedInOrderAndNumbersThatDoNotMatchAreRefused() {
        documentos("98765432100", "bruno456");
        PreencherCadastroActivity preencher = Robolectric.buildActivity(PreencherCadastroActivity.class).setup().get();
        numerosCnh(preencher, "", "");
        assertEquals("Informe o número de registro da CNH", erro(preencher, ViewIds.numeroCnhTextInputLayout));
        numerosCnh(preencher, "09876543210", " ");
        assertNull(erro(preencher, ViewIds.numeroCnhTextInputLayout));
        assertEquals("Informe o número de segurança da CNH", erro(preencher, ViewIds.numeroSegurancaCnhTextInputLayout));
        numerosCnh(preencher, "0987654321", "51098765432");
        assertEquals("O número de registro da CNH está incompleto, informe os 11 dígitos", erro(preencher, ViewIds.numeroCnhTextInputLayout));

        numerosCnh(preencher, "09876543211", "51098765432");
        Backend.waitFor(() -> dialogo(preencher) != null);
        assertEquals("Os números informados não conferem com os da sua CNH.", mensagem(preencher));
        assertFalse(preencher.isFinishing());
    }

    // ---- screens and dialogs ----

    private static NovoCadastroActivity novoCadastro(String cpf) {
        Intent intent = new Intent().putExtra("CPF_EXTRA", cpf);
        return Robolectric.buildActivity(NovoCadastroActivity.class, intent).setup().get();
    }

    private static void preencher(NovoCadastroActivity tela, String nome, String nascimento, String email, String senha, String confirmacao) {
        texto(tela, ViewIds.nomeCompletoEditText, nome);
        texto(tela, ViewIds.dataNascimentoEditText, nascimento);
        texto(tela, ViewIds.emailEditText, email);
        texto(tela, ViewIds.senhaEditText, senha);
        texto(tela, ViewIds.confirmeSenhaEditText, confirmacao);
        tela.findViewById(ViewIds.cadastrarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void numerosCnh(PreencherCadastroActivity tela, String registro, String seguranca) {
        texto(tela, ViewIds.numeroCnhEditText, registro);
        texto(tela, ViewIds.numeroSegurancaCnhEditText, seguranca);
        tela.findViewById(ViewIds.baixarCnhButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void texto(Activity tela, int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    static String erro(Activity tela, int id) {
        CharSequence erro = ((TextInputLayout) tela.findViewById(id)).getError();
        return erro == null ? null : erro.toString();
    }

    /** The dialog the screen shows (every dialog of the app is added with the tag "dialog"). */
    static DialogFragment dialogo(FragmentActivity tela) {
        return (DialogFragment) tela.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    static String mensagem(FragmentActivity tela) {
        return ((TextView) dialogo(tela).getDialog().findViewById(R.id.mensagemTextView)).getText().toString();
    }

    static void toque(DialogFragment dialogo, int botao) {
        dialogo.getDialog().findViewById(botao).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the way there: log in, then follow the screens the app starts ----

    static MeusDocumentosActivity documentos(String cpf, String senha) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        texto(login, ViewIds.cpfEditText, cpf);
        texto(login, ViewIds.senhaEditText, senha);
        login.findViewById(ViewIds.entrarButton).performClick();
        return proxima(login, MeusDocumentosActivity.class);
    }

    /** Waits until from has started the screen tela and returns its intent and request code. */
    static IntentForResult iniciada(Activity from, Class<?> tela) {
        IntentForResult[] achada = new IntentForResult[1];
        Backend.waitFor(() -> {
            for (IntentForResult i = shadowOf(from).getNextStartedActivityForResult(); i != null;
                    i = shadowOf(from).getNextStartedActivityForResult()) {
                if (i.intent.getComponent() != null && tela.getName().equals(i.intent.getComponent().getClassName())) achada[0] = i;
            }
            return achada[0] != null;
        });
        return achada[0];
    }

    static <T extends Activity> T proxima(Activity from, Class<T> tela) {
        return Robolectric.buildActivity(tela, iniciada(from, tela).intent).setup().get();
    }
}
