/*
 * Hosts the market-hours screen: a two-page pager with time-of-day and day-of-week pages, a
 * time-zone spinner, and best/worst toggle buttons. Spinner choices and toggle taps are relayed to
 * both pages through GHEventListener. ghTimeOfDay and ghDayOfWeek link everything: the adapter
 * hands them out and swaps in restored pages, and the spinner, toggle and page-change handlers
 * call them. isShowingBest and isShowingWorst hold the toggle state, and when a page is selected
 * the active mode is sent to it again. The screen also allows sensor rotation, resizes the pager
 * on orientation change and runs a looping arrow animation until its view is destroyed.
 */
package fragments;

import android.animation.ObjectAnimator;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import interfaces.GHEventListener;

import java.util.TimeZone;

import lv.nortenor.forexhero.MainActivity;
import lv.nortenor.forexhero.R;

import utils.DateUtils;

public class GoldenHoursFragment extends BaseFragment {

    ViewPager viewPager;
    TabLayout tabLayout;
    private AppCompatSpinner timeSpinner;

    private LinearLayout linGHBest;
    private LinearLayout linGHWorst;

    /**
     * At most one is true, since each branch that sets one clears the other. Both false means no
     * panel is shown and the arrow is visible.
     */
    private boolean isShowingBest;
    private boolean isShowingWorst;

    ImageView imgGHThumbUp;
    ImageView imgGHThumbDown;

    TextView txtGHThumbDown;
    TextView txtGHThumbUp;
    ImageView arrow;
    private ObjectAnimator arrowAnimator;

    /**
     * Adapter.getItem returns these same instances, and Adapter.instantiateItem takes back the pages
     * the pager restores without getItem, so the pages shown are the objects that receive listener
     * calls.
     */
    private GHEventListener ghTimeOfDay = new GoldenHoursTimeOfDayFragment();
    private GHEventListener ghDayOfWeek = new GoldenHoursDayOfWeekFragment();

