/*
 * A mutable holder in which every field has a getter and a setter. Each field type is
 * Serializable, so the whole object, answers included, can go through ObjectSerializer or an
 * intent extra, as long as surveyList holds a serializable list such as the default ArrayList.
 */
package com.lantetro.school.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One school survey of the day, kept in the saved list and passed between screens as "data".
 */
public class SchoolData implements Serializable {
    String schoolId;
    String schoolName;
    String schoolPlace;
    String status;
    String uhead_id;
    String create_id;
    /**
     * Defaults to 0 until it is set.
     */
    int presentIndex;
    /**
     * Starts as an empty ArrayList, so getSurveyList returns null only if setSurveyList was given
     * null.
     */
    List<Survey> surveyList = new ArrayList<>();

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getSchoolPlace() {
        return schoolPlace;
    }

    public void setSchoolPlace(String schoolPlace) {
        this.schoolPlace = schoolPlace;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUhead_id() {
        return uhead_id;
    }

    public void setUhead_id(String uhead_id) {
        this.uhead_id = uhead_id;
    }

    public String getCreate_id() {
        return create_id;
    }

    public void setCreate_id(String create_id) {
        this.create_id = create_id;
    }

    public int getPresentIndex() {
        return presentIndex;
    }

    public void setPresentIndex(int presentIndex) {
        this.presentIndex = presentIndex;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes this object.
     */
    public List<Survey> getSurveyList() {
        return surveyList;
    }

    /**
     * Stores the given list by reference.
     */
    public void setSurveyList(List<Survey> surveyList) {
        this.surveyList = surveyList;
    }
}
