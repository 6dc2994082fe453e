/*
 * A map screen that lets the user pick a place and returns it to the calling activity. Once the
 * map is ready and location permission is held, the camera centres on the device's last known
 * position, or on fixed fallback coordinates. The user pans the map, or searches through the Place
 * Autocomplete screen opened from the address text. tmbPilihLokasi then reverse-geocodes the
 * camera centre and returns the address and coordinates through setResult before finishing. A
 * location listener is registered on the chosen provider and removed in onDestroy.
 */
package id.jalsato.seeapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * In this file, Manifest refers to android.Manifest because of the explicit import, which shadows
 * the same-package Manifest class.
 */
public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Stays null until onMapReady runs. Both button handlers check for null, while keLokasi and
     * onRequestPermissionsResult assume it is set.
     */
    private GoogleMap mMap;
    ImageButton tmbPick, tmbPilihLokasi, tmbLokasiQ;
    double latJemput, lngJemput;
    TextView txtJemput;
    /**
     * The request code passed to both requestPermissions calls and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_LOKASI = 101;

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * Both provider flags are read only once, in onCreate. GPS is chosen everywhere if it was
     * enabled when the screen opened; otherwise the network provider is used.
     */
    boolean isGPSEnable = false;
    boolean isNetworkEnable = false;
    /**
     * The last known fix from the chosen provider. It is null when that provider has no cached
     * position, which triggers the fixed fallback.
     */
    Location lokasiGPS;
    ArrayList<LatLng> locations;

    //PENCARIAN LOKASI GOOGLE PLACE
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    RequestQueue requestQueue;

    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously and onMapReady is called later on the main thread. Until
        // then, mMap is null.
        mapFragment.getMapAsync(this);

        tmbPilihLokasi   = (ImageButton) findViewById(R.id.tmbPilihLokasi);
        tmbLokasiQ       = (ImageButton) findViewById(R.id.tmbLokasiQ);
        tmbPick          = (ImageButton) findViewById(R.id.tmbPick);
        txtJemput        = (TextView) findViewById(R.id.txtJemput);
        requestQueue     = ((GlobalVal) getApplicationContext()).getRequestQueue();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        isGPSEnable = locationManager .isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locations=new ArrayList<LatLng>();

        // Location changes are ignored here; the position is always taken from
        // getLastKnownLocation. The listener only shows or hides the my-location button as a
        // provider is switched on or off.
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
            }
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {}
            @Override
            public void onProviderEnabled(String provider) {
                Toast.makeText(getBaseContext(), "GPS Aktif", Toast.LENGTH_SHORT).show();
                tmbLokasiQ.setVisibility(View.VISIBLE);
            }
            @Override
            public void onProviderDisabled(String provider) {
                tmbLokasiQ.setVisibility(View.GONE);
            }
        };

        tmbLokasiQ      .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before the map is ready are dropped.
                if (mMap == null) return;
                if (Build.VERSION.SDK_INT>=23) {
                     if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            // Without permission, nothing is centred here. The reply arrives in
                            // onRequestPermissionsResult, which performs the centring steps
                            // instead.
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOKASI);

                        } else {
                        mMap.setMyLocationEnabled(true);
                         if (isGPSEnable) {
                             // A minimum time and distance of 0 ask the provider for every update
                             // it produces.
                             locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                             lokasiGPS = locationManager .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                         } else {
                             locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                             lokasiGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                         }

                         if (lokasiGPS !=null) {
                             keLokasi(lokasiGPS.getLatitude(), lokasiGPS.getLongitude());
                         } else {
                             // Fixed fallback coordinates, used whenever the chosen provider has
                             // no last known location.
                             keLokasi(-7.9773626, 112.6329933);
                         }
                    }
                } else {
                        if (isGPSEnable) {
                           locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                           lokasiGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } else {
                           locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                           lokasiGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                    // Below API 23, the map's own my-location position is tried first. This needs
                    // the my-location layer that onMapReady enabled, and the provider's last fix
                    // is only used when this returns null.
                    Location gpsLocation = mMap.getMyLocation();

                    if (gpsLocation != null) {
                        final LatLng target = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        // Zoom 18 is the same close zoom that keLokasi uses.
                        builder.zoom(18);
                        builder.target(target);
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    } else {
                        if (lokasiGPS != null) {
                            keLokasi(lokasiGPS.getLatitude(), lokasiGPS.getLongitude());
                        } else {
                                keLokasi(-7.9773626, 112.6329933);
                        }
                    }
                }
            }
        });

        tmbPilihLokasi    .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    // The camera target is the point under the centre of the map view, so the
                    // picked spot is whatever the user has panned beneath the centre.
                    final double latQ = mMap.getCameraPosition().target.latitude;
                    final double lngQ = mMap.getCameraPosition().target.longitude;
                    // The "geocoder" system property, when set, replaces the base URL.
                    // String.valueOf(double) always uses a dot, so a centre of -7.5, 112.25 yields
                    // latlng=-7.5,112.25 whatever the device locale is.
                    String requestUrl = System.getProperty("geocoder", "https://maps.googleapis.com/") + "maps/api/geocode/json?latlng=" + String.valueOf(latQ) + "," + String.valueOf(lngQ) + "&key=YOUR_GOOGLE_MAPS_API_KEY";

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                JSONArray jsonArray  = response.getJSONArray("results");
                                // Only the first and most specific result is used. An empty
                                // "results" array throws a JSONException, and the activity then
                                // says so and stays open without returning anything.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                String PilihMap      = jsonObject.getString("formatted_address");

                                txtJemput.setText(PilihMap);
                                Intent returnIntent = new Intent();
                                // All three extras are Strings, under the keys "alamate", "late"
                                // and "lnge". The caller has to read them with getStringExtra and
                                // parse the coordinates itself.
                                returnIntent.putExtra("alamate",PilihMap);
                                returnIntent.putExtra("late",String.valueOf(latQ));
                                returnIntent.putExtra("lnge",String.valueOf(lngQ));
                                setResult(Activity.RESULT_OK, returnIntent);
                                // The picker closes right after RESULT_OK is set, so the caller
                                // receives the address and coordinates of the camera centre at the
                                // moment of the click.
                                finish();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network or HTTP failure only shows a toast. The picker stays open,
                            // so the user can press the button again.
                            Toast.makeText(getBaseContext(), "Data Tidak dapat ditampilkan!", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // No retry policy is set on this request, so Volley's default timeout and
                    // retries apply.
                    requestQueue.add(jsonObjectRequest);
                }
            }
        });

        txtJemput           .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the address text opens the place search. Its result only moves the
                // camera; it is not returned to the caller.
                panggilLokasi();
            }
        });
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // On API 23 and above, location permission is a runtime grant, so it is checked before the
        // my-location layer or the location manager is used.
        if (Build.VERSION.SDK_INT>=23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOKASI);
            } else {
                mMap.setMyLocationEnabled(true);
                if (isGPSEnable) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                    lokasiGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                    lokasiGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (lokasiGPS != null) {
                    keLokasi(lokasiGPS.getLatitude(), lokasiGPS.getLongitude());
                } else {
                    keLokasi(-7.9773626, 112.6329933);
                }
            }
        } else {
            // Below API 23, permissions are granted at install time, so the location calls run
            // directly.
            mMap.setMyLocationEnabled(true);
            if (isGPSEnable) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                lokasiGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                lokasiGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            Location gpsLocation = mMap.getMyLocation();

            if (gpsLocation != null) {
                final LatLng target = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
                CameraPosition.Builder builder = new CameraPosition.Builder();
                builder.zoom(18);
                builder.target(target);
                mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
            } else {
                if (lokasiGPS !=null) {
                    keLokasi(lokasiGPS.getLatitude(), lokasiGPS.getLongitude());
                } else {                        keLokasi(-7.9773626, 112.6329933);
                }
            }
        }


        // The built-in zoom and my-location buttons are hidden; tmbLokasiQ takes the place of the
        // my-location button.
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Loads the map styling from the raw JSON resource googlemap_style and applies it to the
        // map.
        MapStyleOptions gayaPeta = MapStyleOptions.loadRawResourceStyle(this, R.raw.googlemap_style);
        mMap.setMapStyle(gayaPeta);
    }

    /**
     * Handles the reply to both permission requests (from onMapReady and from tmbLokasiQ). If
     * permission is granted, it repeats the centring steps. If it is denied, or the request was
     * interrupted and the arrays are empty, it shows a toast and closes the picker.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case PERMISSION_LOKASI:
                // Centring happens only when the first entry is the fine-location permission and
                // it was granted. Any other outcome takes the else branch.
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED
                        && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])){
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                        mMap.setMyLocationEnabled(true);
                        if (isGPSEnable) {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                            lokasiGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        } else {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                            lokasiGPS = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (lokasiGPS !=null) {
                            keLokasi(lokasiGPS.getLatitude(), lokasiGPS.getLongitude());
                        } else {
                            keLokasi(-7.9773626, 112.6329933);
                        }
                    }
                } else {
                    Toast.makeText(getBaseContext(),"Aplikasi ini memerlukan Permission untuk Lokasi",Toast.LENGTH_SHORT).show();
                    // The picker finishes without calling setResult, so the caller receives
                    // RESULT_CANCELED and no extras.
                    finish();
                }
                break;
        }
    }

    /**
     * Animates the camera to the given coordinates at zoom 18. It dereferences mMap, so callers
     * must run after onMapReady.
     */
    public void keLokasi(double late, double lnge){
        LatLng lokasiAwal= new LatLng(late, lnge);
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.zoom(18);
        builder.target(lokasiAwal);
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
    }

    /**
     * The progress dialog only covers building and launching the autocomplete intent. It is
     * dismissed straight after startActivityForResult, or in either Play services catch.
     */
    private void panggilLokasi(){
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Mohon Tunggu");
        progressDialog.show();
        try {
            Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                    .build(this);
            startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
            progressDialog.dismiss();
        } catch (GooglePlayServicesRepairableException e) {
            // Play services problem: the search is silently skipped
            progressDialog.dismiss();
        } catch (GooglePlayServicesNotAvailableException e) {
            // Play services problem: the search is silently skipped
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener so no provider callbacks reach this activity after it is
        // destroyed.
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The chosen place only moves the camera. The user still has to press
                // tmbPilihLokasi to geocode the centre and return it.
                Place place = PlaceAutocomplete.getPlace(this, data);
                keLokasi(place.getLatLng().latitude,place.getLatLng().longitude);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Toast.makeText(getBaseContext(), status.toString(),Toast.LENGTH_SHORT).show();
            }
        }
    }
}
