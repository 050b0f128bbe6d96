/*
 * Keeps a banner slider's dot indicators in step with its pager. Each time a page is selected, it
 * asks the fragment to rebuild the dots with that page marked active. Scroll and scroll-state
 * callbacks do nothing.
 */
package app.home;

import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

class BannerPageListener implements ViewPager.OnPageChangeListener {
    final HomeFragment fragment;
    final LinearLayout layout;
    final BannerAdapter adapter;
    final ViewPager pager;
    BannerPageListener(HomeFragment fragment, LinearLayout layout, BannerAdapter adapter, ViewPager pager) {
        this.fragment = fragment;
        this.layout = layout;
        this.adapter = adapter;
        this.pager = pager;
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // The count is read on every call, so the dots follow the adapter's size at that moment.
        fragment.buildIndicators(layout, adapter.getCount(), position, pager);
    }
}
