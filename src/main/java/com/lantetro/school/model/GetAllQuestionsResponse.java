/*
 * Reply holding an error text and the survey questions, which can only be read through getters.
 */
package com.lantetro.school.model;

import java.util.List;

public class GetAllQuestionsResponse {
    String error;
    List<Questions> questions;

    public String getError() {
        return error;
    }

    public List<Questions> getQuestions() {
        return questions;
    }
}
