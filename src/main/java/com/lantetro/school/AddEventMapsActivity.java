/*
 * Lets the user pick a school and take a device location fix, then registers an event visit on the
 * server before opening the event form. prepareData fills the school dropdown from the server in
 * parallel with the location flow. That flow runs onConnected → requestCurrLocation →
 * checkLocationSettings → initLocationRequest → updateMap, which stores the fix. The Add Event
 * button needs both a fix and a picked school; createSchool then posts the device coordinates. On
 * success it hands the accumulated SchoolData, now holding the create id, to AddEventActivity.
 * latitude, longitude, school and schoolData are the state shared between the callbacks.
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

public class AddEventMapsActivity extends AppCompatActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    private static final String TAG = "AddSchoolMapsActivity";
    private GoogleMap mMap;
    /**
     * Filled once by prepareData and backing the dropdown adapter; it is never cleared.
     */
    private List<School> schoolList = new ArrayList<>();
    private GoogleApiClient mGoogleApiClient;
    private LocationManager locationManager;
    private LocationRequest mLocationRequest;
    /**
     * Set by onConnected and cleared on suspension. While false, requestCurrLocation rebuilds the
     * client instead of asking for a fix.
     */
    private boolean isGoogleApiConnected;
    Button btnAddSchool,btnRefresh;
    /**
     * Stay 0 until updateMap stores a fix; the Add Event button treats 0,0 as no fix yet.
     */
    double latitude,longitude;
    /**
     * Set only when a dropdown item is picked; typed text alone does not set or clear it.
     */
    School school;
    public static List<SchoolData> schoolDataList = new ArrayList<>();
    /**
     * Built up step by step: the unit head id when a school is picked, then name, place, id and
     * status on Add Event, then the create id on server success. It is then passed on as the
     * "data" extra.
     */
    SchoolData schoolData=new SchoolData();
    AutoCompleteTextView autoCompleteTextView;
    EditText etPlace;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_school_maps);
        setTitle("Select School for Add Event");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        autoCompleteTextView = findViewById(R.id.name);
        etPlace = findViewById(R.id.place);
        btnAddSchool = findViewById(R.id.submit);
        btnAddSchool.setText("Add Event");
        btnRefresh = findViewById(R.id.refresh);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCurrLocation();
            }
        });

        btnAddSchool.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fix is checked before the school, so without either the user first sees the
                // waiting message.
                if(latitude==0 && longitude ==0){
                    Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),"Waiting for location...");
                }
                else if(school==null){
                    Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),"Enter school name");
                }

                else {
                    schoolData.setSchoolPlace(school.getAddress());
                    schoolData.setSchoolName(school.getSch_name());
                    schoolData.setSchoolId(school.getSchid());
                    // Every school sent on from here is marked "In Progress".
                    schoolData.setStatus("In Progress");
                    createSchool(school);
                }
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is taken from the adapter rather than schoolList, because after
                // filtering the position counts within the filtered dropdown list.
                school = (School)adapterView.getAdapter().getItem(i);
                // The unit head id was copied onto each school from its district in prepareData.
                schoolData.setUhead_id(school.getUhead_id());
                Log.i(TAG,"position: "+i+" selected: "+school.getSch_name()+" "+school.getAddress());
                etPlace.setText(school.getAddress());
            }
        });
        // Both calls are asynchronous: connecting leads to onConnected, which starts the location
        // flow, while prepareData loads schools at the same time.
        buildGoogleApiClient();
        prepareData();

    }
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // mMap is null until this runs, so updateMap checks it before drawing a fix that arrives
        // earlier.
        mMap = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        mMap.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney));

    }

    /**
     * Asks for the event schools of the stored employee id. The response groups schools by
     * district, and they are flattened into schoolList.
     */
    public void prepareData(){
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);
        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        Log.i(TAG,"sessionKey: "+PreferenceUtils.getSessionKey(AddEventMapsActivity.this));
        Call<GetSchoolsListResponse> call = apiInterface.getAllEventSchools(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,PreferenceUtils.getEmpId(AddEventMapsActivity.this),"getalleventschools");
        call.enqueue(new Callback<GetSchoolsListResponse>() {
            @Override
            public void onResponse(Call<GetSchoolsListResponse> call, Response<GetSchoolsListResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                if (response.body().getError()!=null){
                    Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),response.body().getError());
                    // On the invalid auth key error (case ignored) the user is logged out and the
                    // screen closed; other errors only show a toast.
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)){
                        Utils.logout(AddEventMapsActivity.this);
                        AddEventMapsActivity.this.finish();
                    }
                }else {
                    // This log reads the first district, so it is skipped for an empty district list.
                    if (!response.body().getEdistricts().isEmpty()) {
                        Log.i(TAG, "success " + response.body().getEdistricts().get(0).getSchools().size());
                    }
                    List<GetSchoolsResponse> schoolsResponses = response.body().getEdistricts();


                    // Each school takes its district's unit head id; for example, districts
                    // holding 3 and 2 schools add 5 entries.
                    for (GetSchoolsResponse resp : schoolsResponses) {
                        List<School> schools = resp.getSchools();
                        for (School school : schools) {
                            school.setUhead_id(resp.getUhead_id());
                            schoolList.add(school);
                        }
                    }

                    Log.i(TAG, "assignedData: " + schoolList.size()+ "Uhead_ID: "+schoolData.getUhead_id());
                    // The adapter is built only after the full list exists, so the dropdown offers
                    // nothing until this response arrives.
                    updateAutoCompletion();

                }
            }

            @Override
            public void onFailure(Call<GetSchoolsListResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.i(TAG,"failure");
                Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),"Error in getSchool. Try again later");
            }
        });
    }

    public void updateAutoCompletion(){
        // Creating the instance of ArrayAdapter containing the list of schools
        ArrayAdapter<School> aa = new ArrayAdapter<School>(this,android.R.layout.simple_dropdown_item_1line, schoolList);
        autoCompleteTextView.setAdapter(aa);
    }

    /**
     * The coordinates sent are the device fix in latitude and longitude; the school's own lat and
     * lng are only logged.
     */
    public void createSchool(School school){
        final ProgressDialog progressDialog = Utils.showProgressDialog(this);
        Log.i(TAG,"School lat and long : "+school.getLat()+" "+school.getLng());
        // The coordinates become decimal strings through concatenation, for example 12.5 becomes
        // "12.5", and the current time goes in as epoch milliseconds.
        SchoolDetails schoolDetails = new SchoolDetails(PreferenceUtils.getEmpId(this),school.getSchid(),""+latitude,""+longitude,System.currentTimeMillis());
        Gson gson = new Gson();
        String json = gson.toJson(schoolDetails);
        Log.i(TAG,"Schooldetails: "+json);


        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        // Passes the auth and session keys, the constant 1.0, the JSON text and the action name
        // "createschoolevent".
        Call<CreateSchoolResponse> call = apiInterface.createSchoolEvent(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,json,"createschoolevent");
        call.enqueue(new Callback<CreateSchoolResponse>() {
            @Override
            public void onResponse(Call<CreateSchoolResponse> call, Response<CreateSchoolResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // The dialog is dismissed separately in each branch here rather than once before
                // the branch.
                if (response.body().getError()!=null){
                    progressDialog.dismiss();
                    Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),response.body().getError());
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)){
                        Utils.logout(AddEventMapsActivity.this);
                        AddEventMapsActivity.this.finish();
                    }
                }
                else {
                    progressDialog.dismiss();

                    // AddEventActivity later sends this create id along with the event, so it must
                    // be set before the intent is built.
                    schoolData.setCreate_id(response.body().getCreated_id());
                    Log.i(TAG,"Successful....createId : "+response.body().getCreated_id());
                    Intent intent = new Intent(AddEventMapsActivity.this,AddEventActivity.class);
                    // SchoolData travels as a serializable extra and is read back with
                    // getSerializableExtra.
                    intent.putExtra("data",schoolData);
                    AddEventMapsActivity.this.startActivity(intent);
                    // Finishing here means leaving the event screen goes back past this map
                    // screen.
                    AddEventMapsActivity.this.finish();

                }
            }

            @Override
            public void onFailure(Call<CreateSchoolResponse> call, Throwable t) {
                progressDialog.dismiss();
                Log.i(TAG,"Failure..."+t.toString());
                Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),"Error. Try again later");
            }
        });
    }

    /**
     * The caller supplies the dialog, which is dismissed in every outcome.
     */
    public void getAllQuestions(final ProgressDialog progressDialog){
        Api.ApiInterface apiInterface = Api.getClient().create(Api.ApiInterface.class);
        Call<GetAllQuestionsResponse> call = apiInterface.getAllQuestion(PreferenceUtils.getAuthKey(this),PreferenceUtils.getSessionKey(this),1.0,"getAllquestions");
        call.enqueue(new Callback<GetAllQuestionsResponse>() {
            @Override
            public void onResponse(Call<GetAllQuestionsResponse> call, Response<GetAllQuestionsResponse> response) {
                // Non-2xx responses carry no parsed body; they are handled as failures
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                progressDialog.dismiss();
                if (response.body().getError()!=null){
                    progressDialog.dismiss();
                    Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),response.body().getError());
                    if (response.body().getError().equalsIgnoreCase(Constants.INVALID_AUTH_KEY)){
                        Utils.logout(AddEventMapsActivity.this);
                        AddEventMapsActivity.this.finish();
                    }
                }
                else {
                    List<Questions> questionsList = response.body().getQuestions();
                    // The same question list is both saved in preferences and passed as the "que"
                    // extra, together with the school data.
                    PreferenceUtils.setQuestionsList(AddEventMapsActivity.this, (ArrayList<Questions>) questionsList);

                    Intent intent = new Intent(AddEventMapsActivity.this,AddEventActivity.class);
                    intent.putExtra("que", (Serializable) questionsList);
                    intent.putExtra("data",schoolData);
                    AddEventMapsActivity.this.startActivity(intent);
                    AddEventMapsActivity.this.finish();
                }
            }

            @Override
            public void onFailure(Call<GetAllQuestionsResponse> call, Throwable t) {
                progressDialog.dismiss();
                Utils.showShortToast(AddEventMapsActivity.this.getApplicationContext(),"Error in getAllquestion. Try again later");
            }
        });

    }
    /**
     * The activity receives all connection callbacks. connect() returns at once, and the result
     * arrives through onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

    }
    public void requestCurrLocation(){
        // When not connected, the old client is disconnected and a new one built; its onConnected
        // then retries this method.
        if (isGoogleApiConnected) {
            // A fix is requested if either fine or coarse permission is granted; only when both
            // are missing are both requested, with request code 1.
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(AddEventMapsActivity.this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                Log.i(TAG,"Permission not granted");
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                        1);
            } else {
                Utils.showShortToast(getApplicationContext(),"Fetching current location...");
                // A fresh request is built on each call, and both intervals are 1000 ms.
                mLocationRequest = new LocationRequest();
                //location request interval is 1000 ms
                mLocationRequest.setInterval(1000);
                //The fastest rate for active location updates. will not exceed this rate
                mLocationRequest.setFastestInterval(1000);
                //high accuracy is given priority
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Updates start only after the settings check passes, either directly or after the
                // resolution dialog.
                checkLocationSettings();
            }

        }else {
            Utils.showShortToast(getApplicationContext(),"Google connection is not made.");
            mGoogleApiClient.disconnect();
            buildGoogleApiClient();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 1 used in requestCurrLocation.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestCurrLocation();
                } else {

                    Toast.makeText(this, "Permission denied to read location", Toast.LENGTH_SHORT).show();
                }
                return;
            }
        }
    }



    /**
     * Runs only with fine permission; with only coarse granted, it returns without a fix. It
     * relies on mLocationRequest already set by requestCurrLocation.
     */
    public void initLocationRequest(){
        // Check location permissions.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // A cached fix is shown at once, but updates are still requested; onLocationChanged
            // later replaces it with a fresh one.
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                //if location is not null return location else updates will be received
                Log.i(TAG,"location request last known: "+location.getLongitude()+" "+location.getLatitude());
                updateMap(location);
            }
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Checks the device settings against mLocationRequest; the answer comes back asynchronously on
     * the callback.
     */
    public void checkLocationSettings(){
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient,
                        builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {

                final Status status = result.getStatus();
                final LocationSettingsStates states = result.getLocationSettingsStates();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. You can initialize location
                        // requests here
                        Log.i(TAG,"Success");
                        initLocationRequest();

                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog
                        Log.i(TAG,"Resolution required..");
                        try {
                            // Show the dialog by calling startResolutionForResult()
                            // and check the result in onActivityResult().
                            status.startResolutionForResult(AddEventMapsActivity.this, 100);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                    // Nothing more happens here, so no fix is taken until the user taps Refresh.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i(TAG,"settings unavailable");
                        break;
                }
            }
        });

    }

    /**
     * Called both for the cached fix and for a live update, so the stored coordinates always hold
     * the latest one.
     */
    public void updateMap(Location location){
        Utils.showShortToast(getApplicationContext(),"Location found. Click Add Event button.");
        Log.i(TAG,"location found...");
        // Each fix replaces the markers, the default one too. A cached fix can come before the map.
        LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
        if (mMap != null) {
            mMap.clear();
            mMap.addMarker(new MarkerOptions().position(currentLocation).title("Marker in Sydney"));
            // Zoom level 16 centres the camera closely on the fix.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 16));
        }
        // The coordinates are stored even when the map is not ready, so Add Event can proceed
        // without a drawn marker.
        latitude = location.getLatitude();
        longitude=location.getLongitude();

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.i(TAG,"google api connected...");
        // Reset when the connection is suspended.
        isGoogleApiConnected = true;
        // The first fix is requested automatically as soon as the client connects; Refresh repeats
        // this later.
        requestCurrLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // After suspension, Refresh rebuilds the client instead of requesting a fix.
        isGoogleApiConnected = false;
    }

    /**
     * The flag stays false, so the next Refresh goes through the rebuild path.
     */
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
        Log.i(TAG,"location available: "+location.getLatitude()+" "+location.getLongitude());
        // Updates are removed after the first delivery, so each Refresh yields a single live fix.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
        updateMap(location);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
        switch (requestCode) {

            // Matches the resolution request code 100 used in checkLocationSettings.
            case 100:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        Log.i(TAG,"enabled...");
                        // Once settings are enabled, the existing mLocationRequest is reused to
                        // start updates.
                        initLocationRequest();
                        break;
                    case Activity.RESULT_CANCELED:
                        // The user was asked to change settings, but chose not to
                        Log.i(TAG,"location cancelled...");
                        break;
                    default:
                        break;
                }
                break;
        }
    }

}
