/*
 * Shows a weekly line chart built from fixed sample values, and wires two buttons that open
 * SurveyQuestionActivity for the daily or the monthly survey. onCreateView inflates the layout,
 * fills the chart through setupChart, then reads the stored "user_type" once and captures it in
 * both click listeners. The same activity serves both surveys, and the only thing that differs
 * between them is the "question_id" extra, which is chosen from that user type.
 */
package in.gov.daltafen.cscapp.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.google.android.material.button.MaterialButton;

import in.gov.daltafen.cscapp.Activities.AppConstants;
import in.gov.daltafen.cscapp.Activities.SurveyQuestionActivity;
import in.gov.daltafen.vlesurvey.R;

import java.util.ArrayList;

/**
 * Keeps only the two button references as fields; the chart and the user type are looked up again
 * on every onCreateView.
 */
public class DailySurveyFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private MaterialButton submitButton;
    private MaterialButton openMonthlySurveyButton;

    public DailySurveyFragment() {
        // Required empty public constructor
    }
    /**
     * Works on the freshly inflated view, so it must run after inflation; getActivity() is used
     * for the fill drawable, so the fragment must already be attached.
     */
    private void setupChart(View view){
        LineChart chart = view.findViewById(R.id.linechart);

        chart.setTouchEnabled(true);
        chart.setPinchZoom(true);

        ArrayList<Entry> yValues = new ArrayList<>();
        // The x values below run from 1 to 7 and match positions 1 to 7 here (Mon to Sun).
        // Position 0 stays blank.
        final String[] days = new String[] { "", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
        AxisBase xAxis = chart.getXAxis();
        // A granularity of 1 keeps axis labels on whole x values, so each label lands on one day
        // rather than repeating between points.
        xAxis.setGranularity(1f);
        xAxis.setGranularityEnabled(true);

        // The formatter uses the x value as an index into days; for example, x = 3 shows "Wed" and
        // x = 7 shows "Sun".
        xAxis.setValueFormatter(new IndexAxisValueFormatter(days));

        // These are fixed sample values, not survey results, so the chart looks the same on every
        // visit.
        yValues.add(new Entry(1, 10));
        yValues.add(new Entry(2, 70));
        yValues.add(new Entry(3, 20));
        yValues.add(new Entry(4, 56));
        yValues.add(new Entry(5, 80));
        yValues.add(new Entry(6, 33));
        yValues.add(new Entry(7, 16));



        // If the chart already holds a data set, its values are replaced and the chart refreshed.
        // Otherwise a new styled data set is built.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            ((LineDataSet)chart.getData().getDataSetByIndex(0)).setValues(yValues);
            // The data object recalculates its bounds first, and only then does the chart refresh
            // from it; reversing the order would redraw with stale bounds.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else {
            LineDataSet lineDataSet = new LineDataSet(yValues, "");

            lineDataSet.setDrawIcons(false);
            // Draws 10-pixel dashes with 5-pixel gaps, starting at phase 0.
            lineDataSet.enableDashedLine(10f, 5f, 0f);
            lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
            lineDataSet.setColor(Color.TRANSPARENT);
            lineDataSet.setCircleColor(Color.DKGRAY);
            lineDataSet.setLineWidth(1f);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFormLineWidth(1f);
            // The legend form uses the same 10-on, 5-off dash pattern as the line.
            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            lineDataSet.setFormSize(15f);
            // The fade drawable is used only when Utils.getSDKInt() returns 18 or more. Otherwise the
            // fill is a solid dark gray.
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                lineDataSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue));
            }
            else
            {
                lineDataSet.setFillColor(Color.DKGRAY);
            }


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);

            LineData data = new LineData(dataSets);

            // After this call the chart holds one data set, so the second check below finds it
            // within the same setupChart call.
            chart.setData(data);
        }
        // The same check runs again after the first branch, with the label "Update Data" in its
        // build path.
        if (chart.getData() != null &&
                chart.getData().getDataSetCount() > 0) {
            ((LineDataSet)chart.getData().getDataSetByIndex(0)).setValues(yValues);
            // On a first build this branch runs, because the set created above now exists, and it
            // reapplies the same yValues; the "Update Data" branch runs only when the chart still
            // has no data set at this point.
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        }
        else {
            LineDataSet lineDataSet = new LineDataSet(yValues, "Update Data");

            lineDataSet.setDrawIcons(false);
            lineDataSet.enableDashedLine(10f, 5f, 0f);
            lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);
            lineDataSet.setColor(Color.DKGRAY);
            lineDataSet.setCircleColor(Color.DKGRAY);
            lineDataSet.setLineWidth(1f);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setValueTextSize(9f);
            lineDataSet.setDrawFilled(true);
            lineDataSet.setFormLineWidth(1f);
            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10, 5}, 0));
            lineDataSet.setFormSize(15f);
            if (Utils.getSDKInt() >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                lineDataSet.setFillDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.fade_blue));
            }
            else
            {
                lineDataSet.setFillColor(Color.DKGRAY);
            }


            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(lineDataSet);

            LineData data = new LineData(dataSets);

            chart.setData(data);
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Passing false lets the container supply layout parameters without attaching the view;
        // the fragment manager adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_daily, container, false);
        setupChart(view);
        // Mode 0 is private; a missing key yields "", which matches neither "V" nor "E", so the
        // buttons then open the activity with no question id.
        String userType = view.getContext().getSharedPreferences(AppConstants.PREFS_NAME, 0).getString("user_type", "");
        submitButton = view.findViewById(R.id.mb_question_submit);
        MaterialButton mbOpenSurveyQuestions = view.findViewById(R.id.mb_open_survey_questions);
        openMonthlySurveyButton = view.findViewById(R.id.mb_open_monthly_survey_questions);
        // userType is captured by the listener, so a change to the preference takes effect only
        // when the view is created again.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String dailySurveyId = null;
                Intent intent = new Intent(v.getContext(), SurveyQuestionActivity.class);
                // A type other than "V" or "E" starts the activity with no question_id extra.
                if(userType.equals("V"))
                {
                    dailySurveyId = "VLEDAILY";
                    intent.putExtra("question_id", dailySurveyId);
                }else if(userType.equals("E"))
                {
                    dailySurveyId = "EMPDAILY";
                    intent.putExtra("question_id", dailySurveyId);
                }
                // The activity starts whatever the user type is, so it must cope with an intent
                // that has no "question_id".
                startActivity(intent);
            }
        });
        openMonthlySurveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String surveyId = null;
                Intent intent = new Intent(v.getContext(), SurveyQuestionActivity.class);
                // userType is never null here because of the "" default, so this form and the
                // userType.equals(...) form in the daily listener behave the same.
                if("V".equals(userType))
                {
                    // The monthly ids use the same "question_id" key as the daily ones ("VLEDAILY"
                    // and "EMPDAILY").
                    surveyId = "VLESURVEY";
                    intent.putExtra("question_id", surveyId);
                }
                else if("E".equals(userType))
                {
                    surveyId = "EMPSURVEY";
                    intent.putExtra("question_id", surveyId);
                }
                // As with the daily button, a type other than "V" or "E" starts the activity
                // without a question id.
                startActivity(intent);
            }
        });

        // The returned view already has its chart data and both button listeners in place.
        return view;
    }

}
