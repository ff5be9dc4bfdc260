package in.gov.daltafen.cscapp.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.os.strictmode.Violation;

import in.gov.daltafen.cscapp.database.otp.OtpDatabase;
import in.gov.daltafen.cscapp.database.question.Question;
import in.gov.daltafen.cscapp.database.question.QuestionDatabase;
import in.gov.daltafen.cscapp.database.label.Label;
import in.gov.daltafen.cscapp.database.label.LabelDatabase;
import in.gov.daltafen.cscapp.model.MessageItem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reads behind labels, OTP messages and survey questions close the cursors they open. */
@RunWith(RobolectricTestRunner.class)
public class CursorsClosedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelOtpAndQuestionReadsLeaveNoCursorOpen() {
        LabelDatabase labels = new LabelDatabase(context);
        labels.saveLabel(new Label("1", "lbl_otp", "Stored OTP", "Y"));
        OtpDatabase otps = new OtpDatabase(context);
        otps.add(new MessageItem("1", "u1", "t1", "123456", "addr", "OTP", "loc", "2026-12-16 10:00", "5"));
        QuestionDatabase questions = new QuestionDatabase(context);
        questions.add(new Question("1", "Q1", "VLESURVEY", "Title", "[]", "W", "1", "L", "", "", "", "", ""));

        assertEquals(0, leakedCursors(() -> {
            labels.getLabel("lbl_otp");
            otps.getAll();
            questions.getAll();
            questions.getQuestionByType("VLESURVEY");
            questions.getQuestionByType("EMPSURVEY");
            questions.getQuestionsByType("VLESURVEY");
        }));
    }

    /** Runs the reads, collects the cursors, and counts those that the collector finds still open. */
    private static int leakedCursors(Runnable reads) {
        List<Violation> leaks = new CopyOnWriteArrayList<>();
        // Whatever earlier tests left behind is collected before the count starts.
        System.gc();
        System.runFinalization();
        StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, violation -> {
                    // Only unclosed cursors count; databases that earlier tests left open are
                    // reported as other violations when they are collected.
                    if (violation instanceof SqliteObjectLeakedViolation) {
                        leaks.add(violation);
                    }
                }).build());
        try {
            reads.run();
            for (int i = 0; i < 5; i++) {
                System.gc();
                System.runFinalization();
            }
        } finally {
            StrictMode.setVmPolicy(policy);
        }
        return leaks.size();
    }
}
