package com.lantetro.school;

import static org.junit.Assert.assertEquals;

import com.lantetro.school.model.SchoolData;

import org.junit.Test;

public class EventTest extends AppTest {

    @Test
    public void eventIsSentForTheChosenSchool() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        AddEventMapsActivity maps = menu(list, R.id.add_event_menu, AddEventMapsActivity.class);
        giveLocation(9.9312, 76.2673);
        choose(maps, "Gamma");
        click(maps, R.id.submit);
        AddEventActivity event = next(AddEventActivity.class);
        SchoolData data = (SchoolData) event.getIntent().getSerializableExtra("data");
        assertEquals("3", data.getSchoolId());
        assertEquals("502", data.getUhead_id());
        type(event, R.id.event_desc, "Science fair");
        click(event, R.id.submit_event);
        waitForToast("Event successfully submitted");
    }
}
