/*
 * Shows a map and a list of nearby network points returned by a server, centred on the device's
 * position or, failing that, on fixed coordinates chosen from two digits of the stored phone
 * number. onCreate reads the phone number and marker icon, asks for the map asynchronously and
 * opens a wait dialog. Once the map is ready, onMapReady enables the map controls and calls
 * initViews, which places the camera and starts a TransactionTask. requestLocations posts the
 * chosen coordinates and keeps the parsed reply in the response field, and onSuccess turns that
 * reply into markers and list rows. The latitude and longitude fields are shared: whichever
 * positioning step ran last decides both where the camera goes and what the server receives.
 */
package com.evroren.celcoin.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evroren.celcoin.ClassesAuxiliares.RedeCencoinAdapter;
import com.evroren.celcoin.R;
import com.utils.AppUtils;

import app.network.HttpRequests;
import app.network.TransactionTask;
import app.session.CertificateLoader;
import app.session.DialogHelper;
import app.model2.LocationItem;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONArray;
import org.json.JSONObject;

public class LojasActivity extends BaseToolbarActivity implements OnMapReadyCallback {
    /**
     * Stays null until onMapReady. addMarker, moveCamera and getUserLocation all dereference it,
     * so they may only run after that callback.
     */
    private GoogleMap map;
    /**
     * Used both for the camera and for the request body. They are written by centerOnUserLocation
     * and setCoordinatesFromDdd, and never by a list tap, which moves the camera without changing
     * them.
     */
    private double latitude, longitude;
    private ProgressDialog progressDialog;
    /**
     * The characters at indexes 3 and 4 pick the fallback coordinates, and the whole value is sent
     * to the server as UserNumeroTelefone.
     */
    private String phoneNumber;
    /**
     * Built afresh by each successful onSuccess and handed to the adapter in setupRecyclerView.
     */
    private List<LocationItem> locations;
    /**
     * Parsed server reply, written by requestLocations and read by onSuccess. It stays null when
     * the request or the parsing throws before assignment.
     */
    private JSONObject response = null;
    /**
     * Both entries are checked together through hasPermissions and requested together with request
     * code 3, the code that onRequestPermissionsResult reacts to.
     */
    private String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Loaded in bindViews, so bindViews must have run before any marker is added.
     */
    private BitmapDescriptor markerIcon;

    private RedeCencoinAdapter adapter;
    private RecyclerView recyclerView;

    /*
     * Add marker to the map
     * @param latitude
     * @param longitude
     * @param title
     * @param description
     */
    private void addMarker(String latitude, String longitude, String title, String description) {
        // Server coordinates arrive as strings. A value that is not a number makes parseDouble
        // throw NumberFormatException, which reaches the catch in onSuccess and stops the
        // remaining markers.
        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);

        LatLng location = new LatLng(lat, lng);

        MarkerOptions mkOptions = new MarkerOptions().position(location);

        mkOptions.icon(this.markerIcon);
        mkOptions.title(title);
        mkOptions.snippet(description);

