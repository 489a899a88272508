/*
 * Tests tab two against the stub server and the local question tables. They cover the owned
 * chapters, the logged-out prompt, syncing and paging a chapter's questions, keeping a wrong
 * answer for upload, and the wrong-question book that uploads kept ids and opens a question. The
 * last test shows which rows a sync replaces or clears. myBanks opens the tab, practise opens a
 * chapter from its rows, and wrongBook pages over to the book; local state is read through
 * AppInstance's SubjectDao and WrongIdDao.
 */
package com.dorrevio.itembank.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.dao.SubjectDao;
import com.dorrevio.itembank.dao.WrongIdDao;
import com.dorrevio.itembank.model.Subject;
import com.dorrevio.itembank.model.WrongID;
import com.dorrevio.itembank.util.PreferenceHelper;

import org.junit.Test;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Tab two: my question banks, syncing and practising a chapter, answering, the wrong-question book. */
public class MyBanksTest extends TikuTest {

    /** Opens tab two and waits for the "题库" page to list that many chapters. */
    private ListView myBanks(int count) throws Exception {
        // Starts the main activity on tab index 1 and waits for exactly count chapters; a count of
        // 0 is used for the logged-out case.
        startMain(1);
        waitFor(() -> chapters(myBanks()).getThirdItems().size() == count);
        return myBanks();
    }

    /** Taps the chapter row (0-based) of my banks and returns the practice screen it opens after the sync. */
    private ExercisesFragment practise(ListView rows, int row) throws Exception {
        // The list position is row + 1, one ahead of the 0-based chapter index.
        rows.performItemClick(null, row + 1, 0);
        return open(main, ExercisesFragment.class);
    }

    /** Pages tab two over to the wrong-question book and returns its view. */
    private View wrongBook() throws Exception {
        ((ViewPager) main.findViewById(R.id.pager1)).setCurrentItem(1);
        // Waits until the fragment manager holds a WrongListFragment before taking its view.
        waitFor(() -> find(main.getSupportFragmentManager(), WrongListFragment.class, null) != null);
        return find(main.getSupportFragmentManager(), WrongListFragment.class, null).getView();
    }

    @Test
    public void myBanksListsOwnedChaptersAndLoggedOutShowsTheLoginPrompt() throws Exception {
        login(USER, PASSWORD);
        ListView rows = myBanks(2);
        assertEquals("第2章 药物的结构与作用", chapters(rows).getThirdItems().get(0).getName());
        // Only the layout's own views are left in it: the "please wait" overlay is gone.
        View banks = find(main.getSupportFragmentManager(), HomepagePagerListFragment.class, null).getView();
        ViewGroup frame = banks.findViewById(R.id.rl);
        assertEquals(R.id.rll, frame.getChildAt(frame.getChildCount() - 1).getId());

        // Clearing login_status makes the next load treat the user as logged out: no chapters are
        // listed and the rll prompt is visible.
        PreferenceHelper.getInstance().putBoolean("login_status", false);
        myBanks(0);
        banks = find(main.getSupportFragmentManager(), HomepagePagerListFragment.class, null).getView();
        assertEquals(View.VISIBLE, banks.findViewById(R.id.rll).getVisibility());
    }

    @Test
    public void ownedChapterSyncsItsQuestionsAndPagesThroughThem() throws Exception {
        login(USER, PASSWORD);
        // Chapter row 1 has five questions; the indicator counts from 1 while the pager counts
        // from 0, so "3/5" matches item 2.
        View ex = practise(myBanks(2), 1).getView();
        TextView indicator = ex.findViewById(R.id.tv_right);
        assertEquals("1/5", indicator.getText().toString());
        ex.findViewById(R.id.rl_next).performClick();
        ex.findViewById(R.id.rl_next).performClick();
        assertEquals("3/5", indicator.getText().toString());
        assertEquals(2, ((ViewPager) ex.findViewById(R.id.exercises_viewpager)).getCurrentItem());
        ex.findViewById(R.id.rl_last).performClick();
        assertEquals("2/5", indicator.getText().toString());
    }

    @Test
    public void aWrongAnswerShowsTheAnswerAndIsKeptForUpload() throws Exception {
        login(USER, PASSWORD);
        ExercisesFragment ex = practise(myBanks(2), 1);
        waitFor(() -> find(ex.getChildFragmentManager(), ExercisesPagerFragment.class, null) != null);
        View page = find(ex.getChildFragmentManager(), ExercisesPagerFragment.class, null).getView();
        assertEquals("1. 关于药物与药学专业知识，下列属于考试大纲要求掌握的是（第1题）",
                ((TextView) page.findViewById(R.id.subject_content)).getText().toString());
        // Lays out the page so the option list has child views that can be clicked.
        layout(page);
        ((ListView) page.findViewById(R.id.subject_options)).getChildAt(0).performClick(); // A; the answer is D
        assertEquals(View.VISIBLE, page.findViewById(R.id.ll_analysis).getVisibility());
        assertEquals("正确答案：D", ((TextView) page.findViewById(R.id.subject_answer)).getText().toString());
        // The wrong answer is kept as one unresolved id, 10011, which is the first question.
        List<WrongID> kept = AppInstance.getInstance().getWrongCache().findUnresolved();
        assertEquals(1, kept.size());
        assertEquals(10011, kept.get(0).getId());
    }

