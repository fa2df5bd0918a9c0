package com.lantetro.school.model;

import java.io.Serializable;

/**
 * One answered question: sent in SubmitSurveyDetails and saved with the survey.
 */
public class Survey implements Serializable {
    String qid;
    String remarks;
    int star_rating;

    public Survey(String qid, String remarks, int star_rating) {
        this.qid = qid;
        this.remarks = remarks;
        this.star_rating = star_rating;
    }

    public int getStar_rating() {
        return star_rating;
    }
}
