/*
 * Plain holder for two strings, edistId and edistName, exposed both as public fields and through
 * matching getters and setters.
 */
package com.lantetro.school.model;

public class Edistrict {

    public String edistId;
    public String edistName;

    public String getEdistId() {
        return edistId;
    }

    public void setEdistId(String edistId) {
        this.edistId = edistId;
    }

    public String getEdistName() {
        return edistName;
    }

    public void setEdistName(String edistName) {
        this.edistName = edistName;
    }
}
