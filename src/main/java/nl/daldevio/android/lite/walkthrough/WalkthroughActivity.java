/*
 * Shows a portrait, swipeable walkthrough. The pages come from the index-to-layout map
 * `pageLayouts`, which drives both the page count and the fragment built for each position. The
 * circle indicator is attached to the pager and reports page changes back to this activity, which
 * relabels the single button. That button moves to the next page; on the last page it marks the
 * walkthrough as seen, saves the settings and closes the activity. Back steps to the previous
 * page, or leaves from the first one.
 */
package nl.daldevio.android.lite.walkthrough;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import nl.daldevio.android.lite.application.App;
import nl.daldevio.android.lite.plus.R;

public class WalkthroughActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    private ViewPager pager;
    private PageAdapter adapter;
    private AppCompatButton button;
    /**
     * Maps page position to layout resource. Its size is the page count used by the adapter, the
     * click handler and `onPageSelected`, so a new entry adds a page everywhere at once.
     */
    private SparseIntArray pageLayouts = new SparseIntArray();

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.walkthrough_main);

        // Keys must run from 0 without gaps, because `getItem` looks pages up by position and
        // `SparseIntArray.get` returns 0 for a missing key.
        pageLayouts.put(0, R.layout.walkthrough_page_1);
        pageLayouts.put(1, R.layout.walkthrough_page_2);
        pageLayouts.put(2, R.layout.walkthrough_page_3);

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new PageAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.titles);
        indicator.setViewPager(pager);
        // Page changes arrive through the indicator, which was bound to the pager on the line
        // above.
        indicator.setOnPageChangeListener(this);
        button = (AppCompatButton) findViewById(R.id.button);
        // The label only changes in `onPageSelected`, so on first display it is whatever the
        // layout sets.
        button.setOnClickListener(nextClickListener);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int pos) {
        Log.d("walkthroughActivity", "pageselected"+pos+"child count="+adapter.getCount());
        // With three pages, positions 0 and 1 show the continue text and position 2 shows the
        // start text.
        if(pos < adapter.getCount() - 1){
            this.button.setText(getResources().getString(R.string.walkthr_continue));
        }else{
            this.button.setText(getResources().getString(R.string.walkthr_start));
        }
    }

    private class PageAdapter extends FragmentStatePagerAdapter {
        public PageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle bundle = new Bundle();
            WalkthroughPageFragment fragment = new WalkthroughPageFragment();
            // The layout id travels in the argument bundle, which `FragmentStatePagerAdapter`
            // keeps when it recreates fragments from saved state.
            bundle.putInt(WalkthroughPageFragment.BUNDLE_TAG, pageLayouts.get(pos));

            fragment.setArguments(bundle);

            return  fragment;
        }

        @Override
        public int getCount() {
            return pageLayouts.size();
        }
    }

    private View.OnClickListener nextClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            // With three pages, a click on page 0 or 1 animates to the next page, and a click on
            // page 2 finishes the activity.
            if(pager.getCurrentItem() < pageLayouts.size() -1){
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            }else{
                // The flag is set before `save()` so the saved settings include it.
                App.getInstance().getSettings().setSeenWalkthrough(true);
                App.getInstance().getSettings().save();
                finish();
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the first page, back closes the activity with result code 42. On any later page it
        // animates one page back instead.
        if(pager.getCurrentItem() == 0){
            setResult(42);
            finish();
            // Called right after `finish()` so the fade animations apply to this closing
            // transition.
            overridePendingTransition(R.anim.hw_fade_in, R.anim.hw_fade_out);
        }else{
            pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        }
    }
}
