package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.http.ErrorRespone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Timer;
import java.util.TimerTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the account tests: screens are opened the way the app opens them. */
abstract class AccountTestBase extends AppTest {

    /** Waits for the activity to start another one, then builds that one as the system would. */
    @SuppressWarnings("unchecked")
    protected Activity next(final Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates the started screen without idling the main looper, so its request is still unanswered. */
    protected Activity started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(CreateFragmentActivity.class, intent).create().start().resume().get();
    }

    /** Answers the screen's two code requests one by one: the countdown timer of the first answer must be cancelled by the second. */
    protected void expectOneCountdown(Activity screen, String timerField) throws Exception {
        Fragment fragment = ((CreateFragmentActivity) screen).getCurrentFragment();
        long end = System.currentTimeMillis() + 10000;
        while (ReflectionHelpers.getField(fragment, timerField) == null) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        Timer first = ReflectionHelpers.getField(fragment, timerField);
        waitFor(() -> ReflectionHelpers.getField(fragment, timerField) != first);
        try {
            first.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the first countdown still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no task
        }
    }

    /** True when the server refuses the password (asked directly, as a later login would). */
    protected boolean loginRefused(String username, String password) throws Exception {
        final VolleyError[] error = new VolleyError[1];
        AppInstance.getInstance().getApi().login(username, password, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                error[0] = e;
            }
        });
        waitFor(() -> error[0] != null);
        return error[0] instanceof ErrorRespone && ((ErrorRespone) error[0]).getResultCode() == 202;
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for a toast with the text (fails showing the latest toast). */
    protected void expectToast(final String text) throws Exception {
        try {
            waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        } catch (AssertionError e) {
            assertEquals(text, ShadowToast.getTextOfLatestToast());
        }
    }
}