        this.map.addMarker(mkOptions);
    }

    /*
     * Position the camera on the given coordinates
     * @param latitude
     * @param longitude
     * @param zoom
     */
    private void moveCamera(double latitude, double longitude, int zoom) {
        // Zoom is an int, so callers pass whole levels: 8 for the phone-based fallback, 11 for the
        // device position and 16 when a list row is tapped.
        CameraPosition camera = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .build();
        // Animates to the new position instead of jumping to it.
        this.map.animateCamera(CameraUpdateFactory.newCameraPosition(camera));
    }

    /*
     * Set the latitude and longitude coordinates to be used based on the DDD from the user
     */
    private void setCoordinatesFromDdd() {
        // Takes the two characters at indexes 3 and 4, so a stored value such as "05511987654321"
        // gives "11". A null number yields 0, which reaches the default branch. A value shorter
        // than five characters throws StringIndexOutOfBoundsException, and non-digits there throw
        // NumberFormatException; neither is caught in this method.
        int ddd = this.phoneNumber != null ? Integer.parseInt(this.phoneNumber.substring(3, 5)) : 0;

        // Each listed code sets one fixed coordinate pair. Unlisted codes, such as 20 or 0, use
        // the default, which equals the pair for 11. Codes 65 and 66 share the same pair.
        switch (ddd) {
            case 11:
                this.latitude = -23.550923;
                this.longitude = -46.618645;
                break;

            case 12:
                this.latitude = -23.218852;
                this.longitude = -45.894598;
                break;

            case 13:
                this.latitude = -23.957835;
                this.longitude = -46.316668;
                break;

            case 14:
                this.latitude = -22.314222;
                this.longitude = -49.061710;
                break;

            case 15:
                this.latitude = -23.502753;
                this.longitude = -47.452623;
                break;

            case 16:
                this.latitude = -21.156421;
                this.longitude = -47.807736;
                break;

            case 17:
                this.latitude = -20.812803;
                this.longitude = -49.369309;
                break;

            case 18:
                this.latitude = -22.120055;
                this.longitude = -51.392241;
                break;

            case 19:
                this.latitude = -22.914566;
                this.longitude = -47.057484;
                break;

            case 21:
                this.latitude = -22.910917;
                this.longitude = -43.190842;
                break;

            case 22:
                this.latitude = -21.762461;
                this.longitude = -41.318682;
                break;

            case 24:
                this.latitude = -22.507752;
                this.longitude = -44.088124;
                break;

            case 27:
                this.latitude = -20.297729;
                this.longitude = -40.297062;
                break;

            case 28:
                this.latitude = -20.844358;
                this.longitude = -41.125897;
                break;

            case 31:
                this.latitude = -19.920470;
                this.longitude = -43.930405;
                break;

            case 32:
                this.latitude = -21.761107;
                this.longitude = -43.351965;
                break;

            case 33:
                this.latitude = -18.855452;
                this.longitude = -41.954274;
                break;

            case 34:
                this.latitude = -18.914764;
                this.longitude = -48.276268;
                break;

            case 35:
                this.latitude = -21.786113;
                this.longitude = -46.571926;
                break;

            case 37:
                this.latitude = -20.144600;
                this.longitude = -44.900973;
                break;

            case 38:
                this.latitude = -16.728585;
                this.longitude = -43.854516;
                break;

            case 41:
                this.latitude = -25.422890;
                this.longitude = -49.258213;
                break;

            case 42:
                this.latitude = -25.099846;
                this.longitude = -50.159697;
                break;

            case 43:
                this.latitude = -23.302204;
                this.longitude = -51.172675;
                break;

            case 44:
                this.latitude = -23.421930;
                this.longitude = -51.928723;
                break;

            case 45:
                this.latitude = -24.957701;
                this.longitude = -53.460679;
                break;

            case 46:
                this.latitude = -26.078565;
                this.longitude = -53.051738;
                break;

            case 47:
                this.latitude = -26.304720;
                this.longitude = -48.843213;
                break;

            case 48:
                this.latitude = -27.596590;
                this.longitude = -48.544623;
                break;

            case 49:
                this.latitude = -27.101551;
                this.longitude = -52.612157;
                break;

            case 51:
                this.latitude = -30.037267;
                this.longitude = -51.220850;
                break;

            case 53:
                this.latitude = -31.764596;
                this.longitude = -52.335652;
                break;

            case 54:
                this.latitude = -29.163260;
                this.longitude = -51.183709;
                break;

            case 55:
                this.latitude = -29.689966;
                this.longitude = -53.832659;
                break;

            case 61:
                this.latitude = -15.794197;
                this.longitude = -47.881118;
                break;

            case 62:
                this.latitude = -16.687878;
                this.longitude = -49.261780;
                break;

            case 63:
                this.latitude = -10.864739;
                this.longitude = -48.438794;
                break;

            case 64:
                this.latitude = -17.792894;
                this.longitude = -50.921400;
                break;

            case 65:
                this.latitude = -15.602669;
                this.longitude = -56.093992;
                break;

            case 66:
                this.latitude = -15.602669;
                this.longitude = -56.093992;
                break;

            case 67:
                this.latitude = -20.471129;
                this.longitude = -54.601888;
                break;

            case 68:
                this.latitude = -9.975003;
                this.longitude = -67.835217;
                break;

            case 69:
                this.latitude = -8.761466;
                this.longitude = -63.896792;
                break;

            case 71:
                this.latitude = -12.970219;
                this.longitude = -38.492592;
                break;

            case 73:
                this.latitude = -14.788874;
                this.longitude = -39.277788;
                break;

            case 74:
                this.latitude = -9.429885;
                this.longitude = -40.503027;
                break;

            case 75:
                this.latitude = -12.258673;
                this.longitude = -38.969658;
                break;

            case 77:
                this.latitude = -14.864477;
                this.longitude = -40.846754;
                break;

            case 79:
                this.latitude = -10.948487;
                this.longitude = -37.088362;
                break;

            case 81:
                this.latitude = -8.058347;
                this.longitude = -34.886483;
                break;

            case 82:
                this.latitude = -9.650648;
                this.longitude = -35.701098;
                break;

            case 83:
                this.latitude = -7.120207;
                this.longitude = -34.836306;
                break;

            case 84:
                this.latitude = -5.779937;
                this.longitude = -35.203362;
                break;

            case 85:
                this.latitude = -3.731596;
                this.longitude = -38.518458;
                break;

            case 86:
                this.latitude = -5.085912;
                this.longitude = -42.793239;
                break;

            case 87:
                this.latitude = -9.389803;
                this.longitude = -40.504384;
                break;

            case 88:
                this.latitude = -7.230304;
                this.longitude = -39.315179;
                break;

            case 89:
                this.latitude = -6.776861;
                this.longitude = -43.022564;
                break;

            case 91:
                this.latitude = -1.452193;
                this.longitude = -48.494812;
                break;

            case 92:
                this.latitude = -3.126009;
                this.longitude = -59.997863;
                break;

            case 93:
                this.latitude = -2.450304;
                this.longitude = -54.701690;
                break;

            case 94:
                this.latitude = -5.381804;
                this.longitude = -49.129848;
                break;

            case 95:
                this.latitude = 2.822458;
                this.longitude = -60.679395;
                break;

            case 96:
                this.latitude = 0.032764;
                this.longitude = -51.068022;
                break;

            case 97:
                this.latitude = -4.564986;
                this.longitude = -64.095744;
                break;

            case 98:
                this.latitude = -2.539196;
                this.longitude = -44.274258;
                break;

            case 99:
                this.latitude = -5.521761;
                this.longitude = -47.472947;
                break;

            default:
                this.latitude = -23.550923;    //Default value
                this.longitude = -46.618645;
                break;
        }
    }

    /*
     * Set the title, position the camera and start loading the locations
     */
    private void initViews() {
        getSupportActionBar().setTitle("Rede Moedix");

        // Without permission, the system dialog is requested and the camera goes to the
        // phone-based fallback at zoom 8. If the user grants access, onRequestPermissionsResult
        // restarts the activity, so the other branch runs the second time.
        if (!BaseToolbarActivity.hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, 3);

            this.setCoordinatesFromDdd();
            this.moveCamera(this.latitude, this.longitude, 8);
        } else
            this.centerOnUserLocation();

        // Started after the camera step, so latitude and longitude already hold the coordinates
        // that requestLocations will send.
        TransactionTask task = new TransactionTask(this);

        task.execute();
    }

    /*
     * Load the list view, the user phone number and the marker icon
     */
    private void bindViews() {
        this.recyclerView = (RecyclerView) findViewById(R.id.list);
        // This is null when no phone number has been stored, and setCoordinatesFromDdd then uses
        // the default coordinates.
        this.phoneNumber = getSharedPreferences("CfgConfigGeral", MODE_PRIVATE).getString("CfgTelefoneCadastro", null);

        this.markerIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_place_orange_24dp);
    }

    /*
     * Request the nearby locations from the server
     */
    private void requestLocations() {
        try {
            // The two credentials are nested under AuthenticationToken, next to the position
            // fields. A null phone number leaves its key out, because JSONObject.put with a null
            // value removes the name.
            JSONObject json = new JSONObject();
            JSONObject auth = new JSONObject();
            String userToken = getConfig().get("CfgToken");
            String accessToken = getConfig().get("CfgAccessToken");

            // Token is sent as a number. A missing or non-numeric CfgToken makes parseInt throw,
            // which the catch below logs, so no new response is stored.
            auth.put("Token", Integer.parseInt(userToken));
            auth.put("AccessToken", accessToken);
            json.put("AuthenticationToken", auth);
            json.put("UserLatitude", this.latitude);
            json.put("UserLongitude", this.longitude);
            json.put("UserNumeroTelefone", this.phoneNumber);

            CertificateLoader.reportSavedList(this);

            // The reply is parsed as a single JSON object. A body that is not an object also ends
            // in the catch and leaves response untouched.
            String request = HttpRequests.httpPostSimple(AppUtils.URL_LOCATIONS, json.toString());
            response = new JSONObject(request);
        } catch (final Exception e) {
            // Failures are logged, and a certificate failure also refreshes the certificates, so
            // onSuccess must cope with a null response.
            Log.e("MapaConsultaLocations", e.getMessage());
            if (e instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(this).refresh();
        }
    }

    /*
     * Center camera on user location
     */
    private void centerOnUserLocation(){
        // result[0] is "1" on failure. On success, result[1] and result[2] hold the latitude and
        // longitude as strings.
        String [] result = getUserLocation();

        // A device position is shown at zoom 11; otherwise the phone-based fallback is used at the
        // wider zoom 8.
        if(result[0] != "1") {
            this.latitude = Double.valueOf(result[1]);
            this.longitude = Double.valueOf(result[2]);

            this.moveCamera(this.latitude, this.longitude, 11);
        } else {
            this.setCoordinatesFromDdd();
            this.moveCamera(this.latitude, this.longitude, 8);
        }
    }

    /*
     * Setup map fragment
     */
    private void loadMapFragment() {
        // getMapAsync is only requested while no map is held, so the second call from onSuccess
        // does nothing once onMapReady has stored the map.
        if (this.map == null)
            ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    /*
    * Close loading popup
    */
    @Override
    public void closeProgress() {
        // Dismisses the wait dialog opened in onCreate.
        this.progressDialog.dismiss();
    }

    /*
     * Execute task on server
     */
    @Override
    public void execute() {
        try {
            // requestLocations catches its own exceptions, so this handler only repeats the
            // certificate refresh for anything that escapes it.
            this.requestLocations();
        } catch (Exception e) {
            if (e instanceof SSLPeerUnverifiedException)
                CertificateLoader.create(this).refresh();
        }
    }

    /*
     * Show the locations returned by the server
     */
    @Override
    public void onSuccess() {
        try {
            // A null response means the request failed or was never made. In that case no markers
            // are added and the list gets no adapter.
            if (this.response != null) {
                int status = this.response.getInt("Status");

                // Status 0 means success. Any other value is expected to carry a Mensagem text.
                if (status == 0) {
                    JSONArray array = this.response.getJSONArray("Locations");
                    array.length();

                    this.loadMapFragment();

                    this.locations = new ArrayList<>();

                    // Each entry becomes both a map marker and a list row, in server order, so
                    // marker i and row i describe the same place.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject place = array.getJSONObject(i);

                        // "Km" is appended with no space, so a DistanciaKM of "2.5" becomes
                        // "2.5Km". Every row gets the same fixed title.
                        LocationItem item = new LocationItem(
                                "Aqui tem Moedix",
                                place.getString("Endereco"),
                                place.getString("DistanciaKM") + "Km",
                                place.getString("Latitude"),
                                place.getString("Longitude")
                        );

                        this.addMarker(item.latitude, item.longitude, item.title, item.description);

                        this.locations.add(item);
                    }

                    // Runs only after the loop ends, so an entry that throws leaves the markers
                    // added so far on the map but shows no list.
                    this.setupRecyclerView();
                } else {
                    String message = this.response.getString("Mensagem");

                    // Only statuses that DialogHelper treats as blocking show a dialog; other
                    // failures show nothing. A reply without ErroId passes -1.
                    if (DialogHelper.isBlockingCode(status)) {
                        int errorId = this.response.has("ErroId") ? this.response.getInt("ErroId") : -1;
                        DialogHelper.showErrorWithIcon(this, status, message, errorId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * When returning from some activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /*
     * When starting the activity
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.celcoin_mapa_lojas);

        // Any exception while binding views, requesting the map or opening the dialog is
        // swallowed. The screen can then stay open without a map callback or a wait dialog.
        try {
            this.bindViews();
            this.loadMapFragment();

            this.progressDialog = ProgressDialog.show(this, "", "Aguarde...");
        } catch (Exception e) {
        }
    }

    /*
     * Called when the map is ready to use
     * @param map
     */
    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        if (this.map == null)
            Toast.makeText(getApplicationContext(), "Ocorreu um erro. Tente novamente mais tarde.", Toast.LENGTH_SHORT).show();

        this.map.getUiSettings().setMyLocationButtonEnabled(true);

        // The location layer is turned on only when the permissions check passes. The inner check
        // returns early when neither fine nor coarse location is granted, which also skips the
        // zoom controls and initViews.
        if (BaseToolbarActivity.hasPermissions(this, permissions)) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            this.map.setMyLocationEnabled(true);
        }

        this.map.getUiSettings().setZoomControlsEnabled(true);
        // initViews runs only here, after the map exists, because its camera moves and
        // getUserLocation need the map.
        this.initViews();
    }

    /*
     * Call this method when request permission result
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        switch(requestCode){
            case 3:
                // Only the first result is checked. When it is granted, the activity finishes and
                // restarts with the same intent, so onCreate and onMapReady run again with the
                // permission in place. Other request codes, including the 0 used in
                // getUserLocation, fall through unhandled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.finish();
                    this.startActivity(getIntent());
                }
                break;
        }
    }

    /*
     * Get user device location
     */
    public String[] getUserLocation(){
        // Slot 0 is "0" on success and "1" on failure. Slots 1 and 2 stay null on failure.
        String [] resultLocation = new String[3];

        // The map's own location layer is tried first, then the last known fix of the best enabled
        // provider.
        Location location = this.map.getMyLocation();

        if (location != null){
            double myLatitude = location.getLatitude();
            double myLongitude = location.getLongitude();

            resultLocation[0] = "0";
            resultLocation[1] = String.valueOf(myLatitude);
            resultLocation[2] = String.valueOf(myLongitude);

            return resultLocation;
        }

        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // The true argument limits the choice to providers that are currently enabled.
            String provider = locationManager.getBestProvider(new Criteria(), true);

            // A missing permission triggers a request with code 0, but the lookup below still runs
            // at once. Without permission that lookup throws SecurityException, and the catch
            // marks failure.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            }

            location = locationManager.getLastKnownLocation(provider);

            if (location == null) {
                resultLocation[0] = "1";

                return resultLocation;
            }
            else{
                double myLatitude = location.getLatitude();
                double myLongitude = location.getLongitude();

                // A coordinate of exactly -1 counts as no fix, so a latitude of -1.0 returns
                // failure even with a valid longitude.
                if(myLatitude != -1 && myLongitude != -1){
                    resultLocation[0] = "0";    //Success
                    resultLocation[1] = String.valueOf(myLatitude);
                    resultLocation[2] = String.valueOf(myLongitude);
                }
                else
                    resultLocation[0] = "1";    //Fail
            }
        } catch (Exception e) {
            Log.e("MapaConsultaLocations", e.getMessage());

            resultLocation[0] = "1";
        }

        return resultLocation;
    }

    /*
     * Setup recyclerview
     */
    public void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.recyclerView.getContext());
        this.recyclerView.setLayoutManager(layoutManager);

        // The adapter receives the list that onSuccess built. Tapping a row zooms to that place at
        // level 16 without changing the latitude and longitude fields.
        this.adapter = new RedeCencoinAdapter(this.locations, new RedeCencoinAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(LocationItem item) {
                moveCamera(Double.valueOf(item.latitude), Double.valueOf(item.longitude), 16);
            }
        });

        this.recyclerView.setAdapter(this.adapter);
    }
}
