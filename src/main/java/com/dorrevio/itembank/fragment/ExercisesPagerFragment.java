package com.dorrevio.itembank.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Response;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.SubjectOptionAdapter;
import com.dorrevio.itembank.dao.WrongIdDao;
import com.dorrevio.itembank.model.SubResponse;
import com.dorrevio.itembank.model.Subject;
import com.dorrevio.itembank.model.WrongID;
import com.dorrevio.itembank.util.AppUtils;
import com.dorrevio.itembank.widget.FontTextView;

/**
 * 单个题目页面。在练习的ViewPager中由newInstance(Subject)创建，不显示标题栏；从错题本打开时参数为
 * WRONGID，题目从服务器获取。
 */
public class ExercisesPagerFragment extends BaseNewFragment {

    public static final String ARG_SUBJECT = "SUBJECT";
    public static final String EXTRA_WRONG_ID = "WRONGID";

    private Subject subject;
    private FontTextView typeText;
    private FontTextView subjectText;
    private ListView optionList;
    private LinearLayout analysisLayout;
    private FontTextView answerText;
    private FontTextView analysisText;

    public static ExercisesPagerFragment newInstance(Subject subject) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SUBJECT, subject);
        ExercisesPagerFragment fragment = new ExercisesPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercises_pager;
    }

    @Override
    protected String getTitleText() {
        // Also caches the subject of the pager mode. Without it the page shows a question of the wrong book.
        if (getArguments() != null && getArguments().getSerializable(ARG_SUBJECT) != null) {
            subject = (Subject) getArguments().getSerializable(ARG_SUBJECT);
            return "";
        }
        return getString(R.string.wrong_subject);
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        if (subject != null) {
            // Inside the exercise pager the host screen already has the toolbar.
            setToolbarVisibility(ToolbarType.ALL, View.GONE);
        }
        typeText = (FontTextView) rootView.findViewById(R.id.subject_type);
        subjectText = (FontTextView) rootView.findViewById(R.id.subject_content);
        optionList = (ListView) rootView.findViewById(R.id.subject_options);
        analysisLayout = (LinearLayout) rootView.findViewById(R.id.ll_analysis);
        answerText = (FontTextView) rootView.findViewById(R.id.subject_answer);
        analysisText = (FontTextView) rootView.findViewById(R.id.subject_analysis);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {
        if (subject != null) {
            showSubject(subject);
        }
    }

    @Override
    protected void loadData() {
        if (subject != null) {
            return;
        }
        String[] loginInfo = AppInstance.getInstance().getLoginInfo();
        if (loginInfo.length == 0) {
            redirectToLogin();
            return;
        }
        Response.Listener<SubResponse> listener = new Response.Listener<SubResponse>() {
            @Override
            public void onResponse(SubResponse response) {
                if (isFragmentInvalid()) {
                    return;
                }
                if (response.getResultCode() == 200 && response.getResult() != null) {
                    showSubject(response.getResult());
                }
            }
        };
        AppInstance.getInstance().getApi().getWrongSub(loginInfo[0], AppUtils.getUdid(getActivity()),
                String.valueOf(getArguments().getLong(EXTRA_WRONG_ID)), listener, errorListener);
    }

    private void showSubject(final Subject subject) {
        typeText.setText(getTypeName(subject.getType()));
        // The page number is set only inside the exercise pager; the wrong book shows the bare text.
        if (subject.getPage() > 0) {
            subjectText.setText(subject.getPage() + ". " + subject.getSubject());
        } else {
            subjectText.setText(subject.getSubject());
        }
        answerText.setText(String.format(getString(R.string.right_answer), subject.getAnswer()));
        analysisText.setText(subject.getAnalysis());
        analysisLayout.setVisibility(View.GONE);

        SubjectOptionAdapter optionAdapter = new SubjectOptionAdapter(getActivity(), subject);
        optionAdapter.setOnOptionSelectedListener(new SubjectOptionAdapter.OnOptionSelectedListener() {
            @Override
            public void onAnswered() {
                // Called only for a wrong choice: the question goes into the local wrong cache,
                // which WrongListFragment uploads.
                saveWrongId(subject);
            }
        });
        // The adapter redraws only on the first choice, right or wrong; the answer is shown then.
        optionAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                analysisLayout.setVisibility(View.VISIBLE);
            }
        });
        optionList.setAdapter(optionAdapter);
    }

    private void saveWrongId(Subject subject) {
        WrongIdDao wrongIdDao = AppInstance.getInstance().getWrongCache();
        // The cache is per user and there is none while logged out.
        if (wrongIdDao == null) {
            return;
        }
        // findById never returns null; id 0 means the question is not cached yet. An id already
        // cached is left as it is, because insert fails on a duplicate id.
        if (wrongIdDao.findById(String.valueOf(subject.getId())).getId() == 0) {
            WrongID wrongID = new WrongID();
            wrongID.setId(subject.getId());
            wrongID.setType(0);
            wrongIdDao.insert(wrongID);
        }
    }

    private String getTypeName(int type) {
        switch (type) {
            case 1:
                return getString(R.string.subject_single);
            case 2:
                return getString(R.string.subject_multiple);
            case 3:
                return getString(R.string.subject_judge);
            default:
                return "";
        }
    }
}
