/*
 * Draws the week as seven square tiles in a row and places a marker line and a time label over the
 * tile and hour that match the current time in a chosen zone. Tile size comes from the display
 * width. It is recomputed, and the row rebuilt, on configuration change. The marker is placed
 * after a 500 ms delay so the tiles already have a position. A main-thread handler reruns
 * monitorRunnable every minute. The parent calls the GHEventListener methods to switch zone (kept
 * in curTZIdx) or to show best or worst panels; these edit views in this fragment's layout and in
 * the activity.
 */
package fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import interfaces.GHEventListener;

import lv.nortenor.forexhero.R;

import org.joda.time.DateTimeZone;

import utils.DateUtils;
import utils.OSUtils;

public class GoldenHoursDayOfWeekFragment extends BaseFragment implements GHEventListener {

    /**
     * Filled by generateGrids; moveLineView reads slot dayOfWeek - 1, so the day number it gets
     * must run 1 to 7.
     */
    View dayGrids[] = new View[7];

    /**
     * Index into DateUtils.timeZones of the zone last passed to onTimeZoneChanged. It is 0 until
     * then, although onViewCreated places the marker using the device default zone.
     */
    private int curTZIdx;

    private LinearLayout linGrids;


    private TextView seekTimeOfDay;


    private View seekIndicator;


    private TextView txtCurrTime;

    private Handler minuteHandler;


    TextView txtBestWorst1;
    TextView txtBestWorst2;
    TextView txtBestWorst3;

    /**
     * Display width, then the side of one tile. Example: width 1080 and getDip(60) = 180 give
     * (1080 - 180) / 7 = 128, since integer division drops the remainder.
     */
    int w;
    int part7;

