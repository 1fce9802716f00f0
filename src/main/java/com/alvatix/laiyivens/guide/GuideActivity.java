/*
 * Lets the user swipe through the first-run guide pages. When the start button is pressed, it
 * opens the login screen or the main screen, depending on whether a user id is saved. It then
 * closes itself, so pressing back from the next screen does not return to the guide.
 */
package com.alvatix.laiyivens.guide;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvatix.laiyivens.MainActivity;
import com.alvatix.laiyivens.R;
import com.alvatix.laiyivens.base.HY_BaseEasyActivity;
import com.alvatix.laiyivens.login.LoginActivity;
import com.alvatix.laiyivens.utils.MySharedPreference;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Map;

/**
 * First-run guide: a few pages to swipe through (texts from R.array.guide_pages) and a start
 * button that goes on as the splash screen does: to login when no user is saved, else to the
 * main screen.
 */
public class GuideActivity extends HY_BaseEasyActivity {

	/**
	 * Filled by ViewUtils.inject in the base onCreate, before HY_initWidgetAction reads it.
	 */
	@ViewInject(R.id.guide_pager)
	ViewPager guide_pager;

	public GuideActivity() {
		activity = this;
		HY_R_layout_id = R.layout.activity_guide;
	}

	@Override
	public void HY_initWidgetAction() {
		// Each entry of the string array becomes one page, and an empty array leaves the pager
		// with no pages.
		guide_pager.setAdapter(new GuideAdapter(getResources().getStringArray(R.array.guide_pages)));
	}

	@Override
	public void HY_initLayoutParams() {

	}

	@Override
	protected void HY_init() {

	}

	@Override
	protected void HY_activity_refresh(Map<String, String> value) {

	}

	@Override
	protected void HY_activity_return(Map<String, String> value) {

	}

	@OnClick(R.id.btn_start)
	void btn_start(View v) {
		Intent intent = new Intent();
		// The "-1" default means that both a missing userid and a saved "-1" count as logged out
		// and lead to login.
		if (MySharedPreference.get("userid", "-1", getApplicationContext()).equals("-1")) {
			intent.setClass(getApplicationContext(), LoginActivity.class);
		} else {
			intent.setClass(getApplicationContext(), MainActivity.class);
		}
		startActivity(intent);
		// Finishing here removes the guide from the back stack.
		finish();
	}

	/** One centred text per page. */
	class GuideAdapter extends PagerAdapter {
		String[] pages;

		GuideAdapter(String[] pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so comparing by identity is
			// enough to match a key to its view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each call builds a new TextView from the outer screen's activity field, and
			// destroyItem removes it again when the page leaves.
			TextView page = new TextView(activity);
			page.setGravity(Gravity.CENTER);
			page.setTextSize(22);
			page.setTextColor(getResources().getColor(R.color.main_red));
			page.setText(pages[position]);
			// The page must be added to the container here, because the pager expects
			// instantiateItem to attach the view it returns.
			container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
