/*
 * Asks the server to send a one-time code to the entered phone number, and moves on to
 * VerificationActivity when the reply carries an auth key. The button handler checks the input,
 * makes an asynchronous Retrofit call through the login client, and parses the raw body as JSON.
 * The auth key from a good reply is stored through PreferenceUtils before the next screen starts.
 */
package com.lantetro.school;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantetro.school.model.SchoolData;
import com.lantetro.school.model.Survey;
import com.lantetro.school.network.Api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Login screen that requests an OTP for the entered phone number.
 */
public class LoginActivity extends AppCompatActivity {

    public static final String TAG = "LoginActivity";
    EditText etPhone;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnLogin = findViewById(R.id.login);
        etPhone = findViewById(R.id.phone);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phone = etPhone.getText().toString();
              // Validation is by length only: an entry of 9 or 11 characters gets the digits
              // message, and any 10-character text goes on to the request.
              if (StringUtils.isEmpty(phone)) {
                    Utils.showShortToast(getApplicationContext(), "Enter phone");
                } else if (phone.length() != 10) {
                    Utils.showShortToast(getApplicationContext(), "phone must be 10 digits");
                } else {
                    final ProgressDialog progressDialog = Utils.showProgressDialog(LoginActivity.this);
                    Call<ResponseBody> call = Api.getLoginClient().create(Api.ApiInterface.class).requestOtpCall("s1",phone);
                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Non-2xx responses carry no parsed body; they are handled as failures
                            if (response.body() == null) {
                                onFailure(call, new Exception("HTTP " + response.code()));
                                return;
                            }
                            // Dismissed only after the null-body check, because that path
                            // dismisses the dialog inside onFailure.
                            progressDialog.dismiss();
                            Api.retrofit=null;
                            try {
                                // string() reads the body stream once; the same text is then both
                                // parsed and searched below.
                                String respBody = response.body().string();
                                Log.i(TAG, "response received");
                                JSONObject jObject = new JSONObject(respBody);
                                // The branch is chosen by a substring check on the raw text, so
                                // any body whose text contains error lands here. If such a body
                                // lacks an "error" field, getString throws and the JSONException
                                // message is shown.
                                if(respBody.contains("error")){
                                    String error = jObject.getString("error");
                                    Utils.showShortToast(getApplicationContext(), error);
                                }else {
                                    // The OTP itself goes to the phone; the server checks it at verification.
                                    String auth_key = jObject.getString("auth_key");

                                    Log.i(TAG, "response authkey received");
                                    // Committed to preferences before leaving, so later requests
                                    // such as prepareData in EditSchoolListActivity read it from
                                    // there.
                                    PreferenceUtils.setAuthKey(LoginActivity.this, auth_key);

                                    // Finishing first takes the login screen off the back stack,
                                    // so Back from verification does not return here.
                                    finish();
                                    Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                                    startActivity(intent);
                                }

                            } catch (IOException e) {
                                // A read failure only prints the stack trace; the dialog is
                                // already gone and no message is shown.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Utils.showShortToast(getApplicationContext(), "Error in request Otp. Try again later");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            progressDialog.dismiss();
                            Log.i(TAG, "failure: " + t.toString());
                            Utils.showShortToast(getApplicationContext(), "Error in request Otp. Try again later");
                        }
                    });
                }
            }
        });
    }

    public void setListObject() {
        SchoolData schoolData = new SchoolData();
        schoolData.setStatus("inprogress");
        schoolData.setSchoolId("111");
        Survey survey = new Survey("1","fj;daj",1);
        List<Survey> surList = new ArrayList<Survey>();
        surList.add(survey);
        schoolData.setSurveyList(surList);
        ArrayList<SchoolData> schoolList = new ArrayList<SchoolData>();
        schoolList.add(schoolData);
        PreferenceUtils.setListObject(this, schoolList);
        ArrayList<SchoolData> list = PreferenceUtils.getListObject(this);
        Log.i(TAG,"saved array list: " + list.get(0).getSurveyList().get(0).getStar_rating());
    }
}
