/*
 * Follows one survey from the school being added to its answers being submitted. Each test logs in
 * and starts a survey through AppTest's helpers, answers the five questions with a rating button
 * and a remark, and reads the result back from PreferenceUtils.getListObject. Failures are set up
 * with serverAnswers for one named action, a status code and a body, and each is checked by the
 * toast that follows.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lantetro.school.model.SchoolData;
import com.lantetro.school.network.Api;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SurveyTest extends AppTest {

    @Test
    public void addingASchoolOpensItsQuestions() throws Exception {
        QuestionsActivity questions = startSurvey(login());
        // The chosen school reaches QuestionsActivity as the serializable "data" extra, already
        // marked In Progress and given a created id.
        SchoolData data = (SchoolData) questions.getIntent().getSerializableExtra("data");
        assertEquals("1", data.getSchoolId());
        assertEquals("501", data.getUhead_id());
        assertEquals("In Progress", data.getStatus());
        assertNotNull(data.getCreate_id());
        assertEquals("1) How clean are the classrooms?", text(questions, R.id.question));
    }

    @Test
    public void addWaitsForALocationThenForASchool() throws Exception {
        SchoolsListActivity list = login();
        AddSchoolMapsActivity maps = addSchool(list);
        // The submit checks come in order: a location must arrive first, and only then is a school
        // name asked for.
        click(maps, R.id.submit);
        assertEquals("Waiting for location...", ShadowToast.getTextOfLatestToast());
        giveLocation(10.8505, 76.2711);
        click(maps, R.id.submit);
        assertEquals("Enter school name", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void answeringEveryQuestionFinishesTheSurvey() throws Exception {
        QuestionsActivity questions = startSurvey(login());
        // Four answers move from question 1 to question 5, the last one, where next is hidden and
        // submit takes the final answer.
        for (int i = 0; i < 4; i++) {
            answer(questions, R.id.button7, "fine", R.id.next);
        }
        assertEquals("5) How is the midday meal served?", text(questions, R.id.question));
        assertEquals(View.GONE, questions.findViewById(R.id.next).getVisibility());
        answer(questions, R.id.button9, "good", R.id.submit);
        waitForToast("Survey successfully completed.");
        SchoolData saved = PreferenceUtils.getListObject(questions).get(0);
        assertEquals("Finished", saved.getStatus());
        assertEquals(5, saved.getSurveyList().size());
    }

    @Test
    public void serverErrorsOnTheWayToTheQuestionsAreReported() throws Exception {
        SchoolsListActivity list = login();
        // A 500 on getallschools stops adding a school at its first step.
        serverAnswers("getallschools", 500, "");
        addSchool(list);
        waitForToast("Error in getSchool. Try again later");
        Api.retrofit = null;
        AddSchoolMapsActivity maps = addSchool(list);
        giveLocation(10.8505, 76.2711);
        choose(maps, "Alpha");
        serverAnswers("createschool", 500, "");
        // The two later steps are made to fail in turn, each shown by its own toast. After both,
        // the progress dialog is closed and the map screen stays open for another try.
        click(maps, R.id.submit);
        waitForToast("Error. Try again later");
        serverAnswers("getallquestions", 500, "");
        click(maps, R.id.submit);
        waitForToast("Error in getAllquestion. Try again later");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(maps.isFinishing());
    }

    @Test
    public void backOnTheLastQuestionKeepsItToAnswer() throws Exception {
        SchoolsListActivity list = login();
        QuestionsActivity questions = startSurvey(list);
        for (int i = 0; i < 4; i++) {
            answer(questions, R.id.button7, "fine", R.id.next);
        }
        // Back after four answers stores presentIndex 4, counted from 0, so the resumed survey
        // reopens on question 5 with submit showing instead of next.
        questions.onBackPressed();
        SchoolData saved = PreferenceUtils.getListObject(questions).get(0);
        assertEquals("In Progress", saved.getStatus());
        assertEquals(4, saved.getPresentIndex());
        resume(list);
        laidOut(list, R.id.recycler_view);
        click(list, R.id.mainlayout);
        QuestionsActivity resumed = next(QuestionsActivity.class);
        assertEquals("5) How is the midday meal served?", text(resumed, R.id.question));
        assertEquals(View.VISIBLE, resumed.findViewById(R.id.submit).getVisibility());
        assertEquals(View.GONE, resumed.findViewById(R.id.next).getVisibility());
        answer(resumed, R.id.button9, "good", R.id.submit);
        waitForToast("Survey successfully completed.");
        assertEquals("Finished", PreferenceUtils.getListObject(list).get(0).getStatus());
    }

    @Test
    public void refusedSubmitKeepsTheAnswersOnce() throws Exception {
        QuestionsActivity questions = startSurvey(login());
        for (int i = 0; i < 4; i++) {
            answer(questions, R.id.button7, "fine", R.id.next);
        }
        // The fifth answer is refused twice, first by a 500 and then by a 200 whose JSON carries
        // an error. Neither adds it, so four answers remain and the survey stays In Progress.
        serverAnswers("submitsurvey", 500, "");
        answer(questions, R.id.button9, "good", R.id.submit);
        waitForToast("Error, try again later");
        serverAnswers("submitsurvey", 200, "{\"error\":\"Survey is closed for today\"}");
        click(questions, R.id.submit);
        waitForToast("Survey is closed for today");
        // After the server's own error text, the question screen is finishing.
        assertTrue(questions.isFinishing());
        SchoolData saved = PreferenceUtils.getListObject(questions).get(0);
        assertEquals("In Progress", saved.getStatus());
        assertEquals(4, saved.getSurveyList().size());
    }

    @Test
    public void eachAnswerNeedsRemarksAndANewRating() throws Exception {
        QuestionsActivity questions = startSurvey(login());
        // Remarks are checked before a rating: with neither, the toast asks for remarks; with
        // remarks alone, it asks for ratings.
        click(questions, R.id.next);
        assertEquals("Enter remarks", ShadowToast.getTextOfLatestToast());
        type(questions, R.id.remarks, "clean");
        click(questions, R.id.next);
        assertEquals("Give ratings", ShadowToast.getTextOfLatestToast());
        answer(questions, R.id.button3, "clean", R.id.next);
        assertTrue(text(questions, R.id.question).startsWith("2) "));
        // The rating given on question 1 does not carry over, so remarks alone on question 2 still
        // get the ratings toast and the question stays.
        type(questions, R.id.remarks, "no water");
        click(questions, R.id.next);
        assertEquals("Give ratings", ShadowToast.getTextOfLatestToast());
        assertTrue(text(questions, R.id.question).startsWith("2) "));
    }

    @Test
    public void backSavesTheSurveyInProgress() throws Exception {
        QuestionsActivity questions = startSurvey(login());
        // The fourth rating button stores star_rating 4, and one answer leaves presentIndex at 1.
        answer(questions, R.id.button4, "dusty", R.id.next);
        questions.onBackPressed();
        SchoolData saved = PreferenceUtils.getListObject(questions).get(0);
        assertEquals("In Progress", saved.getStatus());
        assertEquals(1, saved.getPresentIndex());
        assertEquals(4, saved.getSurveyList().get(0).getStar_rating());
        assertFalse(saved.getCreate_id().isEmpty());
    }
}
