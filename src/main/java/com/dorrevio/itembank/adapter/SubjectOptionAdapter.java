/*
 * Shows the options of one multiple-choice question and reveals the result after the first tap.
 * The constructor keeps only the non-empty options A to F, builds a parallel list of their letters
 * and records, for each letter, whether it is the answer. getView later looks up each row's state
 * by its letter. One tap locks the question, marks a wrong choice, tells the listener when the
 * choice was wrong, and redraws every row so that the correct option is highlighted too.
 */
package com.dorrevio.itembank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.model.Subject;
import com.dorrevio.itembank.widget.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubjectOptionAdapter extends BaseAdapter {

    private List<String> options = new ArrayList<>();
    // 0: correct option, 1: wrong option, 2: wrong option that was chosen
    private Map<Integer, Integer> answerStates = new HashMap<>();
    /**
     * Letters of the kept options, in the same order as options, so labels.get(i) names
     * options.get(i).
     */
    private List<String> labels = new ArrayList<>();
    private Context context;
    private OnOptionSelectedListener listener;
    /**
     * Set by the first tap and never reset, so each adapter accepts only one answer.
     */
    private boolean answered = false;

    /**
     * An option counts as present when it is not the empty string. Each letter passes a fixed
     * index, so the state keys stay 0 to 5 even when earlier options are skipped.
     */
    public SubjectOptionAdapter(Context context, Subject subject) {
        this.context = context;
        if (!subject.getA().equals("")) {
            options.add(subject.getA());
            recordAnswer(subject, "A", 0);
        }
        if (!subject.getB().equals("")) {
            options.add(subject.getB());
            recordAnswer(subject, "B", 1);
        }
        if (!subject.getC().equals("")) {
            options.add(subject.getC());
            recordAnswer(subject, "C", 2);
        }
        if (!subject.getD().equals("")) {
            options.add(subject.getD());
            recordAnswer(subject, "D", 3);
        }
        if (!subject.getE().equals("")) {
            options.add(subject.getE());
            recordAnswer(subject, "E", 4);
        }
        if (!subject.getF().equals("")) {
            options.add(subject.getF());
            recordAnswer(subject, "F", 5);
        }
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SubjectOptionViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new SubjectOptionViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_subject, null);
            viewHolder.optionBackground = (LinearLayout) convertView
                    .findViewById(R.id.option_background);
            viewHolder.optionLetter = (FontTextView) convertView
                    .findViewById(R.id.option);
            viewHolder.optionContent = (FontTextView) convertView
                    .findViewById(R.id.option_content);
            viewHolder.optionDivider = (TextView) convertView
                    .findViewById(R.id.option_divide);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SubjectOptionViewHolder) convertView.getTag();
        }

        viewHolder.optionLetter.setText(labels.get(position));
        // A row is matched with its state by its letter, not by its position: with B empty the
        // second row is C.
        final int letterIndex = labels.get(position).charAt(0) - 'A';
        viewHolder.optionContent.setText(options.get(position));
        // Before an answer, rows keep the layout's default look. Afterwards, state 0 rows get the
        // correct-option drawable and the title color, state 2 rows get the other drawable and
        // colorSubG3, and state 1 rows are not restyled.
        if (answered) {
            if (answerStates.get(letterIndex) == 0) {
                viewHolder.optionBackground
                        .setBackgroundResource(R.drawable.shape_1a2ec26b_7);
                viewHolder.optionLetter.setTextColor(context.getResources()
                        .getColor(R.color.title));
                viewHolder.optionDivider.setBackgroundColor(context.getResources()
                        .getColor(R.color.title));
                viewHolder.optionContent.setTextColor(context.getResources()
                        .getColor(R.color.title));
            } else if (answerStates.get(letterIndex) == 2) {
                viewHolder.optionBackground
                        .setBackgroundResource(R.drawable.shape_1aff6951_7);
                viewHolder.optionLetter.setTextColor(context.getResources().getColor(R.color.colorSubG3));
                viewHolder.optionDivider.setBackgroundColor(context.getResources().getColor(R.color.colorSubG3));
                viewHolder.optionContent.setTextColor(context.getResources().getColor(R.color.colorSubG3));
            }
        }

        convertView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answered)
                    return;
                answered = true;
                // A correct choice keeps state 0 and skips the listener. A wrong choice becomes
                // state 2 and calls onAnswered, so onAnswered fires only for wrong answers.
                if (answerStates.get(letterIndex) != 0) {
                    answerStates.put(letterIndex, 2);
                    if (listener != null) {
                        listener.onAnswered();
                    }
                }
                // Redraws every row, which reveals the correct option next to a wrong pick.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private class SubjectOptionViewHolder {
        private LinearLayout optionBackground;
        private FontTextView optionLetter;
        private FontTextView optionContent;
        private TextView optionDivider;
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the letter correct only on an exact match with the answer string, so an answer such as
     * "AB" leaves every option at state 1. Appending the letter here keeps labels aligned with
     * options because every call follows options.add.
     */
    private void recordAnswer(Subject subject, String letter, int index) {
        if (subject.getAnswer().equals(letter)) {
            answerStates.put(index, 0);
        } else {
            answerStates.put(index, 1);
        }
        labels.add(letter);
    }

    public interface OnOptionSelectedListener {
        void onAnswered();
    }
}
