/*
 * Covers screens and services outside the document flows: the splash routing after an update, and
 * the onboarding and reading-tip pagers. It also checks the about, policy and terms screens, links
 * opened in a browser, push notifications and their defaults, the Firebase token log, and the
 * MainActivity host. The local next helper runs pending main-looper work before taking the started
 * intent, because screens start their successors from posted tasks or clicks. A BackendStandIn
 * server still runs per test, and the signed-in state comes from Backend.signInWithDocuments.
 */
package br.gov.tordetra.cnhe;

import static br.gov.tordetra.cnhe.Backend.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.cnhe.activity.DicasActivity;
import br.gov.tordetra.cnhe.activity.MaisSolucoesActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.OnboardUpdateActivity;
import br.gov.tordetra.cnhe.activity.PoliticaPrivacidadeActivity;
import br.gov.tordetra.cnhe.activity.SobreActivity;
import br.gov.tordetra.cnhe.activity.SplashScreenActivity;
import br.gov.tordetra.cnhe.activity.TermoDeResponsabilidadeActivity;
import br.gov.tordetra.cnhe.application.CarteiraDigitalApplication;
import br.gov.tordetra.cnhe.service.CarteiraDigitalMessagingService;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import backend.BackendStandIn;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * Started per test instance and shut down after each test, as in the other test classes.
     */
    private final BackendStandIn backend = Backend.start();

    @After
    public void stop() throws Exception {
        backend.shutdown();
    }

    /**
     * Idles first so that work posted by onCreate or a click has run; returns null when nothing
     * was started, which the browser test checks for.
     */
    private static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void updateOnboardingShownOnceCopiesTheCnhStatusThenOpensTheDocuments() throws Exception {
        // Leaves a signed-in state with documents, so once onboarding has been seen the splash
        // goes straight to the documents home.
        Backend.signInWithDocuments();
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        // The CNH status as the previous version of the app stored it.
        prefs.setTarjaPreferences("VENCIDA");

        // On the first launch, the splash opens the update onboarding. It copies the old status
        // into the situation preference and derives its message, "VENCIDA" giving "CNH vencida".
        Intent update = next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        assertEquals(OnboardUpdateActivity.class.getName(), update.getComponent().getClassName());
        assertEquals("VENCIDA", prefs.getSituacaoTarjaCnh());
        assertEquals("CNH vencida", prefs.getMensagemTarjaCnh());
        // A second splash launch skips the onboarding, so it is shown only once.
        assertEquals(MeusDocumentosActivity.class.getName(),
                next(Robolectric.buildActivity(SplashScreenActivity.class).setup().get()).getComponent().getClassName());

        OnboardUpdateActivity onboard = Robolectric.buildActivity(OnboardUpdateActivity.class, update).setup().get();
        ViewPager pager = onboard.findViewById(ViewIds.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Jumps to the last of the two pages without animation; idle lets the pager settle before
        // the continue tap.
        pager.setCurrentItem(1, false);
        idle();
        onboard.findViewById(ViewIds.continuarButton).performClick();
        assertEquals(MeusDocumentosActivity.class.getName(), next(onboard).getComponent().getClassName());
        // Continue on the last page opens the documents home and closes the onboarding.
        assertTrue(onboard.isFinishing());
    }

    @Test
    public void theLastReadingTipClosesTheScreen() {
        DicasActivity dicas = Robolectric.buildActivity(DicasActivity.class).setup().get();
        ViewPager pager = dicas.findViewById(ViewIds.pager);
        // The last page index is the count minus one; continue there finishes the screen instead
        // of paging on.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        dicas.findViewById(ViewIds.continuarButton).performClick();
        assertTrue(dicas.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionThePolicyItsLinkAndTheTermsLeaveByTheUpArrow() {
        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class).setup().get();
        assertEquals("Versão 2.10.0", Backend.text(sobre, ViewIds.appVersionTextView));

        PoliticaPrivacidadeActivity politica = Robolectric.buildActivity(PoliticaPrivacidadeActivity.class).setup().get();
        TextView contato = politica.findViewById(ViewIds.contatoEsclarecimentoDuvidasTextView);
        Spanned text = (Spanned) contato.getText();
        // Exactly one URLSpan plus a LinkMovementMethod make the contact link tappable.
        assertEquals(1, text.getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(contato.getMovementMethod() instanceof LinkMovementMethod);

        TermoDeResponsabilidadeActivity termo = Robolectric.buildActivity(TermoDeResponsabilidadeActivity.class).setup().get();
        // The up arrow is delivered as android.R.id.home and must finish the terms screen.
        shadowOf(termo).clickMenuItem(android.R.id.home);
        assertTrue(termo.isFinishing());
    }

    @Test
    public void moreSolutionsOpenTheirLinksInTheBrowser() {
        MaisSolucoesActivity mais = Robolectric.buildActivity(MaisSolucoesActivity.class).setup().get();
        // No browser installed: a dialog says so and nothing is opened.
        mais.findViewById(ViewIds.link_portal_container).performClick();
        // Nothing is started, and a fragment appears instead: the no-browser dialog.
        assertNull(next(mais));
        assertFalse(mais.getSupportFragmentManager().getFragments().isEmpty());

        // Registers an activity with an ACTION_VIEW, DEFAULT-category, https filter, which is what
        // an implicit web intent needs in order to resolve.
        ComponentName browser = new ComponentName("br.example.browser", "br.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(mais.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(mais.getPackageManager()).addIntentFilterForActivity(browser, web);
        mais.findViewById(ViewIds.link_portal_container).performClick();
        Intent opened = next(mais);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened intent carries the portal link string resource as its data.
        assertEquals(mais.getString(R.string.mais_solucoes_portal_link), opened.getDataString());
    }

    @Test
    public void pushMessageIsNotifiedAndOpensTheAppAndTheTokenIsLogged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CarteiraDigitalMessagingService service = Robolectric.setupService(CarteiraDigitalMessagingService.class);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Title and body travel in the data payload; the notification is read back under id 0.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com")
                .addData("title", "CNH Digital").addData("body", "Sua CNH foi atualizada").build());
        Notification shown = shadowOf(manager).getNotification(0);
        assertEquals("CNH Digital", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Sua CNH foi atualizada", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // A channel must already exist for the notification's channel id, or the lookup would
        // return null.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));
        // Tapping the notification launches the splash screen.
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // Without title and body the defaults are shown, in place of the previous notification.
        service.onMessageReceived(new RemoteMessage.Builder("app@fcm.googleapis.com").build());
        // The count stays at one, because the second notification reuses id 0 and replaces the
        // first.
        assertEquals(1, shadowOf(manager).size());
        shown = shadowOf(manager).getNotification(0);
        assertEquals("CDT", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Você tem uma nova mensagem", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tasks.forResult gives an already-completed task, so the logger runs at once and writes
        // the token under its tag.
        CarteiraDigitalApplication.FirebaseTokenLogger.INSTANCE.onComplete(Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return "id";
            }

            @Override
            public String getToken() {
                return "token-novo";
            }
        }));
        assertTrue(ShadowLog.getLogsForTag("** CARTEIRA DIGITAL **").stream()
                .anyMatch(log -> log.msg.equals("Firebase token token-novo")));
    }

    @Test
    public void flutterHostOpensAndSetsUpItsEngine() {
        // Only checks that setup reaches RESUMED and the host does not finish itself.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Lifecycle.State.RESUMED, host.getLifecycle().getCurrentState());
        assertFalse(host.isFinishing());
    }
}
