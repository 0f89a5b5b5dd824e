/*
 * Drives the market-hours screen through the app as a user would and checks it against the clock
 * and the chosen zone. Each test opens the screen from the menu, acts through the Driver, then
 * reads the views back. The page helper finds the views of the time-of-day and day-of-week pages
 * among the child fragments of GoldenHoursFragment. The minutes helpers turn the shown "HH:mm"
 * times into minutes of the day so that times can be compared. Tests that fix the Joda clock
 * restore the system clock in a finally block.
 */
package lv.nortenor.forexhero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import fragments.GoldenHoursDayOfWeekFragment;
import fragments.GoldenHoursFragment;
import fragments.GoldenHoursTimeOfDayFragment;
import graphics.TimeSlider;
import host.Driver;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;
import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import utils.DateUtils;

@RunWith(RobolectricTestRunner.class)
public class GoldenHoursTest {
    @Before
    public void server() {
        // StubServer is started and then reset, so each test begins with the same server state.
        stub.StubServer.start();
        stub.StubServer.reset();
    }

    @Test
    public void anotherZoneMovesTheTimesByTheOffset() {
        Driver d = Driver.launch(null).toMenu().tap("btnToGoldenHoursFragment");
        // The spinner is given the position that zone() finds for the zone id.
        d.pick("time_spinner", zone("Europe/London"));
        int london = minutes(d, R.id.txt_time);
        d.pick("time_spinner", zone("Asia/Tokyo"));
        int tokyo = minutes(d, R.id.txt_time);
        long now = System.currentTimeMillis();
        // getOffset gives milliseconds, so dividing by 60000 gives minutes. For Tokyo at +540 and
        // London at 0 this is 540, or 480 while London is on summer time.
        int offset = (TimeZone.getTimeZone("Asia/Tokyo").getOffset(now) - TimeZone.getTimeZone("Europe/London").getOffset(now)) / 60000;
        // floorMod keeps a wrap past midnight from showing as a jump. For London at 20:00 (1200)
        // and Tokyo at 05:00 (300), 300 - 1200 - 540 = -1440, which becomes 0.
        int moved = Math.floorMod(tokyo - london - offset, 1440);
        // One minute of slack allows for the clock ticking over between the two readings.
        assertTrue("moved by the offset, got " + moved + " min more", moved <= 1);
        assertEquals(tokyo, minutes(d, R.id.txt_slider_time));
        // The day-of-week page shows the same zone time in its own time field.
        assertEquals(tokyo, minutes((TextView) page(d, GoldenHoursDayOfWeekFragment.class).findViewById(R.id.seek_time_of_day)));
    }

    @Test
    public void bestAndWorstTogglesShowAndHideTheirTexts() {
        Driver d = Driver.launch(null).toMenu().tap("btnToGoldenHoursFragment");
        assertEquals("FX Market Hours", text(d, R.id.score));
        View desc = d.activity().findViewById(R.id.lindesccont);
        View week = page(d, GoldenHoursDayOfWeekFragment.class);

        d.tap("lin_gh_best");
        assertEquals(View.VISIBLE, desc.getVisibility());
        // The best toggle opens the description and fills it with the best-time text of the day
        // page.
        assertEquals(d.activity().getString(R.string.fx_market_hours_day_best_time_3), text(d, R.id.txt_best_worst_3));

        d.tap("=Day of week");
        assertEquals(d.activity().getString(R.string.fx_market_hours_week_best_time_1), text(d, R.id.txt_best_worst_1));
        assertEquals(View.VISIBLE, week.findViewById(R.id.linbestbars).getVisibility());

        // the user leaves the app for a moment and comes back to the same page
        d.controller().pause().resume();

        d.tap("lin_gh_worst");
        assertEquals(d.activity().getString(R.string.fx_market_hours_week_worst_time_2), text(d, R.id.txt_best_worst_2));
        // On the week page the worst toggle swaps the best bars for the worst bars.
        assertEquals(View.GONE, week.findViewById(R.id.linbestbars).getVisibility());
        assertEquals(View.VISIBLE, week.findViewById(R.id.linworstbars).getVisibility());

        d.tap("lin_gh_worst");
        // A second tap on the active toggle hides the description again (INVISIBLE, not GONE) and
        // hides the bars.
        assertEquals(View.INVISIBLE, desc.getVisibility());
        assertEquals(View.GONE, week.findViewById(R.id.linworstbars).getVisibility());

        d.back().tap("btnExitToMenu");
        // After leaving through btnExitToMenu, the menu shows its currency field and the entry
        // button again.
        assertEquals("$", text(d, R.id.currency));
        assertTrue(d.activity().findViewById(R.id.btnToGoldenHoursFragment).isShown());
    }

