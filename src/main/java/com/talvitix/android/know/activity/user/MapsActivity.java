/*
 * Displays a Google map with two markers: the device's current GPS position and a KTV location
 * read from stored preferences. onCreate loads the layout and requests the map asynchronously, and
 * onMapReady does all the marker and camera work once the map arrives. If location cannot be
 * obtained, it shows the GPS settings prompt and closes. Back key and back arrow both simply
 * finish with a slide animation.
 */
package com.talvitix.android.know.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talvitix.android.know.R;
import com.talvitix.android.know.activity.main.font.SimpleFactory;
import com.talvitix.android.know.activity.music.KnowMainApplication;
import com.talvitix.android.know.global.ExceptionHandler;
import com.talvitix.android.know.global.GPSTracker;
import com.talvitix.android.know.holder.FontManager;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Assigned only inside onMapReady, and only when a location is available.
     */
    private GoogleMap mMap;
    GPSTracker gps;
    Marker myPositionMarker;
    Marker ktvPositionMarker;
    /**
     * Supplies the user name, KTV name and KTV coordinates used for the markers.
     */
    SharedPreferences talvitix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(MapsActivity.this));
        FontManager.getInstance().initialize(this, R.xml.fonts);
        setContentView(R.layout.activity_maps_user);
        talvitix = getSharedPreferences("talvitix", Context.MODE_PRIVATE);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Returns immediately; the markers are added later when onMapReady is called with the
        // loaded map.
        mapFragment.getMapAsync(this);
        onBackArrow();
    }

    /**
     * Called once the map is ready: marks the user's current position and the stored KTV
     * position, then centers the camera on the KTV.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Any NullPointerException or other RuntimeException raised while building markers is
        // printed and swallowed, so a failure leaves a partly filled map instead of crashing.
        try{
            // create class object
            gps = new GPSTracker(MapsActivity.this);
            // check if GPS enabled
            if(gps.canGetLocation()){

                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                mMap = googleMap;
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                LatLng sydney = new LatLng(latitude, longitude);
                // With no stored user name the marker is titled "My Position"; otherwise the name
                // becomes the title and "My Position" moves to the snippet.
                if(talvitix.getString("nameLoginUser","").equals(""))
                {
                    myPositionMarker = mMap.addMarker(new MarkerOptions().position(sydney).title("My Position").snippet(""));
                }else {
                    myPositionMarker = mMap.addMarker(new MarkerOptions().position(sydney).title(talvitix.getString("nameLoginUser","")).snippet("My Position"));
                }
                myPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocation));
                myPositionMarker.showInfoWindow();
                // The KTV coordinates are stored as strings. A missing or non-numeric value makes
                // Double.valueOf throw NumberFormatException, which the RuntimeException catch
                // handles, so the KTV marker and camera moves are skipped and the user marker
                // remains.
                LatLng myLatlng = new LatLng(Double.valueOf(talvitix.getString("latitude","")), Double.valueOf(talvitix.getString("longitude","")));
                if(talvitix.getString("nameKTV","").equals(""))
                {
                    ktvPositionMarker = mMap.addMarker(new MarkerOptions().position(myLatlng).title("KTV Home").snippet(""));
                }else {
                    ktvPositionMarker = mMap.addMarker(new MarkerOptions().position(myLatlng).title(talvitix.getString("nameKTV","")).snippet("KTV"));
                }
                ktvPositionMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapskaraoke));
                ktvPositionMarker.showInfoWindow();
                // The instant move and the animated zoom to level 13 both center on the KTV, not
                // on the user.
                mMap.moveCamera(CameraUpdateFactory.newLatLng(myLatlng));
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatlng, 13.0f));

                mMap.setTrafficEnabled(true);
                mMap.getUiSettings().setZoomControlsEnabled(true);
            }else{
                // can't get location
                // GPS or Network is not enabled
                // Ask user to enable GPS/network in settings
                gps.showSettingsAlert();
                // Closes right after showing the settings alert, without waiting for the user to
                // answer it.
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);/* Add animated transition effect */
            }
        }catch (java.lang.NullPointerException exception)
        {
            exception.printStackTrace();
        }catch (RuntimeException exception)
        {
            exception.printStackTrace();
        }


    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return (new SimpleFactory().onCreateView(name, context, attrs));
    }

    @Override
    public void onBackPressed() {
        // The default back handling already finishes the activity; the explicit finish is followed
        // by the transition override so the slide-out animation applies.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);/* Add animated transition effect */
    }

    @Override
    protected void onResume() {
        super.onResume();
        KnowMainApplication.statusRunningApp = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KnowMainApplication.statusRunningApp = false;
    }

    public void onBackArrow()
    {
        LinearLayout back = (LinearLayout) findViewById(R.id.maps_back_ll);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the back key, but no other activity is started, so the previous
                // screen is shown again.
                finish();
                overridePendingTransition(R.anim.default_push_right_in, R.anim.default_push_right_out);/* Add animated transition effect */
            }
        });
    }
}
