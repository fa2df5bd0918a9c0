/*
 * One survey question, its id and its text; being Serializable, it can pass through
 * ObjectSerializer.
 */
package com.lantetro.school.model;

import java.io.Serializable;

public class Questions implements Serializable {
    String qid;
    String query;

    public String getQid() {
        return qid;
    }

    public String getQuery() {
        return query;
    }
}
