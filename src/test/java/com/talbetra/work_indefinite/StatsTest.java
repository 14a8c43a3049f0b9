/*
 * Seeds two days of work, label sessions and breaks before each test, then drives StatsActivity's
 * interval spinner and label filter and checks the texts and chart entries it shows. Data goes in
 * the way the app writes it: session metadata and timer length are put in preferences and
 * saveDailySummary turns them into a day's row, while a break start time put in preferences
 * becomes a break row through addBreakRecord. show(interval) selects an interval and returns the
 * three summary texts, and filter(position) calls the label spinner's listener. Several expected
 * values depend on today's weekday, day of month or month, so they are derived in the test rather
 * than fixed.
 */
package com.talbetra.work_indefinite;

import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.talbetra.work_indefinite.storage.BreakDatabaseHandler;
import com.talbetra.work_indefinite.storage.DatabaseHandler;
import com.talbetra.work_indefinite.storage.LabelDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The statistics and the database dump, over two recorded days. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest extends TestSupport {
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate YESTERDAY = TODAY.minusDays(1);
    /**
     * Both are rebuilt before every test by recordTwoDays.
     */
    private StatsActivity activity;
    private Spinner labelSpinner;

    /** One session of a label: its minutes and distraction count. */
    private static String session(int label, int minutes, int distractions) {
        // The distraction list is JSON held as an escaped string inside the session's JSON. For
        // example, session(1, 120, 2) gives
        // {"label_id":1,"session_length":120,"distraction_data":"[{\"distraction_time\":0},{\"distraction_time\":1}]"}.
        StringBuilder data = new StringBuilder("[");
        for (int i = 0; i < distractions; i++) data.append(i == 0 ? "" : ",").append("{\\\"distraction_time\\\":").append(i).append('}');
        // With no distractions, distraction_data is an empty string, not an empty array.
        return "{\"label_id\":" + label + ",\"session_length\":" + minutes + ",\"distraction_data\":\""
                + (distractions == 0 ? "" : data + "]") + "\"}";
    }

    /** Yesterday 120 minutes of label 1 with 2 distractions; today 30 unlabelled with 1 and 30 of label 1, and two 60 s breaks. */
    @Before
    public void recordTwoDays() {
        // The tests treat this label as id 1 and as spinner position 1.
        new LabelDatabase(context()).addLabel("Study");
        DatabaseHandler days = new DatabaseHandler(context());
        // toal_timer_length is in minutes, so 120 is later shown as 2.0 hours and 60 as 1.0. The
        // key is spelled exactly as the app reads it.
        prefs().edit().putFloat("target_work_hours", 4f).putInt("toal_timer_length", 120)
                .putString("metadata", "[" + session(1, 120, 2) + "]").commit();
        // saveDailySummary stores the current preferences as that date's row, so the preferences
        // must be committed before each call.
        days.saveDailySummary(YESTERDAY.toString());
        prefs().edit().putInt("toal_timer_length", 60)
                .putString("metadata", "[" + session(0, 30, 1) + "," + session(1, 30, 0) + "]").commit();
        // null stands for today; the dump test finds today's date on this row.
        days.saveDailySummary(null);
        // The start time is not reset between the two calls, so each break records about 60 s.
        // That gives 120 s in all, which the tests read as 2 minutes or 120/3600 hours.
        prefs().edit().putLong("break_start_time_db", System.currentTimeMillis() - 60_000).commit();
        new BreakDatabaseHandler(context()).addBreakRecord();
        new BreakDatabaseHandler(context()).addBreakRecord();

        activity = Robolectric.buildActivity(StatsActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // The spinner is the action view of an options menu item, so the menu is built by hand
        // with RoboMenu to reach it.
        labelSpinner = (Spinner) menu.findItem(R.id.spinner).getActionView();
        // Position 0 shows all labels together.
        filter(0);
    }

    private void filter(int position) {
        // Calling the listener directly applies the filter at once, without setSelection or the
        // looper.
        labelSpinner.getOnItemSelectedListener().onItemSelected(labelSpinner, null, position, position);
    }

    /** Distractions, work hours and daily average shown for the interval. */
    private String[] show(int interval) {
        // Interval positions as these tests use them: 0 today, 1 yesterday, 2 this week, 3 last
        // week, 4 this month, 5 last month, 6 lifetime.
        Spinner intervals = activity.findViewById(R.id.interval_spinner);
        intervals.setSelection(interval);
        idle();
        return new String[]{text(R.id.distractions_value), text(R.id.work_time_value), text(R.id.daily_average_value)};
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<BarEntry> workBreakBars() {
        // The work/break chart is stacked: each entry's y values hold work hours first, then break
        // hours.
        return ((BarDataSet) ((BarChart) activity.findViewById(R.id.work_break_bar_chart)).getData().getDataSets().get(0)).getEntries();
    }

    private List<BarEntry> workBars() {
        return ((BarDataSet) ((CombinedChart) activity.findViewById(R.id.work_target_combined_chart)).getData()
                .getBarData().getDataSets().get(0)).getEntries();
    }

    private List<Entry> targets() {
        return ((CombinedChart) activity.findViewById(R.id.work_target_combined_chart)).getData()
                .getLineData().getDataSets().get(0).getEntries();
    }

    /**
     * Formats with one decimal in the default locale, to match the hour texts on screen.
     */
    private static String hours(double value) {
        return String.format("%.1f", value);
    }

    @Test
    public void todayAndYesterdayShowTheirRecords() {
        // Today has 1 distraction and 30 + 30 minutes, which is 1.0 hour, averaged over one day.
        assertArrayEquals(new String[]{"1", "1.0", "1.0"}, show(0));
        assertEquals(1, workBreakBars().size());
        assertEquals(1f, workBreakBars().get(0).getYVals()[0], 0.001f);
        assertEquals(120f / 3600f, workBreakBars().get(0).getYVals()[1], 0.001f);
        assertEquals(4f, targets().get(0).getY(), 0f);
        List<com.github.mikephil.charting.data.PieEntry> pie = ((PieChart) activity.findViewById(R.id.work_break_pie))
                .getData().getDataSets().get(0).getEntries();
        // The pie holds today's minutes: 60 of work and 2 of breaks.
        assertEquals(60f, pie.get(0).getY(), 0f);
        assertEquals(2f, pie.get(1).getY(), 0f);

        CombinedChart chart = activity.findViewById(R.id.work_target_combined_chart);
        // With 1 hour worked and a 4-hour target, the left axis must reach 5.
        assertEquals(5f, chart.getAxisLeft().getAxisMaximum(), 0f);
        chart.getOnChartValueSelectedListener().onValueSelected(workBars().get(0), null);
        assertEquals("Worked 1.0 Hours", text(R.id.work_target_graph_highlighter));

        // Yesterday has 2 distractions and 120 minutes, which is 2.0 hours.
        assertArrayEquals(new String[]{"2", "2.0", "2.0"}, show(1));
        assertEquals(2f, workBars().get(0).getY(), 0f);
    }

    @Test
    public void weeksRunFromMondayAndAverageOverTheDaysSoFar() {
        // Monday is 1, so daysSoFar counts Monday to today. On a Monday, yesterday falls in last
        // week, so this week has only today's 1 hour and 1 distraction. On other days it has 3
        // hours and 3 distractions; on a Wednesday the average is 3 / 3 = "1.0".
        int daysSoFar = TODAY.getDayOfWeek().getValue();
        double work = daysSoFar == 1 ? 1 : 3;
        assertArrayEquals(new String[]{daysSoFar == 1 ? "1" : "3", hours(work), hours(work / daysSoFar)}, show(2));
        assertEquals(7, workBars().size());
        // Monday is bar 0, so today's bar is at daysSoFar - 1.
        assertEquals(1f, workBars().get(daysSoFar - 1).getY(), 0f);
        // The label for bar 0 is Monday's date in dd-MMM form.
        String monday = new java.text.SimpleDateFormat("dd-MMM").format(java.sql.Date.valueOf(TODAY.minusDays(daysSoFar - 1)));
        assertEquals(monday, ((CombinedChart) activity.findViewById(R.id.work_target_combined_chart))
                .getXAxis().getValueFormatter().getFormattedValue(0f, null));

        String[] lastWeek = show(3);
        // On a Monday, last week holds yesterday: 2 distractions and 2 hours over 7 days, about
        // 0.29, shown as "0.3". Otherwise last week is empty, and its average reads "0" with no
        // decimal.
        assertEquals(daysSoFar == 1 ? "2" : "0", lastWeek[0]);
        assertEquals(7, workBreakBars().size());
        assertEquals(daysSoFar == 1 ? "0.3" : "0", lastWeek[2]);
    }

    @Test
    public void monthsCoverEveryDayAndAverageOverTheDaysSoFar() {
        int daysSoFar = TODAY.getDayOfMonth();
        // This works the same as the week, counted by day of month: on the 1st only today's hour
        // is in the month.
        double work = daysSoFar == 1 ? 1 : 3;
        assertEquals(hours(work / daysSoFar), show(4)[2]);
        assertEquals(TODAY.lengthOfMonth(), workBars().size());
        assertEquals(1f, workBars().get(daysSoFar - 1).getY(), 0f);

        // Last month also gets one bar per day, even with no data.
        show(5);
        assertEquals(TODAY.minusMonths(1).lengthOfMonth(), workBreakBars().size());
    }

    @Test
    public void lifetimeAveragesFromTheFirstDayAndChartsEachMonth() {
        // Lifetime counts from the first recorded day, yesterday: 3 hours over 2 days gives 1.5,
        // whichever months the two days fall in.
        assertArrayEquals(new String[]{"3", "3.0", "1.5"}, show(6));
        int months = YESTERDAY.getMonth() == TODAY.getMonth() ? 1 : 2;
        assertEquals(months, workBars().size());
        // When the two days fall in different months, the 3 hours are split over two monthly bars.
        assertEquals(3f, workBars().get(months - 1).getY() + (months == 2 ? workBars().get(0).getY() : 0), 0.001f);
        assertEquals(months, workBreakBars().size());
    }

    @Test
    public void labelFilterShowsOneLabelsSessions() {
        filter(1);
        // Today's label-1 session is 30 minutes with no distractions, so 0.5 hour.
        assertArrayEquals(new String[]{"0", "0.5", "0.5"}, show(0));
        assertArrayEquals(new String[]{"2", "2.0", "2.0"}, show(1));
        int months = (int) ChronoUnit.MONTHS.between(YESTERDAY.withDayOfMonth(1), TODAY.withDayOfMonth(1)) + 1;
        // Filtered by label, the lifetime average is divided by the calendar months spanned, not
        // by days: 2.5 hours within one month shows 2.5.
        assertEquals(hours(2.5 / months), show(6)[2]);
        assertEquals(months, workBars().size());
        filter(0);
    }

    @Test
    public void labelStatsArePerDayAndPerMonth() throws Exception {
        LabelDatabase labels = new LabelDatabase(context());
        // Each slot is [minutes, distractions] for the label, starting at the first date. The
        // third slot lies past today and gives zeros.
        Integer[][] days = labels.getDailyStats(1, YESTERDAY.toString(), TODAY.toString(), 3);
        assertArrayEquals(new Integer[]{120, 2}, days[0]);
        assertArrayEquals(new Integer[]{30, 0}, days[1]);
        assertArrayEquals(new Integer[]{0, 0}, days[2]);
        assertArrayEquals(new Integer[]{30, 1}, labels.getDailyStats(0, TODAY.toString(), TODAY.toString(), 1)[0]);

        // Summed over all months, label 1 has 150 minutes. The last month holds today's 30
        // minutes, plus yesterday's 120 when both days fall in one month.
        Integer[][] months = labels.getMonthlyStats(1);
        int total = 0;
        for (Integer[] month : months) total += month[0];
        assertEquals(150, total);
        assertEquals(30 + (months.length == 1 ? 120 : 0), (int) months[months.length - 1][0]);
    }

    @Test
    public void daysAfterASpringForwardKeepTheirOwnSlots() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            DatabaseHandler days = new DatabaseHandler(context());
            prefs().edit().putInt("toal_timer_length", 60).commit();
            days.saveDailySummary("2021-03-14");
            prefs().edit().putInt("toal_timer_length", 120).commit();
            days.saveDailySummary("2021-03-15");
            // Timestamp.valueOf reads the time in the default zone, which is now New York.
            prefs().edit().putLong("break_start_time_db", java.sql.Timestamp.valueOf("2021-03-15 12:00:00").getTime()).commit();
            new BreakDatabaseHandler(context()).addBreakRecord();

            Float[][] work = days.getWorkAndTargetsPerDay(3, "2021-03-13", "2021-03-15");
            assertEquals(1f, work[1][0], 0f);
            assertEquals(2f, work[2][0], 0f);
            float[] breaks = new BreakDatabaseHandler(context()).getDailyBreakLengths(3, "2021-03-13", "2021-03-15");
            assertEquals(0f, breaks[1], 0f);
            // Only the sign of the break length is checked, so its exact value does not matter.
            assertTrue(breaks[2] > 0);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void emptyDatabaseShowsZeros() {
        // The database is deleted after the screen was built, so the next interval change must
        // read an empty store. Work then shows "0.0" and the average "0".
        context().deleteDatabase("datanbase_engrioss_indeafinite");
        assertArrayEquals(new String[]{"0", "0.0", "0"}, show(6));
        assertArrayEquals(new String[]{"0", "0.0", "0"}, show(2));
    }

    @Test
    public void databaseDumpShowsEveryRow() {
        DbActivity dump = Robolectric.buildActivity(DbActivity.class).setup().get();
        String text = ((TextView) dump.findViewById(R.id.test_db)).getText().toString();
        // Timer lengths are shown in hours (120 minutes gives 2.0), followed by the target. Break
        // rows follow with their id and date.
        assertTrue(text.contains("Date " + YESTERDAY + "\nTimer Length- 2.0\nTarget - 4.0"));
        assertTrue(text.contains("Date " + TODAY + "\nTimer Length- 1.0"));
        assertTrue(text.contains("\n Break \nId 1\nDate " + TODAY));
    }
}
