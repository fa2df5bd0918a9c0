/*
 * Drives the add-event path against the stub service. The menu opens a map screen that loads
 * schools; a GPS fix and a chosen school lead to the event form, which posts the event.
 * serverAnswers swaps Api.retrofit so that posts carrying a given form field get a 500 reply, and
 * each failure must surface as its own toast.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.AutoCompleteTextView;

import com.lantetro.school.model.SchoolData;
import com.lantetro.school.network.Api;

import org.junit.Test;

public class EventTest extends AppTest {

    @Test
    public void serverErrorsOnTheWayToTheEventAreReported() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        // Only the school-list post fails here, so opening the screen reports getSchool's error.
        serverAnswers("getalleventschools", 500, "");
        menu(list, R.id.add_event_menu, AddEventMapsActivity.class);
        waitForToast("Error in getSchool. Try again later");
        // Clears the failing client before the screen is reopened, as newClient does before each
        // test.
        Api.retrofit = null;
        AddEventMapsActivity maps = menu(list, R.id.add_event_menu, AddEventMapsActivity.class);
        giveLocation(9.9312, 76.2673);
        choose(maps, "Gamma");
        // Only the create post fails now; the school list has already come from the stub.
        serverAnswers("createschoolevent", 500, "");
        click(maps, R.id.submit);
        waitForToast("Error. Try again later");
        // This client lets the create post through on the second tap, shown by the event form
        // opening, while the event post itself fails.
        serverAnswers("submitevent", 500, "");
        click(maps, R.id.submit);
        AddEventActivity event = next(AddEventActivity.class);
        click(event, R.id.submit_event);
        waitForToast("Error, try again later");
        // A failed post leaves the form open.
        assertFalse(event.isFinishing());
    }

    @Test
    public void employeeWithNoDistrictsGetsNoSchools() throws Exception {
        // This seeded mobile has no e-districts, so the name box gets an empty adapter.
        SchoolsListActivity list = login("9000011111");
        grantLocation();
        AddEventMapsActivity maps = menu(list, R.id.add_event_menu, AddEventMapsActivity.class);
        AutoCompleteTextView name = maps.findViewById(R.id.name);
        waitFor(() -> name.getAdapter() != null);
        assertEquals(0, name.getAdapter().getCount());
    }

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
        // Id 3 and unit head 502 are the seeded values for the school matching Gamma, carried
        // through the "data" extra.
        assertEquals("3", data.getSchoolId());
        assertEquals("502", data.getUhead_id());
        type(event, R.id.event_desc, "Science fair");
        click(event, R.id.submit_event);
        waitForToast("Event successfully submitted");
    }
}
