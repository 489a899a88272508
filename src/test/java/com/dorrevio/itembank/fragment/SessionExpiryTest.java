/*
 * When the server expires a session while two screens' requests are in flight, the app must clear
 * the stored login and open the login screen exactly once across both screens.
 */
package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SessionExpiryTest extends AccountTestBase {

    /**
     * Drains every intent the activity has started and counts those that host LoginFragment
     * through CreateFragmentActivity; because the queue is drained, a second call on the same
     * activity returns 0.
     */
    private int loginScreensStartedBy(Activity activity) {
        int count = 0;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (LoginFragment.class.equals(i.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS))) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void anExpiredSessionClearsTheLoginAndOpensTheLoginScreenOnce() throws Exception {
        login(USER, PASSWORD);
        startMain(3);
        server.expireSession(USER);
        // Two taps on the main screen start two screens, and the first server calls of both meet
        // the expired session.
        main.findViewById(R.id.exchangeClass).performClick();
        main.findViewById(R.id.express).performClick();
        Activity orders = started(main);
        Activity exchanges = started(main);
        // The first answer clears the login and opens the login screen; the second finds no login left.
        waitFor(() -> AppInstance.getInstance().getLoginInfo().length == 0 && !ShadowLog.getLogsForTag("AppInstance").isEmpty());
        // The sum over both screens must be exactly 1, so whichever answer comes second must not
        // start another login screen.
        assertEquals(1, loginScreensStartedBy(orders) + loginScreensStartedBy(exchanges));
    }
}
