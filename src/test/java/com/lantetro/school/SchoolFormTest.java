/*
 * Exercises adding and editing schools, and the edit list's search, against the stub service.
 * Helpers open the edit list from the menu, waiting until its recycler has an adapter, and fill
 * the name, type and address boxes. Tests then pick a district, give a GPS fix and submit, and
 * read the result back through a freshly opened edit list. Validation is checked box by box
 * through toasts, and a refused form starts no screen.
 */
package com.lantetro.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SchoolFormTest extends AppTest {

    /** The schools list's menu item "edit school": the list of schools, once loaded. */
    static EditSchoolListActivity editList(SchoolsListActivity list) throws Exception {
        EditSchoolListActivity edit = menu(list, R.id.edit_school_menu, EditSchoolListActivity.class);
        // The adapter appears only once the list reply arrives, so callers can count rows right
        // after this returns.
        waitFor(() -> ((RecyclerView) edit.findViewById(R.id.card_recycler_view)).getAdapter() != null);
        return edit;
    }

    static void fill(AddNewSchoolActivity form, String name, String type, String address) {
        type(form, R.id.sch_name, name);
        type(form, R.id.sch_type, type);
        type(form, R.id.sch_address, address);
    }

    @Test
    public void newSchoolIsAddedToTheChosenDistrict() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        AddNewSchoolActivity form = menu(list, R.id.add_school_menu, AddNewSchoolActivity.class);
        MaterialSpinner districts = form.findViewById(R.id.edist_spinner);
        // The spinner items load asynchronously; once they arrive, the district at index 1 is
        // picked.
        waitFor(() -> districts.getItems() != null);
        assertEquals("South District", districts.getItems().get(1));
        districts.setSelectedIndex(1);
        giveLocation(9.9512, 76.2543);
        // The fix fills the latitude and longitude boxes with the doubles' text, for example
        // 9.9512.
        assertEquals("9.9512", text(form, R.id.latitude));
        assertEquals("76.2543", text(form, R.id.longitude));
        fill(form, "Coastal School Delta", "High", "2 Beach Road, Southville");
        click(form, R.id.submit_school);
        waitForToast("School added Successfully");
        // Success returns to a new schools list.
        next(SchoolsListActivity.class);

        RecyclerView schools = laidOut(editList(list), R.id.card_recycler_view);
        // Three seeded schools plus the one just added make 4.
        assertEquals(4, schools.getAdapter().getItemCount());
    }

    @Test
    public void newSchoolNeedsADistrict() throws Exception {
        // This mobile has no districts, so none can be picked and the submit is refused locally.
        SchoolsListActivity list = login("9000011111");
        grantLocation();
        AddNewSchoolActivity form = menu(list, R.id.add_school_menu, AddNewSchoolActivity.class);
        MaterialSpinner districts = form.findViewById(R.id.edist_spinner);
        waitFor(() -> districts.getItems() != null);
        giveLocation(9.9512, 76.2543);
        fill(form, "Coastal School Delta", "High", "2 Beach Road, Southville");
        click(form, R.id.submit_school);
        assertEquals("Invalid Edistrict", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void schoolsThatTheServerFailsToListAreReported() throws Exception {
        SchoolsListActivity list = login();
        serverAnswers("getalleventschools", 500, "");
        // The edit list uses the same getalleventschools post and reports its failure with the
        // same toast as the event screen.
        menu(list, R.id.edit_school_menu, EditSchoolListActivity.class);
        waitForToast("Error in getSchool. Try again later");
    }

    @Test
    public void formIsCheckedFieldByField() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        AddNewSchoolActivity form = menu(list, R.id.add_school_menu, AddNewSchoolActivity.class);
        // Each row changes one box away from passing values: a two-letter name, a one-letter type,
        // a two-letter address, or a coordinate with one decimal instead of three. Each gives its
        // own toast.
        String[][] cases = {{"ab", "High", "Road", "10.123", "76.123", "Invalid School Name"},
                {"Delta", "H", "Road", "10.123", "76.123", "Invalid School Type"},
                {"Delta", "High", "Rd", "10.123", "76.123", "Invalid School Address"},
                {"Delta", "High", "Road", "10.0", "76.123", "Invalid Latitude"},
                {"Delta", "High", "Road", "10.123", "76.1", "Invalid Longitude"}};
        // The same form is reused, and each row overwrites the previous row's boxes.
        for (String[] each : cases) {
            fill(form, each[0], each[1], each[2]);
            type(form, R.id.latitude, each[3]);
            type(form, R.id.longitude, each[4]);
            click(form, R.id.submit_school);
            assertEquals(each[5], ShadowToast.getTextOfLatestToast());
        }
        // No case leaves the form.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void editedSchoolIsSaved() throws Exception {
        SchoolsListActivity list = login();
        grantLocation();
        EditSchoolListActivity edit = editList(list);
        // Row 1 is the second seeded school; the layout pass is needed before getChildAt returns
        // rows.
        laidOut(edit, R.id.card_recycler_view).getChildAt(1).performClick();
        AddNewSchoolActivity form = next(AddNewSchoolActivity.class);
        // The form opens filled from the chosen school.
        assertEquals("Model Primary School Beta", text(form, R.id.sch_name));
        assertEquals("4 Hill Street, Northtown", text(form, R.id.sch_address));
        assertEquals("Ravi Kumar", text(form, R.id.teacher_name));
        type(form, R.id.sch_name, "Model Upper Primary School Beta");
        giveLocation(10.8612, 76.2803);
        click(form, R.id.submit_school);
        // Saving an edit shows the same success toast as adding.
        waitForToast("School added Successfully");

        RecyclerView schools = laidOut(editList(list), R.id.card_recycler_view);
        // The reloaded list shows the new name in row 1, so the edit kept the school's place.
        assertEquals("Model Upper Primary School Beta", text(schools, 1, R.id.tv_sch_name));
    }

    @Test
    public void searchFiltersByIdNameOrAddress() throws Exception {
        EditSchoolListActivity edit = editList(login());
        Toolbar toolbar = edit.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        RecyclerView schools = edit.findViewById(R.id.card_recycler_view);
        // Each query maps to the expected count: id 3 matches one school, BETA matches one
        // ignoring case, northtown matches two addresses, and the empty query restores all three.
        String[][] cases = {{"3", "1"}, {"BETA", "1"}, {"northtown", "2"}, {"", "3"}};
        for (String[] each : cases) {
            search.setQuery(each[0], false);
            // Filtering may finish later, so the count is waited for rather than asserted at once.
            waitFor(() -> schools.getAdapter().getItemCount() == Integer.parseInt(each[1]));
        }
        // river matches only Gamma, whose name is read after a layout pass.
        search.setQuery("river", false);
        waitFor(() -> schools.getAdapter().getItemCount() == 1);
        assertEquals("Public Middle School Gamma", text(laidOut(edit, R.id.card_recycler_view), 0, R.id.tv_sch_name));
    }
}
