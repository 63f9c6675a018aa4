/*
 * Drives TermsNative against a running MainActivity and reads its answers from the callbacks
 * recorded by Engine once the main looper has run. Until a session is initialised, every URL and
 * button text is null and showing the UI starts nothing. Once initialised, the URLs follow a fixed
 * pattern with the document name and the language, and closing the session clears them again. The
 * age-check arguments and the default locale decide which callback reaches the engine.
 */
package com.velteno.termsnativeplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import com.alvora.MainActivity;
import com.velteno.libterms.TermsActivity;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class TermsNativeTest {
    /**
     * %s takes eula, tos or privacy; lang=en matches the US default locale set before each test.
     */
    private static final String URL = "https://terms.velteno.example/%s?app=com.velteno.gekiyabarunner.android.gplay&lang=en";
    private ActivityController<MainActivity> game;
    private TermsNative terms;

    @Before public void start() {
        Locale.setDefault(Locale.US);
        game = Robolectric.buildActivity(MainActivity.class).setup();
        terms = new TermsNative(game.get());
        // Drops the calls recorded during activity setup so only the terms callbacks are counted.
        Engine.clear();
    }

    @After public void stop() { game.destroy(); }

    private List<String> callbacks() {
        // Callbacks are posted to the main looper, so it is run before the recorded calls are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> r = new ArrayList<String>();
        for (String c : Engine.calls()) if (c.endsWith("Callback()")) r.add(c);
        return r;
    }

    private void assertNoSession() {
        assertNull(terms.urlForEULA()); assertNull(terms.urlForTOS()); assertNull(terms.urlForPrivacyPolicy());
        assertNull(terms.textForEULAButton()); assertNull(terms.textForTOSButton()); assertNull(terms.textForPrivacyPolicyButton());
    }

    @Test public void sessionDocumentsScreenAndClose() {
        assertNoSession();
        terms.showTermsUIOnUIThread();
        // With no session, show must not start TermsActivity.
        assertNull(shadowOf(game.get()).getNextStartedActivity());
        terms.initialiseTermsSessionOnUIThread(false, false, 1, "pkg");
        assertEquals(Arrays.asList("ageVerificationPendingDialogDisplayCallback()"), callbacks());
        assertEquals(String.format(URL, "eula"), terms.urlForEULA());
        assertEquals(String.format(URL, "tos"), terms.urlForTOS());
        assertEquals(String.format(URL, "privacy"), terms.urlForPrivacyPolicy());
        assertEquals("Terms of Service", terms.textForTOSButton());
        terms.showTermsUIOnUIThread();
        Intent screen = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), screen.getComponent().getClassName());
        // NO_HISTORY keeps the terms screen out of the back stack once the user leaves it.
        assertTrue((screen.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        terms.closeTermsSessionOnUIThread();
        assertNoSession();
    }

    @Test public void levelOutOfRangeThrowsAndPostsNothing() {
        try {
            // Level 3 is outside the levels 0 to 2 used in these tests; it must throw before any
            // callback is posted or any session state is set.
            terms.initialiseTermsSessionOnUIThread(false, false, 3, "pkg");
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) { }
        assertTrue(callbacks().isEmpty());
        assertNoSession();
    }

    @Test public void eachAgeCheckAnswerReachesEngine() {
        // At level 2 a true first argument gives criteria met and false gives not met; level 0
        // under a Korean locale reports the country as real-name sensitive.
        terms.initialiseTermsSessionOnUIThread(true, false, 2, "pkg");
        terms.initialiseTermsSessionOnUIThread(false, false, 2, "pkg");
        Locale.setDefault(Locale.KOREA);
        terms.initialiseTermsSessionOnUIThread(false, false, 0, "pkg");
        assertEquals(Arrays.asList("ageVerificationCriteriaMetCallback()", "ageVerificationCriteriaNotMetCallback()",
                "countryIsRealNameSensitiveCallback()"), callbacks());
    }
}
