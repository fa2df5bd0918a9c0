/*
 * Checks the schools list through AppTest's login, survey and server helpers: a half-done survey's
 * row, how it is resumed and finished, a refused daily-task submit that must lose nothing, and a
 * successful one that empties the list. Stored surveys are read back with
 * PreferenceUtils.getListObject.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SchoolsListTest extends AppTest {

    @Test
    public void savedSurveysAreListedAndResumed() throws Exception {
        SchoolsListActivity list = login();
        QuestionsActivity questions = startSurvey(list);
        // One answer and then back leaves the survey In Progress with its first question done,
        // which is what the row and the resumed screen below are checked against.
        answer(questions, R.id.button5, "clean", R.id.next);
        questions.onBackPressed();
        resume(list);
        TextView status = laidOut(list, R.id.recycler_view).getChildAt(0).findViewById(R.id.status);
        assertEquals("Govt High School Alpha", text(list, R.id.schoolname));
        assertEquals("12 Lake Road, Northtown", text(list, R.id.place));
        assertEquals("In Progress", status.getText().toString());
        assertEquals(list.getResources().getColor(R.color.orange), status.getCurrentTextColor());

        click(list, R.id.mainlayout);
        // Resuming opens at the second question because exactly one answer was stored.
        QuestionsActivity resumed = next(QuestionsActivity.class);
        assertEquals("2) Is safe drinking water available?", text(resumed, R.id.question));
        // The first answer, plus three here, plus the submit makes five, the count checked at the
        // end.
        for (int i = 0; i < 3; i++) {
            answer(resumed, R.id.button6, "fair", R.id.next);
        }
        answer(resumed, R.id.button8, "good", R.id.submit);
        waitForToast("Survey successfully completed.");
        resume(list);
        status = laidOut(list, R.id.recycler_view).getChildAt(0).findViewById(R.id.status);
        assertEquals("Finished", status.getText().toString());
        assertEquals(list.getResources().getColor(R.color.green), status.getCurrentTextColor());
        click(list, R.id.mainlayout);
        // A finished row no longer opens the survey; tapping it only raises this toast.
        assertEquals("Task is finished", ShadowToast.getTextOfLatestToast());
        assertEquals(5, PreferenceUtils.getListObject(list).get(0).getSurveyList().size());
    }

    @Test
    public void refusedDailyTaskKeepsTheSurveys() throws Exception {
        SchoolsListActivity list = login();
        startSurvey(list).onBackPressed();
        resume(list);
        // Each row is a status code, a body for dailytaskfinished and the toast expected. A 500
        // with an empty body gives the app's own message, while a 200 whose JSON carries an error
        // field shows that field's text.
        String[][] answers = {{"500", "", "Error in daily task submit. Try again later"},
                {"200", "{\"error\":\"Daily task already sent\"}", "Daily task already sent"}};
        for (String[] each : answers) {
            serverAnswers("dailytaskfinished", Integer.parseInt(each[0]), each[1]);
            click(list, R.id.finish);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(each[2]);
            assertEquals(1, PreferenceUtils.getListObject(list).size());
            assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        }
    }

    @Test
    public void sendingTheDaysWorkEmptiesTheList() throws Exception {
        SchoolsListActivity list = login();
        startSurvey(list).onBackPressed();
        resume(list);
        click(list, R.id.submit);
        // Adding a school is refused while a survey is In Progress. The expected text must match
        // the app's toast exactly, trailing space included.
        assertEquals("Please Complete 'In Pregress' Survey ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());

        click(list, R.id.finish);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Successfully submitted the daily task.");
        assertTrue(PreferenceUtils.getListObject(list).isEmpty());
        RecyclerView recycler = list.findViewById(R.id.recycler_view);
        assertEquals(0, recycler.getAdapter().getItemCount());
        // With the list emptied, the same submit button now opens the map screen for adding a
        // school.
        click(list, R.id.submit);
        next(AddSchoolMapsActivity.class);
    }
}
