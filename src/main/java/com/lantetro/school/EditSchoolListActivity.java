/*
 * Lists the schools available to the signed-in user, with a search box that filters them. onCreate
 * sets up the RecyclerView and calls prepareData, which sends the stored auth key, session key and
 * employee id to the API through Retrofit. A good reply is flattened from districts into schools
 * and appended to mArrayList, and only then wrapped in an EditRowAdapter. The search listener
 * wired in onCreateOptionsMenu filters through that adapter once it exists. An error reply is
 * shown as a toast, and an invalid auth key also logs the user out and closes the screen.
 */
package com.lantetro.school;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantetro.school.model.GetSchoolsListResponse;
import com.lantetro.school.model.GetSchoolsResponse;
import com.lantetro.school.model.School;
import com.lantetro.school.model.Schools;
import com.lantetro.school.network.Api;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class EditSchoolListActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private EditRowAdapter mAdapter;

    /**
     * Shared with the adapter by reference and only ever appended to, so each call of prepareData
     * adds to what is already there.
     */
    private ArrayList<School> mArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_school_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mRecyclerView = findViewById(R.id.card_recycler_view);
        // Card changes do not alter the RecyclerView's own size, so it can skip requesting a
        // layout of itself when the adapter's contents change.
        mRecyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The request is asynchronous, so onCreate returns with an empty list and no adapter;
        // onQueryTextChange checks for that.
        prepareData();
    }

    void preparData() {

        RequestParams params = new RequestParams();
        params.put("getalleventschools", "nothing");
        params.put("auth_key", PreferenceUtils.getAuthKey(this));
        params.put("session_key", PreferenceUtils.getSessionKey(this));
        params.put("eid", PreferenceUtils.getEmpId(this));
        params.put("Version", "1");

        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading school Data...");
        pDialog.setCancelable(false);
        pDialog.show();

        //http post WebServiceCall
        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("**************url", "https://school-service.example/webservice/service.php");
        client.post("https://school-service.example/webservice/service.php", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                pDialog.cancel();
                Log.e("*************", new String(responseBody));
                try {

                    JSONObject schoolData = new JSONObject(new String(responseBody));
                    JSONArray schoolListData = schoolData.getJSONArray("edist");

                    for (int i = 0; i < schoolListData.length(); i++) {

                        Schools school = new Schools();
                        school.setSchid(schoolListData.getJSONObject(i).getString("schid"));
                        school.setSch_name(schoolListData.getJSONObject(i).getString("sch_name"));
                        school.setSch_address(schoolListData.getJSONObject(i).getString("address"));
                        school.setSch_type(schoolListData.getJSONObject(i).getString("sch_type"));
                        school.setSchid(schoolListData.getJSONObject(i).getString("edid"));

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                pDialog.cancel();
                Log.e("*************", "failure");
                Toast.makeText(EditSchoolListActivity.this, "Network Error", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void prepareData() {

        // The dialog is dismissed on every path: directly on a parsed reply, and through onFailure
        // for network errors and for replies without a body.
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);

        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        // If the credentials were never stored, the auth key and employee id arrive here as null
        // and the session key as 0.
        Call<GetSchoolsListResponse> call = apiInterface.getAllEventSchools(PreferenceUtils.getAuthKey(this), PreferenceUtils.getSessionKey(this), 1.0,
                PreferenceUtils.getEmpId(this),"getallschools");
        call.enqueue(new retrofit2.Callback<GetSchoolsListResponse>() {
            public void onResponse(Call<GetSchoolsListResponse> call, Response<GetSchoolsListResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                // A non-null error field means the server refused the request; the school list is
                // not read in that case.
                if(response.body().getError()!= null) {
                    Utils.showShortToast(getApplicationContext(), response.body().getError());
                    // The comparison with Constants.INVALID_AUTH_KEY ignores case. On a match,
                    // Utils.logout runs and this screen finishes so it is not left open behind.
                    if(response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)){
                        Utils.logout(EditSchoolListActivity.this);
                        finish();
                    }
                }else {

                    // The reply groups schools by district, and both nested levels are flattened
                    // into one list in order; for example, two districts with 3 and 4 schools give
                    // 7 rows.
                    List<GetSchoolsResponse> schoolsResponses = response.body().getEdistricts();

                    for(GetSchoolsResponse resp : schoolsResponses) {
                        List<School> schools = resp.getSchools();
                        for(School school : schools) {
                            mArrayList.add(school);
                        }

                    }

                    // The adapter is created only after the list is filled, so its first bind
                    // already sees every school.
                    mAdapter = new EditRowAdapter(mArrayList,EditSchoolListActivity.this);
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
            // Handles transport errors, and is also called from onResponse for replies without a
            // body.
            public void onFailure(Call<GetSchoolsListResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showShortToast(getApplicationContext(), "Error in getSchool. Try again later");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        // MenuItemCompat.getActionView returns the SearchView set as the action view of the search
        // item in search_menu.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        search(searchView);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // the adapter exists only once the school list has loaded
                if (mAdapter != null) {
                    // Each text change starts a filter pass whose results reach the adapter
                    // through publishResults.
                    mAdapter.getFilter().filter(newText);
                }
                // true marks the text change as handled by this listener.
                return true;
            }
        });
    }


}