    @Test
    public void wrongBookUploadsKeptIdsMarksThemUploadedAndOpensAQuestion() throws Exception {
        login(USER, PASSWORD);
        // Puts id 10022 into the wrong cache by hand before the book opens, so the book has an id
        // to upload.
        WrongID wrong = new WrongID();
        wrong.setId(10022);
        AppInstance.getInstance().getWrongCache().insert(wrong);
        myBanks(2);
        ListView list = wrongBook().findViewById(R.id.listView);
        waitFor(() -> rows(list) > 0);
        WrongIdDao cache = AppInstance.getInstance().getWrongCache();
        // After the upload no id is left unresolved and 10022 has type 1.
        assertTrue(cache.findUnresolved().isEmpty());
        assertEquals(1, cache.findById("10022").getType());

        list.getAdapter().getView(0, null, list).performClick();
        TextView text = open(main, ExercisesPagerFragment.class).getView().findViewById(R.id.subject_content);
        waitFor(() -> text.getText().toString().contains("（第2题）"));
    }

    @Test
    public void wrongBookOpenedLoggedOutDropsTheLoginPromptOnceLoggedIn() throws Exception {
        myBanks(0);
        View book = wrongBook();
        assertEquals(View.VISIBLE, book.findViewById(R.id.rll).getVisibility());
        login(USER, PASSWORD);
        WrongID wrong = new WrongID();
        wrong.setId(10022);
        AppInstance.getInstance().getWrongCache().insert(wrong);
        ((ViewPager) main.findViewById(R.id.pager1)).setCurrentItem(0);
        wrongBook();
        waitFor(() -> rows((ListView) book.findViewById(R.id.listView)) > 0);
        assertEquals(View.GONE, book.findViewById(R.id.rll).getVisibility());
    }

    @Test
    public void syncInsertsAllThenOnlyNewerClearsWhenEmptyAndKeepsEachUsersOwnCopy() throws Exception {
        login(USER, PASSWORD);
        ListView rows = myBanks(2);
        practise(rows, 1);
        SubjectDao dao = AppInstance.getInstance().getSubjectDao();
        // A one-slot array lets the callback record an error that the assertions read later.
        final Exception[] failed = new Exception[1];
        SubjectDao.Callback none = new SubjectDao.Callback() {
            public void onSuccess() { }
            public void onError(android.database.SQLException e) { failed[0] = e; }
        };
        // Edits the first local question of chapter 1001, then changes question 10012 on the
        // server; the next sync must keep the local edit and take the server's new text for the
        // second question.
        Subject mine = dao.findByThirdId("1001").get(0);
        mine.setSubject("本地改过");
        dao.upsertAll(Collections.singletonList(mine), none);
        server.updateQuestion(10012, "新题干");
        practise(rows, 1);
        assertEquals("本地改过", dao.findByThirdId("1001").get(0).getSubject());
        assertEquals("新题干", dao.findByThirdId("1001").get(1).getSubject());

        // Chapter 1015 has no questions on the server: a stale local copy is cleared.
        final boolean[] owned = new boolean[1];
        // Buys chapter 1015 with an empty second argument so the user owns it; the flag set in the
        // callback shows the purchase finished.
        AppInstance.getInstance().getApi().buyScore(USER, "", "1015", r -> owned[0] = true, null);
        waitFor(() -> owned[0]);
        // Plants a question with a new id under chapter 1015, giving the sync a local copy to
        // clear.
        mine.setId(99999);
        mine.setThird_id(1015);
        dao.insertAll(Collections.singletonList(mine), none);
        // My banks now lists three chapters, and 1015 is row 0.
        practise(myBanks(3), 0);
        assertEquals(0, dao.findByThirdId("1015").size());
        // A question with a null option fails its batch through onError, rolled back.
        mine.setE(null);
        dao.insertAll(Collections.singletonList(mine), none);
        assertTrue(failed[0] != null && dao.findByThirdId("1015").isEmpty());

        // Logged in as a second user, chapter 1001 shows no local questions; logging back in as
        // USER shows all five again.
        login("13800000002", "pass5678");
        assertEquals(0, AppInstance.getInstance().getSubjectDao().findByThirdId("1001").size());
        login(USER, PASSWORD);
        assertEquals(5, AppInstance.getInstance().getSubjectDao().findByThirdId("1001").size());
    }
}
