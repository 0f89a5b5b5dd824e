/*
 * Shows a horizontal day timeline with four trading-session rows, a 25-cell grid per row, a
 * draggable time slider and a row of 25 bars whose selected bar gets a value label. onViewCreated
 * sizes everything from the screen width, wires the slider listener and starts a main-thread loop
 * that snaps the slider to the current percent of the day every 7 seconds unless the user is
 * sliding. Slider changes move the indicator, time label and bar label, and recolour each session
 * row. The seekBarUpdating flag, part25/w and curTZIdx are shared by these paths. GHEventListener
 * callbacks switch the time zone and the best/worst overlays.
 */
package fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import graphics.TimeLineTextsView;
import graphics.TimeLineView;
import graphics.TimeSlider;

import interfaces.GHEventListener;

import lv.nortenor.forexhero.R;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import utils.DateUtils;
import utils.OSUtils;

public class GoldenHoursTimeOfDayFragment extends BaseFragment implements GHEventListener {
    /**
     * Static, so one flag is shared by every instance; set true on resume and to the inverse of
     * the hidden state on each hide or show.
     */
    public static boolean visible = false;

    TimeLineView tl;
    TimeLineTextsView tlt;
    TextView txtCurrDate, txtCurrTime, txtSliderTime, txtVolumeDesc;
    TextView txtBestWorst1, txtBestWorst2, txtBestWorst3;
    LinearLayout linSidney, linTokyo, linLondon, linNewYork, linGrids;
    TimeSlider seekBarTimeOfDay;
    View seekBarIndicator;

    /**
     * w is the usable width in pixels (display width minus 32dp minus 24px) and part25 is one of
     * 25 equal cells; if dpToPx(32) returns 96 on a 1080px display, w is 960 and part25 is 38
     * after integer division.
     */
    int part25, w;

    /**
     * Indices 0 to 24 match the ds0..ds24 views; moveLineView hit-tests the parents stored in the
     * next array, not the bars themselves.
     */
    private View[] dsImgIDs = new View[25];
    private ViewGroup[] dsImgParentIDs = new ViewGroup[25];
    /**
     * One label per bar, indexed the same way as dsImgIDs, so both arrays must keep 25 entries.
     */
    private String[] volIDs = {"$0.56 Trillion", "$0.74 Trillion", "$1.51 Trillion", "$1.62 Trillion", "$1.34 Trillion",
            "$1.13 Trillion", "$0.95 Trillion", "$0.74 Trillion", "$1.23 Trillion", "$2.75 Trillion", "$3.99 Trillion",
            "$3.32 Trillion", "$3.03 Trillion", "$2.64 Trillion", "$2.26 Trillion", "$4.27 Trillion", "$4.94 Trillion",
            "$5.3 Trillion", "$4 Trillion", "$2.36 Trillion", "$1.63 Trillion", "$1.41 Trillion", "$1.13 Trillion",
            "$0.56 Trillion", "$0.56 Trillion"};

    /**
     * Index into DateUtils.timeZones; stays 0 when onViewCreated finds no entry matching the
     * default zone.
     */
    private int curTZIdx;
    /**
     * Session bounds on the slider's progress scale; Sydney has no start field and is tested from
     * 0 inclusive, the other three are tested with strict comparisons.
     */
    private int sidneyEndPercent = 36;
    private int tokyoStartPercent = 8, tokyoEndPercent = 45, londonStartPercent = 42, londonEndPercent = 80;
    private int newYorkStartPercent = 64, newYorkEndPercent = 100;

    private Handler defaultPosHandler;
    /**
     * True only while code sets the slider progress itself, so the listener skips moveLineView;
     * the caller then calls moveLineView once with the same value.
     */
    private boolean seekBarUpdating = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gh_time_of_day, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        System.out.println("@@@@@@@@@@@@ hidden changed");
        visible = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("@@@@@@@@@@@@ hidden changed");
        visible = !hidden;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Must run before setCountryLinHeight and generateGrids, which both size views from
        // part25.
        getPart25();

        Configuration config = getResources().getConfiguration();
        // generateGrids reads this field, so it is set before the grids are built below.
        isLargeScreen = config.screenWidthDp > 500;

