/*
 * Robolectric tests of where the app goes at launch. Each test builds the splash screen (or the
 * onboarding screen) through its full start-up and reads the Intent it started, so the assertions
 * check routing driven by stored preferences and by the onboarding pager's last page.
 */
package br.gov.tordetra.cnhe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.gov.tordetra.cnhe.activity.LoginActivity;
import br.gov.tordetra.cnhe.activity.MeusDocumentosActivity;
import br.gov.tordetra.cnhe.activity.OnboardActivity;
import br.gov.tordetra.cnhe.activity.SplashScreenActivity;
import br.gov.tordetra.cnhe.util.PreferencesStore;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Runs the splash activity through create, start, resume and visible, then takes and removes
     * the Intent it launched. If the splash started nothing, next is null and this throws.
     */
    private static String routeFromSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next.getComponent().getClassName();
    }

    @Test
    public void firstRunShowsOnboardingOnceThenLogin() {
        assertEquals(OnboardActivity.class.getName(), routeFromSplash());
        // The second run goes to login, so the first run must have stored that onboarding was
        // shown; both runs share one application's preferences within this test.
        assertEquals(LoginActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void storedTokenOpensTheDocuments() {
        PreferencesStore prefs = new PreferencesStore(RuntimeEnvironment.getApplication());
        prefs.setExibirOnboard(false);
        prefs.setToken("token");
        assertEquals(MeusDocumentosActivity.class.getName(), routeFromSplash());
    }

    @Test
    public void lastOnboardingPageContinuesToLogin() {
        OnboardActivity onboard = Robolectric.buildActivity(OnboardActivity.class).setup().get();
        ViewPager pager = onboard.findViewById(ViewIds.pager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(2, false);
        // Runs the work queued on the main looper so the pager has settled on its last page (index
        // 2 of 3) before the button is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        onboard.findViewById(ViewIds.continuarButton).performClick();

        Intent next = shadowOf(onboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(onboard.isFinishing());
    }
}
