/*
 * Builds one survey question page from a question number, text, type and a JSON object of options,
 * and writes the user's answer back into the hosting SurveyQuestionActivity. onCreateView picks
 * the input by type (free text, radio choices, star rating or checkboxes). It attaches listeners
 * that edit the "userAns" field of the surveyJson entry at the pager's current item, then store
 * that entry back at the same index. The question fields come from a constructor or, after
 * re-creation, from the saved state bundle, and must be set before onCreateView runs. onAttach
 * must have found the SurveyQuestionActivity before any listener fires, since each listener reads
 * its surveyJson and viewPager.
 */
package in.gov.daltafen.cscapp.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import in.gov.daltafen.cscapp.Activities.SurveyQuestionActivity;
import in.gov.daltafen.vlesurvey.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionFragment extends Fragment {

    public TextView questionTextView;
    public TextView questionNumberView;
    public String  questionText;
    public String questionType;
    public String questionNumber;
    private Context context;

    /**
     * Raw JSON object text. Its values are option labels for RADIO and MULTI, a maximum length for
     * TEXT, or a star count for RATING; the keys are only iterated, never shown.
     */
    private String optionsJson;
    private LinearLayout optionsLayout;
    private RadioGroup optionsGroup;
    private RatingBar ratingBar;
    /**
     * Set in onAttach only when the host is a SurveyQuestionActivity; otherwise it stays null, and
     * every answer listener below dereferences it.
     */
    private SurveyQuestionActivity activity;

    /** Used by the fragment manager when it re-creates the page; onCreate restores the fields. */
    public QuestionFragment() {
    }
    /**
     * Sets the four fields that onSaveInstanceState later persists; a fragment re-created by the
     * framework goes through the empty constructor instead.
     */
    public QuestionFragment(String questionNumber, String questionText, String questionType, String optionsJson, Boolean lastPage) {
        this.questionText=questionText;
        this.questionType=questionType;
        this.questionNumber=questionNumber;
        this.optionsJson=optionsJson;
    }
    public QuestionFragment(String questionNumber, String questionText, String questionType, String optionsJson, String skip, Boolean lastPage) {
        this.questionText=questionText;
        this.questionType=questionType;
        this.optionsJson=optionsJson;
        this.questionNumber=questionNumber;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast is guarded, so attaching to any other activity leaves activity unset rather
        // than throwing.
        if(context instanceof SurveyQuestionActivity)
        {
            activity = (SurveyQuestionActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        // The array is read back by position, so its order must match the one written in
        // onSaveInstanceState: number, text, type, options.
        if (savedInstanceState != null) {
            String[] question = savedInstanceState.getStringArray("question");
            questionNumber = question[0];
            questionText = question[1];
            questionType = question[2];
            optionsJson = question[3];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Persisted so that a fragment rebuilt through the no-argument constructor shows the same
        // question after re-creation.
        outState.putStringArray("question", new String[]{questionNumber, questionText, questionType, optionsJson});
    }
    /**
     * Created only for TEXT and TXT questions; setMaxLength writes its filters, so it must exist
     * before that call.
     */
    EditText answerInput;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_question, container, false);

        // Held for the RADIO branch and the drawable lookups below; getActivity returns the host
        // once the view is being created.
        context = getActivity();

        ArrayList<String> optionsList = new ArrayList<>();
        ratingBar = view.findViewById(R.id.rating_bar_questions);
        FrameLayout frameLayout = view.findViewById(R.id.frameLayout);
        ratingBar.setVisibility(View.GONE);
        questionTextView= view.findViewById(R.id.tv_qustion_question);
        questionNumberView = view.findViewById(R.id.tv_question_number);
        optionsLayout= view.findViewById(R.id.ll_Layout);
        optionsGroup = view.findViewById(R.id.rg_question_options);
        // Fires when the checked radio button changes: that button's label becomes userAns, and
        // checkedOptions records true for the current page.
        optionsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                RadioButton selectedRadioButton = view.findViewById(optionsGroup.getCheckedRadioButtonId());
                String selectedAnswer = selectedRadioButton.getText().toString();

                try{
                    // The entry is read, changed and put back at the pager's current item, so the
                    // answer lands on whichever page is showing when the listener fires.
                    JSONObject surveyObject = activity.surveyJson.getJSONObject(activity.viewPager.getCurrentItem());
                    surveyObject.put("userAns", selectedAnswer);
                    activity.surveyJson.put(activity.viewPager.getCurrentItem(),surveyObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                activity.checkedOptions.put(activity.viewPager.getCurrentItem(),true);
            }
        });
        questionNumberView.setText("Question " +questionNumber);
        questionTextView.setText(questionText);
        // Types are matched case-insensitively; a type other than TEXT, TXT, RADIO, RATING, MULTI
        // or Multiple shows only the question with an empty radio group.
        if(questionType.equalsIgnoreCase("TEXT") || questionType.equalsIgnoreCase("TXT"))
        {
            optionsGroup.setVisibility(View.GONE);
            LinearLayout answerWrapper = new LinearLayout(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These params give the input full width, content height and a 10-pixel top margin.
            layoutParams.setMargins(0, 10, 0, 0);
            answerWrapper.setOrientation(LinearLayout.VERTICAL);
            answerWrapper.setLayoutParams(layoutParams);
            answerInput = new EditText(getContext());
            answerInput.setTextSize(15);
            answerInput.setMinLines(1);
            answerInput.setSingleLine(true);
            answerInput.setLayoutParams(layoutParams);

            // Each option value is read as the input's maximum length, and with several keys the
            // last one wins. A value that is not an integer falls back to 10, so {"1":"50"} allows
            // 50 characters and {"1":"abc"} allows 10.
            try {
                JSONObject obj = new JSONObject(optionsJson);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String option = obj.getString(key);
                    try{
                        setMaxLength(Integer.parseInt(option));
                    }
                    catch (Exception e)
                    {
                        setMaxLength(10);
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            answerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Only a trimmed answer of at least two characters is kept; anything shorter,
                    // including the empty string, stores "". So typing " a " saves "" while "ab "
                    // saves "ab".
                    try{
                        JSONObject surveyObject = activity.surveyJson.getJSONObject(activity.viewPager.getCurrentItem());
                        if(charSequence.toString().equals(""))
                        {
                            surveyObject.put("userAns", "");
                        }
                        else if(!(charSequence.toString().trim().length()<2))
                        {
                            surveyObject.put("userAns", charSequence.toString().trim());
                        }else
                        {
                            surveyObject.put("userAns", "");
                        }

                        activity.surveyJson.put(activity.viewPager.getCurrentItem(),surveyObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            optionsLayout.addView(answerInput);
        }
        else if(questionType.equalsIgnoreCase("RADIO"))
        {

            // Adds one RadioButton per option value, in the order the JSONObject iterator gives
            // the keys. Each goes into optionsGroup, so the group keeps a single button checked
            // and its listener sees every change.
            try {
                JSONObject obj = new JSONObject(optionsJson);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String option = obj.getString(key);
                    RadioButton optionButton = new RadioButton(context);
                    optionButton.setText(option);
                    optionButton.setBackground(context.getResources().getDrawable(R.drawable.grrey_card));
                    RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 10, 0, 10);
                    optionButton.setLayoutParams(layoutParams);
                    optionButton.setPadding(20,10,10,10);
                    optionButton.setTextColor(getResources().getColor(R.color.colorViolet));
                    optionButton.setTextSize(16);
                    optionsGroup.addView(optionButton);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        else if(questionType.equalsIgnoreCase("RATING"))
        {
            optionsGroup.setVisibility(View.GONE);
            // Only this branch shows the rating bar, which is hidden at the top of onCreateView;
            // its change listener, attached below for every type, stores the answer.
            ratingBar.setVisibility(View.VISIBLE);
            try {
                JSONObject obj = new JSONObject(optionsJson);
                Iterator<String> keys = obj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    String option = obj.getString(key);
                    // The star count comes from the option value, and with several keys the last
                    // one wins. A non-integer value keeps the layout's star count.
                    ratingBar.setNumStars(Integer.parseInt(option));


                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }

        }
        else if(questionType.equalsIgnoreCase("MULTI") || questionType.equalsIgnoreCase("Multiple"))
        {
            // Checkboxes go into optionsLayout rather than the radio group, so several can be
            // checked at once.
            optionsGroup.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
            try {
                JSONObject obj = new JSONObject(optionsJson);
                Iterator<String> keys = obj.keys();

                while (keys.hasNext()) {
                    String key = keys.next();

                    final String option = obj.getString(key);

                    CheckBox optionBox = new CheckBox(getContext());
                    optionBox.setText(option);
                    optionBox.setBackground(context.getResources().getDrawable(R.drawable.grrey_card));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    layoutParams.setMargins(0, 10, 0, 10);
                    optionBox.setLayoutParams(layoutParams);
                    optionBox.setPadding(20,0,10,10);
                    optionBox.setTextColor(getResources().getColor(R.color.colorViolet));
                    optionBox.setTextSize(16);


                    optionBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Toggles this box's label in a JSON array held as a string in
                            // userAns. A missing or empty userAns starts an empty array, a label
                            // already present is removed and an absent one appended. With userAns
                            // ["A"], checking B gives ["A","B"]; then unchecking A finds index 0
                            // and leaves ["B"].
                            try{
                                JSONObject surveyObject = activity.surveyJson.getJSONObject(activity.viewPager.getCurrentItem());
                                String answerFromSurveyObject= surveyObject.optString("userAns","");
                                JSONArray selectedAns = null;
                                JSONArray oldSelectedAns = null;
                                if(answerFromSurveyObject.equals(""))
                                {
                                    oldSelectedAns =  new JSONArray();
                                    selectedAns = new JSONArray();

                                }
                                else
                                {
                                    // The same text is parsed twice: oldSelectedAns is only
                                    // searched, and selectedAns is the copy that is edited and
                                    // saved.
                                    oldSelectedAns =  new JSONArray(answerFromSurveyObject);
                                    selectedAns = new JSONArray(answerFromSurveyObject);
                                }

                                if(selectedAns.length()==0)
                                {

                                    selectedAns.put(optionBox.getText().toString());
                                }else{
                                    // foundIndex stays -1 when no stored label equals this box's
                                    // text; the labelled break stops at the first match.
                                    int foundIndex=-1;

                                    findMatchObject:
                                    for(int i=0; i < oldSelectedAns.length(); i++)
                                    {
                                        String value = oldSelectedAns.getString(i);
                                        if(value.equals(optionBox.getText().toString()))
                                        {
                                            foundIndex=i;
                                            break findMatchObject;
                                        }

                                    }
                                    if(foundIndex==-1)
                                    {
                                        selectedAns.put(optionBox.getText().toString());
                                    }else{
                                        selectedAns.remove(foundIndex);
                                    }


                                }


                              // Stored as the array's JSON text, which the next toggle parses back
                              // into a JSONArray.
                              surveyObject.put("userAns",selectedAns.toString());

                                activity.surveyJson.put(activity.viewPager.getCurrentItem(),surveyObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    optionsLayout.addView(optionBox);

                }
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cast assumes the rating bar's progress drawable is a LayerDrawable with at least
        // three layers; layer 2 is the one whose colour filter the listener sets.
        LayerDrawable starLayers = (LayerDrawable) ratingBar.getProgressDrawable();

        // tint the filled stars by rating and store the rating as the answer
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar,
                                        float rating, boolean fromUser) {

                // Colours by exact value: above 0 up to 2 is red, exactly 3 is yellow, and any
                // other value, such as 0, 2.5 or 4, takes green.
                if (rating > 0 && rating <= 2)
                    starLayers.getDrawable(2)
                            .setColorFilter(getResources().getColor(R.color.colorRed),
                                    PorterDuff.Mode.SRC_ATOP);

                else if (rating == 3)
                    starLayers.getDrawable(2)
                            .setColorFilter(getResources().getColor(R.color.colorYellow),
                                    PorterDuff.Mode.SRC_ATOP);

                else
                    starLayers.getDrawable(2)
                            .setColorFilter(getResources().getColor(R.color.colorGreenLight),
                                    PorterDuff.Mode.SRC_ATOP);
                try{
                    JSONObject surveyObject = activity.surveyJson.getJSONObject(activity.viewPager.getCurrentItem());
                    // The rating is stored as a float, unlike the string answers of the other
                    // types.
                    surveyObject.put("userAns", rating);
                    activity.surveyJson.put(activity.viewPager.getCurrentItem(),surveyObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A rating under 1 is raised to 1, and setRating calls this listener again with 1,
                // which saves 1 as userAns. ratingValues, however, keeps the value below 1 for the
                // current page.
                if(rating<1){
                    ratingBar.setRating(1);
                    activity.ratingValues.put(activity.viewPager.getCurrentItem(),rating);
                }
            }
        });
        return view;
    }
    /**
     * Replaces every existing input filter on answerInput with a single length limit. It must run
     * after answerInput is created, and it drops any filter set earlier.
     */
    public void setMaxLength(int maxLength) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        answerInput.setFilters(filterArray);
    }


}
