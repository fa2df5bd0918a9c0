/*
 * Gson target for the OTP verification reply that VerificationActivity reads: error text, an int
 * session_key and Emp_id.
 */
package com.lantetro.school.model;

public class VerificationResponse {
    String error;
    int session_key;
    /**
     * The capitalised name Emp_id is the JSON key Gson matches, so renaming the field changes what
     * gets parsed.
     */
    String Emp_id;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getSession_key() {
        return session_key;
    }

    public void setSession_key(int session_key) {
        this.session_key = session_key;
    }

    public String getEmp_id() {
        return Emp_id;
    }

    public void setEmp_id(String emp_id) {
        Emp_id = emp_id;
    }
}
