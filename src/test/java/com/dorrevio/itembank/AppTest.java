package com.dorrevio.itembank;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.Response;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.activity.MainActivity;
import com.dorrevio.itembank.activity.SplashActivity;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.dorrevio.itembank.model.DirectorySecond;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.LoginResponse;
import com.dorrevio.itembank.model.UserInfo;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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

    protected MainActivity main;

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

    /** Runs the main looper's due tasks one at a time until the handler holds the message, and leaves it unhandled. */
    protected static void waitForMessage(Handler handler, int what) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!handler.hasMessages(what)) {
            if (shadowOf(getMainLooper()).isIdle()) {
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(20);
            } else {
                shadowOf(getMainLooper()).runOneTask();
            }
        }
    }

    /** Opens MainActivity on the tab (0 home, 1 my banks, 2 news, 3 me) as a tap selects it: Robolectric keeps the tabs in its TabHost shadow. */
    protected MainActivity startMain(int tab) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        shadowOf(getMainLooper()).idle();
        return main;
    }

    /** Starts a screen the way the app does (from an activity), and returns its fragment. */
    protected static <F extends Fragment> F open(Class<F> screen, Bundle args) {
        CreateFragmentActivity.startFragment(Robolectric.buildActivity(Activity.class).setup().get(), screen, args);
        return next(screen);
    }

    /** Builds the CreateFragmentActivity the app asked for last, and returns its fragment. */
    @SuppressWarnings("unchecked")
    protected static <F extends Fragment> F next(Class<F> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen, intent.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return (F) Robolectric.buildActivity(CreateFragmentActivity.class, intent).setup().get().getCurrentFragment();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** A row of a RecyclerView, bound by its adapter. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The rows of a list, its load-more footer left out. */
    protected static int rows(ListView list) {
        return list.getCount() - list.getFooterViewsCount();
    }

    /** Scrolls to the end of the list as a fling does, which asks for the next page. */
    protected void scrollToEnd(ListView list) {
        list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Launches SplashActivity as the launcher does, with the permissions granted and the agreement accepted. */
    protected SplashActivity launchSplash() throws Exception {
        shadowOf((Application) ItemBank.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement != null && agreement.isShowing()) {
            agreement.findViewById(R.id.button2).performClick();
        }
        return splash;
    }

    /** Lets the splash run on (its 2 s delay included) until it starts MainActivity, and starts that. */
    protected MainActivity runIntoMain(SplashActivity splash) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            next[0] = shadowOf(splash).getNextStartedActivity();
            return next[0] != null;
        });
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** What the main screen shows: the bottom tabs, the home tab's categories and the rows of its page. */
    protected String describeMain(MainActivity main) {
        StringBuilder out = new StringBuilder("tabs:");
        ShadowTabHost host = Shadow.extract(main.findViewById(android.R.id.tabhost));
        for (String tag : new String[]{"one", "two", "three", "four"}) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
            out.append(' ').append(((TextView) spec.getIndicatorAsView().findViewById(R.id.text)).getText());
        }
        TabLayout categories = main.findViewById(R.id.tab);
        out.append("\ncategories:");
        for (int i = 0; categories != null && i < categories.getTabCount(); i++) {
            out.append(' ').append(categories.getTabAt(i).getText());
        }
        GridView grid = main.findViewById(R.id.gridView);
        out.append("\ngrid:");
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            out.append(' ').append(((DirectorySecond) grid.getAdapter().getItem(i)).getName());
        }
        ListView rows = main.findViewById(R.id.listView);
        for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItemViewType(i) == DirectoryListAdapter.TYPE_ITEM) {
                out.append("\nrow: ").append(((DirectoryThird) rows.getAdapter().getItem(i)).getName());
            }
        }
        return out.toString();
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
