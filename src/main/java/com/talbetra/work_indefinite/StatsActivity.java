/*
 * Shows the work statistics screen: an interval spinner and an action-bar label spinner pick a
 * date range and a label, and loadStats turns that choice into start and end dates. It reads
 * totals and per-day or per-month values from the storage handlers and feeds them to the summary
 * text views and three charts. A bounded range fills per-day arrays and labels x axes with dates
 * counted from the start day. Lifetime leaves the start date null, so the charts get monthly
 * arrays with month labels ending at the current month. Billing setup runs alongside, querying
 * purchases asynchronously and loading a banner ad when the pro purchase is absent. The draw
 * methods fill shared fields (maximum hours, barData) that their axis setup reads afterwards, so
 * that order must be kept.
 */
package com.talbetra.work_indefinite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talbetra.work_indefinite.billing.BillingHelper;
import com.talbetra.work_indefinite.billing.BillingResult;
import com.talbetra.work_indefinite.billing.Inventory;
import com.talbetra.work_indefinite.prompts.PromptManager;
import com.talbetra.work_indefinite.storage.BreakDatabaseHandler;
import com.talbetra.work_indefinite.storage.DatabaseHandler;
import com.talbetra.work_indefinite.storage.DistractionHandler;
import com.talbetra.work_indefinite.storage.LabelDatabase;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class StatsActivity extends AppCompatActivity {

    private static final String TAG = "StatsActivity";

    /**
     * Position in the interval spinner, 0 for Today through 6 for Lifetime, matching the list
     * built in bindViews; the label spinner's listener reloads with it so the range stays the same
     * when only the label changes.
     */
    private static int currentInterval=0;
    /**
     * Id of the label to filter by, or 0 for all labels; any non-zero value switches loadStats to
     * the label database and hides the break pie and bar chart.
     */
    private static int labelFilter =0;

    /**
     * Read from shared preferences at the start of onCreate, before the action bar, status bar and
     * views are styled; every draw method also picks its colours from it.
     */
    static boolean darkMode;

    LinearLayout dataLayout;

    RelativeLayout workBreakGraphLayout;
    RelativeLayout workTargetGraphLayout;


    Spinner intervalSpinner;

    TextView distractionsView;
    TextView workTimeView;
    TextView dailyAverageView;

    TextView workTargetTitle;
    TextView workTargetHighlighter;

    TextView workBreakHighlighter;

    PieChart workBreakPieChart;
    BarChart workBreakBarChart;
    CombinedChart workTargetCombinedChart;

    /**
     * Filled by getLabelNames when the options menu is built; getLabelId indexes it, so it must be
     * filled before a label is chosen.
     */
    ArrayList<LabelsActivity.Label> labels;

    /**
     * Labels days on the work/target chart's x axis; monthFormat labels months on both bar charts
     * when the range is Lifetime.
     */
    DateFormat dayFormat = new SimpleDateFormat("dd-MMM");
    DateFormat monthFormat = new SimpleDateFormat("MMM-yy");


    /**
     * Tallest stacked work-plus-break value in the current bar chart, set by drawWorkBreakBarChart
     * and read by configureBarAxes for the y axis top.
     */
    private float maxBarHours;
    /**
     * Largest work or target value in the combined chart, set by drawWorkTargetChart and read by
     * configureCombinedAxes.
     */
    private float maxTargetHours;

    private BarDataSet workDataSet;
    private LineDataSet targetDataSet;
    /**
     * Set in drawWorkTargetChart before configureCombinedXAxis, which reads its bar width to pad
     * the axis ends.
     */
    private BarData barData;

    int whiteColor;

    private ArrayAdapter<String> labelSpinnerAdapter;
    private BillingHelper billing;
    private AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stats);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        darkMode = getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).getBoolean("dark_mode_value",false);

        if (darkMode){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bhura_black)));
        }

        // setStatusBarColor only shows its colour with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added and
        // FLAG_TRANSLUCENT_STATUS cleared; any exception from these window calls is swallowed and
        // the default status bar stays.
        try{
            Window window = getWindow();

            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            // finally change the color
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (darkMode)
                    window.setStatusBarColor(getResources().getColor(R.color.black));
                else
                    window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
            }
        }catch (Exception e){

        }

        // Must run before the listener below and any draw method, since both use the views it
        // looks up; it also sets the default interval selection.
        bindViews();


        // loadStats is called only from this listener and the label spinner's, so stats are first
        // loaded through a selection callback rather than directly from onCreate. A ParseException
        // is only printed, leaving the screen with its previous values.
        intervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    currentInterval =i;
                    loadStats(currentInterval);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        setupBilling();



        // The flag is written right after the toast, so the note appears only the first time the
        // screen opens with these preferences.
        if(!getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).getBoolean("new_stats_warning_shown",false)){
            Toast.makeText(this,"Note : Break Records are available only from version 1.2.0",Toast.LENGTH_LONG).show();
            getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).edit().putBoolean("new_stats_warning_shown",true).apply();
        }

    }

    /**
     * Turns the interval index into lowerDate and upperDate strings in yyyy-MM-dd form, gathers
     * totals, fills the per-day or per-month arrays and redraws the summary and all charts. Every
     * call refreshes all outputs, so it can run again whenever either spinner changes.
     * ParseException can only come from parsing back dates this method formatted itself.
     */
    private void loadStats(int interval) throws ParseException {

        String lowerDate=null, upperDate=null;
        int totalWorkMinutes=0;
        int totalBreakMinutes=0;
        int numDistractions =0;
        // dayCount sizes the per-day arrays and the x axis, one slot per calendar day of the range
        // including days still to come; -1 marks Lifetime, which uses monthly arrays instead.
        int dayCount = 1;
        // days used for the daily average; may be smaller than the graph length
        int numDays = 1;


        Calendar c = Calendar.getInstance();
        DateFormat dbFormatter = new SimpleDateFormat("yyyy-MM-dd");

        switch (interval){

            // Today and Yesterday are one-day ranges with lowerDate equal to upperDate.
            case 0 :
                lowerDate =upperDate = dbFormatter.format(c.getTime());
                dayCount=1;
                numDays=1;
                break;

            case 1 :
                c.add(Calendar.DATE,-1);
                lowerDate =upperDate = dbFormatter.format(c.getTime());
                dayCount=1;
                numDays=1;
                break;

            // Runs from this week's Monday to today; with Monday set as first day of the week,
            // setting DAY_OF_WEEK resolves within the current week.
            case 2 :
                upperDate = dbFormatter.format(c.getTime());
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                lowerDate =dbFormatter.format(c.getTime());
                dayCount = 7;

                // Days from Monday to today, inclusive, used for the average while the graph still
                // gets all 7 slots. Both dates are parsed back from yyyy-MM-dd, so the time of day
                // is dropped before dividing by the milliseconds in a day, and the quotient is
                // rounded over a daylight-saving change. On a Wednesday, Monday to Wednesday is 2
                // days apart plus 1, giving 3.
                numDays = (int)Math.round((dbFormatter.parse(upperDate).getTime() - dbFormatter.parse(lowerDate).getTime())/86400000.0)+1;

                break;

            // Moves to this week's Monday, back 7 days to last Monday, then forward 6 to last
            // Sunday; numDays is the full 7 because the whole week is past.
            case 3 :
                c.setFirstDayOfWeek(Calendar.MONDAY);
                c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
                c.add(Calendar.DATE,-7);
                lowerDate =dbFormatter.format(c.getTime());
                c.add(Calendar.DATE,6);
                upperDate=dbFormatter.format(c.getTime());
                dayCount = 7;

                numDays=7;

                break;

            // From the 1st to today: the graph gets a slot for every day of the month while the
            // average divides by days elapsed. On the 10th of a 30-day month, dayCount is 30 and
            // numDays is 10.
            case 4 :
                upperDate = dbFormatter.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH, 1);
                lowerDate = dbFormatter.format(c.getTime());
                dayCount = c.getActualMaximum(Calendar.DAY_OF_MONTH);

                numDays = (int)Math.round((dbFormatter.parse(upperDate).getTime() - dbFormatter.parse(lowerDate).getTime())/86400000.0)+1;

                break;

            case 5 :
                // Calendar.add clamps the day of month, so stepping back from a 31st still lands
                // in the previous month before the day is set to 1; a 31-day previous month gives
                // dayCount and numDays of 31.
                c.add(Calendar.MONTH,-1);
                c.set(Calendar.DAY_OF_MONTH,1);
                lowerDate=dbFormatter.format(c.getTime());
                c.set(Calendar.DAY_OF_MONTH,c.getActualMaximum(Calendar.DAY_OF_MONTH));
                upperDate=dbFormatter.format(c.getTime());
                numDays = c.getActualMaximum(Calendar.DAY_OF_MONTH);
                dayCount = numDays;

                break;

            // A null lowerDate means no lower bound for the storage handlers and selects the
            // monthly branch below; the -1 counts are replaced there.
            case 6:
                lowerDate=null;
                upperDate = dbFormatter.format(c.getTime());
                dayCount = -1;
                numDays = -1;
                break;
        }

        Log.i(TAG, "getData: 1"+lowerDate);

        // With no label filter the distraction, work and break handlers supply the range totals;
        // with a filter these stay 0 here and are summed from label statistics below, while break
        // minutes stay 0 throughout.
        if(labelFilter==0){

            DistractionHandler db = new DistractionHandler(this);
            numDistractions = db.getDistractionCount(lowerDate,upperDate);

            DatabaseHandler dbHandler = new DatabaseHandler(this);
            int[] totalWorkAndTarget = dbHandler.getTotalWorkTime(lowerDate,upperDate);

            totalWorkMinutes = totalWorkAndTarget[0];
            // For Lifetime the second value from getTotalWorkTime becomes the average's divisor;
            // other intervals keep the numDays set in the switch.
            if(lowerDate==null){
                numDays = totalWorkAndTarget[1];
            }

            BreakDatabaseHandler breakDbHandler = new BreakDatabaseHandler(this);
            totalBreakMinutes = breakDbHandler.getTotalBreakMinutes(lowerDate,upperDate);
        }


        // A bounded range draws per-day charts starting at lowerDate; Lifetime draws monthly
        // charts with no start date.
        if(lowerDate!=null){

            Float[] workPerDay = new Float[dayCount];
            Float[] targetPerDay = new Float[dayCount];

            if(labelFilter==0){

                showGraph(View.VISIBLE,"Work vs Target Graph");

                // The loop below reads dayCount rows, so the returned array must have at least
                // that many; its length then sets the number of slots in the work/target chart.
                Float[][] workTargetPerDay = new DatabaseHandler(this).getWorkAndTargetsPerDay(dayCount,lowerDate,upperDate);

                for(int i=0;i<dayCount;i++){
                    workPerDay[i] = workTargetPerDay[i][0];
                    targetPerDay[i] = workTargetPerDay[i][1];


                }

                //For Break Graph


                BreakDatabaseHandler breakDb = new BreakDatabaseHandler(this);
                // One break value per day slot, divided by 3600 in drawWorkBreakBarChart to get
                // hours.
                float[] workBreakPerDay = breakDb.getDailyBreakLengths(dayCount,lowerDate,upperDate);

                showGraph(View.VISIBLE,"Work vs Target Graph");

                // Both charts get the parsed lowerDate so their axis formatters can label slot i
                // as lowerDate plus i days.
                drawWorkBreakBarChart(workPerDay,workBreakPerDay,dbFormatter.parse(lowerDate));
                drawWorkTargetChart(workTargetPerDay.length,workPerDay,targetPerDay,dbFormatter.parse(lowerDate));
            }
            else{
                LabelDatabase labDb = new LabelDatabase(this);
                // Each row holds minutes worked in [0] and distractions in [1] for one day;
                // minutes are summed into the totals and converted to hours for the graph, and
                // targets are 0 because the target line is not added while a label is selected.
                Integer[][] stats = labDb.getDailyStats(labelFilter,lowerDate,upperDate, dayCount);

                for(int i=0;i<dayCount;i++){
                    totalWorkMinutes+=stats[i][0];
                    numDistractions +=stats[i][1];

                    workPerDay[i] = stats[i][0]/60f;
                    targetPerDay[i] = 0f;

                }

                showGraph(View.GONE,"Work Hours Graph");
                drawWorkTargetChart(dayCount,workPerDay,targetPerDay,dbFormatter.parse(lowerDate));
            }

        }
        else{

            Log.i(TAG, "getData: 3");

            if(labelFilter==0){
                DatabaseHandler db = new DatabaseHandler(this);

                // One row per month, work in [0] and target in [1]; the array length sets the
                // number of bars and the month labels, whose last slot is the current month.
                Float[][] list = db.getWorkAndTargetsMonthly();
                Float[] workPerMonth = new Float[list.length];
                Float[] targetPerMonth = new Float[list.length];

                for(int i=0;i<list.length;i++){
                    workPerMonth[i] = list[i][0];
                    targetPerMonth[i] = list[i][1];
                    Log.i(TAG, "getData: "+workPerMonth[i]+" "+targetPerMonth[i]);

                }

                BreakDatabaseHandler breakDb = new BreakDatabaseHandler(this);
                // Must have at least as many entries as list, since drawWorkBreakBarChart indexes
                // it by the work array's positions.
                float[] monthBreakLengths = breakDb.getMonthlyBreakLengths();

                showGraph(View.VISIBLE,"Work vs Target Graph");
                Log.i(TAG, "getData: dd");
                drawWorkBreakBarChart(workPerMonth,monthBreakLengths,null);
                drawWorkTargetChart(list.length,workPerMonth,targetPerMonth,null);

            }
            else{
                LabelDatabase labDb = new LabelDatabase(this);
                Integer[][] stats =labDb.getMonthlyStats(labelFilter);
                Float[] overallWorkPerMonth = new Float[stats.length];
                Float[] overallTargetPerMonth = new Float[stats.length];
                // For a label over Lifetime the average divides by the number of monthly rows
                // returned.
                numDays = stats.length;
                for(int i=0;i<stats.length;i++){
                    totalWorkMinutes+=stats[i][0];
                    numDistractions +=stats[i][1];

                    Log.i(TAG, "getData: "+stats[i][0]);

                    overallWorkPerMonth[i] = stats[i][0]/60f;
                    Log.i(TAG, "getData: "+overallWorkPerMonth[i]);
                    overallTargetPerMonth[i] = 0f;

                }
                showGraph(View.GONE,"Work Hours Graph");
                Log.i(TAG, "getData: calling wtchart");
                drawWorkTargetChart(stats.length,overallWorkPerMonth,overallTargetPerMonth,null);
                Log.i(TAG, "getData: called wtchart");

            }

        }
        // Summary and pie are refreshed for every interval and filter; with a label filter break
        // minutes are 0 and the pie is hidden by showGraph.
        setSummaryValues(numDistractions, totalWorkMinutes, numDays);

        drawPieChart(totalWorkMinutes,totalBreakMinutes);
    }

    /**
     * Sets the work chart's title and shows or hides the break bar chart layout and the pie
     * together: VISIBLE for all labels, GONE for a single label.
     */
    private void showGraph(int vis,String title){
        workTargetTitle.setText(title);
        workBreakGraphLayout.setVisibility(vis);
        workBreakPieChart.setVisibility(vis);
    }

    /**
     * Hours are shown with one decimal in the default locale: 450 minutes over numDays 3 gives 7.5
     * total and 2.5 per day. A zero total shows "0" directly, so it never reaches the division.
     */
    private void setSummaryValues(int numDistractions, int totalWorkMinutes, int numDays){
        distractionsView.setText(String.valueOf(numDistractions));
        workTimeView.setText(String.format("%.1f",(float)totalWorkMinutes/60f));

        if(totalWorkMinutes!=0)
            dailyAverageView.setText(String.format("%.1f",((float)totalWorkMinutes/60f)/numDays));
        else
            dailyAverageView.setText("0");
    }

    /**
     * Two slices, work then break, shown as shares of their sum: 90 work and 30 break minutes show
     * as 75% and 25%.
     */
    private void drawPieChart(int totalWorkMinutes, int totalBreakMinutes){

        List<PieEntry> entries = new ArrayList<>();

        entries.add(new PieEntry(totalWorkMinutes, "Work"));
        entries.add(new PieEntry(totalBreakMinutes, "Break"));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawIcons(false);
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0f,40f));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();
        if(darkMode){
            colors.add(getResources().getColor(R.color.bhura_black));
            colors.add(getResources().getColor(R.color.black));
        }
        else{
            colors.add(getResources().getColor(R.color.work_stat));
            colors.add(getResources().getColor(R.color.orange));
        }

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        workBreakPieChart.setData(data);

        // undo all highlights
        workBreakPieChart.highlightValues(null);
        workBreakPieChart.invalidate();

        workBreakPieChart.setUsePercentValues(true);
        workBreakPieChart.getDescription().setEnabled(false);

        workBreakPieChart.setExtraOffsets(5, 10, 5, 5);

        workBreakPieChart.setDragDecelerationFrictionCoef(0.95f);

        workBreakPieChart.getLegend().setEnabled(false);

        workBreakPieChart.setCenterText(buildRatioTitle());

        workBreakPieChart.setDrawHoleEnabled(true);
        workBreakPieChart.setHoleColor(Color.WHITE);

        workBreakPieChart.setTransparentCircleColor(Color.WHITE);
        workBreakPieChart.setTransparentCircleAlpha(110);

        workBreakPieChart.setHoleRadius(58f);
        workBreakPieChart.setTransparentCircleRadius(61f);

        workBreakPieChart.setDrawCenterText(true);
        workBreakPieChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        workBreakPieChart.setRotationEnabled(true);
        workBreakPieChart.setHighlightPerTapEnabled(true);

        workBreakPieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
    }

    /**
     * Builds one stacked bar per slot with work hours at the bottom and break hours on top, and
     * records the tallest stack in maxBarHours. breakPerMonth must be at least as long as
     * workPerUnit; a null startDate switches the x labels to months.
     */
    private void drawWorkBreakBarChart(Float[] workPerUnit, float[] breakPerMonth, final Date startDate){
        ArrayList<BarEntry> values = new ArrayList<BarEntry>();

        maxBarHours =0;

        for (int i = 0; i < workPerUnit.length; i++) {

            // A slot with 5 work hours and a break value of 5400 stacks to 5 + 1.5 = 6.5.
            if((workPerUnit[i]+(breakPerMonth[i]/3600f))>maxBarHours){
                maxBarHours = workPerUnit[i]+(breakPerMonth[i]/3600f);
            }

            Log.i(TAG, "setWorkBreakBarChart: "+workPerUnit[i]+" "+String.valueOf(breakPerMonth[i]));

            float val1 = (workPerUnit[i]);
            float val2 = (breakPerMonth[i])/3600f;
            values.add(new BarEntry(i, new float[]{val1,val2}));
        }
        AlternatingColorBarDataSet set1 = new AlternatingColorBarDataSet(values,"");
        ArrayList<Integer> colors = new ArrayList<>();
        if(darkMode){
            colors.add(getResources().getColor(R.color.dark_grey));
            colors.add(getResources().getColor(R.color.black));
        }
        else{
            colors.add(getResources().getColor(R.color.work_stat));
            colors.add(getResources().getColor(R.color.orange));
        }

        // Exactly two colours, which AlternatingColorBarDataSet picks by index parity.
        set1.setColors(colors);

        set1.setStackLabels(new String[]{"Work","Break (In hours)"});
        set1.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        BarData data = new BarData(dataSets);
        workBreakBarChart.setData(data);
        workBreakBarChart.invalidate();

        // Must follow the loop, since configureBarAxes reads the maxBarHours computed there.
        setupBarChart(startDate,workPerUnit.length);
        Log.i(TAG, "setWorkBreakBarChart: len "+String.valueOf(workPerUnit.length));

        // Replaced on each draw; getYVals returns the two stack values in the order added above,
        // work then break.
        workBreakBarChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                BarEntry entry = (BarEntry) e;
                float[] vals = entry.getYVals();
                workBreakHighlighter.setText("Work- "+String.format("%.1f",vals[0])+" Hrs Break- "+String.format("%.1f",vals[1])+" Hrs");
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Turns off zooming and the description label, then sets the y axes before the x axis labels.
     */
    private void setupBarChart(Date startDate, int offset) {

        workBreakBarChart.setScaleEnabled(false);
        workBreakBarChart.setDescription(null);

        configureBarAxes();
        configureBarXAxis(startDate, offset);
    }

    private void configureBarAxes() {
        YAxis rightAxis = workBreakBarChart.getAxisRight();
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);

        workBreakBarChart.getAxisLeft().setAxisMinimum(0f);
        workBreakBarChart.getAxisLeft().setGranularity(1f);
        // Truncates and adds 1, so the top is the next whole hour above the tallest stack: 6.5
        // gives 7 and an exact 6.0 also gives 7.
        workBreakBarChart.getAxisLeft().setAxisMaximum((int)maxBarHours+1);
    }

    /**
     * monthCount is the number of bars; only the monthly formatter uses it.
     */
    private void configureBarXAxis(final Date startDate, final int monthCount){

        XAxis xAxis = workBreakBarChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);

        final SimpleDateFormat mFormat = new SimpleDateFormat("dd-MMM");

        final Calendar c = Calendar.getInstance();

        // The shared Calendar is reset to startDate on every call, so each label is startDate plus
        // the slot index in days whatever order the axis asks for them; slot 3 shows the day three
        // days after startDate.
        if(startDate!=null){
            c.setTime(startDate);

            xAxis.setValueFormatter(new IAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    c.setTime(startDate);
                    c.add(Calendar.DATE,(int)value);
                    return mFormat.format(c.getTime());
                }
            });
        }
        else{
            // Counts back monthCount-1 months from now and then forward by the slot index, so the
            // last slot is the current month: with 12 bars, slot 0 is eleven months ago.
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.MONTH,-1*(monthCount-1));
                    c.add(Calendar.MONTH,((int)value));
                    return monthFormat.format(c.getTime());
                }
            });
        }

    }

    /**
     * Work per slot becomes bars and targets become a line; both arrays must have at least
     * numUnits entries, and maxTargetHours ends as the largest value of either.
     */
    private void drawWorkTargetChart(int numUnits, Float[] workPerUnit, Float[] targetPerUnit, final Date startDate){
        maxTargetHours =0;
        List<BarEntry> work = new ArrayList<>();

        for(int i =0 ;i<numUnits;i++){
            Log.i(TAG, "setWorkTargetChart: "+workPerUnit[i]);
            work.add(new BarEntry(i,workPerUnit[i]));
            if(workPerUnit[i]>maxTargetHours)
                maxTargetHours=workPerUnit[i];
        }

        List<Entry> targets = new ArrayList<>();
        for(int i =0 ;i<numUnits;i++){
            targets.add(new Entry(i,targetPerUnit[i]));
            if(targetPerUnit[i]>maxTargetHours)
                maxTargetHours=targetPerUnit[i];
        }

        workDataSet = new BarDataSet(work, "Work");
        targetDataSet = new LineDataSet(targets, "Target");

        targetDataSet.setDrawValues(false);
        targetDataSet.setDrawCircleHole(false);
        targetDataSet.setDrawFilled(false);

        if (darkMode)
            targetDataSet.setColor(ContextCompat.getColor(this,R.color.black));
        else
            targetDataSet.setColor(ContextCompat.getColor(this,R.color.yellow));
        targetDataSet.setCircleColor(ContextCompat.getColor(this,R.color.yellow));

        targetDataSet.setLineWidth(2f);

        // Must run after workDataSet is created above.
        styleWorkDataSet();

        // Kept in the field because configureCombinedXAxis reads its bar width.
        barData = new BarData(workDataSet);
        LineData lineData = new LineData(targetDataSet);

        CombinedData combinedData = new CombinedData();
        combinedData.setData(barData);

        // The target line is added only for all labels; with a label filter its zero targets are
        // left out.
        if(labelFilter==0){
            combinedData.setData(lineData);
        }


        workTargetCombinedChart.setData(combinedData);
        workTargetCombinedChart.notifyDataSetChanged();
        workTargetCombinedChart.invalidate();


        workTargetCombinedChart.setScaleEnabled(false);
        workTargetCombinedChart.setDescription(null);

        workTargetCombinedChart.setDescription(null);

        // Both axis calls must follow the data and maxTargetHours computed above.
        configureCombinedXAxis(startDate, numUnits);
        configureCombinedAxes();

        // Shows the y value of whichever entry is tapped, with one decimal.
        workTargetCombinedChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

                workTargetHighlighter.setText("Worked "+String.format("%.1f",e.getY())+" Hours");

            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Colours the work bars by theme and turns value labels off; the one-decimal formatter applies
     * only if values are drawn.
     */
    private void styleWorkDataSet(){
        if(darkMode)
            workDataSet.setColor(ContextCompat.getColor(this,R.color.dark_grey));
        else
            workDataSet.setColor(ContextCompat.getColor(this,R.color.colorPrimary));
        workDataSet.setDrawValues(false);

        workDataSet.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return String.format("%.1f",value);
            }
        });
    }

    private void configureCombinedXAxis(final Date startDate, final int monthCount){
        XAxis xAxis = workTargetCombinedChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Half a bar width of padding at each end keeps the first and last bars, centred on x 0
        // and numUnits-1, from being cut off at the chart edges.
        xAxis.setSpaceMin(barData.getBarWidth()/2f);
        xAxis.setSpaceMax(barData.getBarWidth()/2f);

        final Calendar c = Calendar.getInstance();

        if(startDate!=null){
            c.setTime(startDate);

            // Same day labelling as the bar chart: the shared Calendar is reset to startDate and
            // moved forward by the slot index.
            xAxis.setValueFormatter(new IAxisValueFormatter(){
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    Log.i("FragmentWork", "getFormattedValue: "+String.valueOf(value));
                    c.setTime(startDate);
                    c.add(Calendar.DATE,(int)value);
                    return dayFormat.format(c.getTime());
                }
            });
        }
        else{
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    Calendar c = Calendar.getInstance();
                    c.add(Calendar.MONTH,-1*(monthCount-1));
                    c.add(Calendar.MONTH,((int)value));
                    return monthFormat.format(c.getTime());
                }
            });
        }

    }

    private void configureCombinedAxes(){
        YAxis leftAxis = workTargetCombinedChart.getAxisLeft();
        YAxis rightAxis = workTargetCombinedChart.getAxisRight();

        leftAxis.setGranularity(1f);

        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawLabels(false);


        leftAxis.setAxisMinimum(0f);
        // Same rule as the bar chart: a largest value of 4.2 hours gives an axis top of 5.
        leftAxis.setAxisMaximum((int)maxTargetHours+1);

    }


    /**
     * Bar data set for the stacked work/break chart whose colour lookup is overridden to use the
     * index parity.
     */
    public class AlternatingColorBarDataSet extends BarDataSet{
        public AlternatingColorBarDataSet(List<BarEntry> yVals, String label){
            super(yVals,label);
        }

        /**
         * Colours go by parity of the index: even indexes take element 0 of mColors and odd indexes
         * take element 1. Both colour lists built in this file have exactly two entries.
         */
        @Override
        public int getColor(int index){
            if(index%2 == 0)
                return mColors.get(0);
            else
                return mColors.get(1);
        }
    }


    /**
     * Looks up every view and chart and fills the interval spinner; the list order is the index
     * loadStats switches on, so reordering entries changes which range each one loads.
     */
    private void bindViews(){
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        if(darkMode)
            dataLayout.setBackgroundColor(getResources().getColor(R.color.bhura_black));

        intervalSpinner = (Spinner)findViewById(R.id.interval_spinner);
        List<String> spinnerItemList = new ArrayList<>(Arrays.asList("Today","Yesterday","This Week","Last Week","This Month","Last Month","Lifetime"));
        ArrayAdapter<String> intervalSpinnerAdapter = new ArrayAdapter<>(this,R.layout.stats_spinner_item,spinnerItemList);
        intervalSpinnerAdapter.setDropDownViewResource(R.layout.stats_spinner_item);
        intervalSpinner.setAdapter(intervalSpinnerAdapter);
        // Defaults to This Week; the selection listener is attached afterwards in onCreate.
        intervalSpinner.setSelection(2);


        workBreakGraphLayout = (RelativeLayout) findViewById(R.id.work_break_graph_layout);
        workTargetGraphLayout = (RelativeLayout) findViewById(R.id.work_target_graph_layout);


        distractionsView = (TextView) findViewById(R.id.distractions_value);
        workTimeView = (TextView) findViewById(R.id.work_time_value);
        dailyAverageView = (TextView) findViewById(R.id.daily_average_value);

        workTargetTitle = (TextView) findViewById(R.id.work_target_graph_title);

        workTargetHighlighter = (TextView) findViewById(R.id.work_target_graph_highlighter);
        workBreakHighlighter = (TextView) findViewById(R.id.work_break_bar_highlighter);

        workBreakPieChart = (PieChart) findViewById(R.id.work_break_pie);
        workBreakBarChart = (BarChart) findViewById(R.id.work_break_bar_chart);
        workTargetCombinedChart = (CombinedChart) findViewById(R.id.work_target_combined_chart);


        whiteColor = ContextCompat.getColor(this,R.color.white);
    }

    /**
     * Pie centre label, enlarged 1.2 times across its whole length.
     */
    private SpannableString buildRatioTitle(){

        SpannableString str =  new SpannableString("Overall Work/Break Ratio");


        str.setSpan(new RelativeSizeSpan(1.2f), 0, str.length(), 0);

        return str;
    }

    /**
     * Ads load only when the is_break preference is false; called from purchaseListener when the
     * pro purchase is absent, and the AdView is kept for onDestroy.
     */
    private void loadAdView() {
        boolean show = !getSharedPreferences("talbetra_indefinite__niasuh_prefs",MODE_PRIVATE).getBoolean("is_break",false);

        if(show){
            // Look up the AdView as a resource and load a request.
            adView = (AdView) findViewById(R.id.ad_view);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        }
    }

    /**
     * Setup is asynchronous; only when it succeeds, and billing has not been released meanwhile,
     * is the inventory queried, with the result going to purchaseListener.
     */
    private void setupBilling(){
        String licenseKey = PromptManager.getLicenseKey();
        billing = new BillingHelper(this, licenseKey);
        billing.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                if (result.isSuccess()) {
                    if (billing != null) {
                        try {
                            billing.queryInventoryAsync(purchaseListener);
                        } catch (BillingHelper.BillingException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });
    }

    /**
     * Disposes the helper and nulls it, so onDestroy and the null checks in the callbacks skip it
     * afterwards.
     */
    private void releaseBilling(){
        if (billing != null){
            try {
                billing.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        billing = null;
    }

    /**
     * Records whether "pro_features_1" is owned under more_features_access, written synchronously
     * by commit. A failed query or released helper changes nothing and loads no ad.
     */
    BillingHelper.QueryInventoryFinishedListener purchaseListener = new BillingHelper.QueryInventoryFinishedListener(){
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if (billing != null && !result.isFailure()){
                if(inventory.hasPurchase("pro_features_1")){
                    getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE).edit().putBoolean("more_features_access",true).commit();
                }
                else{
                    getSharedPreferences("talbetra_indefinite__niasuh_prefs", Context.MODE_PRIVATE).edit().putBoolean("more_features_access",false).commit();
                    loadAdView();
                }
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens MainActivity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities above it if
            // it is already in the task.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Label spinner with "All" at position 0 and labels after it in getLabelNames order;
     * getLabelNames also fills labels, which the listener needs.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_stats, menu);

        MenuItem label_spinner = menu.findItem(R.id.spinner);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(label_spinner);
        List<String> spinnerItemList = new ArrayList<>();
        spinnerItemList.add("All");
        spinnerItemList.addAll(getLabelNames());

        if (darkMode){
            labelSpinnerAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item_dark, spinnerItemList);
            labelSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_item_dark);
        }
        else{
            labelSpinnerAdapter = new ArrayAdapter<>(this, R.layout.custom_spinner_item_stats, spinnerItemList);
            labelSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_item_stats);
        }
        spinner.setAdapter(labelSpinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Position p maps to labels index p-1: with labels A and B, position 2 selects B's
                // id.
                if(position != 0){
                    labelFilter = getLabelId(position-1);
                }
                else{
                    labelFilter = 0;
                }
                try {
                    loadStats(currentInterval);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        return true;
    }


    /**
     * Reloads labels from the database on each call, replacing the list getLabelId reads.
     */
    private ArrayList<String> getLabelNames(){
        ArrayList<String> list = new ArrayList<>();
        LabelDatabase db = new LabelDatabase(this);
        labels = db.getTasks();
        for(LabelsActivity.Label label : labels){
            list.add(label.getLabelName());
        }
        return list;
    }

    /**
     * Expects a 0-based index into labels as filled by the last getLabelNames call.
     */
    private int getLabelId(int position){
        return labels.get(position).getLabelId();
    }


    /**
     * Releases billing first, then navigates to MainActivity the same way as the Up button.
     */
    @Override
    public void onBackPressed() {
        releaseBilling();
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Disposes billing if onBackPressed has not already released it, and destroys the ad view if
     * loadAdView created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(billing != null){
            try {
                billing.dispose();
            } catch (BillingHelper.BillingException e) {
                e.printStackTrace();
            }
        }
        billing = null;

        if (adView != null)
            adView.destroy();
    }
}
