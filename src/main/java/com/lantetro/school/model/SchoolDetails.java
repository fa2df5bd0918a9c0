package com.lantetro.school.model;

/**
 * A visit to a school at the device's position, sent as JSON under school_details.
 */
public class SchoolDetails {
    String eid;
    String school_id;
    String latitude;
    String longitude;
    long time;

    public SchoolDetails(String eid, String school_id, String latitude, String longitude, long time) {
        this.eid = eid;
        this.school_id = school_id;
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }
}
