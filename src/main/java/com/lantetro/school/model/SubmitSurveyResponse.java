/*
 * Reply to a survey submission, holding only an error text.
 */
package com.lantetro.school.model;

public class SubmitSurveyResponse {
    String error;

    public String getError() {
        return error;
    }
}
