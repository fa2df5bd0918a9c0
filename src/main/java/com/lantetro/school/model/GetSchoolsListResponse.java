/*
 * Reply holding an error text and one GetSchoolsResponse per e-district, each listing its schools.
 */
package com.lantetro.school.model;

import java.util.List;

public class GetSchoolsListResponse {
    String error;
    List<GetSchoolsResponse> edistricts;

    public String getError() {
        return error;
    }

    public List<GetSchoolsResponse> getEdistricts() {
        return edistricts;
    }
}
