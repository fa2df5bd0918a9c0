/*
 * Lets a user add a new school record or update an existing one by filling a form and posting it
 * to a web service. onCreate reads the "edit" extra. With "yes" it fills the fields and the
 * Edistrict id from the intent; with any other value it loads the Edistrict list into the spinner
 * through getEdist. In both modes a Google API client is built. Once it connects,
 * requestCurrLocation checks permissions and location settings, and the fused provider then feeds
 * updateMap, which writes coordinates into the latitude and longitude fields. submitSchool
 * validates the form and posts an update or an add request, opening SchoolsListActivity when the
 * reply's status is "true".
 */
package com.lantetro.school;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lantetro.school.model.Edistrict;
import com.lantetro.school.model.School;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNewSchoolActivity extends AppCompatActivity implements OnMapReadyCallback , GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {
    /**
     * Form inputs. submitSchool reads every value straight from these views' text, so the
     * coordinates sent come from schLatitude and schLongitude, not from the double fields below.
     */
    EditText schoolName,schoolType,schoolAddress,schoolEmail,schoolContact,teacherName,teacherEmail,teacherContact,schLatitude,
    schLongitude;
    /**
     * Last fix stored by updateMap; submitSchool does not read these, it reads the text fields.
     */
    double latitude,longitude;
    /**
     * editStatus holds the "edit" extra and picks update or add mode. schoolId and edistId are set
     * only in edit mode and are sent with the update request.
     */
    String editStatus,schoolId,edistId;
    Button submit;
    School school;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set to true in onConnected and reset when the connection is suspended; while it is false,
     * requestCurrLocation rebuilds the client.
     */
    private boolean isGoogleApiConnected;
    /**
     * Created in requestCurrLocation and used by checkLocationSettings and initLocationRequest, so
     * those two must run after it.
     */
    private LocationRequest mLocationRequest;
    private LocationManager locationManager;
MaterialSpinner edistSpinner;
    /**
     * edistList and edistNameList are filled in the same order from the same JSON array, so a
     * spinner index picks the matching Edistrict in edistList at submit.
     */
    ArrayList<Edistrict> edistList;
    ArrayList<String> edistNameList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_school);
        schoolName = findViewById(R.id.sch_name);
        schoolType = findViewById(R.id.sch_type);
        schoolAddress = findViewById(R.id.sch_address);
        schoolEmail  = findViewById(R.id.sch_email);
        schoolContact = findViewById(R.id.sch_phone);
        teacherName = findViewById(R.id.teacher_name);
        teacherEmail = findViewById(R.id.teacher_mail);
        teacherContact = findViewById(R.id.teacher_phone);
        schLatitude = findViewById(R.id.latitude);
        schLongitude = findViewById(R.id.longitude);
        submit  = findViewById(R.id.submit_school);
        edistSpinner = findViewById(R.id.edist_spinner);
        edistList = new ArrayList<>();
        edistNameList = new ArrayList<>();
        editStatus = getIntent().getStringExtra("edit");
        // Edit mode hides the spinner because the Edistrict id comes in the "edid" extra instead
        // of being chosen.
        if(editStatus.equals("yes")){
            edistSpinner.setVisibility(View.INVISIBLE);
            edistId =  getIntent().getStringExtra("edid");
            schoolId = getIntent().getStringExtra("sch_id");
            schoolName.setText(getIntent().getStringExtra("sch_name"));
            schoolType.setText(getIntent().getStringExtra("sch_type"));
            schoolAddress.setText(getIntent().getStringExtra("sch_add"));
            schoolEmail.setText(getIntent().getStringExtra("email"));
            schoolContact.setText(getIntent().getStringExtra("phone"));
            teacherName.setText(getIntent().getStringExtra("teacher"));
            teacherContact.setText(getIntent().getStringExtra("teacher_phone"));
            teacherEmail.setText(getIntent().getStringExtra("teacher_email"));

        }else {
            // The spinner is filled asynchronously, so it stays empty until the request returns.
            getEdist();
        }





        // Initialize the location manager
        locationManager = (LocationManager)
                this.getSystemService(Context.LOCATION_SERVICE);
        edistSpinner.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override public void onItemSelected(MaterialSpinner view, int position, long id, String item) {

            }
        });
        // Started in both modes. onConnected starts the location lookup, so the coordinate fields
        // fill without any user action.
        buildGoogleApiClient();



        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               submitSchool();
            }
        });
    }



    /**
     * Registers this activity for connection callbacks and connects. connect() returns at once,
     * and the outcome arrives later through onConnected or onConnectionFailed.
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
     * Runs after connection or after permission is granted. If neither fine nor coarse location is
     * granted, it asks for both under request code 1, and onRequestPermissionsResult calls back
     * here. Otherwise it builds a high-accuracy request and passes it to checkLocationSettings.
     */
    public void requestCurrLocation() {

        if (isGoogleApiConnected) {
            // Permission is requested only when both are missing; holding either one goes to the
            // else branch.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            } else {

                Utils.showShortToast(getApplicationContext(), "Fetching current location...");
                mLocationRequest = new LocationRequest();
                // Both intervals are in milliseconds, so updates arrive about once a second while
                // the request is active.
                mLocationRequest.setInterval(1000);
                mLocationRequest.setFastestInterval(1000);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                checkLocationSettings();
            }
        } else {
            Utils.showShortToast(getApplicationContext(), "Google connection is not made.");
            // Reconnects instead of retrying; the next onConnected will call this method again.
            mGoogleApiClient.disconnect();
            buildGoogleApiClient();
        }
    }

    /**
     * Does anything only when fine location is granted; with coarse permission alone it returns
     * without a fix. It shows the cached last fix at once if there is one, then subscribes this
     * activity as LocationListener so onLocationChanged keeps the fields updated.
     */
    public void initLocationRequest() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {

            Location mLastLocation = LocationServices.FusedLocationApi.getLastLocation(
                    mGoogleApiClient);
            if (mLastLocation != null) {

                updateMap(mLastLocation);

            }
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    /**
     * Asks Play services whether the device settings satisfy mLocationRequest. SUCCESS goes
     * straight to initLocationRequest. RESOLUTION_REQUIRED shows the system dialog under request
     * code 100, and its outcome returns to onActivityResult. Any other status code ends the flow
     * with no message.
     */
    public void checkLocationSettings() {
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder();

        builder.addLocationRequest(mLocationRequest);


        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());


        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                final LocationSettingsStates locationSettingsStates = locationSettingsResult.getLocationSettingsStates();

                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        initLocationRequest();
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(AddNewSchoolActivity.this, 100);
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copies the fix into the double fields and the visible text fields.
     */
    public void updateMap(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // The text uses Java's default double-to-string form, so 76.2711 becomes "76.2711" but
        // 10.0 becomes "10.0". At four characters, "10.0" would fail submitSchool's five-character
        // minimum.
        schLatitude.setText(latitude+"");
        schLongitude.setText(longitude+"");

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {

            case 1: {

                // grantResults[0] belongs to ACCESS_FINE_LOCATION, the first name in the request
                // array. requestCurrLocation then checks both permissions again itself.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    requestCurrLocation();

                } else {
                    Toast.makeText(this, "Permission denied to read location", Toast.LENGTH_SHORT).show();
                }
                return;
            }


        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Must be set before the call below, because requestCurrLocation checks this flag first.
        isGoogleApiConnected = true;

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
        // Called about once a second by the fused provider. Each fix overwrites whatever the user
        // typed into the coordinate fields.
        updateMap(location);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case 100:
                switch (resultCode) {
                    // Only RESULT_OK from the settings dialog goes on. If the user declines, no
                    // location is fetched and the fields stay as they are.
                    case RESULT_OK: {
                        initLocationRequest();
                        break;
                    }
                }
                break;
        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {

    }

    /**
     * Posts the getedistbyemployid action with the stored auth, session and employee id, then
     * fills the spinner from the "edistricts" array in the JSON reply. The dialog cannot be
     * cancelled, so the screen stays blocked until onSuccess or onFailure dismisses it.
     */
    public void getEdist(){

        Log.e("**********","edist");
        RequestParams params = new RequestParams();
        params.put("getedistbyemployid", "nothing");
        params.put("auth_key",PreferenceUtils.getAuthKey(this));
        params.put("session_key",PreferenceUtils.getSessionKey(this));
        params.put("Employee_id",PreferenceUtils.getEmpId(this));
        params.put("Version","1");

        // Show Progress Dialog
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Submitting Data...");
        pDialog.setCancelable(false);
        pDialog.show();

        AsyncHttpClient client = new AsyncHttpClient();
        Log.e("**************url","https://school-api.example/webservice/service.php");
        client.post(System.getProperty("school.api.url", "https://school-api.example/webservice/service.php"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                pDialog.cancel();
                Log.e("*************",new String(responseBody));
                try {
                    JSONObject object = new JSONObject(new String(responseBody));
                    JSONArray jsonArray = object.getJSONArray("edistricts");

                    // Each element needs string "edid" and "edname" keys. A missing key throws
                    // JSONException, the catch below logs it and tells the user, and setItems is
                    // skipped, so the spinner keeps no items.
                    for(int i = 0 ; i<jsonArray.length();i++){
                        Edistrict e = new Edistrict();
                        e.setEdistId(jsonArray.getJSONObject(i).getString("edid"));
                        e.setEdistName(jsonArray.getJSONObject(i).getString("edname"));
                        edistList.add(e);
                        edistNameList.add(jsonArray.getJSONObject(i).getString("edname"));
                    }
                    edistSpinner.setItems(edistNameList);

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddNewSchoolActivity.this,"Somthing went wrong",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                pDialog.cancel();
                Log.e("*************","failure");
                Toast.makeText(AddNewSchoolActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Checks the form top to bottom and shows a toast only for the first field that fails. Minimum
     * lengths are name 3, type 2, address 3, and 5 each for latitude and longitude; for example,
     * "ab" as a name fails and "abc" passes. Email and contact fields are not checked.
     */
    public void submitSchool(){
        String sch_name = schoolName.getText().toString();
        String sch_type = schoolType.getText().toString();
        String sch_add = schoolAddress.getText().toString();
        String lati = schLatitude.getText().toString();
        String longi = schLongitude.getText().toString();

        if(sch_name.equals("") || sch_name.equals(null) || sch_name.length()<3){
            Toast.makeText(this,"Invalid School Name",Toast.LENGTH_SHORT).show();
        }else if(sch_type.equals("") || sch_type.equals(null) || sch_type.length()<2){
            Toast.makeText(this,"Invalid School Type",Toast.LENGTH_SHORT).show();
        }else if(sch_add.equals("") || sch_add.equals(null) || sch_add.length()<3){
            Toast.makeText(this,"Invalid School Address",Toast.LENGTH_SHORT).show();
        }
        else if(lati.equals("") || lati.equals(null) || lati.length()<5){
            Toast.makeText(this,"Invalid Latitude",Toast.LENGTH_SHORT).show();
        }else if(longi.equals("") || longi.equals(null) || longi.length()<5){
            Toast.makeText(this,"Invalid Longitude",Toast.LENGTH_SHORT).show();
        }
        // Add mode needs an Edistrict from the loaded list; it is empty until the list loads, or
        // when the employee has none.
        else if(editStatus.equals("no") && edistList.isEmpty()){
            Toast.makeText(this,"Invalid Edistrict",Toast.LENGTH_SHORT).show();
        }
        else {
            RequestParams params = new RequestParams();
            // Update mode sends school_id and the edid taken from the intent. Add mode looks up
            // the Edistrict by the spinner's selected index in the loaded list.
            if(editStatus.equals("yes")){
                params.put("updateSchoolDetails","nothing");
                params.put("edistric_id",edistId);
                params.put("school_id",schoolId);
            }else if(editStatus.equals("no")) {
                params.put("addnewschool", "nothing");
                params.put("edistric_id",edistList.get(edistSpinner.getSelectedIndex()).getEdistId());
            }

            // Session fields shared with getEdist, read from PreferenceUtils on every submit.
            params.put("auth_key",PreferenceUtils.getAuthKey(this));
            params.put("session_key",PreferenceUtils.getSessionKey(this));
            params.put("employee_id",PreferenceUtils.getEmpId(this));
            params.put("Version","1");
            Log.e("********",""+edistSpinner.getSelectedIndex());
            // Values are read again from the views, which gives the same text as the validated
            // locals; keys are sent exactly as written.
            params.put("School_name",schoolName.getText().toString());
            params.put("School_type", schoolType.getText().toString());
            params.put("School_address", schoolAddress.getText().toString());
            params.put("School_email", schoolEmail.getText().toString());
            params.put("school_contact_number", schoolContact.getText().toString());
            params.put("Teacher_name", teacherName.getText().toString());
            params.put("Teacher_email", teacherEmail.getText().toString());
            params.put("Teacher_contact_no", teacherContact.getText().toString());
            params.put("Latitude",schLatitude.getText().toString());
            params.put("Longitude", schLongitude.getText().toString());


            // Show Progress Dialog
            final ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage("Submitting Data...");
            // Unlike the one in getEdist, this dialog can be cancelled, so the user can dismiss it
            // while the request is still pending.
            pDialog.show();

            AsyncHttpClient client = new AsyncHttpClient();
            Log.e("**************url","https://school-api.example/webservice/service.php");
            client.post(System.getProperty("school.api.url", "https://school-api.example/webservice/service.php"), params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    pDialog.cancel();
                    Log.e("*************",new String(responseBody));
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        // Success needs the reply's "status" to be the string "true".
                        // SchoolsListActivity is then started without finish being called, so this
                        // screen stays on the back stack. Update mode shows the same toast.
                        if(jsonObject.getString("status").equals("true")) {
                            Toast.makeText(AddNewSchoolActivity.this,"School added Successfully",Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(AddNewSchoolActivity.this,SchoolsListActivity.class));
                        }else{
                            Toast.makeText(AddNewSchoolActivity.this,"Somthing went wrong",Toast.LENGTH_SHORT).show();
                        }
                        } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Network errors and non-2xx replies both arrive here; the dialog is dismissed
                    // before the toast.
                    pDialog.cancel();
                    Log.e("*************","failure");
                    Toast.makeText(AddNewSchoolActivity.this,"Network Error",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
}
