/*
 * Builds one shared Retrofit client and declares every call the app makes to the survey web
 * service. getClient and getLoginClient both fill the same static retrofit field on first use and
 * return it afterwards. ApiInterface describes form-encoded POSTs that all go to the one END_URL
 * path under the base URL, so operations differ only in their fields. Eight of the eleven carry
 * auth_key, session_key and Version plus a field named after the operation. Gson turns each JSON
 * reply into the model class given in the call's type.
 */
package com.lantetro.school.network;

import com.lantetro.school.model.CreateSchoolResponse;
import com.lantetro.school.model.GetAllQuestionsResponse;
import com.lantetro.school.model.GetSchoolsListResponse;
import com.lantetro.school.model.RequestOtpResponse;
import com.lantetro.school.model.SubmitDailytaskResponse;
import com.lantetro.school.model.SubmitSurveyResponse;
import com.lantetro.school.model.VerificationResponse;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class Api {

    /**
     * Retrofit requires the base URL to end with a slash, so that END_URL resolves beneath it
     * rather than replacing its last path segment.
     */
    public static final String BASE_URL = "https://school-survey.example/";
    /**
     * There is no leading slash, so this is appended to the base URL's path; a leading slash would
     * resolve from the host root instead.
     */
    public static final String END_URL = "mbseed/webservice/service.php";
    /**
     * Stays null until the first client call builds it, and both factory methods read and write
     * this one field.
     */
    public static Retrofit retrofit = null;


    public static Retrofit getClient() {
        // Built lazily: only the first call creates the OkHttp client and the Gson converter, and
        // later calls return the cached instance.
        if (retrofit==null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // Request lines only: the bodies carry the auth key, OTP and session key
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);
            // The system property school.survey.url overrides the base URL, and BASE_URL is used
            // when it is not set.
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("school.survey.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    public static Retrofit getLoginClient() {
        // This shares the field with getClient, so if getClient has already run this returns that
        // instance and skips its own setup; the two setups are identical, so the result is the
        // same either way.
        if (retrofit==null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            httpClient.addInterceptor(logging);
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("school.survey.url", BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    public interface ApiInterface {
        /**
         * Sends the same fields as requestOtp, but the reply comes back unparsed as a
         * ResponseBody, which the caller must read and close.
         */
        @FormUrlEncoded
        @POST(END_URL)
        Call<ResponseBody> requestOtpCall(@Field("api_key") String apiKey, @Field("mobile") String mobile);

        @FormUrlEncoded
        @POST(END_URL)
        Call<RequestOtpResponse> requestOtp(@Field("api_key") String apiKey, @Field("mobile") String mobile);

        @FormUrlEncoded
        @POST(END_URL)
        Call<VerificationResponse> verifyOtp(@Field("auth_key") String authKey, @Field("otp_password") String emp_password);

        /**
         * createSchool and createSchoolEvent post the same fields except the last flag,
         * createschool versus createschoolevent, and both parse into CreateSchoolResponse.
         */
        @FormUrlEncoded
        @POST(END_URL)
        Call<CreateSchoolResponse> createSchool(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("school_details") String schoolDetailsstring, @Field("createschool") String createschool);

        @FormUrlEncoded
        @POST(END_URL)
        Call<CreateSchoolResponse> createSchoolEvent(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("school_details") String schoolDetailsstring, @Field("createschoolevent") String createschool);

        /**
         * submitSurvey and submitEvent mirror each other: the payload goes under survey_data or
         * event_data, and the flag under submitsurvey or submitevent.
         */
        @FormUrlEncoded
        @POST(END_URL)
        Call<SubmitSurveyResponse> submitSurvey(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("created_id") String createdId, @Field("survey_data") String surveyDetailsstring, @Field("submitsurvey") String submitsurvey);

        @FormUrlEncoded
        @POST(END_URL)
        Call<SubmitSurveyResponse> submitEvent(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("created_id") String createdId, @Field("event_data") String eventDetailsstring, @Field("submitevent") String submitevent);

        /**
         * Sends eid together with the dailytaskfinished flag alongside the usual auth_key,
         * session_key and Version.
         */
        @FormUrlEncoded
        @POST(END_URL)
        Call<SubmitDailytaskResponse> submitDailyTask(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("eid") String eid, @Field("dailytaskfinished") String dailytaskfinished);

        @FormUrlEncoded
        @POST(END_URL)
        Call<GetAllQuestionsResponse> getAllQuestion(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("getallquestions") String getallquestions);

        /**
         * getAllEventSchools and getAllSchools differ only in the name of their flag field, and
         * both parse into GetSchoolsListResponse.
         */
        @FormUrlEncoded
        @POST(END_URL)
        Call<GetSchoolsListResponse> getAllEventSchools(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("eid") String eid, @Field("getalleventschools") String getalleventschools);

        @FormUrlEncoded
        @POST(END_URL)
        Call<GetSchoolsListResponse> getAllSchools(@Field("auth_key") String authKey, @Field("session_key") int emp_session_key, @Field("Version") double version_no, @Field("eid") String eid, @Field("getallschools") String getallschools);
    }
}
