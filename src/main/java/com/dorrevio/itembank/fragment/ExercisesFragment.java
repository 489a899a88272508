/*
 * Shows the exercise subjects of one third-level directory as swipeable pages, with Previous and
 * Next buttons and a "current/total" indicator as the title bar's right action. initData loads the
 * subjects by the id in the host activity's intent, numbers them from 1 and wraps each one in its
 * own pager fragment. Button clicks and page changes both restyle the buttons: the first page dims
 * Previous and the last page turns Next into Finish. The title is the name of a DirectoryThird
 * passed in the arguments, or the generic exercises string without one.
 */
package com.dorrevio.itembank.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.adapter.FragmentListPagerAdapter;
import com.dorrevio.itembank.AppInstance;
import com.dorrevio.itembank.model.DirectoryThird;
import com.dorrevio.itembank.model.Subject;
import com.dorrevio.itembank.util.ToastUtil;
import com.dorrevio.itembank.widget.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 练习页面
 */
public class ExercisesFragment extends BaseNewFragment implements View.OnClickListener{

    /**
     * Intent extra holding the directory id used to query subjects, and the argument key of the
     * directory whose name becomes the title.
     */
    public static final String EXTRA_SUBJECT_THIRD_ID = "SUBJECTTHIRDID";
    public static final String EXTRA_SUBJECT_THIRD = "SUBJECTTHIRD";

    private String subjectThirdId;
    private DirectoryThird subjectThird;
    private ViewPager viewPager;
    private RelativeLayout rlLast;
    private RelativeLayout rlNext;
    private FontTextView tvLast;
    private FontTextView tvNext;
    private FontTextView pageIndicator;

