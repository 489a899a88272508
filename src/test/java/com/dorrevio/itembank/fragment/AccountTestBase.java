package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.http.ErrorRespone;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
