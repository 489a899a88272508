package com.dorrevio.itembank;

import com.android.volley.Response;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: a fresh stub server for every test, with itembank.server pointing the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String USER = "13800000001";
    public static final String PASSWORD = "pass1234";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        Singletons.clear();
        server = StubServer.start(0);
        System.setProperty("itembank.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("itembank.server");
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers of the server arrive on it), or fails after 10 s. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Logs in through the server and stores the login the way LoginPasswordFragment does. */
    protected void login(final String username, final String password) throws Exception {
        final UserInfo[] user = new UserInfo[1];
        AppInstance.getInstance().getApi().login(username, password, new Response.Listener<LoginResponse>() {
            @Override
            public void onResponse(LoginResponse response) {
                user[0] = response.getResult();
            }
        }, null);
        waitFor(() -> user[0] != null);
        user[0].setUsername(username);
        user[0].setPwd(password);
        PreferenceHelper.getInstance().saveObject(ItemBank.getContext(), "userinfos", user[0]);
        PreferenceHelper.getInstance().putBoolean("login_status", true);
    }
}
