/*
 * Covers the login flow against the stub service. The launcher opens the login screen. A valid
 * mobile gets an OTP texted by the stub, read from SchoolService.TEXTED, and opens the
 * verification screen. A correct code stores a session key and employee id and opens the schools
 * list. It also checks local and server checks of the phone and the code, how failures are
 * reported, and that stored keys never appear in the log.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import schoolservice.SchoolService;

public class LoginTest extends AppTest {

    @Test
    public void launcherOpensLoginScreen() throws Exception {
        LoginActivity login = launch();
        assertNotNull(login.findViewById(R.id.phone));
        assertNotNull(login.findViewById(R.id.login));
    }

    @Test
    public void loginTextsAnOtpAndOpensVerification() throws Exception {
        VerificationActivity verification = requestOtp("9876543210");
        // The code reaches the test only through the stub's record: four digits, and not passed to
        // the next screen in its intent.
        assertTrue(SchoolService.TEXTED.get("9876543210").matches("\\d{4}"));
        assertNull(verification.getIntent().getStringExtra("otp"));
        // An auth key is already stored at the OTP step, before verification.
        assertNotNull(PreferenceUtils.getAuthKey(verification));
    }

    @Test
    public void keysAreNotLogged() throws Exception {
        SchoolsListActivity list = login();
        // The session key is turned into text so it can be matched against log messages.
        String[] secrets = {PreferenceUtils.getAuthKey(list), String.valueOf(PreferenceUtils.getSessionKey(list))};
        // Every message logged during the whole login is checked against both keys.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            for (String secret : secrets) {
                assertFalse(item.msg, item.msg.contains(secret));
            }
        }
    }

    @Test
    public void otpRequestThatTheServerFailsIsReported() throws Exception {
        LoginActivity login = launch();
        // The failing client is installed after the screen opens, so only the OTP post that
        // carries api_key gets the 500.
        serverAnswers("api_key", 500, "");
        type(login, R.id.phone, "9876543210");
        click(login, R.id.login);
        waitForToast("Error in request Otp. Try again later");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void verifyingStoresTheSessionAndOpensTheSchoolsList() throws Exception {
        SchoolsListActivity list = login();
        // 0 is the logged-out value, so a nonzero key means the session was stored.
        assertNotEquals(0, PreferenceUtils.getSessionKey(list));
        assertEquals("101", PreferenceUtils.getEmpId(list));
    }

    @Test
    public void phoneIsCheckedHereAndByTheServer() throws Exception {
        LoginActivity login = launch();
        // The numbers go empty, then nine digits, then unregistered. The first two are refused
        // without a request, so their toasts are read at once; the third waits for the server.
        click(login, R.id.login);
        assertEquals("Enter phone", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "987654321");
        click(login, R.id.login);
        assertEquals("phone must be 10 digits", ShadowToast.getTextOfLatestToast());
        type(login, R.id.phone, "1111111111");
        click(login, R.id.login);
        waitForToast("Mobile number is not registered");
        // A number the server refuses stores no auth key.
        assertNull(PreferenceUtils.getAuthKey(login));
    }

    @Test
    public void codeMustBeTheOtpSent() throws Exception {
        VerificationActivity verification = requestOtp("9876543210");
        click(verification, R.id.login);
        assertEquals("Enter verification code", ShadowToast.getTextOfLatestToast());
        // A wrong code leaves the session key at 0 and starts no screen.
        type(verification, R.id.phone, "0");
        click(verification, R.id.login);
        waitForToast("Invalid otp");
        assertNull(shadowOf(verification).getNextStartedActivity());
        assertEquals(0, PreferenceUtils.getSessionKey(verification));
    }
}
