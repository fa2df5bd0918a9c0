/*
 * Lists the schools surveyed so far from the shared AddSchoolMapsActivity.schoolDataList. Adding a
 * school is refused while any entry has the status "In Progress". onResume closes the screen when
 * the stored session key is 0 and otherwise rebuilds the list. Finish work asks for confirmation,
 * then sends the daily task; on success the shared list and its saved copy are emptied.
 */
package com.lantetro.school;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lantetro.school.model.School;
import com.lantetro.school.model.SchoolData;
import com.lantetro.school.model.SubmitDailytaskResponse;
import com.lantetro.school.network.Api;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SchoolsListActivity extends AppCompatActivity {

    public static final String TAG = "SchoolsListActivity";
    Button btnAddSchool,btnFinishWork;
    RecyclerView recyclerView;

    SchoolAdapter mAdapter;
    List<School> schoolList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolslist);
        setTitle("Schools");

        recyclerView = findViewById(R.id.recycler_view);
        btnAddSchool = findViewById(R.id.submit);
        btnFinishWork = findViewById(R.id.finish);

        // Reloads the shared list from preferences before any click or onResume reads it.
        AddSchoolMapsActivity.schoolDataList = PreferenceUtils.getListObject(this);

        btnAddSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches open the same screen. A non-empty list is first scanned, and the
                // first In Progress entry stops the click with a toast.
                if (AddSchoolMapsActivity.schoolDataList.size() != 0) {
                    for (int i = 0; i < AddSchoolMapsActivity.schoolDataList.size(); i++) {
                        // Exact, case-sensitive match on the text QuestionsActivity stores when a
                        // survey is left unfinished.
                        if (AddSchoolMapsActivity.schoolDataList.get(i).getStatus().equals("In Progress")) {
                            Toast.makeText(SchoolsListActivity.this, "Please Complete 'In Pregress' Survey ", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    Intent intent = new Intent(SchoolsListActivity.this, AddSchoolMapsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SchoolsListActivity.this, AddSchoolMapsActivity.class);
                    startActivity(intent);
                }
            }
        });

        btnFinishWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAlert();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.event_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Each menu item opens its own screen; AddNewSchoolActivity gets the extra "edit" set to
        // "no".
        if (id == R.id.add_event_menu) {
            Intent intent = new Intent(this, AddEventMapsActivity.class);
            startActivity(intent);
        } else if (id == R.id.add_school_menu) {
            Intent intent = new Intent(this, AddNewSchoolActivity.class);
            intent.putExtra("edit", "no");
            startActivity(intent);
        } else if (id == R.id.edit_school_menu) {
            Intent intent = new Intent(this, EditSchoolListActivity.class);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A stored session key of 0 closes the screen. Any other value redraws the list, so
        // returning from QuestionsActivity shows the updated status.
        if (PreferenceUtils.getSessionKey(this) == 0) {
            finish();
        } else {
            /** display schools list**/
            displayViews();
        }
    }

    /**
     * Each call builds a new adapter over the shared list. With an empty list no adapter is set,
     * so the RecyclerView keeps what it had.
     */
    public void displayViews() {
        if (AddSchoolMapsActivity.schoolDataList.size() != 0) {
            mAdapter = new SchoolAdapter(this, AddSchoolMapsActivity.schoolDataList);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(mAdapter);
        }
    }

    /**
     * functin to display alert box to confirm submit
     **/
    public void displayAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle("Confirm Submit...");

        alertDialog.setMessage("Are you sure you want submit daily task?");

        // YES sends the daily task; NO only closes the dialog.
        alertDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callSubmitTask();
            }
        });

        alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        alertDialog.show();
    }
    /** function to submit day task at the end of day **/

    public void callSubmitTask() {
        // The dialog is dismissed in onResponse or, when the body is missing, in onFailure.
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);
        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        // Sends the auth key, session key, the literal 1.0, the employee id and the action name
        // "dailytask".
        Call<SubmitDailytaskResponse> call = apiInterface.submitDailyTask(PreferenceUtils.getAuthKey(this), PreferenceUtils.getSessionKey(this),
                1.0, PreferenceUtils.getEmpId(this), "dailytask");
        call.enqueue(new Callback<SubmitDailytaskResponse>() {
            @Override
            public void onResponse(Call<SubmitDailytaskResponse> call, Response<SubmitDailytaskResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                // The local list is cleared and the saved copy emptied only when the server takes
                // the daily task; on an error the day's surveys are kept to send again.
                if (response.body().getError() != null) {
                    Utils.showShortToast(getApplicationContext(), response.body().getError());
                } else {
                    Log.i(TAG, "Successfull");
                    Utils.showShortToast(getApplicationContext(), "Successfully submitted the daily task.");
                    if (AddSchoolMapsActivity.schoolDataList.size() != 0) {
                        // Clearing in place empties the same list object the adapter holds, so
                        // notifyDataSetChanged shows no rows; the saved copy becomes an empty
                        // ArrayList.
                        AddSchoolMapsActivity.schoolDataList.clear();
                        PreferenceUtils.setListObject(SchoolsListActivity.this, new ArrayList<SchoolData>());
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFailure(Call<SubmitDailytaskResponse> call, Throwable t) {
                progressDialog.dismiss();
                // Nothing local is cleared on failure, so the daily task can be sent again.
                Utils.showShortToast(getApplicationContext(), "Error in daily task submit. Try again later");
            }
        });
    }
}
