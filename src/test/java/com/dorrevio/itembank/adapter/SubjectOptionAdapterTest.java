/*
 * Checks that SubjectOptionAdapter lists only the non-empty options, each under its own letter,
 * and judges a choice by that letter. Only the first tap on a question counts. After a choice, the
 * option rows are coloured to show the right and wrong answers.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SubjectOptionAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts calls to the adapter's option-selected listener. The assertions expect it to rise for
     * a wrong choice only.
     */
    private int wrongAnswers;

    /** Options A, C and D (B empty), the answer C. */
    private SubjectOptionAdapter adapter() {
        Subject s = new Subject();
        s.setA("甲");
        s.setC("丙");
        s.setD("丁");
        s.setAnswer("C");
        SubjectOptionAdapter a = new SubjectOptionAdapter(context, s);
        a.setOnOptionSelectedListener(() -> wrongAnswers++);
        return a;
    }

    /**
     * Builds a new row view and reads the text colour of its option text, so the result reflects
     * the adapter's state rather than any view that was clicked.
     */
    private int colour(SubjectOptionAdapter a, int row) {
        return ((TextView) a.getView(row, null, null).findViewById(R.id.option_content)).getCurrentTextColor();
    }

    @Test
    public void optionsAreMatchedByTheirLetterWhenAnEarlierOneIsEmpty() {
        SubjectOptionAdapter right = adapter();
        // With B empty, row 1 holds C: rows are 0→A, 1→C, 2→D.
        View rowC = right.getView(1, null, null);
        assertEquals("C", ((TextView) rowC.findViewById(R.id.option)).getText().toString());
        rowC.performClick();
        assertEquals(0, wrongAnswers);
        assertEquals(context.getResources().getColor(R.color.title), colour(right, 1));

        SubjectOptionAdapter wrong = adapter();
        wrong.getView(2, null, null).performClick(); // D
        // The second tap is ignored, so the count stays at 1 from the wrong D.
        wrong.getView(0, null, null).performClick(); // only the first choice counts
        assertEquals(1, wrongAnswers);
        // The wrongly chosen D takes colorSubG3, while the right answer C, in row 1, still shows
        // the title colour.
        assertEquals(context.getResources().getColor(R.color.colorSubG3), colour(wrong, 2));
        assertEquals(context.getResources().getColor(R.color.title), colour(wrong, 1));
    }
}
