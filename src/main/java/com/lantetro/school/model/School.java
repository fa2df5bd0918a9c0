/*
 * One school record from the per-district lists: its ids, name, address and type, contact details
 * for the school and for a teacher, and its position as latitude and longitude text. Values are
 * read through getters, and uhead_id is the only one with a setter.
 */
package com.lantetro.school.model;

public class School {
    String schid;
    String sch_name;
    String address;
    String sch_type;
    String edid;
    String email;
    String phone;
    String teacher;
    String teacher_email;
    String teacher_phone;
    String lat;
    String lng;
    String uhead_id;

    public String getSchid() {
        return schid;
    }

    public String getSch_name() {
        return sch_name;
    }

    public String getAddress() {
        return address;
    }

    public String getSch_type() {
        return sch_type;
    }

    public String getEdid() {
        return edid;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getTeacher() {
        return teacher;
    }

    public String getTeacher_email() {
        return teacher_email;
    }

    public String getTeacher_phone() {
        return teacher_phone;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getUhead_id() {
        return uhead_id;
    }

    /**
     * The only setter, so uhead_id is the one field that code outside the package can change once
     * the school is built.
     */
    public void setUhead_id(String uhead_id) {
        this.uhead_id = uhead_id;
    }

    /**
     * What the school name box shows and filters by.
     */
    @Override
    public String toString() {
        // Returns null when sch_name was never filled.
        return sch_name;
    }
}
