/*
 * Lets the user pick a school from a list fetched from the server, capture the device's current
 * location, register that school visit with the server and then move on to the questions screen.
 * onCreate wires the views, connects the location client and starts prepareData; onConnected then
 * calls requestCurrLocation, which checks permission and device settings before
 * initLocationRequest asks for fixes that reach updateMap through onLocationChanged. The add
 * button needs both a non-zero fix and a chosen school. It then fills schoolData and runs
 * createSchool, whose success leads into getAllQuestions with the same progress dialog. latitude,
 * longitude, school and schoolData are the state these steps share.
 */
package com.lantetro.school;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.lantetro.school.model.CreateSchoolResponse;
import com.lantetro.school.model.GetAllQuestionsResponse;
import com.lantetro.school.model.GetSchoolsListResponse;
import com.lantetro.school.model.GetSchoolsResponse;
import com.lantetro.school.model.Questions;
import com.lantetro.school.model.School;
import com.lantetro.school.model.SchoolData;
import com.lantetro.school.model.SchoolDetails;
import com.lantetro.school.network.Api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddSchoolMapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener{

    private static final String TAG = "AddSchoolMapsActivity";
    private GoogleMap mMap;
    /**
     * False until onConnected runs; while it is false, a location request disconnects and rebuilds
     * the client instead of asking for a fix.
     */
    private boolean isGoogleApiConnected;
    private GoogleApiClient mGoogleApiClient;
    private LocationManager locationManager;
    /**
     * A new one is built on each permitted requestCurrLocation call; checkLocationSettings and
     * initLocationRequest read it, so they must run only after it has been set.
     */
    private LocationRequest mLocationRequest;
    /**
     * Both start at 0.0 and only updateMap assigns them; the share menu and createSchool read
     * whatever the last fix left here.
     */
    double latitude,longitude;

    AutoCompleteTextView autoCompleteTextView;
    EditText etPlace;
    Button btnAddSchool,btnRefresh;

    /**
     * Stays null until a suggestion is picked from the dropdown; typed text alone never sets it,
     * so the add button keeps asking for a name.
     */
    School school;
    /**
     * Filled by prepareData with the schools of every district and used directly as the backing
     * list of the dropdown adapter.
     */
    private List<School> schoolList = new ArrayList<>();
    public static List<SchoolData> schoolDataList = new ArrayList<>();
    /**
     * Collects the record handed to QuestionsActivity: the uhead id on selection, then name,
     * place, id and status on add, and the create id once createSchool succeeds.
     */
    SchoolData schoolData =new SchoolData();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school_maps);

        setTitle("Select School");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        autoCompleteTextView = findViewById(R.id.name);
        etPlace = findViewById(R.id.place);
        btnAddSchool = findViewById(R.id.submit);
        btnRefresh = findViewById(R.id.refresh);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reruns the whole connection, permission, settings and fix sequence, so it is the
                // way to retry after a denial or a refused settings dialog.
                requestCurrLocation();
            }
        });

        btnAddSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // 0.0 is the default value of both fields, so both still being zero means
                // updateMap has not run yet.
                if(latitude==0.0 && longitude==0.0){
                    Utils.showShortToast(getApplicationContext(),"Waiting for location...");
                }else if(school==null){
                    Utils.showShortToast(getApplicationContext(),"Enter school name");
                }else {
                    // School fields are copied at add time rather than on selection, so the record
                    // reflects the last pick made before pressing add.
                    schoolData.setSchoolPlace(school.getAddress());
                    schoolData.setSchoolName(school.getSch_name());
                    schoolData.setSchoolId(school.getSchid());
                    schoolData.setStatus("In Progress");
                    // createSchool sends the device's current coordinates, not the coordinates
                    // stored on the school.
                    createSchool(school);
                }
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter items are School objects themselves, so the pick is read from the
                // adapter and not from the typed text.
                school= (School) adapterView.getAdapter().getItem(position);
                // prepareData copied each district's uhead id onto its schools, which is why it
                // can be read from the picked school here.
                schoolData.setUhead_id(school.getUhead_id());
                Log.i(TAG, "position: "+position+" selected: "+school.getSch_name()+" "+school.getAddress());
                etPlace.setText(school.getAddress());

            }
        });


        buildGoogleApiClient();
        prepareData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_location, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId()== R.id.share_location) {
            String shareBody = "SeedEx Location\n Latitude : "+latitude+"\n Longitude : "+longitude;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sharingIntent, "SeedEx Location"));
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // updateMap draws on mMap once it is set; a location arriving before this is only held.
        mMap = googleMap;

        // Add a marker in Sydney
        LatLng sydney = new LatLng(-34, 151);
        // A fixed starting marker and camera position; the first updateMap call clears it and
        // recentres on the device.
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));


    }

    /**
     * Downloads the schools assigned to this employee, flattens them into schoolList and then
     * builds the dropdown. The progress dialog stays up until one of the callbacks dismisses it.
     */
    public void prepareData(){
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);

        Api.ApiInterface apiService = Api.getClient().create(Api.ApiInterface.class);
        Log.i(TAG, "sessionKey: "+PreferenceUtils.getSessionKey(this));
        // The auth key, session key and 1.0 are sent on every call in this class; the last
        // argument names the server action.
        Call<GetSchoolsListResponse> call = apiService.getAllSchools(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,PreferenceUtils.getEmpId(this),"getallschools");
        call.enqueue(new Callback<GetSchoolsListResponse>() {
            @Override
            public void onResponse(Call<GetSchoolsListResponse> call, Response<GetSchoolsListResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    // Routing through onFailure reuses its dialog dismissal and error toast
                    // instead of repeating them.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                // Any error is shown; only the invalid-auth error logs the user out.
                if (response.body().getError() != null) {
                    Utils.showShortToast(getApplicationContext(),response.body().getError());
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)) {
                        Utils.logout(AddSchoolMapsActivity.this);
                        finish(); // Close this activity
                    }
                } else {
                    // Each district entry carries its own school list; only the size of the first
                    // one is logged.
                    List<GetSchoolsResponse> schoolsResponses = response.body().getEdistricts();
                    if (!schoolsResponses.isEmpty()) {
                        Log.i(TAG, "success " + schoolsResponses.get(0).getSchools().size());
                    }
                    for (GetSchoolsResponse resp : schoolsResponses) {
                        List<School> schools = resp.getSchools();
                        for (School school : schools) {
                            // The uhead id belongs to the district, so it is copied onto each
                            // school for use when that school is selected.
                            school.setUhead_id(resp.getUhead_id());
                            // Appends without clearing, so schoolList would grow if prepareData
                            // ran again; here it runs once from onCreate.
                            schoolList.add(school);
                        }
                    }

                    Log.i(TAG, "assignedData: "+schoolList.size()+"Uhead_ID: "+schoolData.getUhead_id());
                    // The adapter is built only after the list is complete, because it is created
                    // over this list.
                    updateAutoCompletion();
                }
            }

            @Override
            public void onFailure(Call<GetSchoolsListResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.i(TAG, "failure");
                Utils.showShortToast(getApplicationContext(),"Error in getSchool. Try again later");
            }
        });
    }

    public void updateAutoCompletion() {
        // ArrayAdapter shows and filters each School by its toString text.
        ArrayAdapter<School> adapter = new ArrayAdapter<School>(this, android.R.layout.simple_dropdown_item_1line, schoolList);
        autoCompleteTextView.setAdapter(adapter);

    }

    /**
     * Registers a visit for the chosen school at the device's coordinates and the current time. On
     * success it stores the returned create id and hands the still-open progress dialog to
     * getAllQuestions, which dismisses it.
     */
    public void createSchool(School school){
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);

        Log.i(TAG, "School lat and long : "+school.getLat()+" "+school.getLng());
        // Coordinates are sent as strings built from the doubles, for example 12.5 becomes "12.5";
        // the time is in milliseconds since the epoch. The school's own coordinates are only
        // logged.
        SchoolDetails schoolDetails = new SchoolDetails(PreferenceUtils.getEmpId(this),school.getSchid(),""+latitude, ""+longitude,System.currentTimeMillis());
        // The details go to the server as a single JSON string parameter, not as separate fields.
        String schoolDetailsString = new Gson().toJson(schoolDetails);
        Log.i(TAG, "Schooldetails: "+schoolDetailsString);

        Api.ApiInterface apiService = Api.getClient().create(Api.ApiInterface.class);
        Call<CreateSchoolResponse> call = apiService.createSchool(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,schoolDetailsString,"createschool");
        call.enqueue(new Callback<CreateSchoolResponse>() {
            @Override
            public void onResponse(Call<CreateSchoolResponse> call, Response<CreateSchoolResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // Only the error path dismisses the dialog here; the success path leaves it open
                // for getAllQuestions.
                if (response.body().getError() != null) {
                    progressDialog.dismiss();
                    Utils.showShortToast(getApplicationContext(),response.body().getError());
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)) {
                        Utils.logout(AddSchoolMapsActivity.this);
                        finish(); // Close this activity
                    }
                } else{
                    // The create id has to be in schoolData before getAllQuestions passes that
                    // object to QuestionsActivity.
                    schoolData.setCreate_id(response.body().getCreated_id());
                    Log.i(TAG, "Successful....createId : "+response.body().getCreated_id());
                    getAllQuestions(progressDialog);
                }
            }

            @Override
            public void onFailure(Call<CreateSchoolResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.i(TAG, "Failure..."+t.toString());
                Utils.showShortToast(getApplicationContext(),"Error. Try again later");
            }
        });
    }

    /**
     * Fetches the question set, saves it in preferences and opens QuestionsActivity with the
     * questions and schoolData. It then finishes, so going back skips this screen. It runs only
     * after createSchool succeeds and takes over that call's progress dialog.
     */
    public void getAllQuestions(final ProgressDialog progressDialog){
        Api.ApiInterface apiService = Api.getClient().create(Api.ApiInterface.class);
        Call<GetAllQuestionsResponse> call = apiService.getAllQuestion(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,"getAllquestions");
        call.enqueue(new Callback<GetAllQuestionsResponse>() {
            @Override
            public void onResponse(Call<GetAllQuestionsResponse> call, Response<GetAllQuestionsResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                if (response.body().getError() != null) {
                    progressDialog.dismiss();
                    Utils.showShortToast(getApplicationContext(),response.body().getError());
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)) {
                        Utils.logout(AddSchoolMapsActivity.this);
                        finish(); // Close this activity
                    }
                } else{
                    List<Questions> questionsList = response.body().getQuestions();
                    PreferenceUtils.setQuestionsList(AddSchoolMapsActivity.this,(ArrayList)questionsList);
                    Intent intent = new Intent(AddSchoolMapsActivity.this, QuestionsActivity.class);
                    intent.putExtra("que", (Serializable) questionsList);
                    intent.putExtra("data", schoolData);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<GetAllQuestionsResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showShortToast(getApplicationContext(),"Error in getAllquestion. Try again later");
            }
        });
    }

    /**
     * Builds a location services client with this activity as both connection and failure
     * listener, then connects; a successful connection reaches onConnected, which starts the
     * location request.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Without a connection it rebuilds the client. Without either location permission it asks for
     * both with request code 1, and a grant comes back here. Otherwise it builds a high-accuracy
     * request with one-second intervals and checks the device settings.
     */
    public void requestCurrLocation(){
        if(isGoogleApiConnected) {
            // Permission is asked for only when neither fine nor coarse location is granted;
            // holding either one lets the sequence go on.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "Permission not granted");
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }else{
                Utils.showShortToast(getApplicationContext(),"Fetching current location...");
                mLocationRequest = new LocationRequest();
                // Updates stop after the first fix in onLocationChanged, so the one-second
                // interval only sets how soon that fix can arrive.
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                checkLocationSettings();
            }
        }else {
            Utils.showShortToast(getApplicationContext(),"Google connection is not made.");
            // The old client is disconnected before buildGoogleApiClient replaces mGoogleApiClient
            // with a new one.
            mGoogleApiClient.disconnect();
            buildGoogleApiClient();
        }
    }

    /**
     * Does nothing unless fine location is granted, so a grant of coarse location only gets past
     * requestCurrLocation but gets no fix here. With the permission it shows the cached last
     * location at once, if there is one, and then subscribes for fresh fixes.
     */
    public void initLocationRequest(){
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                Log.i(TAG, "location request last known: " + location.getLongitude() + " " + location.getLatitude());
                updateMap(location);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Asks whether the device settings meet mLocationRequest. Success starts updates; a mismatch
     * that can be resolved shows the system dialog, whose answer arrives in onActivityResult; an
     * unavailable change is only logged.
     */
    public void checkLocationSettings(){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result =LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates states = locationSettingsResult.getLocationSettingsStates();
                switch (status.getStatusCode()){
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "Success");
                        initLocationRequest();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Resolution required..");
                        try {
                            // Request code 100 is the one onActivityResult checks for the answer
                            // to this dialog.
                            status.startResolutionForResult(AddSchoolMapsActivity.this,100);
                        } catch (IntentSender.SendIntentException e) {
                            // Resolution could not be started; nothing else to do
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "settings unavailable");
                        break;
                }

            }
        });
    }

    /**
     * Shows a toast, records the fix and redraws the map if it is ready; storing the fix is what
     * lets the add button go ahead.
     */
    public void updateMap(Location location) {
        Utils.showShortToast(getApplicationContext(),"Location found. Click Add school button.");
        Log.i(TAG, "location found...");
            // Zoom 16 is street level; each fix replaces the old markers. A cached fix can come
            // before the map.
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            if (mMap != null) {
                mMap.clear();
                mMap.addMarker(new MarkerOptions().position(currentLocation).title("Marker in Sydney"));
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
            }
            // The coordinates are stored even while mMap is null, so adding a school does not
            // depend on the map being loaded.
            latitude = location.getLatitude();
            longitude = location.getLongitude();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reentering requestCurrLocation goes on to the settings check now that
                    // permission is held.
                    requestCurrLocation();
                } else {
                    Toast.makeText(this, "Permission denied to read location", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG, "google api connected...");
        // Flag read by requestCurrLocation; reset when the connection is suspended.
        isGoogleApiConnected = true;
        // The fix starts as soon as the client connects, so no button press is needed for the
        // first location.
        requestCurrLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        isGoogleApiConnected = false;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onDestroy() {
        // The location updates and the connection would otherwise outlive the screen.
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        }
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        Log.i(TAG, "location available: "+location.getLatitude()+" "+location.getLongitude());
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient,this);
        updateMap(location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "enabled...");
                        initLocationRequest();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "location cancelled...");
                        break;
                    default:
                        break;
                }
                break;
        }
    }
}