        txtVolumeDesc = rootView.findViewById(R.id.volume_desc);
        // These views are looked up in the activity's layout rather than rootView, so the
        // activity's own content must already be inflated.
        txtCurrDate = getActivity().findViewById(R.id.txt_date);
        txtCurrTime = getActivity().findViewById(R.id.txt_time);
        txtSliderTime = getActivity().findViewById(R.id.txt_slider_time);
        tl = rootView.findViewById(R.id.time_line);
        tlt = rootView.findViewById(R.id.time_line_texts);
        txtCurrDate.setText(DateUtils.getCurrentMonthAndDate());
        txtCurrTime.setText(DateUtils.getCurrentTime());
        txtBestWorst1 = getActivity().findViewById(R.id.txt_best_worst_1);
        txtBestWorst2 = getActivity().findViewById(R.id.txt_best_worst_2);
        txtBestWorst3 = getActivity().findViewById(R.id.txt_best_worst_3);

        linSidney = rootView.findViewById(R.id.linsidney);
        linTokyo = rootView.findViewById(R.id.lintokyo);
        linLondon = rootView.findViewById(R.id.linlondon);
        linNewYork = rootView.findViewById(R.id.linnewyork);

        setCountryLinHeight(linSidney);
        setCountryLinHeight(linTokyo);
        setCountryLinHeight(linLondon);
        setCountryLinHeight(linNewYork);

        // Each listener also installs a touch listener on the same row in its constructor.
        linSidney.setOnLongClickListener(new TradingLocationClickListener(linSidney));
        linTokyo.setOnLongClickListener(new TradingLocationClickListener(linTokyo));
        linLondon.setOnLongClickListener(new TradingLocationClickListener(linLondon));
        linNewYork.setOnLongClickListener(new TradingLocationClickListener(linNewYork));

        linGrids = rootView.findViewById(R.id.lingrids);
        // All four grid containers get the same 25 cells, so their columns line up with the
        // session rows.
        generateGrids(linGrids);

        LinearLayout lingrids1 = rootView.findViewById(R.id.lingrids1);
        generateGrids(lingrids1);

        LinearLayout lingrids2 = rootView.findViewById(R.id.lingrids2);
        generateGrids(lingrids2);

        LinearLayout lingrids3 = rootView.findViewById(R.id.lingrids3);
        generateGrids(lingrids3);

        // post only queues the runnable, so its first run comes after this method returns, once
        // seekBarTimeOfDay and the bar arrays below are assigned.
        defaultPosHandler = new Handler(getActivity().getMainLooper());
        checkPositionEvery7secs();

        dsImgIDs[0] = rootView.findViewById(R.id.ds0);
        dsImgIDs[1] = rootView.findViewById(R.id.ds1);
        dsImgIDs[2] = rootView.findViewById(R.id.ds2);
        dsImgIDs[3] = rootView.findViewById(R.id.ds3);
        dsImgIDs[4] = rootView.findViewById(R.id.ds4);
        dsImgIDs[5] = rootView.findViewById(R.id.ds5);
        dsImgIDs[6] = rootView.findViewById(R.id.ds6);
        dsImgIDs[7] = rootView.findViewById(R.id.ds7);
        dsImgIDs[8] = rootView.findViewById(R.id.ds8);
        dsImgIDs[9] = rootView.findViewById(R.id.ds9);
        dsImgIDs[10] = rootView.findViewById(R.id.ds10);
        dsImgIDs[11] = rootView.findViewById(R.id.ds11);
        dsImgIDs[12] = rootView.findViewById(R.id.ds12);
        dsImgIDs[13] = rootView.findViewById(R.id.ds13);
        dsImgIDs[14] = rootView.findViewById(R.id.ds14);
        dsImgIDs[15] = rootView.findViewById(R.id.ds15);
        dsImgIDs[16] = rootView.findViewById(R.id.ds16);
        dsImgIDs[17] = rootView.findViewById(R.id.ds17);
        dsImgIDs[18] = rootView.findViewById(R.id.ds18);
        dsImgIDs[19] = rootView.findViewById(R.id.ds19);
        dsImgIDs[20] = rootView.findViewById(R.id.ds20);
        dsImgIDs[21] = rootView.findViewById(R.id.ds21);
        dsImgIDs[22] = rootView.findViewById(R.id.ds22);
        dsImgIDs[23] = rootView.findViewById(R.id.ds23);
        dsImgIDs[24] = rootView.findViewById(R.id.ds24);

        // Each ds view must have a ViewGroup parent; the cast fails otherwise.
        int i = 0;
        for (View v: dsImgIDs) {
            dsImgParentIDs[i++] = (ViewGroup) v.getParent();
        }

