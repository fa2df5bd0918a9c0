/*
 * Gson target for the daily task submission reply, holding an error message and a session_key
 * string named after their JSON keys.
 */
package com.lantetro.school.model;

public class SubmitDailytaskResponse {
    String error;
    String session_key;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getSession_key() {
        return session_key;
    }

    public void setSession_key(String session_key) {
        this.session_key = session_key;
    }
}
