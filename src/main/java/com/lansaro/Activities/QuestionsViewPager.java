/*
 * Hosts the question screens in a pager that grows one page at a time. On creation it registers
 * itself on the shared MyApplication instance, so outside code can call setNextQuestionPage and
 * setBackQuestionPage. A page-change listener records the selected index in currentPage.
 */
package com.lansaro.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.lansaro.R;
import com.lansaro.adapter.QuestionsViewPagerAdapter;
import com.lansaro.com.viewpagerindicator.CirclePageIndicator;
import com.lansaro.com.viewpagerindicator.PageIndicator;
import com.lansaro.framework.MyApplication;

import view.CustomQuestionsViewPager;

public class QuestionsViewPager extends AppCompatActivity {

	QuestionsViewPagerAdapter mAdapter;
	CustomQuestionsViewPager mPager;
	PageIndicator mIndicator;
	Context context;
	public int currentPage;
	QuestionViewPagerListener questionViewPagerListener;
	MyApplication application = MyApplication.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_layout_viewpager);
		application.questionsViewPager = this;
		mAdapter = new QuestionsViewPagerAdapter(getSupportFragmentManager());
		mPager = (CustomQuestionsViewPager) findViewById(R.id.pager);
		mPager.setPagingEnabled(false);
		mPager.setAdapter(mAdapter);

		questionViewPagerListener = new QuestionViewPagerListener();

		mPager.setOnPageChangeListener(questionViewPagerListener);
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);

	}

	/**
	 * Appends the fragment, titled with its position as text (position 2 gives "2"), then jumps to
	 * that position; the jump lands on the new page only when position equals its index in the
	 * adapter.
	 */
	public void setNextQuestionPage(Fragment fragment , int position){
		mAdapter.addNextQuestionsScreen(fragment , ""+position );
		mPager.setCurrentItem(position);
	}

	/**
	 * Moves to an existing page and leaves the adapter's later pages in place.
	 */
	public void setBackQuestionPage(int i){
		mPager.setCurrentItem(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the registration, unless a newer screen has already taken its place.
		if (application.questionsViewPager == this)
			application.questionsViewPager = null;
	}
	public class QuestionViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
		}
		public int getCurrentPage() {
			return currentPage;
		}
	}
}
