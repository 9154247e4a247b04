/*
 * Runs a four-page introduction in a swipeable pager, with a row of indicator images that both
 * follow and control the page. Page views are inflated once in onCreate and handed to the inner
 * adapter. The adapter attaches each view on demand and wires the last page's start button to open
 * login. Swipes reach selectIndicator through onPageSelected, and indicator taps call goToPage and
 * then selectIndicator.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvoria.cgg.staff.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener {

	/**
	 * Index of the selected page. Its indicator is the one that is disabled.
	 */
	private int currentPage;
	private Button startButton;

	private ViewPager viewPager;
	private GuidePageAdapter pageAdapter;
	private List<View> pages;
	private ImageView[] indicators;
	/**
	 * Only this array's length is read, as the page count. The layout under R.id.ll needs at least
	 * that many children.
	 */
	private static final int[] indicatorIcons = new int[] {
			R.drawable.viewpage1, R.drawable.viewpage2, R.drawable.viewpage3,
			R.drawable.viewpage4 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.guide_layout);

		pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		pages.add(inflater.inflate(R.layout.guide_page1, null));
		pages.add(inflater.inflate(R.layout.guide_page2, null));
		pages.add(inflater.inflate(R.layout.guide_page3, null));
		pages.add(inflater.inflate(R.layout.guide_page4, null));

		viewPager = (ViewPager) this.findViewById(R.id.viewpager);
		pageAdapter = new GuidePageAdapter(pages);
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(this);

		initIndicators();
	}

	private void initIndicators() {
		LinearLayout layout = (LinearLayout) this.findViewById(R.id.ll);
		indicators = new ImageView[indicatorIcons.length];
		for (int i = 0; i < indicatorIcons.length; i++) {
			// The i-th child becomes indicator i, tagged with its page index so onClick can read
			// it back.
			this.indicators[i] = (ImageView) layout.getChildAt(i);
			this.indicators[i].setEnabled(true);
			this.indicators[i].setTag(i);
			this.indicators[i].setOnClickListener(this);
		}
		this.currentPage = 0;
		this.indicators[currentPage].setEnabled(false);
	}

	private void goToPage(int number) {
		// Out-of-range numbers are ignored. For example, 4 does nothing when there are four pages.
		if (number >= 0 && number < indicatorIcons.length) {
			viewPager.setCurrentItem(number);
		}
	}

	private void selectIndicator(int number) {
		if (number >= 0 && number <= indicatorIcons.length - 1) {
			// Moves the disabled state from the old indicator to the new one. Selecting the
			// current page changes nothing.
			if (currentPage != number) {
				indicators[number].setEnabled(false);
				indicators[currentPage].setEnabled(true);

				currentPage = number;
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		selectIndicator(arg0);
	}

	@Override
	public void onClick(View v) {
		final int position = (Integer) v.getTag();
		goToPage(position);

		// When the page changes, setCurrentItem also fires onPageSelected. This second call is
		// then a no-op, because currentPage already equals position.
		selectIndicator(position);
	}

	/**
	 * Serves the fixed list of views. Each view is added to the pager when instantiated, removed
	 * when destroyed, and is itself the page key.
	 */
	public class GuidePageAdapter extends PagerAdapter {

		private List<View> pages;

		public GuidePageAdapter(List<View> pages) {
			this.pages = pages;
		}

		@Override
		public void destroyItem(View view, int position, Object arg2) {
			((ViewPager) view).removeView(pages.get(position));

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			if (pages != null) {
				return pages.size();
			} else {
				return 0;
			}

		}

		@Override
		public Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(pages.get(position), 0);
			// Only the last page carries the start button, and it is rewired each time that page
			// is attached.
			if (position == pages.size() - 1) {
				startButton = (Button) pages.get(position).findViewById(
						R.id.start);
				startButton.setOnClickListener(new OnItemClick());
			}
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// This works because instantiateItem returns the page view itself as the key.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * Finishing the guide keeps back from returning to it after login opens.
	 */
	class OnItemClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			startActivity(new Intent(GuideActivity.this,
					LoginActivity.class));
			finish();
		}
	}
}
