/*
 * Lets the user write a description of an event for a school chosen on the previous screen and
 * posts it to the server. The SchoolData extra supplies the school id, unit head id and create id.
 * Each tap on Submit reads the text and builds the JSON body. The result decides the exit: success
 * goes back, any server error finishes the screen (an invalid auth key also logs out), and a
 * network or HTTP failure keeps it open.
 */
package com.lantetro.school;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantetro.school.model.SchoolData;
import com.lantetro.school.model.SubmitSurveyResponse;
import com.lantetro.school.network.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddEventActivity extends AppCompatActivity {
    Button btnSubmit;
    EditText editText;
    String desc;
    String empId,schId,unitHeadId;
    /**
     * Replaced in onCreate by the "data" extra, so the launching intent must carry a SchoolData,
     * with its create id already set.
     */
    SchoolData schoolData = new SchoolData();
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_event);
        schoolData = (SchoolData)getIntent().getSerializableExtra("data");
        btnSubmit = findViewById(R.id.submit_event);
        editText = findViewById(R.id.event_desc);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four values are read again on each tap, so they reflect the current text and
                // stored employee id.
                desc=editText.getText().toString();
                empId=PreferenceUtils.getEmpId(AddEventActivity.this);
                schId=schoolData.getSchoolId();
                unitHeadId=schoolData.getUhead_id();
                // For a description "Sports day" the body becomes
                // {"eid":…,"school_id":…,"uhead_id":…,"event":[{"description":"Sports day"}]},
                // with one event per submission.
                JSONObject jsonObject=new JSONObject();
                JSONObject eventObject=new JSONObject();
                JSONArray eventDataArray=new JSONArray();
                try {
                    eventObject.put("description",desc);
                    eventDataArray.put(eventObject);
                    jsonObject.put("eid",empId);
                    jsonObject.put("school_id",schId);
                    jsonObject.put("uhead_id",unitHeadId);
                    jsonObject.put("event",eventDataArray);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String json=jsonObject.toString();
                Log.i("add event json","json details: "+json);
                final ProgressDialog progressDialog=Utils.showProgressDialog(AddEventActivity.this);
                Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
                // Sends the auth and session keys, the constant 1.0, the create id from the
                // previous screen, the JSON text and the action name "submitevent".
                Call<SubmitSurveyResponse> call = apiInterface.submitEvent(PreferenceUtils.getAuthKey(AddEventActivity.this),PreferenceUtils.getSessionKey(AddEventActivity.this),1.0,schoolData.getCreate_id(),json,"submitevent");
                call.enqueue(new Callback<SubmitSurveyResponse>() {
                    @Override
                    public void onResponse(Call<SubmitSurveyResponse> call, Response<SubmitSurveyResponse> response) {
                        // Non-2xx responses carry no parsed body; they are handled as failures
                        if (response.body() == null) {
                            onFailure(call, new Exception("HTTP " + response.code()));
                            return;
                        }
                        // Dismissed only after the null-body check, because that path dismisses
                        // the dialog inside onFailure instead.
                        progressDialog.dismiss();
                        if(response.body().getError()!=null){

                            Utils.showShortToast(AddEventActivity.this.getApplicationContext(),response.body().getError());
                            // The auth-key match ignores case. Both error branches close the
                            // screen; only this one also logs the user out.
                            if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)){
                                Utils.logout(AddEventActivity.this);
                                AddEventActivity.this.finish();
                            }
                            else {
                                AddEventActivity.this.finish();
                            }
                        }else {
                            Log.i("event submit", "submit successful...");
                            Utils.showShortToast(AddEventActivity.this.getApplicationContext(), "Event successfully submitted");
                            // Leaves the screen the same way the back key would.
                            onBackPressed();
                        }
                    }

                    @Override
                    public void onFailure(Call<SubmitSurveyResponse> call, Throwable t) {
                        // The screen stays open with the typed text, so the user can tap Submit
                        // again.
                        progressDialog.dismiss();
                        Log.i("event submit","submit error..."+t.toString());
                        Utils.showShortToast(getApplicationContext(),"Error, try again later");
                    }
                });

            }
        });

    }
}