    /**
     * Static so the parent can read it without a reference to this page. It is true while the page
     * is both menu-visible and resumed.
     */
    public static boolean visible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gh_day_of_week, container, false);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        visible = menuVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets back what onPause cleared when this is the page shown.
        visible = isMenuVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        w = OSUtils.getDisplayWidth(getActivity());
        part7 = (w - OSUtils.getDip(getActivity(), 60)) / 7;

        linGrids = view.findViewById(R.id.lingrids_dayofweek);

        generateGrids();


        seekTimeOfDay = view.findViewById(R.id.seek_time_of_day);
        seekIndicator = view.findViewById(R.id.line_seek);

        // These text views belong to the activity layout, not to this fragment's view, so they are
        // looked up on the activity.
        txtBestWorst1 = getActivity().findViewById(R.id.txt_best_worst_1);
        txtBestWorst2 = getActivity().findViewById(R.id.txt_best_worst_2);
        txtBestWorst3 = getActivity().findViewById(R.id.txt_best_worst_3);

        txtCurrTime = getActivity().findViewById(R.id.txt_time);

        // Delayed so the new tiles have been laid out. Before layout getLeft and getMeasuredWidth
        // are 0, which would put the marker at the start of the row.
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                moveLineView(DateTimeZone.getDefault().getID());
            }
        }, 500);
        seekTimeOfDay.setText(DateUtils.getCurrentTimeFromTimeZone(DateTimeZone.getDefault().getID()));

        minuteHandler = new Handler(getActivity().getMainLooper());
        checkTimeEveryMinute();
    }

    /**
     * Rebuilds the row. Each of the seven part7 x part7 tiles is followed by a transparent 5 dp
     * spacer of the same height. dayGrids is refilled with the new tiles, so moveLineView measures
     * views that are on screen. Tiles 5 and 6 get the dark color.
     */
    private void generateGrids() {
        int divider = OSUtils.getDip(getActivity(), 5);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(part7, part7);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(divider, part7);
        // Without this, a rerun on configuration change would append a second row.
        linGrids.removeAllViews();

        View firstDivider = new View(getActivity());
        firstDivider.setBackgroundColor(Color.TRANSPARENT);
        firstDivider.setLayoutParams(layoutParams1);


        int c = 0;
        for (int i = 0; i < 7; i++) {
            View v = new View(getActivity());
            v.setBackgroundColor(getResources().getColor(i == 5 || i == 6 ? R.color.bg_dark : R.color.btn_day_of_week_item));
            v.setLayoutParams(layoutParams);

            View l = new View(getActivity());
            l.setBackgroundColor(Color.TRANSPARENT);
            l.setLayoutParams(layoutParams1);


            linGrids.addView(v);
            linGrids.addView(l);

            dayGrids[c++] = v;
        }
    }


    /**
     * Marker x is the tile's left edge plus hour times a 24th of the tile width, plus 16 dp.
     * Example: left 256, width 128, hour 15 gives 128 / 24 = 5 and 256 + 75 = 331 before the
     * offset. The label goes 23 dp left of that. Each animator has equal start and end values, so
     * it only sets x to pos.
     */
    private synchronized void moveLineView(String timeZone) {
        int hourOfDay = DateUtils.getCurrentTimeZoneHourOfDay(timeZone);

        // Before generateGrids has run the slot is null, so nothing is moved.
        if (dayGrids[DateUtils.getCurrentTimeZoneDayOfWeek(timeZone) - 1] == null)
            return;

        int pos = (dayGrids[DateUtils.getCurrentTimeZoneDayOfWeek(timeZone) - 1].getLeft() + (dayGrids[DateUtils.getCurrentTimeZoneDayOfWeek(timeZone) - 1].getMeasuredWidth() / 24) * hourOfDay) + OSUtils.dpToPx(16);

        ObjectAnimator translationXLine = ObjectAnimator.ofFloat(seekIndicator, "x",
                pos, pos);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(translationXLine);
        if (seekIndicator != null) {
            animatorSet.start();
        }

        ObjectAnimator translationXIndicator = ObjectAnimator.ofFloat(seekTimeOfDay, "x",
                pos - OSUtils.getDip(getActivity(), 23), pos - OSUtils.getDip(getActivity(), 23));
        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(translationXIndicator);
        animatorSet2.start();
    }

    /**
     * Recomputes the tile size for the new width and rebuilds the row. After layout it places the
     * marker for the stored zone index rather than the device zone.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        w = OSUtils.getDisplayWidth(getActivity());
        part7 = (w - OSUtils.getDip(getActivity(), 60)) / 7;

        generateGrids();

        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                moveLineView(DateUtils.timeZones[curTZIdx]);
            }
        }, 500);
        seekTimeOfDay.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[curTZIdx]));
    }

    /**
     * Updates both clock labels and the marker, then reposts itself. Ticks are 60 s after the
     * previous run, not aligned to minute boundaries.
     */
    private final Runnable monitorRunnable = new Runnable() {
        @Override
        public void run() {
            txtCurrTime.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[curTZIdx]));
            seekTimeOfDay.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[curTZIdx]));
            moveLineView(DateUtils.timeZones[curTZIdx]);

            minuteHandler.postDelayed(monitorRunnable, 60000);
        }
    };

    /**
     * Stops the minute loop so that it does not keep writing to views of a destroyed layout.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        minuteHandler.removeCallbacks(monitorRunnable);
    }

    /**
     * Moves the marker and label at once. The index is stored for later minute ticks and
     * configuration changes. Called before onViewCreated, the null tiles and the null check make
     * it a no-op apart from storing the index.
     */
    @Override
    public void onTimeZoneChanged(int idx, String timeZone) {
        moveLineView(timeZone);
        if (seekTimeOfDay != null)
            seekTimeOfDay.setText(DateUtils.getCurrentTimeFromTimeZone(timeZone));
        this.curTZIdx = idx;
    }

    /**
     * Shows the best bars and numbers, one line of best-time text and only the first number badge.
     * getView must be non-null, so this needs the view to exist.
     */
    @Override
    public void onBestTimeSelected() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.GONE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.VISIBLE);
        txtBestWorst1.setText(R.string.fx_market_hours_week_best_time_1);
        txtBestWorst2.setText("");
        txtBestWorst3.setText("");


        getActivity().findViewById(R.id.txt_best_worst_num_1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_2).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_3).setVisibility(View.INVISIBLE);

        getView().findViewById(R.id.linworst_numbers).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.linbest_numbers).setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of onBestTimeSelected: worst bars and numbers, two text lines, and the first two
     * badges visible.
     */
    @Override
    public void onWorstTimeSelected() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.GONE);
        txtBestWorst1.setText(R.string.fx_market_hours_week_worst_time_1);
        txtBestWorst2.setText(R.string.fx_market_hours_week_worst_time_2);
        txtBestWorst3.setText("");

        getActivity().findViewById(R.id.txt_best_worst_num_1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_2).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_3).setVisibility(View.INVISIBLE);

        getView().findViewById(R.id.linworst_numbers).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.linbest_numbers).setVisibility(View.INVISIBLE);
    }

    /**
     * Hides only this fragment's bars and number rows. The activity's text views and badges are
     * left as they are.
     */
    @Override
    public void hideBestWorst() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.GONE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.GONE);
        getView().findViewById(R.id.linworst_numbers).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.linbest_numbers).setVisibility(View.INVISIBLE);
    }

    /**
     * Removing first means repeated calls never start a second loop. The first tick runs on the
     * next pass of the main loop, not after a minute.
     */
    private void checkTimeEveryMinute() {
        minuteHandler.removeCallbacks(monitorRunnable);
        minuteHandler.post(monitorRunnable);
    }
}
