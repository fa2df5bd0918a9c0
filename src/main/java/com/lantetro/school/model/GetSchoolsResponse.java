package com.lantetro.school.model;

import java.util.List;

/**
 * One e-district of the school lists: its unit head and its schools.
 */
public class GetSchoolsResponse {
    String uhead_id;
    List<School> schools;

    public String getUhead_id() {
        return uhead_id;
    }

    public List<School> getSchools() {
        return schools;
    }
}
