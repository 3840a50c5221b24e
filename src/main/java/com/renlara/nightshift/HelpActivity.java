/*
 * Runs a three-page swipe guide whose pages are fragments built on demand by a
 * FragmentPagerAdapter. A page-change listener keeps three indicator views in step with the pager
 * and swaps the next button for the done label on the last page. The next button moves the pager
 * one page forward, while the done label and one more view both finish the activity. Destroying
 * the activity stores "helpShowed" in Prefs, which MainActivity reads on startup to decide whether
 * to open this guide with the "start" extra.
 */
package com.renlara.nightshift;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlara.base.MyApplication;
import com.renlara.nightshift.utils.Prefs;

import nightshift.bluelightfilter.nightmode.R;

/**
 * Shows guides when first opened and when clicked the guide button on the drawer.
 */
public class HelpActivity extends com.renlara.base.ui.BaseActivity {

    /**
     * One indicator per page, in page order; the length must equal the adapter count of 3 because
     * onPageSelected treats position length-1 as the last page.
     */
    private View[] indicators;
    private TextView doneText;
    private View nextButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a0);

        indicators = new View[]{findViewById(R.id.ci), findViewById(R.id.cj), findViewById(R.id.ck)};
        doneText = ((TextView) findViewById(R.id.cl));
        nextButton = findViewById(R.id.ch);

        // MainActivity's first-run launch passes start=true, which replaces the done label's text
        // with another string; launches from the drawer or menu keep the layout's text.
        if(getIntent()!= null && getIntent().getBooleanExtra("start", false)) {
            doneText.setText(R.string.ce);
        }

        // The pager opens on page 0 without a page change, so the first indicator is selected here
        // rather than by the listener.
        indicators[0].setSelected(true);
        final ViewPager viewPager = (ViewPager)findViewById(R.id.cg);
        // Page change listener: scrolled, selected, scroll state changed
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                for(int k=0; k<indicators.length; k++) {
                    indicators[k].setSelected(k==position);
                }

                // With three indicators only position 2 shows the done label; positions 0 and 1
                // show the next button instead.
                if(position==indicators.length-1) {
                    doneText.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.GONE);
                }else {
                    doneText.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 or 1 yields page three, so getCount must stay at 3 for
                // the mapping to hold.
                return  position==0? new HelpPageOne() : (position==1 ? new HelpPageTwo() : new HelpPageThree());
            }

            @Override
            public int getCount() {
                return 3;
            }
        });

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HelpActivity.this.finish();
            }
        };

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next button is hidden on the last page, so this step is only reachable while
                // a further page exists.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });

        doneText.setOnClickListener(closeListener);
        findViewById(R.id.cm).setOnClickListener(closeListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Written on every destroy, whether the guide was finished through done, the close view or
        // the back key.
        Prefs.putBoolean("helpShowed", true);
    }

    public static class HelpPageOne extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ag, container, false);
            // Sizes the image area to the screen width scaled by 870/1080, keeping the same
            // proportions on every screen; for example, a 720 px wide screen gives a height of
            // 580.
            view.findViewById(R.id.dz).getLayoutParams().height = (int) (MyApplication.getScreenWidth() * 870 / 1080f);
            return view;
        }
    }

    public static class HelpPageTwo extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ah, container, false);
            view.findViewById(R.id.dz).getLayoutParams().height = (int) (MyApplication.getScreenWidth() * 870 / 1080f);
            return view;
        }
    }

    public static class HelpPageThree extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.ai, container, false);
            view.findViewById(R.id.dz).getLayoutParams().height = (int) (MyApplication.getScreenWidth() * 870 / 1080f);
            return view;
        }
    }

}
