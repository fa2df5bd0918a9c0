/*
 * Holds eid, school_id, uhead_id and a list of Survey entries; with Gson's default naming these
 * field names are the JSON keys used.
 */
package com.lantetro.school.model;

import java.util.List;

public class SubmitSurveyDetails {

    String eid;
    String school_id;
    String uhead_id;
    /**
     * The setter stores the caller's list and the getter returns that same list, so changes
     * through either reference show here.
     */
    List<Survey> survey;

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getSchool_id() {
        return school_id;
    }

    public void setSchool_id(String school_id) {
        this.school_id = school_id;
    }

    public String getUhead_id() {
        return uhead_id;
    }

    public void setUhead_id(String uhead_id) {
        this.uhead_id = uhead_id;
    }

    public List<Survey> getSurvey() {
        return survey;
    }

    public void setSurvey(List<Survey> survey) {
        this.survey = survey;
    }
}
