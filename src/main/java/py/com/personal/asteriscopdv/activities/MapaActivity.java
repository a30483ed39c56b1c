/*
 * Lets the user pick a map location and return it to the caller. onCreate starts from coordinates
 * in the intent extras or a fixed initial point and requests the map. onMapReady places a
 * draggable marker there; a long press or the end of a drag moves the marker and camera and stores
 * the new position, rounded to seven decimals, in the latitud and longitud fields. The save menu
 * action writes those fields back into the launching intent and finishes with RESULT_OK, so the
 * caller reads them under the same keys it used to send the start point.
 */
package py.com.personal.asteriscopdv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.math.BigDecimal;
import java.math.RoundingMode;

import py.com.personal.asteriscopdv.R;
import py.com.personal.asteriscopdv.utils.FontUtils;
import py.com.personal.asteriscopdv.utils.Utils;

public class MapaActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Fallback point used when no extras arrive or a key is absent.
     */
    private static final double LATITUD_INICIAL = -25.2866171;
    private static final double LONGITUD_INICIAL = -57.5846958;

    public static final String EXTRA_LATITUD = "extra_latitud";
    public static final String EXTRA_LONGITUD = "extra_longitud";

    /**
     * Current selection, shared by the map listeners that update it and the save action that
     * returns it.
     */
    private double latitud = LATITUD_INICIAL;
    private double longitud = LONGITUD_INICIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapa);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.titulo_mapa);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        FontUtils.setearFuente(this, Utils.getToolbarTitleView(this, toolbar), 1);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Defaults apply per key only when some extras exist. With no extras at all, both
            // coordinates keep the initial location.
            latitud = bundle.getDouble(EXTRA_LATITUD, LATITUD_INICIAL);
            longitud = bundle.getDouble(EXTRA_LONGITUD, LONGITUD_INICIAL);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // If the layout has no map fragment, onMapReady never runs and saving returns the start
        // coordinates unchanged.
        if (mapFragment != null) mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps items from piling up if the menu is rebuilt.
        menu.clear();

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mapa, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save_location:
                // The intent that started this screen is reused as the result, so any extras the
                // caller sent come back too, with the two coordinates overwriting the start
                // values.
                Intent intent = getIntent();
                getIntent().putExtra(EXTRA_LATITUD, latitud);
                getIntent().putExtra(EXTRA_LONGITUD, longitud);
                setResult(RESULT_OK, intent);
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Place a draggable marker at the current position and center the camera on it
        LatLng sydney = new LatLng(latitud, longitud);

        final Marker marker = map.addMarker(new MarkerOptions().position(sydney).draggable(true));
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));
        map.setMyLocationEnabled(true);

        map.setOnMarkerClickListener(marker1 -> {
            Utils.mostrarToast("Deje presionado para mover el marcador");
            // Returning false keeps the map's default marker-click handling after the hint toast.
            return false;
        });

        // A long press anywhere jumps the marker to that point, giving the same stored result as
        // dragging it there.
        map.setOnMapLongClickListener(latLng -> {
            marker.setPosition(latLng);

            latitud = round(latLng.latitude, 7);
            longitud = round(latLng.longitude, 7);

            CameraUpdate location = CameraUpdateFactory.newLatLng(latLng);
            map.moveCamera(location);
        });

        // Only the end of a drag updates the fields; the start and in-progress callbacks do
        // nothing.
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

            @Override
            public void onMarkerDrag(Marker draggedMarker) {

            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                final LatLng position = marker.getPosition();

                latitud = round(position.latitude, 7);
                longitud = round(position.longitude, 7);

                CameraUpdate location = CameraUpdateFactory.newLatLng(position);
                map.moveCamera(location);
            }

            @Override
            public void onMarkerDragStart(Marker draggedMarker) {

            }
        });
    }

    /**
     * Rounds through the value's decimal string, so 0.12345675 with 7 places becomes 0.1234568
     * rather than depending on the double's binary form; HALF_UP sends ties away from zero, so
     * -0.12345675 becomes -0.1234568, and negative places throw.
     */
    private static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        BigDecimal bd = new BigDecimal(Double.toString(value));
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

}
