/*
 * Robolectric tests for the portal sign-up form and for the form that completes registration with
 * the CNH numbers. Each test runs against its own backend, started in a field and shut down in
 * @After. The local helpers fill every field, tap the submit button and idle, so each call is one
 * full submission that overwrites the previous values. Checks done on the device show up as
 * TextInputLayout errors with no dialog. Only after the terms dialog is accepted does a request go
 * out, and its answer arrives as a dialog that the test waits for with Backend.waitFor.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.gov.tordetra.cnhe.activity.CadastrarPINActivity;
import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.NovoCadastroActivity;
import br.gov.tordetra.cnhe.activity.PreencherCadastroActivity;
import br.gov.tordetra.cnhe.extensions.MeusDocumentosExtensionKt;
import br.gov.tordetra.cnhe.ui.dialogfragment.ConfirmDialogFragment;
import br.gov.tordetra.cnhe.ui.dialogfragment.TermsDialogFragment;

import backend.BackendStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Portal registration (NovoCadastro) and completing the registration with the CNH numbers (PreencherCadastro). */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * A new instance per test gives each test its own backend, which stop() shuts down.
     */
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    @Test
    public void portalAccountIsRegisteredAfterTheTermsAndLoginOpens() {
        // A one-word name is rejected, so the form shows the full-name error and no terms dialog.
        // The date typed as 15031990 is shown formatted as 15/03/1990.
        NovoCadastroActivity cadastro = novoCadastro("11144477735");
        preencher(cadastro, "Daniel", "15031990", "daniel.souza@example.com", "daniel123", "daniel123");
        assertEquals("15/03/1990", text(cadastro, ViewIds.dataNascimentoEditText));
        assertEquals("Informe o nome completo", error(cadastro, ViewIds.nomeCompletoTextInputLayout));
        assertNull(dialog(cadastro));

        // With a full name, submitting opens the terms dialog. Accepting it sends the request,
        // whose confirm dialog arrives later, hence waitFor.
        text(cadastro, ViewIds.nomeCompletoEditText, "Daniel Souza Lima");
        cadastro.findViewById(ViewIds.cadastrarButton).performClick();
        idle();
        tap(cadastro, R.id.aceitoTermosButton);
        Backend.waitFor(() -> dialog(cadastro) instanceof ConfirmDialogFragment);
        assertEquals("Cadastro realizado com sucesso. Entre com seu CPF e senha.", dialogText(cadastro));
        tap(cadastro, R.id.positiveButton);

        Intent login = shadowOf(cadastro).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        int novaTarefa = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks only that both flags are set. Unlike the PIN test, other flags on the
        // login intent are tolerated.
        assertEquals(novaTarefa, login.getFlags() & novaTarefa);
    }

    @Test
    public void eachPortalFieldShowsItsOwnErrorAndTheServerListsItsMessages() {
        NovoCadastroActivity cadastro = novoCadastro("11144477735");
        // Columns: birth date, e-mail, password, confirmation, the layout expected to show the
        // error, and its message. Each row breaks exactly one field: an impossible date, a future
        // date, a space in the e-mail, a five-character password, and passwords that differ.
        Object[][] casos = {
                {"31/02/1990", "daniel.souza@example.com", "daniel123", "daniel123", ViewIds.dataNascimentoTextInputLayout, "Informe uma data de nascimento válida"},
                {"01/01/2999", "daniel.souza@example.com", "daniel123", "daniel123", ViewIds.dataNascimentoTextInputLayout, "Não é possível informar uma data futura"},
                {"15/03/1990", "daniel souza@example.com", "daniel123", "daniel123", ViewIds.emailTextInputLayout, "Informe um endereço de e-mail válido"},
                {"15/03/1990", "daniel.souza@example.com", "dan12", "dan12", ViewIds.senhaTextInputLayout, "A senha deve possuir no mínimo seis caracteres"},
                {"15/03/1990", "daniel.souza@example.com", "daniel123", "daniel321", ViewIds.confirmeSenhaTextInputLayout, "As senhas devem ser iguais"},
        };
        for (Object[] caso : casos) {
            preencher(cadastro, "Daniel Souza", (String) caso[0], (String) caso[1], (String) caso[2], (String) caso[3]);
            assertEquals(caso[5], error(cadastro, (Integer) caso[4]));
            assertNull(dialog(cadastro));
        }
        // The CPF comes from the intent extra, so a ten-digit extra is enough to get the
        // eleven-digit error on the CPF field.
        NovoCadastroActivity cpfCurto = novoCadastro("1114447773");
        preencher(cpfCurto, "Daniel Souza", "15/03/1990", "daniel.souza@example.com", "daniel123", "daniel123");
        assertEquals("CPF deve conter 11 dígitos", error(cpfCurto, ViewIds.cpfTextInputLayout));

        // Ana's CPF is taken and the e-mail has no "@": only the server catches these.
        NovoCadastroActivity jaCadastrado = novoCadastro("45612378955");
        preencher(jaCadastrado, "Ana Moreira", "14/07/1986", "ana.moreira-example.com", "senha123", "senha123");
        // Refusing the terms closes the dialog without a request, so no dialog follows. The same
        // form is then submitted again and accepted.
        tap(jaCadastrado, R.id.naoAceitoTermosButton);
        idle();
        assertNull(dialog(jaCadastrado));
        jaCadastrado.findViewById(ViewIds.cadastrarButton).performClick();
        idle();
        tap(jaCadastrado, R.id.aceitoTermosButton);
        // The terms dialog is itself a dialog, so the wait excludes it and stops only at the
        // server's answer.
        Backend.waitFor(() -> dialog(jaCadastrado) != null && !(dialog(jaCadastrado) instanceof TermsDialogFragment));
        // The server's messages are listed one per line, each ending with a newline, after the
        // fixed heading.
        assertEquals("Não foi possível concluir o cadastro:\nJá existe cadastro para este CPF.\nInforme um endereço de e-mail válido.\n",
                dialogText(jaCadastrado));
    }

    @Test
    public void cnhNumbersCompleteTheRegistrationAndTheCnhDownloadIsRetried() {
        // Asking for the CNH for this account starts PreencherCadastroActivity for a result with
        // request code 1.
        MeusDocumentosActivity documentos = home(login("98765432100", "bruno456")).get();
        MeusDocumentosExtensionKt.obterCnhDigital(documentos);
        IntentForResult pedido = started(documentos, PreencherCadastroActivity.class);
        assertEquals(1, pedido.requestCode);
        PreencherCadastroActivity preencher = Robolectric.buildActivity(PreencherCadastroActivity.class, pedido.intent).setup().get();

        // A ten-digit security number is caught on the device as incomplete.
        numerosCnh(preencher, "09876543210", "5109876543");
        assertEquals("O número de segurança da CNH está incompleto, informe os 11 dígitos",
                error(preencher, ViewIds.numeroSegurancaCnhTextInputLayout));
        // With eleven digits in both fields the server accepts the numbers. The screen finishes
        // with RESULT_OK once the answer arrives.
        numerosCnh(preencher, "09876543210", "51098765432");
        Backend.waitFor(preencher::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preencher).getResultCode());

        // Delivering that result back to the documents screen retries the CNH download, which then
        // asks for a PIN with request code 3.
        shadowOf(documentos).receiveResult(pedido.intent, Activity.RESULT_OK, null);
        assertEquals(3, started(documentos, CadastrarPINActivity.class).requestCode);
    }

    @Test
    public void cnhNumberFieldsAreCheckedInOrderAndNumbersThatDoNotMatchAreRefused() throws Exception {
        // Logging in first gives the form a session. The form is then built without the intent the
        // documents screen would pass.
        home(login("98765432100", "bruno456")).get();
        PreencherCadastroActivity preencher = Robolectric.buildActivity(PreencherCadastroActivity.class).setup().get();
        // Fields are checked in order. With both empty only the registration-number error appears.
        numerosCnh(preencher, "", "");
        assertEquals("Informe o número de registro da CNH", error(preencher, ViewIds.numeroCnhTextInputLayout));
        // A single space counts as empty for the security number. The registration field's earlier
        // error is cleared.
        numerosCnh(preencher, "09876543210", " ");
        assertNull(error(preencher, ViewIds.numeroCnhTextInputLayout));
        assertEquals("Informe o número de segurança da CNH", error(preencher, ViewIds.numeroSegurancaCnhTextInputLayout));
        // A ten-digit registration number is reported as incomplete even though the security
        // number is complete.
        numerosCnh(preencher, "0987654321", "51098765432");
        assertEquals("O número de registro da CNH está incompleto, informe os 11 dígitos", error(preencher, ViewIds.numeroCnhTextInputLayout));

        // 09876543211 differs by its last digit from the accepted 09876543210. The server refuses
        // it, a dialog explains why, and the form stays open.
        numerosCnh(preencher, "09876543211", "51098765432");
        Backend.waitFor(() -> dialog(preencher) != null);
        assertEquals("Os números informados não conferem com os da sua CNH.", dialogText(preencher));
        assertFalse(preencher.isFinishing());

        // A success with no body (204) shows the default message.
        okhttp3.mockwebserver.MockWebServer semCorpo = noContent();
        // The accepted numbers again, now answered by the no-content server. waitFor compares
        // against the default message string resource.
        numerosCnh(preencher, "09876543210", "51098765432");
        Backend.waitFor(() -> preencher.getString(R.string.erro_padrao_msg).equals(dialogText(preencher)));
        // This second server is shut down here. The field backend is shut down by stop().
        semCorpo.shutdown();
    }

    // ---- screens and dialogs ----

    private static NovoCadastroActivity novoCadastro(String cpf) {
        // The CPF reaches the form only through CPF_EXTRA. The form itself has no CPF field to
        // type into.
        Intent intent = new Intent().putExtra("CPF_EXTRA", cpf);
        return Robolectric.buildActivity(NovoCadastroActivity.class, intent).setup().get();
    }

    /**
     * All five fields are rewritten on every call, so one case's values never carry into the next.
     */
    private static void preencher(NovoCadastroActivity tela, String nome, String nascimento, String email, String senha, String confirmacao) {
        text(tela, ViewIds.nomeCompletoEditText, nome);
        text(tela, ViewIds.dataNascimentoEditText, nascimento);
        text(tela, ViewIds.emailEditText, email);
        text(tela, ViewIds.senhaEditText, senha);
        text(tela, ViewIds.confirmeSenhaEditText, confirmacao);
        tela.findViewById(ViewIds.cadastrarButton).performClick();
        idle();
    }

    /**
     * Both numbers are rewritten before the download button is tapped, so an empty string clears a
     * field.
     */
    private static void numerosCnh(PreencherCadastroActivity tela, String registro, String seguranca) {
        text(tela, ViewIds.numeroCnhEditText, registro);
        text(tela, ViewIds.numeroSegurancaCnhEditText, seguranca);
        tela.findViewById(ViewIds.baixarCnhButton).performClick();
        idle();
    }
}
