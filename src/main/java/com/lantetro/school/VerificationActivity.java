/*
 * Screen that takes a verification code and posts it, along with the auth key held in preferences,
 * to the OTP verification call. If the reply parses and carries no error, it saves the returned
 * session_key and Emp_id and moves on to the schools list. Every other outcome leaves the user on
 * this screen with a toast so they can try again.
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

import com.lantetro.school.model.VerificationResponse;
import com.lantetro.school.network.Api;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationActivity extends AppCompatActivity {

    public static final String TAG = "VerificationActivity";
    EditText etVerificationCode;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        // The button is looked up by the layout id login and the code field by the id phone, so
        // renaming either id in the layout breaks these lookups.
        btnSubmit = findViewById(R.id.login);
        etVerificationCode = findViewById(R.id.phone);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String verificationCode = etVerificationCode.getText().toString();
                // Empty input is rejected here with a toast, and no request is sent.
                if(StringUtils.isEmpty(verificationCode))
                    Utils.showShortToast(getApplicationContext(), "Enter verification code");
                else {

                    // The dialog is shown before the call is queued, and each callback below
                    // dismisses it first, so it closes however the call ends.
                    final ProgressDialog progressDialog = Utils.showProgressDialog(VerificationActivity.this);
                    // A new service proxy is made on each tap, but it is built on the single
                    // Retrofit instance that Api creates once and reuses.
                    Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
                    // Only whether the auth key exists is logged, never its value.
                    Log.i(TAG, "authkey present: "+ (PreferenceUtils.getAuthKey(VerificationActivity.this) != null));
                    // The stored auth key is sent as auth_key and the typed code as otp_password.
                    Call<VerificationResponse> call = apiInterface.verifyOtp(PreferenceUtils.getAuthKey(VerificationActivity.this), verificationCode);
                    // enqueue runs the request off the main thread, and Retrofit on Android
                    // delivers both callbacks back on the main thread, which is why they can touch
                    // the dialog and start activities.
                    call.enqueue(new Callback<VerificationResponse>() {
                        @Override
                        public void onResponse(Call<VerificationResponse> call, Response<VerificationResponse> response) {
                            progressDialog.dismiss();
                            // Non-2xx responses carry no parsed body
                            if(response.body() == null) {
                                Utils.showShortToast(getApplicationContext(), "Error in verification. Try again later.");
                                return;
                            }
                            Log.i(TAG, "response received");
                            // A parsed body with a non-null error counts as a rejection, and the
                            // server's text is shown as is.
                            if(response.body().getError() != null) {
                                Utils.showShortToast(getApplicationContext(), response.body().getError());
                            } else {

                                // session_key, an int here, and Emp_id are written to preferences
                                // before the next screen starts.
                                PreferenceUtils.setSessionKey(VerificationActivity.this, response.body().getSession_key());
                                PreferenceUtils.setEmpId(VerificationActivity.this, response.body().getEmp_id());

                                Intent intent = new Intent(VerificationActivity.this, SchoolsListActivity.class);
                                startActivity(intent);
                                // finish removes this screen from the back stack, so Back from the
                                // schools list does not return to code entry.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Call<VerificationResponse> call, Throwable t) {
                            // Network failures and failures to parse the reply end up here; the
                            // user sees a generic message and the throwable is only logged.
                            progressDialog.dismiss();
                            Log.i(TAG, "failure: "+t.toString());
                            Utils.showShortToast(getApplicationContext(), "Error in verification. Try again later.");
                        }
                    });
                }
            }
        });
    }
}
