/*
 * Checks the first-launch agreement dialog that SplashActivity shows: declining it closes the
 * screen, and agreeing stores "1" under the preference key "COME" so a later launch shows no
 * dialog. Each test opens the screen through launch(), which returns whatever dialog that launch
 * left behind.
 */
package com.dorrevio.itembank.activity;

import android.app.Dialog;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.Singletons;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        // Singletons.clear() runs before each test so that no state from an earlier test carries
        // over, and both tests begin as a first launch.
        Singletons.clear();
    }

    private SplashActivity activity;

    /**
     * Creates, starts and resumes the activity, then idles the main looper so work the activity
     * posts (such as showing the dialog) runs first. It returns the latest dialog, or null when
     * none was shown.
     */
    private Dialog launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAsksForTheAgreementAndDeclineFinishes() {
        Dialog dialog = launch();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // R.id.button is the decline choice here: clicking it must dismiss the dialog and finish
        // the activity.
        dialog.findViewById(R.id.button).performClick();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void agreeIsRememberedSoTheNextLaunchShowsNoDialog() {
        Dialog dialog = launch();
        dialog.findViewById(R.id.button2).performClick();
        assertEquals("1", PreferenceHelper.getInstance().getString("COME"));
        // Without this reset, getLatestDialog() would still return the first launch's dialog, and
        // the null check below could never pass.
        ShadowDialog.reset();
        assertNull(launch());
    }
}
