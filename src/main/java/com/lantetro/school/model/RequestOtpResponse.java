/*
 * Gson target for the OTP request reply: an error message, an auth_key string and an integer
 * otp_password, each field named after its JSON key.
 */
package com.lantetro.school.model;

public class RequestOtpResponse {
    String error;
    String auth_key;
    int otp_password;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getAuth_key() {
        return auth_key;
    }

    public void setAuth_key(String auth_key) {
        this.auth_key = auth_key;
    }

    public int getOtp_password() {
        return otp_password;
    }

    public void setOtp_password(int otp_password) {
        this.otp_password = otp_password;
    }
}