    /**
     * Replaced by the DAO result in initData; its size is the total in the page indicator.
     */
    private List<Subject> subjects = new ArrayList<Subject>();
    /**
     * Pager fragments in the same order as subjects, one per subject.
     */
    private List<Fragment> pages = new ArrayList<Fragment>();
    private FragmentListPagerAdapter pagerAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exercises;
    }

    @Override
    protected String getTitleText() {
        // Besides giving the title, this is where subjectThird is set.
        if (getArguments() != null && getArguments().getSerializable(EXTRA_SUBJECT_THIRD) != null) {
            subjectThird = (DirectoryThird) getArguments().getSerializable(EXTRA_SUBJECT_THIRD);
            return subjectThird.getName();
        }
        return getString(R.string.exercises);
    }

    @Override
    public void onClick(final View v) {
        // Clicks that come after the fragment is no longer valid are ignored.
        if (isFragmentInvalid()) return;

        switch (v.getId()) {
            case R.id.rl_last:
                // The indicator is 1-based, so lastCurrent is the number of the page being moved
                // to: on item 3 of 5 it reads 3/5 and the pager goes to item 2.
                int lastCurrent = viewPager.getCurrentItem();
                if (lastCurrent > 0) {
                    pageIndicator.setText(lastCurrent + "/" + subjects.size());
                    viewPager.setCurrentItem(lastCurrent-1);

                    // Moving from item 1 lands on the first page, so Previous gets the idle
                    // background; onPageSelected applies the same styling when the page changes.
                    if (lastCurrent == 1) {
                        tvLast.setBackground(getResources().getDrawable(R.drawable.shape_f7f8fa_20));
                        tvNext.setText(getString(R.string.next_subject));
                        tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                    }else {
                        tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                        tvNext.setText(getString(R.string.next_subject));
                        tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                    }
                } else {
                    // Already on the first page: show a message and restore the first-page state.
                    ToastUtil.showToast(getActivity(), R.string.nolast);
                    pageIndicator.setText("1/"+subjects.size());
                    tvLast.setBackground(getResources().getDrawable(R.drawable.shape_f7f8fa_20));
                    tvNext.setText(getString(R.string.next_subject));
                    tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                }
                break;
            case R.id.rl_next:
                int nextCurrent = viewPager.getCurrentItem();
                // nextCurrent+2 is the 1-based number of the next page: from item 3 of 5 it reads
                // 5/5.
                pageIndicator.setText((nextCurrent+2) + "/"+subjects.size());

                if (nextCurrent < (subjects.size() - 1)) {
                    viewPager.setCurrentItem(nextCurrent+1);
                    // Moving from the second-to-last item lands on the last page, so Next becomes
                    // Finish.
                    if (nextCurrent == (subjects.size() - 2)) {
                        tvNext.setText(getString(R.string.finish));
                        tvNext.setBackground(getResources().getDrawable(R.drawable.shape_fcaf2a_20));
                        tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                    }else {
                        tvNext.setText(getString(R.string.next_subject));
                        tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                        tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                    }
                } else {
                    // On the last page the indicator shows total/total and Next stays Finish.
                    ToastUtil.showToast(getActivity(), R.string.nonext);
                    pageIndicator.setText(subjects.size()+"/"+subjects.size());
                    tvNext.setText(getString(R.string.finish));
                    tvNext.setBackground(getResources().getDrawable(R.drawable.shape_fcaf2a_20));
                    tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                }
                break;
        }
    }

    @Override
    protected void initViews(LayoutInflater inflater, View rootView) {
        viewPager = (ViewPager) rootView.findViewById(R.id.exercises_viewpager);
        rlLast = (RelativeLayout) rootView.findViewById(R.id.rl_last);
        rlNext = (RelativeLayout) rootView.findViewById(R.id.rl_next);
        tvLast = (FontTextView) rootView.findViewById(R.id.tv_last);
        tvNext = (FontTextView) rootView.findViewById(R.id.tv_next);
    }

    @Override
    protected void initListeners() {
        rlLast.setOnClickListener(this);
        rlNext.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and setCurrentItem both reach here; the styling matches the button
                // handlers, with Previous dimmed on the first page and Finish on the last.
                if (position == 0) {
                    tvLast.setBackground(getResources().getDrawable(R.drawable.shape_f7f8fa_20));
                    tvNext.setText(getString(R.string.next_subject));
                    tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                }else if (position == (subjects.size() - 1)) {
                    tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                    tvNext.setText(getString(R.string.finish));
                    tvNext.setBackground(getResources().getDrawable(R.drawable.shape_fcaf2a_20));
                }else {
                    tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
                    tvNext.setText(getString(R.string.next_subject));
                    tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
                }
                // Uses pageIndicator, which exists only after initData has called setRightAction.
                pageIndicator.setText((position+1) + "/"+subjects.size());

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        subjectThirdId = getActivity().getIntent().getStringExtra(EXTRA_SUBJECT_THIRD_ID);
        // subjects is replaced by the query result, while pages is appended to.
        subjects = AppInstance.getInstance().getSubjectDao().findByThirdId(subjectThirdId);

        for (int i = 0; i < subjects.size(); i++) {
            // Each subject is numbered from 1 before its page is built from it.
            subjects.get(i).setPage(i + 1);
            pages.add(ExercisesPagerFragment.newInstance(subjects.get(i)));
        }

        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), pages);
        viewPager.setAdapter(pagerAdapter);

        // Right after setAdapter the current item is normally 0, so the first branch applies. A
        // single subject is the last one too, so Next reads Finish.
        if (viewPager.getCurrentItem() == 0) {
            tvLast.setBackground(getResources().getDrawable(R.drawable.shape_f7f8fa_20));
            if (subjects.size() == 1) {
                tvNext.setText(getString(R.string.finish));
                tvNext.setBackground(getResources().getDrawable(R.drawable.shape_fcaf2a_20));
            }
        }else if (viewPager.getCurrentItem() == (subjects.size() - 1)) {
            tvNext.setText(getString(R.string.finish));
            tvNext.setBackground(getResources().getDrawable(R.drawable.shape_fcaf2a_20));
        }else {
            tvLast.setBackground(getResources().getDrawable(R.drawable.shape_1a2ec26b_20));
            tvNext.setBackground(getResources().getDrawable(R.drawable.shape_2ec26b_20));
        }

        // The right action becomes the page indicator, starting from the current item plus one;
        // its click listener does nothing.
        pageIndicator = setRightAction((viewPager.getCurrentItem()+1)+"/"+subjects.size(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Subjects are loaded in initData, so this hook stays empty.
     */
    @Override
    protected void loadData() {

    }
}
