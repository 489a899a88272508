package com.dorrevio.itembank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dorrevio.itembank.AppTest;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.activity.CreateFragmentActivity;
import com.dorrevio.itembank.adapter.DirectoryListAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the question-bank job tests: following the screens the app starts. */
public abstract class TikuTest extends AppTest {

    /** The home tab's list of the first-level category, once its first page of chapters is in. */
    protected ListView homeList(String firstId) throws Exception {
        waitFor(() -> find(main.getSupportFragmentManager(), HomepagePagerFragment.class, "1") != null);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(Integer.parseInt(firstId) - 1);
        waitFor(() -> find(main.getSupportFragmentManager(), HomepagePagerFragment.class, firstId) != null);
        ListView list = find(main.getSupportFragmentManager(), HomepagePagerFragment.class, firstId).getView().findViewById(R.id.listView);
        waitFor(() -> chapters(list).getThirdItems().size() > 0);
        layout(list);
        return list;
    }

    /** Tab two's "题库" list of the user's chapters. */
    protected ListView myBanks() throws Exception {
        waitFor(() -> find(main.getSupportFragmentManager(), HomepagePagerListFragment.class, null) != null);
        return ((PullToRefreshListView) find(main.getSupportFragmentManager(), HomepagePagerListFragment.class, null)
                .getView().findViewById(R.id.refreshListView)).getRefreshableView();
    }

    /** The screen the activity started last, asserted to host the given fragment class. */
    protected Intent started(Activity from, Class<?> fragment) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(fragment, intent.getSerializableExtra(CreateFragmentActivity.EXTRA_FRAGMENT_CLASS));
        return intent;
    }

    /** Starts it as the app would and returns its fragment. */
    protected <F extends Fragment> F open(Activity from, Class<F> fragment) throws Exception {
        FragmentActivity a = Robolectric.buildActivity(CreateFragmentActivity.class, started(from, fragment)).setup().get();
        return find(a.getSupportFragmentManager(), fragment, null);
    }

    /** The first fragment of the class (with that category id, if given) in the manager or its children. */
    protected static <F extends Fragment> F find(FragmentManager fm, Class<F> type, String firstId) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && (firstId == null
                    || f.getArguments() != null && firstId.equals(f.getArguments().getString(HomepagePagerFragment.ARG_ZIXUNFID)))) {
                return type.cast(f);
            }
            F child = f.isAdded() ? find(f.getChildFragmentManager(), type, firstId) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Lays the view out tall enough to show every row (and a list's footer). */
    protected static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 30000);
    }

    /** Drags the view vertically by dy pixels, as a finger does. */
    protected static void drag(View v, int dy) {
        layout(v);
        long t = SystemClock.uptimeMillis();
        float y = dy < 0 ? 20000 : 100;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500, y + dy / 10f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 500, y + dy, 0));
    }

    /** The chapter adapter behind a list with header/footer rows. */
    protected static DirectoryListAdapter chapters(ListView list) {
        Object a = list.getAdapter();
        return (DirectoryListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }
}