        seekBarTimeOfDay = rootView.findViewById(R.id.seek_time_of_day);
        seekBarIndicator = rootView.findViewById(R.id.line_seek);

        // onProgressChanged fires for both drags and programmatic setProgress; the flag only
        // suppresses moveLineView, while row colours are recomputed in both cases.
        seekBarTimeOfDay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressPh, boolean fromUser) {
                if (!seekBarUpdating)
                    moveLineView(progressPh);
                checkIfCurrentTimeOverlapsTradeTimes(progressPh);
            }
        });

        // The flag is false here, so the listener already calls moveLineView; the explicit call
        // repeats it with the same progress.
        seekBarTimeOfDay.setProgress(getPercentOfDay());
        moveLineView(seekBarTimeOfDay.getProgress());

        checkIfCurrentTimeOverlapsTradeTimes(getPercentOfDay());

        txtSliderTime.setText(DateUtils.getCurrentTime());

        // Picks the first timeZones entry whose text contains either the zone's short name at the
        // current instant, which changes with daylight saving, or its numeric offset, then selects
        // it in the spinner and rebases the timeline texts.
        DateTimeZone timeZone = DateTimeZone.getDefault();
        long instant = DateTime.now().getMillis();
        DateTimeFormatter offsetFormatter = DateTimeFormat.forPattern("ZZ"); // GMT+11:00 -> +11:00
        String timeZoneOffsetFormatted = offsetFormatter.print(Instant.now().getMillis());
        int tzIdx = 0;
        for (String tz: DateUtils.timeZones) {
            if (tz.contains(timeZone.getShortName(instant)) || tz.contains(timeZoneOffsetFormatted)) {
                curTZIdx = tzIdx;
                ((AppCompatSpinner) getActivity().findViewById(R.id.time_spinner)).setSelection(tzIdx);
                tlt.setBaseTime(timeZone.getID());
                tlt.invalidate();
                break;
            }
            tzIdx++;
        }

        correctNewYorkLine();
    }

    /**
     * Weight 0.64 matches newYorkStartPercent / 100; does nothing when the fragment has no view.
     */
    private void correctNewYorkLine() {
        if (getView() != null) {
            View linNewYork = getView().findViewById(R.id.linnewyork_ph);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) linNewYork.getLayoutParams();
            lp.weight = 0.64f;
            linNewYork.setLayoutParams(lp);
        }
    }

    /**
     * Percent of the day in the device's default zone, truncated toward zero, so 37.9 becomes 37.
     */
    private int getPercentOfDay() {
        return (int) DateUtils.getPercentageOfDay(DateTimeZone.getDefault().getID());
    }

    /**
     * A session counts as ended when its formatted time difference contains the first 7 characters
     * of the "market opens in" string; the other three checks use the same test on their own row
     * id.
     */
    private boolean isSidneySessionEnd() {
        String timeDiffStrFormatted = DateUtils.getFormattedTimeDiff(getActivity(), R.id.linsidney);
        String compareStr = getString(R.string.fx_market_hours_market_opens_in_hrs_min);
        compareStr = compareStr.substring(0, 7);
        if (timeDiffStrFormatted.contains(compareStr))
            return true;
        else
            return false;
    }

    private boolean isTokyoSessionEnd() {
        String timeDiffStrFormatted = DateUtils.getFormattedTimeDiff(getActivity(), R.id.lintokyo);
        String compareStr = getString(R.string.fx_market_hours_market_opens_in_hrs_min);
        compareStr = compareStr.substring(0, 7);
        if (timeDiffStrFormatted.contains(compareStr))
            return true;
        else
            return false;
    }

    private boolean isLondonSessionEnd() {
        String timeDiffStrFormatted = DateUtils.getFormattedTimeDiff(getActivity(), R.id.linlondon);
        String compareStr = getString(R.string.fx_market_hours_market_opens_in_hrs_min);
        compareStr = compareStr.substring(0, 7);
        if (timeDiffStrFormatted.contains(compareStr))
            return true;
        else
            return false;
    }

    private boolean isNewYorkSessionEnd() {
        String timeDiffStrFormatted = DateUtils.getFormattedTimeDiff(getActivity(), R.id.linnewyork);
        String compareStr = getString(R.string.fx_market_hours_market_opens_in_hrs_min);
        compareStr = compareStr.substring(0, 7);
        if (timeDiffStrFormatted.contains(compareStr))
            return true;
        else
            return false;
    }

    /**
     * A row gets the shadow0 drawable only when its session has not ended and progress lies in its
     * range; otherwise it gets bg_dark. With progress 50: Sydney (above 36) is dark, Tokyo (not
     * below 45) is dark, London (42 to 80) is highlighted if open, New York (not above 64) is
     * dark.
     */
    private void checkIfCurrentTimeOverlapsTradeTimes(int progress) {
        int percentageOfDay = getPercentOfDay();

        if (!isSidneySessionEnd() && (
                (progress >= 0 && progress <= sidneyEndPercent)
                        && (!isSidneySessionEnd() || (percentageOfDay >= 0 && percentageOfDay <= sidneyEndPercent)))
        ) {
            // The background is cleared first so the drawable replaces a colour left by an earlier
            // call.
            linSidney.setBackground(null);
            linSidney.setBackgroundResource(R.drawable.shadow0);
        } else {
            linSidney.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }

        if (!isTokyoSessionEnd() && (
                (progress > tokyoStartPercent && progress < tokyoEndPercent)
                        && (!isTokyoSessionEnd() || (percentageOfDay > tokyoStartPercent && percentageOfDay < tokyoEndPercent)))
        ) {
            linTokyo.setBackground(null);
            linTokyo.setBackgroundResource(R.drawable.shadow0);
        } else {
            linTokyo.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }

        if (!isLondonSessionEnd() && (
                (progress > londonStartPercent && progress < londonEndPercent)
                        && (!isLondonSessionEnd() || (percentageOfDay > londonStartPercent && percentageOfDay < londonEndPercent)))
        ) {
            linLondon.setBackground(null);
            linLondon.setBackgroundResource(R.drawable.shadow0);
        } else {
            linLondon.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }

        if (!isNewYorkSessionEnd() && (
                (progress > newYorkStartPercent && progress < newYorkEndPercent)
                && (!isNewYorkSessionEnd() || (percentageOfDay > newYorkStartPercent && percentageOfDay < newYorkEndPercent)))
        ) {
            linNewYork.setBackground(null);
            linNewYork.setBackgroundResource(R.drawable.shadow0);
        } else {
            linNewYork.setBackgroundColor(getResources().getColor(R.color.bg_dark));
        }
    }

    /**
     * Width above 500dp; updated in onViewCreated and onConfigurationChanged before any grid
     * rebuild.
     */
    boolean isLargeScreen;

    /**
     * Rebuilds the 25 cells from scratch, so repeated calls on configuration change do not append.
     * Cells are part25 wide and twice that high in portrait on narrow screens: with part25 38 that
     * is 38 by 76 px, else 38 by 38.
     */
    private void generateGrids(LinearLayout linHourContainer) {
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(part25, isPortrait & !isLargeScreen ? part25 * 2 : part25);
        // All cells share this one LayoutParams object; the right and bottom margins leave 1px
        // gaps between cells.
        lp.setMargins(0, 0, 1, 1);

        linHourContainer.removeAllViews();

        for (int i = 0; i < 25; i++) {
            View v = new View(getActivity());
            v.setBackgroundColor(getResources().getColor(R.color.bg_gh_grid));
            v.setLayoutParams(lp);
            linHourContainer.addView(v, lp);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The runnable reposts itself every 7 seconds; removing it here stops it touching views
        // after they are gone.
        defaultPosHandler.removeCallbacks(monitorPosRunnable);
    }

    private void getPart25() {
        w = OSUtils.getDisplayWidth(getActivity()) - OSUtils.dpToPx(32) - 24;
        part25 = w / 25;
    }

    /**
     * xPos scales progress onto w with multiplication before division to keep integer precision: w
     * 960 and a max of 100 give 480 at progress 50.
     */
    private synchronized void moveLineView(int progressPh) {
        int xPos = w * progressPh / seekBarTimeOfDay.getMax();

        // Start and end values are equal, so each animator just places the view at the slider's x.
        ObjectAnimator tranlationX = ObjectAnimator.ofFloat(seekBarIndicator, "x", seekBarTimeOfDay.getSliderXPos(), seekBarTimeOfDay.getSliderXPos());
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(tranlationX);
        animatorSet.start();

        // The time label sits 35dip left of the slider position.
        tranlationX = ObjectAnimator.ofFloat(txtSliderTime, "x", seekBarTimeOfDay.getSliderXPos() - OSUtils.getDip(getActivity(), 35), seekBarTimeOfDay.getSliderXPos() - OSUtils.getDip(getActivity(), 35));
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(tranlationX);
        animatorSet.start();

        txtSliderTime.setText(DateUtils.getCurrentTimeFromPercent(progressPh, DateUtils.timeZones[curTZIdx]));

        // Finds the bar whose parent spans the slider x; when none does the loop ends with i at 25
        // and the method returns below, after the indicator and time label have moved.
        int i = 0;
        for (ViewGroup v : dsImgParentIDs) {
            if (v.getLeft() <= seekBarTimeOfDay.getSliderXPos() &&
                    v.getRight() >= seekBarTimeOfDay.getSliderXPos())
                break;
            i++;
        }

        if (i < 0 || i > dsImgIDs.length - 1)
            return;

        // getTop is 0 before the view is laid out, so w / 2 serves as the vertical anchor in that
        // case.
        int dsTop;
        if (dsImgIDs[i].getTop() == 0)
            dsTop = w / 2;
        else
            dsTop = dsImgIDs[i].getTop();

        // Within 100dip of the right end, the label shifts 100dip left so it stays on screen.
        if (w - seekBarTimeOfDay.getSliderXPos() < OSUtils.getDip(getActivity(), 100))
            xPos -= OSUtils.getDip(getActivity(), 100);

        // The value label goes 20dip right of xPos and 60dip below the chosen bar's top.
        tranlationX = ObjectAnimator.ofFloat(txtVolumeDesc, "x", xPos + OSUtils.getDip(getActivity(), 20), xPos + OSUtils.getDip(getActivity(), 20));
        ObjectAnimator tranlationY = ObjectAnimator.ofFloat(txtVolumeDesc, "y", dsTop + OSUtils.getDip(getActivity(), 60), dsTop + OSUtils.getDip(getActivity(), 60));
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(tranlationX, tranlationY);
        animatorSet.start();

        txtVolumeDesc.setText(volIDs[i]);

        // Only fully opaque bars are dimmed to 0.5 before the chosen bar is made opaque; bars at
        // any other alpha keep it.
        for (View iv: dsImgIDs) {
            if (iv.getAlpha() == 1)
                iv.setAlpha(0.5f);
        }

        dsImgIDs[i].setAlpha(1.0f);
    }

    /**
     * Recomputes cell size and screen class, then resizes rows and rebuilds all four grids with
     * the new values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getPart25();
        isLargeScreen = newConfig.screenWidthDp > 500;

        setCountryLinHeight(linSidney);
        setCountryLinHeight(linTokyo);
        setCountryLinHeight(linLondon);
        setCountryLinHeight(linNewYork);

        generateGrids(linGrids);

        LinearLayout lingrids1 = getView().findViewById(R.id.lingrids1);
        generateGrids(lingrids1);

        LinearLayout lingrids2 = getView().findViewById(R.id.lingrids2);
        generateGrids(lingrids2);

        LinearLayout lingrids3 = getView().findViewById(R.id.lingrids3);
        generateGrids(lingrids3);

        // The resync runs 100 ms later; moveLineView reads slider and bar positions as laid out at
        // the moment it runs.
        Handler h = new Handler(getActivity().getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                int percentOfDay = getPercentOfDay();
                // Same guard as the 7-second loop: suppress the listener's move, then move once
                // explicitly.
                seekBarUpdating = true;
                seekBarTimeOfDay.setProgress(percentOfDay);
                seekBarUpdating = false;
                moveLineView(percentOfDay);
                seekBarTimeOfDay.invalidate();
            }
        }, 100);

        // Rebased with the timeZones entry for curTZIdx rather than a zone ID.
        tlt.setBaseTime(DateUtils.timeZones[curTZIdx]);
    }

    /**
     * Uses the same height rule as generateGrids so each row matches its grid cells, but reads the
     * configuration directly instead of isLargeScreen.
     */
    private void setCountryLinHeight(LinearLayout lin) {
        Configuration config = getResources().getConfiguration();
        int orientation = config.orientation;
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isLargeWidth = config.screenWidthDp > 500;

        LinearLayout.LayoutParams llph = (LinearLayout.LayoutParams) lin.getLayoutParams();
        llph.height = isPortrait & !isLargeWidth ? part25 * 2 : part25;
        lin.setPadding(0, 0, 0, 0);
        lin.setGravity(Gravity.CENTER);
        lin.setLayoutParams(llph);
    }

    @Override
    public void onTimeZoneChanged(int tzIndex, String tzID) {
        if (tlt != null && seekBarTimeOfDay != null && txtSliderTime != null && txtCurrTime != null) {
            tlt.setBaseTime(tzID);
            tlt.invalidate();
            curTZIdx = tzIndex;
            // Progress still comes from the default zone; only the displayed times use the chosen
            // zone. The flag is not set, so the listener moves the line.
            seekBarTimeOfDay.setProgress(getPercentOfDay());
            txtSliderTime.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[tzIndex]));
            txtCurrTime.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[curTZIdx]));
        }
    }

    @Override
    public void onBestTimeSelected() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.GONE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.VISIBLE);
        txtBestWorst1.setText(R.string.fx_market_hours_day_best_time_1);
        txtBestWorst2.setText(R.string.fx_market_hours_day_best_time_2);
        txtBestWorst3.setText(R.string.fx_market_hours_day_best_time_3);
        getActivity().findViewById(R.id.txt_best_worst_num_1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_2).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_3).setVisibility(View.VISIBLE);

        getView().findViewById(R.id.linworst_numbers_time).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.linbest_numbers_time).setVisibility(View.VISIBLE);
    }

    @Override
    public void onWorstTimeSelected() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.GONE);
        txtBestWorst1.setText(R.string.fx_market_hours_day_worst_time_1);
        txtBestWorst2.setText("");
        txtBestWorst3.setText("");
        getActivity().findViewById(R.id.txt_best_worst_num_1).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_2).setVisibility(View.INVISIBLE);
        getActivity().findViewById(R.id.txt_best_worst_num_3).setVisibility(View.INVISIBLE);

        getView().findViewById(R.id.linworst_numbers_time).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.linbest_numbers_time).setVisibility(View.INVISIBLE);
    }

    @Override
    public void hideBestWorst() {
        getView().findViewById(R.id.linworstbars).setVisibility(View.GONE);
        getView().findViewById(R.id.linbestbars).setVisibility(View.GONE);

        getView().findViewById(R.id.linworst_numbers_time).setVisibility(View.INVISIBLE);
        getView().findViewById(R.id.linbest_numbers_time).setVisibility(View.INVISIBLE);
    }

    /**
     * Removing before posting keeps at most one copy of the loop queued.
     */
    private void checkPositionEvery7secs() {
        defaultPosHandler.removeCallbacks(monitorPosRunnable);
        defaultPosHandler.post(monitorPosRunnable);
    }

    /**
     * Skips the resync while the user drags but always reschedules itself 7000 ms later, so the
     * loop runs until onDestroyView removes it.
     */
    private final Runnable monitorPosRunnable = new Runnable() {
        @Override
        public void run() {
            if (!seekBarTimeOfDay.isSliding) {
                int percentage = getPercentOfDay();
                seekBarUpdating = true;
                seekBarTimeOfDay.setProgress(percentage);
                seekBarUpdating = false;
                moveLineView(percentage);
                txtSliderTime.setText(DateUtils.getCurrentTimeFromTimeZone(DateUtils.timeZones[curTZIdx]));
            }

            defaultPosHandler.postDelayed(monitorPosRunnable, 7000);
        }
    };

    /**
     * Long-press swaps the row's second child text for the session's time difference and hides the
     * first child on rows narrower than 150dp; the touch listener restores both on release or
     * hover move.
     */
    private class TradingLocationClickListener implements View.OnLongClickListener {
        private LinearLayout v;
        private String origText;

        public TradingLocationClickListener(LinearLayout v) {
            this.v = v;
            TextView txt = (TextView) v.getChildAt(1);
            // The original text is captured once at construction, so later changes to it by other
            // code are overwritten on restore.
            origText = txt.getText().toString();

            this.v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                        TradingLocationClickListener.this.v.getChildAt(0).setVisibility(View.VISIBLE);
                        TextView txt = (TextView) TradingLocationClickListener.this.v.getChildAt(1);
                        txt.setText(origText);
                    }
                    // Returning false lets the view's own touch handling continue, which is what
                    // detects the long press.
                    return false;
                }
            });
        }

        @Override
        public boolean onLongClick(View view) {
            // Width is converted to dp so the 150 threshold does not depend on screen density.
            if (OSUtils.pxToDp(v.getMeasuredWidth()) < 150)
                v.getChildAt(0).setVisibility(View.GONE);
            TextView txt = (TextView) v.getChildAt(1);
            txt.setText(DateUtils.getFormattedTimeDiff(getActivity(), v.getId()));
            return false;
        }
    }
}
