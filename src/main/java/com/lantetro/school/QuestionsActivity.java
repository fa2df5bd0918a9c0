/*
 * Runs one school's survey one question at a time. Each answer pairs the question id with the
 * typed remarks and the label of the pressed rating button, and next appends it to surveyList. The
 * screen starts from the question list and SchoolData passed in the intent, resuming at the saved
 * index. On the last question, submit sends every answer to the server as JSON. Leaving the
 * screen, by back or after any server reply except the authentication-key error, stores status,
 * index and answers in the shared AddSchoolMapsActivity.schoolDataList and writes that list to
 * preferences.
 */
package com.lantetro.school;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantetro.school.model.Questions;
import com.lantetro.school.model.SchoolData;
import com.lantetro.school.model.SubmitSurveyDetails;
import com.lantetro.school.model.SubmitSurveyResponse;
import com.lantetro.school.model.Survey;
import com.lantetro.school.network.Api;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuestionsActivity extends AppCompatActivity {
    /**
     * Ten rating buttons. onButtonClick records the label of the pressed one, and changeBackground
     * marks it green by its position from 1 to 10.
     */
    Button btnSubmit, btnButton1, btnButton2, btnButton3, btnButton4, btnButton5, btnButton7,
            btnButton8, btnButton9, btnButton10, btnButton6;
    EditText etRemarks, etRatings;
    ImageView ivNext;
    TextView tvQuestion;
    private String TAG = "QuestionsActivity";
    /**
     * Zero-based position of the question on screen; it is taken from the saved present index in
     * onCreate and advanced only by next.
     */
    int index = 0;
    List<Questions> questionsList;
    /**
     * Answers so far, in question order. onCreate replaces it with the list held in the passed
     * SchoolData, so a resumed survey keeps its earlier answers.
     */
    List<Survey> surveyList = new ArrayList<>();
    SchoolData schoolData = new SchoolData();
    /**
     * Label of the chosen rating button. "0" stands for none chosen; it blocks next and submit and
     * is set again after each next.
     */
    String selectedRating = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questions);
        setTitle("Questions");

        btnSubmit = findViewById(R.id.submit);
        etRemarks = findViewById(R.id.remarks);
        etRatings = findViewById(R.id.rating);
        ivNext = findViewById(R.id.next);
        tvQuestion = findViewById(R.id.question);

        btnButton1 = findViewById(R.id.button1);
        btnButton2 = findViewById(R.id.button2);
        btnButton3 = findViewById(R.id.button3);
        btnButton4 = findViewById(R.id.button4);
        btnButton5 = findViewById(R.id.button5);
        btnButton6 = findViewById(R.id.button6);
        btnButton7 = findViewById(R.id.button7);
        btnButton8 = findViewById(R.id.button8);
        btnButton9 = findViewById(R.id.button9);
        btnButton10 = findViewById(R.id.button10);

        // Reloads the shared list from preferences; onBackPressed updates this list and writes it
        // back.
        AddSchoolMapsActivity.schoolDataList = PreferenceUtils.getListObject(this);

        // An absent extra or an index outside the list throws here. The exception is printed and
        // the screen stays up with whatever was assigned before it.
        try {
            questionsList = (List<Questions>) getIntent().getSerializableExtra("que");
            schoolData = (SchoolData) getIntent().getSerializableExtra("data");
            // Example: a school saved at index 2 reopens on the text "3) " followed by the third
            // question.
            index = schoolData.getPresentIndex();
            surveyList = schoolData.getSurveyList();
            tvQuestion.setText((index + 1) + ") " + questionsList.get(index).getQuery());
            // The last question, first or resumed, is answered with submit instead of next.
            if (index == questionsList.size() - 1) {
                btnSubmit.setVisibility(View.VISIBLE);
                ivNext.setVisibility(View.GONE);
            }
            Log.i(TAG, "Total questions: " + questionsList.size() + " UheadID: " + schoolData.getUhead_id());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remarks must be non-empty and a rating picked before the last answer is built,
                // the same checks as next.
                String remarks = etRemarks.getText().toString();
                if (StringUtils.isEmpty(remarks)) {
                    Utils.showShortToast(getApplicationContext(), "Enter remarks");
                } else if (selectedRating.equals("0")) {
                    Utils.showShortToast(getApplicationContext(), "Give ratings");
                } else {
                    Survey survey = new Survey(questionsList.get(index).getQid(), remarks, Integer.parseInt(selectedRating));
                    // The last answer goes into the same list as the earlier ones. The request
                    // therefore carries every answer of the survey, including those restored from
                    // a saved session. It is taken out again when the submit does not go through.
                    surveyList.add(survey);

                    SubmitSurveyDetails details = new SubmitSurveyDetails();
                    details.setSurvey(surveyList);
                    details.setEid(PreferenceUtils.getEmpId(QuestionsActivity.this));
                    details.setSchool_id(schoolData.getSchoolId());
                    details.setUhead_id(schoolData.getUhead_id());

                    // The whole details object goes as one JSON string argument, next to the
                    // school's create id and the action name "submitsurvey".
                    String json = new Gson().toJson(details);
                    Log.i(TAG, "json details: " + json);

                    // The dialog is dismissed in both callbacks; onResponse passes a missing body
                    // to onFailure, which dismisses it.
                    final ProgressDialog progressDialog = Utils.showProgressDialog(QuestionsActivity.this);
                    Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);

                    Log.i(TAG, "questions list: " + schoolData.getCreate_id() + " UheadId: " + schoolData.getUhead_id());

                    Call<SubmitSurveyResponse> call = apiInterface.submitSurvey(PreferenceUtils.getAuthKey(QuestionsActivity.this),
                            PreferenceUtils.getSessionKey(QuestionsActivity.this), 1.0, schoolData.getCreate_id(), json, "submitsurvey");
                    call.enqueue(new Callback<SubmitSurveyResponse>() {
                        @Override
                        public void onResponse(Call<SubmitSurveyResponse> call, Response<SubmitSurveyResponse> response) {
                            // Non-2xx responses carry no parsed body; they are handled as failures
                            if (response.body() == null) {
                                onFailure(call, new Exception("HTTP " + response.code()));
                                return;
                            }
                            progressDialog.dismiss();
                            // The server reports failures in the error field of the body. Any error
                            // closes the screen. The authentication-key error also logs the user
                            // out; any other keeps the progress, without the unsent answer.
                            if (response.body().getError() != null) {
                                Utils.showShortToast(getApplicationContext(), response.body().getError());
                                if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)) {
                                    Utils.logout(QuestionsActivity.this);
                                    finish();
                                } else {
                                    // Example: with five questions the list drops back to four
                                    // answers. onBackPressed then saves the school In Progress at
                                    // index 4, and the last question is asked again on return.
                                    surveyList.remove(survey);
                                    onBackPressed();
                                }
                            } else {
                                Log.i(TAG, "submit successful...");
                                Utils.showShortToast(getApplicationContext(), "Survey successfully completed.");
                                // Here the list holds as many answers as there are questions, so
                                // onBackPressed marks the school Finished.
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(Call<SubmitSurveyResponse> call, Throwable t) {
                            progressDialog.dismiss();
                            // The screen stays open after a failed call. Because the answer is
                            // removed, pressing submit again adds it once, not twice.
                            surveyList.remove(survey);
                            Log.i(TAG, "submit error..." + t.toString());
                            Utils.showShortToast(getApplicationContext(), "Error, try again later");

                        }
                    });

                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String remarks = etRemarks.getText().toString();
                if (StringUtils.isEmpty(remarks)) {
                    Utils.showShortToast(getApplicationContext(), "Enter remarks");
                } else if (selectedRating.equals("0")) {
                    Utils.showShortToast(getApplicationContext(), "Give ratings");
                } else {
                    // Position 0 matches no button, so every highlight is cleared before the next
                    // question.
                    changeBackground(0);
                    Log.i(TAG, "Selected ratings: " + selectedRating);
                    Survey survey = new Survey(questionsList.get(index).getQid(), remarks, Integer.parseInt(selectedRating));
                    surveyList.add(survey);

                    // The index is advanced before the next question is shown. The submit button
                    // appears when the index reaches the last question. Next is hidden at that
                    // point, as in onCreate, so the index cannot run past the end of the list.
                    index = index + 1;
                    // Example with three questions: index 0 becomes 1 and shows "2) ...". Next
                    // from index 1 gives 2, equal to size - 1, so submit replaces next.
                    tvQuestion.setText((index + 1) + ") " + questionsList.get(index).getQuery());
                    selectedRating = "0";
                    if (index == questionsList.size() - 1) {
                        btnSubmit.setVisibility(View.VISIBLE);
                        ivNext.setVisibility(View.GONE);
                    }
                    // Both inputs are emptied so the next answer starts blank, matching the reset
                    // of selectedRating.
                    etRatings.setText("");
                    etRemarks.setText("");
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Runs for the back button and also from the submit callback.
        Log.i(TAG, "onback index: " + index + " Questionslist: " + questionsList.size());
        // Finished once every question has its answer in the list; the last answer is added only
        // by a submit and stays only when the server takes it. Otherwise the present index and
        // survey list are saved to resume.
        if (surveyList.size() == questionsList.size()) {
            // Only the status changes here; present index and answers are written only in the In
            // Progress branch.
            schoolData.setStatus("Finished");
        } else {
            schoolData.setStatus("In Progress");
            schoolData.setPresentIndex(index);
            schoolData.setSurveyList(surveyList);
        }

        // isExists both finds and replaces the entry with the same school id. An existing school
        // is therefore updated in place, and only a new one is appended.
        if (!isExists(schoolData)) {
            Log.i(TAG, "data is not there");
            AddSchoolMapsActivity.schoolDataList.add(schoolData);
        } else {
            Log.i(TAG, "data is already exists");
        }

        // The cast needs the shared list to be an ArrayList; the saved copy is rewritten in full
        // each time.
        PreferenceUtils.setListObject(this, (ArrayList<SchoolData>) AddSchoolMapsActivity.schoolDataList);
        Log.v(TAG, "added.. " + AddSchoolMapsActivity.schoolDataList.size());

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "on pause");
    }

    /**
     * Case-insensitive linear search on school id. On the first match it stores this screen's
     * schoolData at that position and returns true.
     */
    public boolean isExists(SchoolData data) {
        for (int i = 0; i < AddSchoolMapsActivity.schoolDataList.size(); i++) {
            SchoolData dt = AddSchoolMapsActivity.schoolDataList.get(i);
            if (dt.getSchoolId().equalsIgnoreCase(data.getSchoolId())) {
                AddSchoolMapsActivity.schoolDataList.set(i, schoolData);
                return true;
            }
        }
        return false;
    }

    /**
     * The button label becomes the rating, so each label must parse as an int for Integer.parseInt
     * at next or submit.
     */
    public void onButtonClick(View view) {
        Log.i(TAG, "button clicked..." + ((Button) view).getText());
        selectedRating = ((Button) view).getText().toString();
        // Maps the view id to the position that changeBackground highlights; any other id keeps
        // the rating but changes no background.
        switch (view.getId()) {
            case R.id.button1:
                changeBackground(1);
                break;
            case R.id.button2:
                changeBackground(2);
                break;
            case R.id.button3:
                changeBackground(3);
                break;
            case R.id.button4:
                changeBackground(4);
                break;
            case R.id.button5:
                changeBackground(5);
                break;
            case R.id.button6:
                changeBackground(6);
                break;
            case R.id.button7:
                changeBackground(7);
                break;
            case R.id.button8:
                changeBackground(8);
                break;
            case R.id.button9:
                changeBackground(9);
                break;
            case R.id.button10:
                changeBackground(10);
                break;
            default:
                break;
        }

    }

    /**
     * Gives the button at the given position the green background and all others the plain one;
     * position 0 or above 10 leaves none highlighted.
     */
    public void changeBackground(int position) {
        btnButton1.setBackgroundResource(position == 1 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton2.setBackgroundResource(position == 2 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton3.setBackgroundResource(position == 3 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton4.setBackgroundResource(position == 4 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton5.setBackgroundResource(position == 5 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton6.setBackgroundResource(position == 6 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton7.setBackgroundResource(position == 7 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton8.setBackgroundResource(position == 8 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton9.setBackgroundResource(position == 9 ? R.drawable.button_rectangle_green : R.drawable.rectangle);
        btnButton10.setBackgroundResource(position == 10 ? R.drawable.button_rectangle_green : R.drawable.rectangle);

    }
}
