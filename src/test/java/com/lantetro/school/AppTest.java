package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lantetro.school.network.Api;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import schoolservice.SchoolService;

/**
 * Starts the stub service for each test class, points the app at it through its two URL settings,
 * and drives the screens as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static HttpServer server;

    @BeforeClass
    public static void startService() throws Exception {
        // Retrofit hands its callbacks to the main looper only on Dalvik, as on a device.
        System.setProperty("java.vm.name", "Dalvik");
        server = SchoolService.start(0, "stubs/seed.json");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        System.setProperty("school.survey.url", url);
        System.setProperty("school.api.url", url + "webservice/service.php");
    }

    @AfterClass
    public static void stopService() {
        server.stop(0);
    }

    @Before
    public void newClient() {
        Api.retrofit = null;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next activity that the app started, created from its intent; fails for another class. */
    static <T extends Activity> T next(Class<T> expected) throws Exception {
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps an item of the activity's menu; returns the screen that it opens. */
    static <T extends Activity> T menu(Activity activity, int item, Class<T> opens) throws Exception {
        shadowOf(activity).clickMenuItem(item);
        return next(opens);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the app through the launcher intent that the manifest declares. */
    static LoginActivity launch() throws Exception {
        app().startActivity(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
        return next(LoginActivity.class);
    }

    /** From the launcher, asks for an OTP for a seeded mobile; the verification screen opens. */
    static VerificationActivity requestOtp(String mobile) throws Exception {
        LoginActivity login = launch();
        type(login, R.id.phone, mobile);
        click(login, R.id.login);
        return next(VerificationActivity.class);
    }

    /** Logs in with the seeded mobile and the OTP texted to it. */
    static SchoolsListActivity login(String mobile) throws Exception {
        VerificationActivity verification = requestOtp(mobile);
        type(verification, R.id.phone, SchoolService.TEXTED.get(mobile));
        click(verification, R.id.login);
        return next(SchoolsListActivity.class);
    }

    /** Logs in as the employee who has two e-districts. */
    static SchoolsListActivity login() throws Exception {
        return login("9876543210");
    }

    /**
     * From now on the app's Retrofit posts that carry the form field get this HTTP status and body,
     * as from a failing or refusing server; the others reach the stub service.
     */
    static void serverAnswers(String field, int code, String body) {
        Api.retrofit = new Retrofit.Builder().baseUrl(System.getProperty("school.survey.url"))
                .addConverterFactory(GsonConverterFactory.create())
                .client(new OkHttpClient.Builder().addInterceptor(chain -> {
                    Buffer form = new Buffer();
                    chain.request().body().writeTo(form);
                    if (!form.readUtf8().contains(field + "=")) return chain.proceed(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code)
                            .message("answer").body(ResponseBody.create(MediaType.get("application/json"), body)).build();
                }).build())
                .build();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** A fix from the device's GPS, as LocationManager reports it. */
    static void giveLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the school name box a word of one school's name, and taps the school offered. */
    static void choose(Activity activity, String text) throws Exception {
        AutoCompleteTextView name = activity.findViewById(R.id.name);
        waitFor(() -> name.getAdapter() != null);
        name.setText(text);
        waitFor(() -> name.getAdapter().getCount() == 1);
        name.showDropDown();
        shadowOf(Looper.getMainLooper()).idle();
        name.onCommitCompletion(new CompletionInfo(0, 0, null));
    }

    /** The schools list's add button, with the location permissions held. */
    static AddSchoolMapsActivity addSchool(SchoolsListActivity list) throws Exception {
        grantLocation();
        click(list, R.id.submit);
        return next(AddSchoolMapsActivity.class);
    }

    /** From the schools list: a fix, the school matching "Alpha", Add; the questions open. */
    static QuestionsActivity startSurvey(SchoolsListActivity list) throws Exception {
        AddSchoolMapsActivity maps = addSchool(list);
        giveLocation(10.8505, 76.2711);
        choose(maps, "Alpha");
        click(maps, R.id.submit);
        return next(QuestionsActivity.class);
    }

    static void answer(QuestionsActivity questions, int ratingButton, String remarks, int nextOrSubmit) {
        click(questions, ratingButton);
        type(questions, R.id.remarks, remarks);
        click(questions, nextOrSubmit);
    }

    /** Ends the activity, as when the user leaves it. */
    static void destroy(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
    }

    /** Shows the activity again, as when the user comes back to it. */
    static void resume(Activity activity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    static String text(RecyclerView recycler, int row, int id) {
        return ((TextView) recycler.getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The recycler after a layout pass, which makes its rows. */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView recycler = activity.findViewById(id);
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);
        return recycler;
    }
}
