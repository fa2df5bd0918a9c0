/*
 * Reply to a create-school request: an error text and the new record's id.
 */
package com.lantetro.school.model;

public class CreateSchoolResponse {
    String error;
    String created_id;

    public String getError() {
        return error;
    }

    public String getCreated_id() {
        return created_id;
    }
}
