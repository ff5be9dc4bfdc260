/*
 * Helpers shared by the survey tests. They load question sets from the backend's JSON data into
 * QuestionDatabase, drive the Robolectric main looper, and act on the pages of
 * SurveyQuestionActivity the way a user would. Each click is followed by an idle, so posted work
 * such as page changes and dialogs has run before the caller asserts. Dialog text is read from
 * ShadowDialog's latest dialog. What the backend received is read through Surveys from the
 * TestBackend instance.
 */
package in.gov.daltafen.cscapp.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import in.gov.daltafen.cscapp.TestBackend;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.vlesurvey.R;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Surveys;

/** The survey tests' input and the steps a person takes on the question pages. */
public final class SurveyFixture {
    private SurveyFixture() {
    }

    /** Stores the backend's question sets for the user type, as the dashboard stores those it fetches. */
    public static void storeQuestions(Context context, String userType) throws Exception {
        QuestionDatabase store = new QuestionDatabase(context);
        // Both files are read relative to the working directory, and each must hold a "questions"
        // array. Every field is read with getString, so a set that lacks a key throws
        // JSONException and stops the load.
        for (String file : new String[]{"master.json", "surveys.json"}) {
            JSONArray sets = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data", file)),
                    StandardCharsets.UTF_8)).getJSONArray("questions");
            for (int i = 0; i < sets.length(); i++) {
                JSONObject s = sets.getJSONObject(i);
                // A set is kept when its user_type is "A" or equals the given type; for "V", the
                // "A" and "V" sets are stored and "E" sets are skipped.
                if (s.getString("user_type").equals("A") || s.getString("user_type").equals(userType)) {
                    store.add(new Question(s.getString("sno"), s.getString("qid"), s.getString("qtype"), s.getString("title"),
                            s.getString("question"), s.getString("ans_frequency"), s.getString("ans_count"), s.getString("priority"),
                            s.getString("end_date"), s.getString("creation_date"), s.getString("display_date"),
                            s.getString("posted_by"), s.getString("description")));
                }
            }
        }
    }

    /**
     * Runs the tasks that are due now on the main looper without moving its clock forward; delayed
     * tasks stay queued.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View view) {
        // The idle after the click lets the listeners' posted work finish, so callers can assert
        // straight away.
        view.performClick();
        idle();
    }

    /** The page of question i. */
    public static View page(SurveyQuestionActivity screen, int i) {
        // Goes through the pager's adapter, so the result is the view of whatever fragment getItem
        // returns for index i.
        return ((FragmentPagerAdapter) screen.viewPager.getAdapter()).getItem(i).getView();
    }

    /** Ticks the option with this label on the page shown, or types the text into its field. */
    public static void answer(SurveyQuestionActivity screen, String... answers) {
        // Only the page now shown is searched, so callers move with next before answering the next
        // question.
        View page = page(screen, screen.viewPager.getCurrentItem());
        for (String answer : answers) {
            // Both groups are searched for every answer, so each question page needs both views
            // present.
            ViewGroup[] groups = {page.findViewById(R.id.rg_question_options), page.findViewById(R.id.ll_Layout)};
            for (ViewGroup group : groups) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    View child = group.getChildAt(i);
                    // Every EditText gets each answer in turn, so the last answer given stays in a
                    // text field. A button is clicked only when its label matches exactly, so
                    // "Banking" and "Pension" tick two separate options.
                    if (child instanceof EditText) {
                        ((EditText) child).setText(answer);
                    } else if (child instanceof CompoundButton && ((CompoundButton) child).getText().toString().equals(answer)) {
                        click(child);
                    }
                }
            }
        }
    }

    /**
     * Sets the stars on the shown page's rating bar directly and does not idle the looper.
     */
    public static void rate(SurveyQuestionActivity screen, float stars) {
        ((RatingBar) page(screen, screen.viewPager.getCurrentItem()).findViewById(R.id.rating_bar_questions)).setRating(stars);
    }

    public static void next(SurveyQuestionActivity screen) {
        click(screen.findViewById(R.id.mb_question_next));
    }

    /** Submits, and confirms when the app asks "Are you sure". */
    public static void submit(SurveyQuestionActivity screen) {
        // This helper expects the submit click to open a dialog.
        click(screen.findViewById(R.id.mb_question_submit));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Only a dialog with an Ok button is treated as the confirmation; a message dialog without
        // one is left showing for the caller to read.
        if (confirm.findViewById(R.id.mb_Ok) != null) {
            click(confirm.findViewById(R.id.mb_Ok));
        }
    }

    /** The message of the dialog shown last. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_Response_Msg);
        // Reads the response view first, then the error view, so dialogs with either layout can be
        // read. A dialog that has neither view throws.
        return (text != null ? text : (TextView) dialog.findViewById(R.id.tv_error)).getText().toString();
    }

    /** The last answers that the backend kept. */
    public static Map<String, String> lastReceived() {
        List<Map<String, String>> received = Surveys.received(TestBackend.get());
        // Returns null when the backend has received nothing, otherwise the most recent answer
        // map.
        return received.isEmpty() ? null : received.get(received.size() - 1);
    }

    public static int receivedCount() {
        return Surveys.received(TestBackend.get()).size();
    }
}
