/*
 * Checks that a session key the server rejects makes the next screen show the error, finish, open
 * login and clear all three stored keys, and that the schools list then closes when it is resumed.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LogoutTest extends AppTest {

    @Test
    public void invalidKeyLogsOutAndClosesTheScreens() throws Exception {
        SchoolsListActivity list = login();
        // A session key that the server no longer knows.
        PreferenceUtils.setSessionKey(list, PreferenceUtils.getSessionKey(list) + 1);
        AddSchoolMapsActivity maps = addSchool(list);
        waitForToast("Invalid Authentication Key");
        assertTrue(maps.isFinishing());
        next(LoginActivity.class);
        assertNull(PreferenceUtils.getAuthKey(list));
        assertNull(PreferenceUtils.getEmpId(list));
        assertEquals(0, PreferenceUtils.getSessionKey(list));
        // Resuming runs the list's logged-out check.
        resume(list);
        assertTrue(list.isFinishing());
    }
}