    public static GoldenHoursFragment newInstance(String param1, String param2) {
        GoldenHoursFragment fragment = new GoldenHoursFragment();
        Bundle args = new Bundle();


        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_golden_hours, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lets the screen follow the device sensor into portrait or landscape while this fragment
        // is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        viewPager = view.findViewById(R.id.view_pager);
        tabLayout = view.findViewById(R.id.tab_layout);

        timeSpinner = view.findViewById(R.id.time_spinner);
        // SRC_ATOP tints the spinner's background drawable, including its dropdown arrow, white.
        timeSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        imgGHThumbUp = view.findViewById(R.id.gh_thumb_up);
        imgGHThumbDown = view.findViewById(R.id.gh_thumb_down);

        txtGHThumbUp = view.findViewById(R.id.txt_gh_thumb_up);
        txtGHThumbDown = view.findViewById(R.id.txt_gh_thumb_down);

        arrow = view.findViewById(R.id.gh_arrow);

        animateArrow();

        view.findViewById(R.id.settingsBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).processExitToMenuPressed();
            }
        });

        ((TextView) getActivity().findViewById(R.id.currency)).setText("");
        // With no score view in the activity this returns early, so the spinner, toggles and pager
        // are never set up.
        TextView productScore = getActivity().findViewById(R.id.score);
        if (productScore == null)
            return;

        productScore.setText(R.string.fx_market_hours_title);

        setUpTimeAdapter();

        linGHWorst = view.findViewById(R.id.lin_gh_worst);
        linGHBest = view.findViewById(R.id.lin_gh_best);

        // First tap turns worst mode on: it hides the arrow, shows the description container,
        // tells both pages and restyles both buttons. A second tap hides the panels on both pages
        // and restores the arrow and the unselected look.
        linGHWorst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowingWorst) {
                    arrow.setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.lindesccont).setVisibility(View.VISIBLE);


                    // The page not on screen is called first and the visible one last. Any views
                    // the pages share through the activity are therefore left as the visible page
                    // set them; the day-of-week page writes such views.
                    if (GoldenHoursDayOfWeekFragment.visible) {
                        ghTimeOfDay.onWorstTimeSelected();
                        ghDayOfWeek.onWorstTimeSelected();
                    } else {
                        ghDayOfWeek.onWorstTimeSelected();
                        ghTimeOfDay.onWorstTimeSelected();
                    }


                    isShowingBest = false;
                    isShowingWorst = true;

                    linGHBest.setBackgroundResource(R.drawable.gh_best_worst_left);
                    linGHWorst.setBackgroundResource(R.drawable.gh_best_worst_right_sel);

                    imgGHThumbDown.setImageResource(R.drawable.ic_thumb_down_sel);
                    txtGHThumbDown.setTextColor(getResources().getColor(R.color.color_gh));

                    imgGHThumbUp.setImageResource(R.drawable.ic_thumb_up);
                    txtGHThumbUp.setTextColor(getResources().getColor(android.R.color.white));
                } else {
                    arrow.setVisibility(View.VISIBLE);
                    ghDayOfWeek.hideBestWorst();
                    ghTimeOfDay.hideBestWorst();
                    getView().findViewById(R.id.lindesccont).setVisibility(View.INVISIBLE);

                    linGHWorst.setBackgroundResource(R.drawable.gh_best_worst_right);
                    imgGHThumbUp.setImageResource(R.drawable.ic_thumb_up);
                    txtGHThumbUp.setTextColor(getResources().getColor(android.R.color.white));
                    imgGHThumbDown.setImageResource(R.drawable.ic_thumb_down);
                    txtGHThumbDown.setTextColor(getResources().getColor(android.R.color.white));
                    isShowingWorst = false;
                }
            }
        });

        // Same toggle as the worst button with the roles swapped. The call-order rule above
        // applies here too.
        linGHBest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShowingBest) {

                    getView().findViewById(R.id.lindesccont).setVisibility(View.VISIBLE);

                    arrow.setVisibility(View.INVISIBLE);


                    if (GoldenHoursDayOfWeekFragment.visible) {
                        ghTimeOfDay.onBestTimeSelected();
                        ghDayOfWeek.onBestTimeSelected();
                    } else {
                        ghDayOfWeek.onBestTimeSelected();
                        ghTimeOfDay.onBestTimeSelected();
                    }

                    isShowingWorst = false;
                    isShowingBest = true;

                    linGHWorst.setBackgroundResource(R.drawable.gh_best_worst_right);
                    linGHBest.setBackgroundResource(R.drawable.gh_best_worst_left_sel);

                    imgGHThumbUp.setImageResource(R.drawable.ic_thumb_up_sel);
                    txtGHThumbUp.setTextColor(getResources().getColor(R.color.color_gh));

                    imgGHThumbDown.setImageResource(R.drawable.ic_thumb_down);
                    txtGHThumbDown.setTextColor(getResources().getColor(android.R.color.white));

                } else {
                    arrow.setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.lindesccont).setVisibility(View.INVISIBLE);
                    ghDayOfWeek.hideBestWorst();
                    ghTimeOfDay.hideBestWorst();
                    linGHBest.setBackgroundResource(R.drawable.gh_best_worst_left);

                    imgGHThumbUp.setImageResource(R.drawable.ic_thumb_up);
                    txtGHThumbUp.setTextColor(getResources().getColor(android.R.color.white));

                    imgGHThumbDown.setImageResource(R.drawable.ic_thumb_down);
                    txtGHThumbDown.setTextColor(getResources().getColor(android.R.color.white));

                    isShowingBest = false;
                }
            }
        });


        // Without a pager or tab layout the toggles still work, but no pages are attached.
        if (tabLayout == null || viewPager == null)
            return;


        // The child fragment manager nests the pages inside this fragment.
        viewPager.setAdapter(new GoldenHoursFragment.Adapter(getChildFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // When a mode is on, it is reapplied to the page now shown, so activity-level text
            // reflects that page. With both flags false nothing is sent.
            @Override
            public void onPageSelected(int pos) {
                if (isShowingBest) {
                    if (pos == 0)
                        ghTimeOfDay.onBestTimeSelected();
                    else if (pos == 1)
                        ghDayOfWeek.onBestTimeSelected();
                } else if (isShowingWorst) {
                    if (pos == 0)
                        ghTimeOfDay.onWorstTimeSelected();
                    else if (pos == 1)
                        ghDayOfWeek.onWorstTimeSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Posted to the tab layout's queue so tabs are linked after this setup pass. The tab
        // titles come from Adapter.getPageTitle.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (tabLayout != null && viewPager != null) {
                    tabLayout.setupWithViewPager(viewPager);
                }
            }
        });
    }

    /**
     * The arrow moves 15 px left of its laid-out place and back, 450 ms each way, repeating until
     * the view is destroyed.
     */
    private void animateArrow() {
        ObjectAnimator translationXIndicator = ObjectAnimator.ofFloat(arrow, "translationX", -15, 0);
        translationXIndicator.setDuration(450);
        translationXIndicator.setRepeatCount(ObjectAnimator.INFINITE);
        translationXIndicator.setRepeatMode(ObjectAnimator.REVERSE);
        translationXIndicator.setInterpolator(new AccelerateInterpolator());
        translationXIndicator.start();
        arrowAnimator = translationXIndicator;
    }

    /**
     * Fills the spinner from DateUtils.timeZones and preselects the device zone if its id is in
     * that array. getPosition returns -1 otherwise, and the spinner stays at 0. Each selection the
     * spinner reports sends the index and id to both pages, which keeps their stored index in step
     * with the spinner.
     */
    private void setUpTimeAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                R.layout.time_spinner_txt, DateUtils.timeZones);

        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        timeSpinner.setAdapter(adapter);

        final int tzPosition = adapter.getPosition(TimeZone.getDefault().getID());
        if (tzPosition != -1) {
            timeSpinner.setSelection(tzPosition);
        }

        timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i indexes the same array the adapter shows, so timeZones[i] is the id the user
                // picked. Example: picking position 3 sends (3, timeZones[3]).
                ghDayOfWeek.onTimeZoneChanged(i, DateUtils.timeZones[i]);
                ghTimeOfDay.onTimeZoneChanged(i, DateUtils.timeZones[i]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The arrow animator repeats forever, so it is cancelled with the view. It is created before
     * any early return in onViewCreated, so it is set here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        arrowAnimator.cancel();
    }

    /**
     * Switches the pager height between the portrait and landscape dimensions. getView must be
     * non-null when this runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        boolean isPortrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;

        ViewPager pager = getView().findViewById(R.id.view_pager);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pager.getLayoutParams();
        // getDimension gives pixels as a float; the cast drops the fraction.
        layoutParams.height = (int) getResources().getDimension(isPortrait ? R.dimen.gh_time_of_day_content_height : R.dimen.gh_time_of_day_content_height_land);
        pager.setLayoutParams(layoutParams);

        getView().invalidate();
    }

    /**
     * Two fixed pages: position 0 is time of day, position 1 is day of week. The pager calls
     * getItem only for pages its FragmentManager does not already hold.
     */
    private class Adapter extends FragmentPagerAdapter {

        public Adapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @NonNull
        @Override
        public Fragment getItem(int pos) {
            // The cast holds because both fields hold fragment instances.
            return (Fragment) (pos == 0 ? ghTimeOfDay : ghDayOfWeek);
        }

        /**
         * Position 0 is stored in ghTimeOfDay and any other position in ghDayOfWeek, matching
         * getItem. The cast needs every page to implement GHEventListener.
         */
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int pos) {
            Object page = super.instantiateItem(container, pos);
            if (pos == 0)
                ghTimeOfDay = (GHEventListener) page;
            else
                ghDayOfWeek = (GHEventListener) page;
            return page;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels once setupWithViewPager has run.
            return getActivity().getString(position == 0 ? R.string.fx_market_hours_time_of_day_button : R.string.fx_market_hours_day_of_week_button);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
