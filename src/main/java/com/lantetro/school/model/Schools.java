/*
 * Write-only school record: setters fill the id, name, address and type, and there is no getter,
 * so only code in the package or reflection can read the values.
 */
package com.lantetro.school.model;

public class Schools {
    String schid;
    String sch_name;
    String sch_address;
    String sch_type;

    public void setSchid(String schid) {
        this.schid = schid;
    }

    public void setSch_name(String sch_name) {
        this.sch_name = sch_name;
    }

    public void setSch_address(String sch_address) {
        this.sch_address = sch_address;
    }

    public void setSch_type(String sch_type) {
        this.sch_type = sch_type;
    }
}