    @Test
    public void theSliderAndTheDayMarkerFollowTheClock() {
        Driver d = Driver.launch(null).toMenu();
        DateTime lateMonday = new DateTime(2026, 12, 14, 23, 30, DateTimeZone.getDefault()); // a Monday
        // Joda time is fixed at 23:30 on a Monday in the default zone. This only affects code that
        // reads the clock through Joda.
        DateTimeUtils.setCurrentMillisFixed(lateMonday.getMillis());
        try {
            d.tap("btnToGoldenHoursFragment");
            SeekBar slider = page(d, GoldenHoursTimeOfDayFragment.class).findViewById(R.id.seek_time_of_day);
            // 23:30 is 1410 of 1440 minutes, about 97.9 %, so the slider must be at 97 or more.
            assertTrue("at 23:30 the slider is at " + slider.getProgress() + "%", slider.getProgress() >= 97);

            d.tap("=Day of week");
            View marker = page(d, GoldenHoursDayOfWeekFragment.class).findViewById(R.id.line_seek);
            float monday = marker.getX();
            // Adding 14 hours moves the clock to Tuesday 13:30, later in the week, so the marker
            // should move right.
            DateTimeUtils.setCurrentMillisFixed(lateMonday.plusHours(14).getMillis());
            // Runs the main-looper work scheduled within the next 61 seconds, so a timed redraw of
            // the marker can happen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue("the marker stayed at " + monday, marker.getX() > monday);
        } finally {
            // Gives Joda back the real clock so that later tests are not frozen at this time.
            DateTimeUtils.setCurrentMillisSystem();
        }
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void turnedToANarrowPortraitTheSessionRowsStayAsTallAsTheGrid() {
        Driver d = Driver.launch(null).toMenu().tap("btnToGoldenHoursFragment");
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-port");
        // configurationChange applies the new qualifiers to the running activity, and idle lets
        // the relayout finish.
        d.controller().configurationChange();
        d.idle();
        View day = page(d, GoldenHoursTimeOfDayFragment.class);
        int cell = ((ViewGroup) day.findViewById(R.id.lingrids)).getChildAt(0).getLayoutParams().height;
        // The height of the Sydney session row must equal the layout height of the first grid cell
        // after the turn.
        assertEquals(cell, day.findViewById(R.id.linsidney).getLayoutParams().height);
    }

    private static int zone(String id) {
        // Returns the index in DateUtils.timeZones, or -1 when the id is not listed.
        return Arrays.asList(DateUtils.timeZones).indexOf(id);
    }

    private static View page(Driver d, Class<?> type) {
        for (Fragment f : d.activity().getSupportFragmentManager().getFragments()) {
            // Only the child fragments of GoldenHoursFragment are searched. The first fragment of
            // the given type wins.
            if (!(f instanceof GoldenHoursFragment)) continue;
            for (Fragment p : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(p)) return p.getView();
            }
        }
        // Fails the test when no such page is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String text(Driver d, int id) {
        return ((TextView) d.activity().findViewById(id)).getText().toString();
    }

    private static int minutes(Driver d, int id) {
        return minutes((TextView) d.activity().findViewById(id));
    }

    private static int minutes(TextView t) {
        String[] hm = t.getText().toString().split(":");
        // Expects exactly "HH:mm", so "07:05" gives 7 * 60 + 5 = 425. Any other text throws.
        return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
    }

    @Test
    public void sliderTouchedAgainAtOnceStaysWhereTheUserPutIt() {
        Driver d = Driver.launch(null).toMenu().tap("btnToGoldenHoursFragment");
        TimeSlider slider = (TimeSlider) page(d, GoldenHoursTimeOfDayFragment.class).findViewById(R.id.seek_time_of_day);
        // Tapping at 90 % or 10 % of the width, opposite the current half, makes sure the tap
        // moves the progress.
        float x = slider.getWidth() * (slider.getProgress() < 50 ? 0.9f : 0.1f);
        touch(slider, MotionEvent.ACTION_DOWN, x);
        touch(slider, MotionEvent.ACTION_UP, x);
        // The progress the user's tap left behind.
        int put = slider.getProgress();
        // held again right away: past five seconds and the next 7-second update it stays put
        touch(slider, MotionEvent.ACTION_DOWN, x);
        // Thirteen seconds covers the five seconds and the next seven-second update named above.
        d.waitSeconds(13);
        assertEquals(put, slider.getProgress());
    }

    private static void touch(View v, int action, float x) {
        // The event uses down time 0, the current uptime, the given x, half the view height as y,
        // and no meta state.
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
        // The event goes back to the MotionEvent pool once it has been dispatched.
        e.recycle();
    }
}
