/*
 * Shows the user's devices as markers on a map and keeps them current by polling the server. A
 * background thread posts a tick to refreshHandler once a second. When the countdown runs out,
 * requestMonitorData asks for the device list, notifyListeners parses the reply into devices, and
 * dataHandler creates or moves one marker per device and builds its info text. The click handlers,
 * the map listeners and dataHandler share displayMode and selectedIndex to decide whether the map
 * follows the user, follows one device, or frames everything. Selecting a device saves it in
 * AppSettings and calls loadDeviceSettings, whose reply sets dialogType and the mode strings that
 * showModeDialog reads to build one of three positioning-mode dialogs, each ending in sendCommand.
 */
package com.fw.gps.pnkj.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fw.map.GeoPoint;
import com.fw.map.MapController;
import com.fw.map.MapFragment2;
import com.fw.map.MapStatus2;
import com.fw.map.Marker2;
import com.fw.map.Overlay2;
import com.fw.map.util.DistanceUtil;
import com.fw.gps.model.DeviceLocation;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.bean.DeviceInfo;
import com.fw.gps.pnkj.model.ItemList;
import com.fw.gps.pnkj.service.Alert;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;
import com.fw.gps.util.DirectionIcons;
import com.fw.gps.util.WebServiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marker taps come back through onMarkerClick. The activity is also the web-service listener that
 * requestMonitorData registers, so monitor replies with request code 0 and server address replies
 * with request code 1 both arrive in notifyListeners.
 */
public class Monitoring extends BActivity implements Marker2.OnMarkerClickListener,
        WebServiceRequest.ResponseListener
{
    /**
     * Shows the seconds left until the next poll; refreshHandler rewrites it on every tick.
     */
    private TextView timeoutText;
    /**
     * Holds the latest parsed monitor reply in server order. notifyListeners clears and refills it
     * on each reply, and the list adapter, selectedIndex and the marker device index all refer to
     * positions in it.
     */
    private List<DeviceLocation> devices;
    /**
     * Holds the last drawn copy of each device, keyed by id. dataHandler compares against it to
     * skip devices that have not moved or changed, and selectDevice uses it to turn a marker's
     * uuid back into device details.
     */
    private HashMap<Integer, DeviceLocation> deviceMap;
    /**
     * Keeps one marker per device id, created the first time the id appears and reused afterwards,
     * so a moving device updates its marker instead of adding a new one.
     */
    private HashMap<Integer, Marker2> markerMap;
    private LinearLayout addressLayout;
    private TextView addressText;
    private ImageView logoView;
    /**
     * The last map fix accepted by onMyLocation; it stays null until a fix away from (0,0)
     * arrives.
     */
    private GeoPoint myLocation;
    /**
     * Position of the device the map follows in mode 2. dataHandler sets it for the device id
     * saved in AppSettings, and selectDevice sets it from the chosen marker.
     */
    private GeoPoint deviceLocation;
    /**
     * The marker whose info window is refreshed at the end of every data pass. It may stay null
     * until a device is chosen or the saved device appears in the first load.
     */
    private Marker2 selectedMarker;
    private MapFragment2 mapFragment = null;
    private CheckBox personCheckBox;
    private CheckBox deviceCheckBox;
    /**
     * True until the first data pass completes. That pass is the only one that zooms to 16 in mode
     * 2 or frames all markers in mode 0.
     */
    boolean firstDataLoad = false;
    /**
     * Lets the first accepted location fix frame all markers once in mode 0; later fixes leave the
     * user's panning alone.
     */
    boolean firstLocation = false;
    /**
     * Seconds between polls. The countdown starts at this value and is reset to it after each
     * request.
     */
    private int refreshInterval = 15;
    private int refreshCountdown = refreshInterval;
    /**
     * Created in onResume to post one tick per second, and interrupted in onPause.
     */
    private Thread refreshThread = null;
    /**
     * Position in devices reached by the next-device button, or -1 when no device is being stepped
     * through.
     */
    private int selectedIndex = -1;
    /**
     * Decides what the map centers on: 1 follows myLocation, 2 follows deviceLocation, and 0
     * leaves the view alone except when a one-time or explicit framing of all markers is
     * triggered.
     */
    private int displayMode = 0;
    /**
     * True between onResume and onPause; location fixes move the map only while this is set.
     */
    private boolean resumed;

    /**
     * Rebuilt on each data pass and posted as a sticky ItemList event. It gets entries only for
     * devices that changed in that pass.
     */
    private List<DeviceInfo> monitorItems;

    /**
     * Description views used inside the mode dialogs. They are recreated by each dialog builder,
     * so they refer to whichever dialog was opened last.
     */
    private TextView realTimeModeText, smartPowerModeText, superLongStandbyText;
    private LinearLayout dialogLayout;
    private Builder dialogBuilder;
    /**
     * Replaced each time a dialog is built. Confirm handlers read the selection from whichever
     * spinner the latest dialog created.
     */
    private Spinner modeSpinner, intervalSpinner;
    /**
     * Interval in minutes chosen in showIntervalDialog and sent as the second half of the V2_MODE
     * parameter.
     */
    private int selectedInterval;
    private EditText customIntervalEdit;
    /**
     * Mode and timer strings from the settings reply for the current device. loadDeviceSettings
     * empties the mode strings before each request.
     */
    private String v2Mode, v2Timer;
    private String v5Mode, v5Timer;
    private String v6Mode, v6Timer;
    /**
     * v2Mode split on its comma: element 0 is the mode flag and element 1 the interval passed to
     * showIntervalDialog as its preset.
     */
    private String[] timerParts;
    private String modeTitle;
    /**
     * Records the type of the last command passed to sendCommand.
     */
    private String commandType;

    /**
     * Chooses the dialog that showModeDialog builds: 5023 when the settings carried V2 keys, 5026
     * for V5 keys, 5028 for V6 keys. 0 opens the Setting screen instead.
     */
    int dialogType = 0;
    private TextView modeDescText;

    /**
     * Builds the screen, installs the map fragment and its listeners, wires every button, and
     * starts a settings request for the saved device. Polling itself starts in onResume, not here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView runs below, or the platform
        // rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both flags start true so the first location fix and the first data pass can each do
        // their one-time framing of the map.
        firstLocation = true;
        firstDataLoad = true;
        // The containers exist before any listener or handler can run, so the callbacks registered
        // below never see them null.
        devices = new LinkedList<DeviceLocation>();
        deviceMap = new HashMap<Integer, DeviceLocation>();
        markerMap = new HashMap<Integer, Marker2>();
        setContentView(R.layout.monitoring);
        // The manual refresh forces an immediate poll instead of waiting out the countdown.
        findViewById(R.id.button_refresh).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Makes this forced request show progress; requestMonitorData clears the
                        // flag again after sending.
                        showProgress = true;
                        // Makes the next updateAddress call forget the cached position and show
                        // the loading text again.
                        addressPending = true;
                        // With the countdown at 1, the tick sent next decrements it to 0, which
                        // triggers requestMonitorData in refreshHandler and resets the countdown
                        // to refreshInterval.
                        refreshCountdown = 1;
                        refreshHandler.sendEmptyMessage(0);
                    }
                });
        timeoutText = findViewById(R.id.textView_timeout);
        addressLayout = findViewById(R.id.linearLayout_address);
        addressText = findViewById(R.id.textView_address);
        // Shows the user name with a loading note until a geocode or server address reply replaces
        // it.
        addressText.setText(AppSettings.getInstance(Monitoring.this)
                .getUserName()
                + ":"
                + getResources().getString(R.string.loading));
        logoView = findViewById(R.id.IV_dp1);

        findViewById(R.id.back).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // The fragment is swapped into the mapView container, and its listeners are attached right
        // after the commit.
        mapFragment = MapFragment2.newInstance();
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.mapView, mapFragment);
        transaction.commit();

        mapFragment.setMyLocationEnabled(true);
        mapFragment.setCompassEnabled(true);

        // Keeps the map centered on the followed point (person or device)
        mapFragment.setOnFMapStatusChangedListener(new MapController.OnMapStatusChangedListener()
        {
            // Pulls the map back to the followed point whenever the map status changes in modes 1
            // and 2.
            @Override
            public void onMapStatusChanged(MapStatus2 mapStatus)
            {
                // In mode 0 center stays null, so nothing is re-centered and the user can pan
                // freely.
                GeoPoint center = null;
                if (displayMode == 1)
                    center = myLocation;
                else if (displayMode == 2)
                    center = deviceLocation;
                // Re-centers only when the map center is more than 0.00001 degrees off in latitude
                // or longitude, so a map already on the point, give or take rounding, is left
                // alone. The new status sets only the center, which keeps the current zoom.
                if (center != null && (Math.abs(center.getLatitude() - mapStatus.getCenter().getLatitude()) > 0.00001 || Math.abs(center.getLongitude() - mapStatus.getCenter().getLongitude()) > 0.00001))
                {
                    MapStatus2 newStatus = new MapStatus2();
                    newStatus.setCenter(center);
                    mapFragment.setMapStatus(newStatus);
                }
            }
        });


        mapFragment.setOnFMyLocationListener(new MapController.OnMyLocationListener()
        {
            // Receives map location fixes, stores usable ones, and moves the map or the distance
            // display depending on the mode.
            @Override
            public void onMyLocation(GeoPoint location)
            {
                // Treats a null point, or one with both coordinates within 1e-8 of zero, as no fix
                // and ignores it. This keeps an uninitialised (0,0) from being stored or shown.
                if (location == null
                        || (location.getLatitude() == 0 && location.getLongitude() == 0)
                        || (location.getLatitude() < 0.00000001
                        && location.getLongitude() < 0.00000001
                        && location.getLatitude() > -0.00000001 && location
                        .getLongitude() > -0.00000001))
                    return;
                // The fix is stored even while paused, so fitAllMarkers and the distance display
                // use it after the activity resumes.
                myLocation = location;
                if (resumed)
                {
                    // In mode 0 only the first fix frames everything; mode 1 centers on every fix;
                    // mode 2 leaves centering to the device updates.
                    if (displayMode == 0 && firstLocation)
                        fitAllMarkers();
                    else if (displayMode == 1)
                    {
                        MapStatus2 mapStatus = new MapStatus2();
                        mapStatus.setCenter(myLocation);
                        mapFragment.setMapStatus(mapStatus);
                    }
                    // Cleared after the first fix handled while resumed, whatever the mode, so a
                    // later return to mode 0 does not re-frame on its own.
                    firstLocation = false;
                    updateDistance();
                }
            }
        });

        mapFragment.setOnPopClickListener(new MapController.OnPopClickListener() {
            @Override
            public void onPopClick(Marker2 marker) {
                selectedIndex = -1;
                displayMode = 0;
                deviceCheckBox.setChecked(false);
                deviceCheckBox.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_device).setVisibility(View.GONE);
            }
        });

        mapFragment.setOnGeocodeListener(new MapController.OnGeocodeListener()
        {
            @Override
            public void onGeocode(String address)
            {
                if (address.length() > 0)
                {
                    addressLayout.setVisibility(View.VISIBLE);
                    addressText.setText(AppSettings.getInstance(Monitoring.this)
                            .getUserName() + ":" + address);
                }
            }
        });
        mapFragment.setOnButtonListener(new MapController.OnButtonListener()
        {
            @Override
            public void onButtonClick(View view)
            {
                showModeDialog();
            }
        });

        // Starts the settings request for the saved device, so dialogType is known by the time the
        // map button is pressed. Until the reply arrives, dialogType is 0 and the button opens
        // Setting.
        loadDeviceSettings(AppSettings.getInstance(Monitoring.this)
                .getDeviceId());

        // Zooms in one level. The zoom is read back after setZoom, so reaching the maximum turns
        // this button off, and zoom out is re-enabled whenever zoom in is used.
        findViewById(R.id.button_zoomin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.setZoom(mapFragment.getMapStatus().getZoom() + 1);
                if (mapFragment.getMapStatus().getZoom() >= mapFragment.getMaxZoomLevel())
                    findViewById(R.id.button_zoomin).setEnabled(false);
                findViewById(R.id.button_zoomout).setEnabled(true);
            }
        });

        // Mirrors zoom in: the button turns off at the minimum zoom level and re-enables zoom in.
        findViewById(R.id.button_zoomout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapFragment.setZoom(mapFragment.getMapStatus().getZoom() - 1);
                if(mapFragment.getMapStatus().getZoom() <= mapFragment.getMinZoomLevel())
                    findViewById(R.id.button_zoomout).setEnabled(false);
                findViewById(R.id.button_zoomin).setEnabled(true);
            }
        });

        // Map types 1 and 5 each show their own logo image. Any other type hides the logo with
        // INVISIBLE, which keeps its space in the layout.
        if (AppSettings.getInstance(Monitoring.this).getMapType() == 1)
        {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(R.drawable.logo_google_map);
        }
        else if (AppSettings.getInstance(Monitoring.this).getMapType() == 5)
        {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageResource(R.drawable.logo_tian_map);
        }
        else
        {
            logoView.setVisibility(View.INVISIBLE);
        }
        ((CheckBox) findViewById(R.id.checkBox_maptype))
                .setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked)
                    {
                        // Keeps the current map type and switches only the second argument: 2
                        // while the checkbox is checked, 1 when it is not.
                        MapStatus2 mapStatus = mapFragment.getMapStatus();
                        if (((CheckBox) findViewById(R.id.checkBox_maptype))
                                .isChecked())
                        {
                            mapFragment.setMapType(mapFragment.getMapType(),2);
                        }
                        else
                        {
                            mapFragment.setMapType(mapFragment.getMapType(),1);
                        }
                    }
                });
        personCheckBox = findViewById(R.id.cb_person);
        deviceCheckBox = findViewById(R.id.cb_device);
        // The person checkbox switches between following the user's own location (mode 1) and mode
        // 0.
        personCheckBox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The distance line is refreshed before the mode changes, on both check and
                // uncheck.
                updateDistance();
                if (personCheckBox.isChecked())
                {

                    // Following the user ends device stepping: the index resets, the device
                    // checkbox comes back, and the device info window closes.
                    selectedIndex = -1;
                    deviceCheckBox.setChecked(false);
                    deviceCheckBox.setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_device).setVisibility(View.GONE);
                    mapFragment.hideInfoWindow();

                    // Without a fix the mode still becomes 1, and the next accepted fix centers
                    // the map through onMyLocation.
                    if (myLocation != null)
                    {
                        MapStatus2 mapStatus = new MapStatus2();
                        mapStatus.setCenter(myLocation);
                        mapStatus.setZoom(16);
                        mapFragment.setMapStatus(mapStatus);
                    }
                    displayMode = 1;
                }
                else
                    displayMode = 0;
            }
        });
        // The device checkbox starts stepping through devices at the first one and switches to
        // mode 2.
        deviceCheckBox.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (deviceCheckBox.isChecked())
                {
                    personCheckBox.setChecked(false);
                    // The checkbox is replaced by the next-device button even when the list is
                    // empty. In that case selectedIndex is 0, the bounds test fails, and
                    // displayMode stays as it was.
                    deviceCheckBox.setVisibility(View.GONE);
                    findViewById(R.id.btn_device).setVisibility(View.VISIBLE);
                    selectedIndex = 0;
                    if (devices != null && selectedIndex <= devices.size() - 1)
                    {
                        // selectDevice takes deviceLocation from that device's marker. If the
                        // marker does not exist yet, deviceLocation keeps its older value and the
                        // map centers there.
                        selectDevice(devices.get(selectedIndex).id);
                        if (deviceLocation != null)
                        {
                            MapStatus2 mapStatus = new MapStatus2();
                            mapStatus.setCenter(deviceLocation);
                            mapStatus.setZoom(16);
                            mapFragment.setMapStatus(mapStatus);
                        }
                        displayMode = 2;
                    }
                }
            }
        });

        // Steps through the devices one by one, then returns to the overview
        findViewById(R.id.btn_device).setOnClickListener(
                new View.OnClickListener()
                {
                    // Each press moves to the next device and follows it at zoom 16. Moving past
                    // the end returns to the overview state.
                    @Override
                    public void onClick(View v)
                    {
                        // Pre-incremented, so from -1 the first press lands on 0. With three
                        // devices the presses reach 0, 1 and 2, and the fourth press gives 3,
                        // which takes the else branch.
                        selectedIndex++;
                        updateDistance();
                        if (devices != null
                                && selectedIndex <= devices.size() - 1)
                        {
                            selectDevice(devices.get(selectedIndex).id);
                            loadDeviceSettings(devices.get(selectedIndex).id);
                            if (deviceLocation != null)
                            {
                                MapStatus2 mapStatus = new MapStatus2();
                                mapStatus.setCenter(deviceLocation);
                                mapStatus.setZoom(16);
                                mapFragment.setMapStatus(mapStatus);
                            }
                            displayMode = 2;
                        }
                        else
                        {
                            // The reset matches the popup-click handler: mode 0, no index, and the
                            // device checkbox shown again.
                            selectedIndex = -1;
                            displayMode = 0;
                            deviceCheckBox.setChecked(false);
                            deviceCheckBox.setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_device).setVisibility(
                                    View.GONE);
                        }
                    }
                });

        // This button drops both follow modes, closes the info window and frames every marker
        // together with the user's position.
        findViewById(R.id.btn_dp).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                personCheckBox.setChecked(false);
                deviceCheckBox.setChecked(false);
                deviceCheckBox.setVisibility(View.VISIBLE);
                findViewById(R.id.btn_device).setVisibility(View.GONE);
                mapFragment.hideInfoWindow();
                displayMode = 0;
                fitAllMarkers();
            }
        });
        // Horizontal strip of device rows. Its adapter reads devices directly and is notified
        // after each monitor reply.
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DeviceAdapter();
        recyclerView.setAdapter(adapter);
    }

    /**
     * True for the first poll and for a manual refresh; requestMonitorData clears it so periodic
     * polls run without a progress indicator.
     */
    private boolean showProgress = true;
    /**
     * Set when the next address lookup must be forced even if the position did not change.
     */
    private boolean addressPending = true;
    /**
     * Position of the last address lookup; updateAddress skips a lookup when the device is still
     * exactly there.
     */
    private GeoPoint lastAddressLocation;

    /**
     * Collects every marker position plus the user's fix. With two or more points it hands them
     * all to setRoutePoints. With fewer it centers on the fix at zoom 16 if there is one. A single
     * marker and no fix leaves the map unchanged.
     */
    private void fitAllMarkers()
    {
        List<GeoPoint> points = new LinkedList<GeoPoint>();
        for (Map.Entry<Integer, Marker2> entry : markerMap.entrySet())
        {
            points.add(entry.getValue().getPosition());
        }
        if (myLocation != null)
            points.add(myLocation);
        if (points.size() > 1)
        {
            mapFragment.setRoutePoints(points);
        }
        else if (myLocation != null)
        {
            MapStatus2 mapStatus = new MapStatus2();
            mapStatus.setZoom(16);
            mapStatus.setCenter(myLocation);
            mapFragment.setMapStatus(mapStatus);
        }
    }

    // Ticks once a second; reloads the monitor data when the countdown runs out
    private Handler refreshHandler = new Handler()
    {
        // Runs once per tick on the main thread. Because the Handler is created while the activity
        // is constructed, messages sent from refreshThread land on the main looper, where views
        // may be touched.
        @Override
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                super.handleMessage(msg);
                // Example with refreshInterval 15: onResume sets the countdown to 1, the first
                // tick brings it to 0 and polls, it resets to 15, and the next poll comes 15 ticks
                // later.
                refreshCountdown--;
                if (refreshCountdown <= 0)
                {
                    requestMonitorData();
                    refreshCountdown = refreshInterval;
                }
                // The label is rewritten on every tick, including the polling tick, where it shows
                // the freshly reset value.
                timeoutText.setText(getResources().getString(
                        R.string.refresh_timeout).replace("",
                        String.valueOf(refreshCountdown)));
            }
            catch (Exception e)
            {
                // An exception is printed and dropped, so one failing tick does not stop later
                // ticks.
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns the parsed devices into map markers and info text. notifyListeners posts to it after
     * each monitor reply, so it runs on the main thread.
     */
    private Handler dataHandler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            try
            {
                super.handleMessage(msg);
                // A fresh list each pass; only devices that are redrawn in this pass add an entry.
                monitorItems = new ArrayList<DeviceInfo>();
                for (int i = 0; i < devices.size(); i++)
                {
                    int id = devices.get(i).id;

                    // Only devices that are new, or whose status, course or coordinates differ
                    // from the copy stored in deviceMap, are redrawn. Unchanged devices keep their
                    // existing marker and add no DeviceInfo.
                    if (!deviceMap.containsKey(id)
                            || deviceMap.get(id).status != devices.get(i).status
                            || deviceMap.get(id).course != devices.get(i).course
                            || deviceMap.get(id).lat != devices.get(i).lat
                            || deviceMap.get(id).lng != devices.get(i).lng)
                    {
                        GeoPoint point = MapFragment2.createGeoPoint(
                                devices.get(i).lat, devices.get(i).lng);
                        // Reuses the device's marker when there is one. The uuid holds the id as
                        // text, which selectDevice and onMarkerClick parse back into the id.
                        Marker2 marker = markerMap.get(id);
                        if (marker == null)
                        {
                            marker = new Marker2();
                            marker.setUuid(String.valueOf(id));
                            marker.setType(Overlay2.TYPE_ICON);
                            marker.setOnMarkerClickListener(Monitoring.this);
                            marker.setTitle(devices.get(i).name);
                            markerMap.put(id, marker);
                        }
                        // The index is set on every redraw because the server order, and with it a
                        // device's position in devices, can change between replies.
                        marker.setDeviceIndex(i);
                        marker.setPosition(point);
                        // The icon depends on the course parsed as an integer and on the status. A
                        // non-numeric course throws, and the catch below ends the rest of the
                        // pass.
                        marker.setIconResId(DirectionIcons.directionIcon(
                                Integer.parseInt(devices.get(i).course),
                                devices.get(i).status));
                        // For the device saved in AppSettings, this point becomes the followed
                        // location. On the first load its marker also becomes the selected one, so
                        // its info window opens.
                        if (AppSettings.getInstance(Monitoring.this)
                                .getDeviceId() == devices.get(i).id)
                        {
                            deviceLocation = point;
                            if (firstDataLoad)
                                selectedMarker = marker;
                        }
                        // Status codes 0 to 4 each map to their own label; any other code leaves
                        // the status text empty.
                        String status = "";
                        switch (devices.get(i).status)
                        {
                            case 0:
                                status = getResources().getString(
                                        R.string.notenabled);
                                break;
                            case 1:
                                status = getResources().getString(
                                        R.string.movement);
                                break;
                            case 2:
                                status = getResources().getString(
                                        R.string.stationary);
                                break;
                            case 3:
                                status = getResources().getString(
                                        R.string.offline);
                                break;
                            case 4:
                                status = getResources().getString(
                                        R.string.arrears);
                                break;
                            default:
                                break;
                        }
                        // A note that notifyListeners split off the status code is shown on its
                        // own line under the label.
                        if (devices.get(i).statusNote != null
                                && devices.get(i).statusNote.length() > 0)
                            status += "\n" + devices.get(i).statusNote;
                        // Only value 1 adds a suffix to the device name; the other listed cases
                        // and the default add nothing.
                        String gps = "";
                        switch (devices.get(i).gps)
                        {
                            case 0:
                                break;
                            case 1:
                                gps += getResources().getString(R.string.GPS);
                                break;
                            case 2:
                                break;
                            case 4:
                                break;
                            case 5:
                                break;
                            default:
                                break;
                        }

                        // The marker snippet holds only the device's index as text. The readable
                        // description goes into DeviceInfo below.
                        marker.setSnippet("" + i);

                        // Info text: status (with optional note), position time, then speed and a
                        // course label chosen from the numeric course.
                        String snippet = status
                                + "\n"
                                + devices.get(i).positionTime
                                + "\n"
                                + getResources().getString(R.string.speed)
                                + ":"
                                + devices.get(i).speed
                                + ""
                                + getResources().getString(R.string.course)
                                + ":"
                                + getResources().getString(
                                DirectionIcons
                                        .courseLabel(Integer
                                                .parseInt(devices
                                                        .get(i).course)));
                        // Parking duration split into days, hours and minutes
                        if (devices.get(i).stop
                                && devices.get(i).parkingMinutes != null
                                && devices.get(i).parkingMinutes.length() > 0)
                        {
                            // Hours are what is left after whole days are taken off, divided by
                            // 60.
                            int h = (Integer.parseInt(devices.get(i).parkingMinutes) - Integer.parseInt(devices.get(i).parkingMinutes) / 1440 * 1440) / 60;
                            int d = Integer.parseInt(devices.get(i).parkingMinutes) / 1440;
                            // Minutes are what is left after whole days and whole hours are
                            // removed. Example: 3000 minutes gives 2 days (2880), 120 left, 2
                            // hours, 0 minutes; 75 gives 0 days, 1 hour, 15 minutes.
                            int parkingTime = Integer.parseInt(devices.get(i).parkingMinutes) - Integer.parseInt(devices.get(i).parkingMinutes) / 1440 * 1440 -  ((Integer.parseInt(devices.get(i).parkingMinutes) - Integer.parseInt(devices.get(i).parkingMinutes) / 1440 * 1440) / 60) * 60;
                            // Days appear only when there is at least one. Hours appear when there
                            // are hours or days, so "2 day 0 hour 5 minute" keeps the hour place.
                            // Minutes always appear, so 45 shows only the minute part.
                            snippet += "\n" + getResources().getString(R.string.parkingTime) + ":" + (d>0 ? d + getResources().getString(R.string.day) : "") + (h > 0 || d > 0 ? h + getResources().getString(R.string.hour) : "") + parkingTime + getResources().getString(R.string.minute);
                        }

                        // Row data: the name with the GPS suffix, the battery as text and as a
                        // number, and the full description.
                        monitorItems
                                .add(new DeviceInfo(devices
                                        .get(i).name
                                        + ""
                                        + gps, ""
                                        + devices.get(i).battery,
                                        devices.get(i).battery, snippet));

                        // Called for new and reused markers alike, so the map receives the updated
                        // position and icon.
                        mapFragment.addMarker(marker);
                        // Stored only after drawing, so the next pass compares against what is
                        // actually on the map.
                        deviceMap.put(devices.get(i).id, devices.get(i));
                    }
                }
                // Centering runs after all markers are placed. Mode 2 follows the device, zooming
                // to 16 only on the first load. Mode 0 frames everything only on the first load,
                // and mode 1 is handled by the location listener.
                if (displayMode == 2 && deviceLocation != null)
                {
                    MapStatus2 mapStatus = new MapStatus2();
                    mapStatus.setCenter(deviceLocation);
                    if (firstDataLoad)
                        mapStatus.setZoom(16);
                    mapFragment.setMapStatus(mapStatus);
                }
                else if (displayMode == 0 && firstDataLoad)
                    fitAllMarkers();
                if (selectedMarker != null)
                {
                    // Posted as a sticky event so a subscriber that registers later still gets the
                    // latest list. It is posted only once a selected marker exists.
                    EventBus.getDefault().postSticky(
                            new ItemList(monitorItems));
                }
                // Refreshes the selected device's popup with its new position and text;
                // selectedMarker may still be null here.
                mapFragment.refreshInfoWindow(selectedMarker);
                // Cleared only when the pass finishes. If the pass throws, the flag stays true and
                // the next pass repeats the one-time zoom or framing.
                firstDataLoad = false;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the monitor request with request code 0, so the reply reaches the device-parsing
     * branch of notifyListeners. It sends the user id, time zone, map type name and current
     * locale.
     */
    private void requestMonitorData()
    {
        WebServiceRequest webServiceRequest = new WebServiceRequest(this, 0,
                showProgress, "GetMonitorByUserID", true);
        HashMap<String, Object> propertySets = new HashMap<String, Object>();
        propertySets.put("UserID", AppSettings.getInstance(this).getUserId());
        propertySets
                .put("TimeZones", AppSettings.getInstance(this).getTimeZone());
        propertySets.put("MapType", MapFragment2.getMapTypeName());
        propertySets.put("Language", Locale.getDefault().toString());
        webServiceRequest.addListener(this);
        webServiceRequest.execute(propertySets);
        // Cleared after the first request, so only the first poll, and polls forced by the refresh
        // button, show progress.
        showProgress = false;
    }

    DeviceAdapter adapter;

    /**
     * Binds entries of devices to monit_item_view rows. The item count follows devices.size(), so
     * a notify after each reply keeps the rows in step with the data.
     */
    class DeviceAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Every row is created by createItemViewHolder, so the cast to DeviceViewHolder holds.
            bindItemViewHolder((DeviceViewHolder) holder,position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createItemViewHolder(parent,viewType);
        }
        @NonNull
        public DeviceViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.monit_item_view,parent,false);
            DeviceViewHolder holder=new DeviceViewHolder(view);
            // Tapping a row selects that device and centers the map on it at zoom 16, without
            // changing displayMode.
            view.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is read when the row is tapped, not when it was bound, so it
                    // matches the current data after notifyDataSetChanged.
                    int position=holder.getAdapterPosition();
                    selectDevice(devices.get(position).id);
                    AppSettings.getInstance(Monitoring.this).setModel(devices.get(position).model);

                    // Aligning selectedIndex makes the next-device button continue from the tapped
                    // row.
                    selectedIndex = position;
                    if (deviceLocation != null)
                    {
                        MapStatus2 mapStatus = new MapStatus2();
                        mapStatus.setCenter(deviceLocation);
                        mapStatus.setZoom(16);
                        mapFragment.setMapStatus(mapStatus);
                    }
                }
            });
            return holder;
        }
        public void bindItemViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.nameText.setText(devices.get(position).name);
            holder.batteryText.setText(devices.get(position).battery + "%");
            // Without a usable fix (null, or a coordinate of exactly 0 or -1) the distance cell is
            // blanked rather than showing a meaningless value.
            if(myLocation==null||myLocation.getLatitude()==0||myLocation.getLongitude()==0||myLocation.getLatitude()==-1||myLocation.getLongitude()==-1){
                holder.distanceText.setText("");
            }
            else {
                double distance = DistanceUtil.distanceBetween(devices.get(position).lat, devices.get(position).lng, myLocation.getLatitude(), myLocation.getLongitude());
                // Distances under 1000 are shown as a truncated whole number. Larger ones are
                // divided by 1000 before formatting.
                if(distance<1000){
                    holder.distanceText.setText((int) distance + "" );
                }
                else {
                    holder.distanceText.setText(String.format("", (distance / 1000)) + "" );
                }
            }

        }

        @Override
        public int getItemCount() {
            return devices.size();
        }
    }

    /**
     * Caches the row's name, battery and distance views so binding does not look them up again.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView batteryText;
        TextView distanceText;
        public DeviceViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.textView_name);
            batteryText = itemView.findViewById(R.id.textView_bat);
            distanceText = itemView.findViewById(R.id.textView_jl);
        }
    }

    /**
     * Starts an address lookup for the device position, but only while the address bar is visible.
     */
    private void updateAddress(GeoPoint location)
    {
        if (addressLayout.getVisibility() == View.VISIBLE)
        {
            // A pending request forgets the cached position and shows the loading text, so the
            // lookup below runs even for an unmoved device.
            if (addressPending)
            {
                lastAddressLocation = null;
                addressText.setText(AppSettings.getInstance(Monitoring.this)
                        .getUserName()
                        + ":"
                        + getResources().getString(R.string.loading));
            }
            // Looks up only for a first call or a changed position; an identical position keeps
            // the current text.
            if (lastAddressLocation == null
                    || lastAddressLocation.getLat() != location.getLat()
                    || lastAddressLocation.getLng() != location.getLng())
            {
                // The locale test chooses between a server lookup, which uses request code 1 and
                // is answered in notifyListeners, and the map's own reverse geocode, which is
                // answered through onGeocode.
                if (Locale.getDefault().toString().toLowerCase().contains("") && Locale.getDefault().toString().toLowerCase().contains(""))
                {
                    WebServiceRequest webServiceRequest = new WebServiceRequest(
                            this, 1, false, "GetAddressByLatlng");
                    HashMap<String, Object> propertySets = new HashMap<String, Object>();
                    propertySets.put("Lat", String.valueOf(location.getLat()));
                    propertySets.put("Lng", String.valueOf(location.getLng()));
                    propertySets.put("MapType",
                            MapFragment2.getMapTypeName());
                    propertySets.put("Language", Locale.getDefault()
                            .toString());
                    webServiceRequest.addListener(this);
                    webServiceRequest.execute(propertySets);
                }
                else
                {
                    mapFragment.reverseGeocode(location);
                }
            }
            // Remembered whether or not a lookup ran, so repeated calls for the same spot stay
            // quiet until addressPending is set again.
            lastAddressLocation = location;
            addressPending = false;
        }
    }

    /**
     * Unregisters from EventBus only when registered, so an activity that never subscribed is left
     * alone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Builds the positioning-mode UI for the current device. dialogType chooses between the V2, V5
     * and V6 layouts, and any other value opens the Setting screen.
     */
    private void showModeDialog()
    {
        // V2 devices: a three-item spinner with a description below it. Confirming either sends a
        // command directly or goes on to the interval dialog.
        if (dialogType == 5023)
        {

            dialogLayout = new LinearLayout(Monitoring.this);

            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            modeDescText = new TextView(this);
            FrameLayout.LayoutParams frLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frLP.setMargins(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0);
            modeDescText.setLayoutParams(frLP);

            String[] modes = {
                    getResources().getString(
                            R.string.real_time_online_mode_V6),
                    getResources().getString(
                            R.string.smart_power_saving_mode),
                    getResources().getString(
                            R.string.super_long_standby_mode)};
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, modes);

            modeSpinner = new Spinner(this);
            modeSpinner.setAdapter(modeAdapter);

            // v2Mode is expected as "flag,interval". Anything empty or with fewer than two parts
            // falls back to flag "0" and an empty interval, so the spinner starts on real-time.
            if(!TextUtils.isEmpty(v2Mode)&&v2Mode.split(",").length>=2){
                timerParts = v2Mode.split(",");
            }else{
                timerParts = new String[2];
                timerParts[0] = "0";
                timerParts[1] = "";
            }

            // Flag 0 selects real-time. Flag 1 with interval 10 selects smart power saving, and
            // flag 1 with any other interval selects super long standby, so "1,60" lands on
            // position 2. Other flags leave the spinner and description unchanged.
            switch (Integer.parseInt(timerParts[0]))
            {
                case 0 :
                    modeSpinner.setSelection(0);
                    modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
                    break;
                case 1 :
                    // The fallback array has flag 0, so the empty interval never reaches this
                    // parse.
                    if(Integer.parseInt(timerParts[1]) == 10){
                        modeSpinner.setSelection(1);
                        modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des));
                    }else{
                        modeSpinner.setSelection(2);
                        modeDescText.setText(getResources().getString(R.string.super_long_standby_mode_des));
                    }
                    break;
            }

            // The description follows the spinner, so the text always explains the mode that
            // confirm would apply.
            modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id)
                {
                    switch (position)
                    {
                        case 0 :
                            modeSpinner.setSelection(0);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.V6_sure_real_time_online_mode));
                            break;
                        case 1 :
                            modeSpinner.setSelection(1);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.smart_power_saving_mode_des));
                            break;
                        case 2 :
                            modeSpinner.setSelection(2);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.super_long_standby_mode_des));
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            dialogLayout.addView(modeSpinner);
            dialogLayout.addView(modeDescText);

            dialogBuilder = new Builder(this);
            dialogBuilder
                    .setTitle(R.string.positioning_mode)
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    int position = modeSpinner
                                            .getSelectedItemPosition();
                                    // Smart power saving is sent at once as "1,10", the same pair
                                    // the check above reads back as smart mode. The other modes
                                    // open the interval dialog with the device's current interval
                                    // as the preset.
                                    if (position == 1)
                                        sendCommand("V2_MODE", "1,10", 1);
                                    else
                                        showIntervalDialog(position,timerParts[1] == null ? "" : timerParts[1]);
                                    dialog.dismiss();
                                }
                            });
            dialogBuilder.create();
            dialogBuilder.show();
        }
        else if (dialogType == 5026)
        {
            dialogLayout = new LinearLayout(Monitoring.this);

            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            modeDescText = new TextView(this);
            FrameLayout.LayoutParams frLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frLP.setMargins(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0);
            modeDescText.setLayoutParams(frLP);

            realTimeModeText = new TextView(this);
            realTimeModeText.setLayoutParams(frLP);
            realTimeModeText.setText(getResources().getString(
                    R.string.sure_real_time_online_mode));
            realTimeModeText.setTextColor(Color.RED);

            String[] modes = {
                    getResources().getString(
                            R.string.real_time_online_mode_V6),
                    getResources().getString(
                            R.string.smart_power_saving_mode),
                    getResources().getString(R.string.customer)};

            // Positions 0 to 3 match the V5_MODE values 10, 30, 60 and 120 that confirm sends and
            // that the preset logic below reads back.
            String[] interval = {
                    getResources().getString(R.string.ten_minutes),
                    getResources().getString(R.string.semih),
                    getResources().getString(R.string.an_hour),
                    getResources().getString(R.string.two_hours)};
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                    R.layout.spinner_item, modes);

            ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, interval);
            modeSpinner = new Spinner(this);
            intervalSpinner = new Spinner(this);
            modeSpinner.setAdapter(modeAdapter);
            intervalSpinner.setAdapter(intervalAdapter);

            // Holds custom minutes for the third mode. It gets the current value when the device
            // is on a custom interval.
            final EditText editTextNumber = new EditText(Monitoring.this);
            editTextNumber.setHint(getResources().getString(R.string.positioning_mode_10_to_720_placeHolder));
            editTextNumber.setFocusable(true);
            editTextNumber.setInputType(InputType.TYPE_CLASS_NUMBER);

            // "1" means real-time. "10", "30", "60" and "120" mean smart mode with that interval
            // preselected. Anything else, including an empty string when only V5_TIMER was sent,
            // is treated as custom and copied into the edit field.
            if (v5Mode.equals("1"))
            {
                modeSpinner.setSelection(0);
                modeDescText.setText(getResources().getString(R.string.V6_sure_real_time_online_mode));
            }
            else if (v5Mode.equals("10"))
            {
                modeSpinner.setSelection(1);
                modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
                intervalSpinner.setSelection(0);
            }
            else if (v5Mode.equals("30"))
            {
                modeSpinner.setSelection(1);
                modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
                intervalSpinner.setSelection(1);
            }
            else if (v5Mode.equals("60"))
            {
                modeSpinner.setSelection(1);
                modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
                intervalSpinner.setSelection(2);
            }
            else if (v5Mode.equals("120"))
            {
                modeSpinner.setSelection(1);
                modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
                intervalSpinner.setSelection(3);
            }
            else
            {
                modeSpinner.setSelection(2);
                modeDescText.setText(getResources().getString(R.string.smart_power_saving_mode_des1));
                editTextNumber.setText(v5Mode);
            }

            modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
            {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id)
                {
                    switch (position)
                    {
                        case 0 :
                            modeSpinner.setSelection(0);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.V6_sure_real_time_online_mode));
                            break;
                        case 1 :
                            modeSpinner.setSelection(1);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.smart_power_saving_mode_des1));
                            break;
                        case 2 :
                            modeSpinner.setSelection(2);
                            modeDescText
                                    .setText(getResources()
                                            .getString(
                                                    R.string.smart_power_saving_mode_des1));
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                }
            });

            intervalSpinner
                    .setOnItemSelectedListener(new OnItemSelectedListener()
                    {

                        @Override
                        public void onItemSelected(AdapterView<?> parent,
                                                   View view, int position, long id)
                        {
                            switch (position)
                            {
                                case 0 :
                                    intervalSpinner.setSelection(0);
                                    break;
                                case 1 :
                                    intervalSpinner.setSelection(1);
                                    break;
                                case 2 :
                                    intervalSpinner.setSelection(2);
                                    break;
                                case 3 :
                                    intervalSpinner.setSelection(3);
                                    break;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent)
                        {
                        }
                    });

            // Only the mode spinner and its description go into the first window. The interval
            // spinner or the edit field is moved into the follow-up window for that choice.
            dialogLayout.addView(modeSpinner);
            dialogLayout.addView(modeDescText);

            dialogBuilder = new Builder(this);
            dialogBuilder
                    .setTitle(R.string.positioning_mode)
                    .setView(dialogLayout)
                    .setNegativeButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    dialog.dismiss();
                                }
                            })
                    .setPositiveButton(getString(R.string.confirm),
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which)
                                {
                                    int position = modeSpinner
                                            .getSelectedItemPosition();
                                    // The first window closes after confirm, and the follow-up
                                    // window then carries the actual command.
                                    if (position == 0)
                                    {

                                        LinearLayout layout = new LinearLayout(
                                                Monitoring.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        // realTimeModeText is built fresh by this showModeDialog
                                        // call, so it has no parent yet and can be added here.
                                        layout.addView(realTimeModeText);

                                        Builder dialogBuilder = new Builder(
                                                Monitoring.this);
                                        dialogBuilder
                                                .setTitle(
                                                        R.string.real_time_online_mode_V6)
                                                .setView(layout)
                                                .setNegativeButton(
                                                        getString(
                                                                R.string.cancel),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setPositiveButton(
                                                        getString(
                                                                R.string.confirm),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {
                                                                // Real-time is sent as V5_MODE "1", the value the
                                                                // preset logic recognises as real-time.
                                                                sendCommand(
                                                                        "V5_MODE",
                                                                        "1",
                                                                        1);
                                                            }
                                                        });
                                        dialogBuilder.create();
                                        dialogBuilder.show();
                                    }
                                    else if (position == 1)
                                    {
                                        LinearLayout layout = new LinearLayout(
                                                Monitoring.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        layout.addView(intervalSpinner);

                                        Builder dialogBuilder = new Builder(
                                                Monitoring.this);
                                        dialogBuilder
                                                .setTitle(
                                                        R.string.smart_power_saving_mode)
                                                .setView(layout)
                                                .setNegativeButton(
                                                        getString(
                                                                R.string.cancel),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setPositiveButton(
                                                        getString(
                                                                R.string.confirm),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {

                                                                // Spinner position 0 sends 10, 1 sends 30, 2 sends
                                                                // 60, and anything else sends 120.
                                                                int intervalPosition = intervalSpinner
                                                                        .getSelectedItemPosition();
                                                                if (intervalPosition == 0)
                                                                {
                                                                    sendCommand(
                                                                            "V5_MODE",
                                                                            "10",
                                                                            1);
                                                                }
                                                                else if (intervalPosition == 1)
                                                                {
                                                                    sendCommand(
                                                                            "V5_MODE",
                                                                            "30",
                                                                            1);
                                                                }
                                                                else if (intervalPosition == 2)
                                                                {
                                                                    sendCommand(
                                                                            "V5_MODE",
                                                                            "60",
                                                                            1);
                                                                }
                                                                else
                                                                {
                                                                    sendCommand(
                                                                            "V5_MODE",
                                                                            "120",
                                                                            1);
                                                                }
                                                            }
                                                        });
                                        dialogBuilder.create();
                                        dialogBuilder.show();
                                    }
                                    else if (position == 2)
                                    {
                                        LinearLayout layout = new LinearLayout(
                                                Monitoring.this);
                                        layout.setOrientation(LinearLayout.VERTICAL);
                                        layout.addView(editTextNumber);

                                        Builder dialogBuilder = new Builder(
                                                Monitoring.this);
                                        dialogBuilder
                                                .setTitle(R.string.customer)
                                                .setView(layout)
                                                .setNegativeButton(
                                                        getString(
                                                                R.string.cancel),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {
                                                                dialog.dismiss();
                                                            }
                                                        })
                                                .setPositiveButton(
                                                        getString(
                                                                R.string.confirm),
                                                        new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which)
                                                            {
                                                                // Empty input only shows the range hint and sends
                                                                // nothing.
                                                                if (editTextNumber.getText().toString().trim().length() == 0)
                                                                {
                                                                    Toast.makeText(
                                                                            Monitoring.this,
                                                                            R.string.positioning_mode_10_to_720_placeHolder,
                                                                            3000).show();
                                                                    return;
                                                                }
                                                                // Accepted range is 10 to 720 inclusive: 5 is
                                                                // rejected with the hint, while 10 and 720 are sent.
                                                                // The text is sent exactly as typed.
                                                                int minute = Integer.valueOf(editTextNumber.getText().toString());
                                                                if (minute < 10 || minute > 720)
                                                                {
                                                                    Toast.makeText(
                                                                            Monitoring.this,
                                                                            R.string.positioning_mode_10_to_720_placeHolder,
                                                                            3000).show();
                                                                }
                                                                else
                                                                {
                                                                    sendCommand(
                                                                            "V5_MODE",
                                                                            editTextNumber
                                                                                    .getText().toString(),
                                                                            1);
                                                                }
                                                            }
                                                        });
                                        dialogBuilder.create();
                                        dialogBuilder.show();
                                    }
                                    dialog.dismiss();
                                }
                            });
            dialogBuilder.create();
            dialogBuilder.show();
        }
        else if (dialogType == 5028)
        {
            // Custom window with one row per mode
            dialogLayout = new LinearLayout(Monitoring.this);
            // V6 devices: a hand-built window with a heading, one row per mode and a cancel row.
            // Rows react to taps directly instead of using dialog buttons.
            dialogLayout.setOrientation(LinearLayout.VERTICAL);

            // Heading
            RelativeLayout layout1x2 = new RelativeLayout(Monitoring.this);
            layout1x2.setBackgroundColor(Color.rgb(63, 158, 255));
            // Every row is 60 dp high; dpToPx converts that to pixels for the current screen
            // density.
            LinearLayout.LayoutParams params1x2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
            params1x2.setMargins(0, 0, 0, 0);
            dialogLayout.addView(layout1x2, params1x2);

            TextView textView1x2 = new TextView(Monitoring.this);
            textView1x2.setText(R.string.upload_interval_V6);
            textView1x2.setTextColor(Color.WHITE);
            textView1x2.setTextSize(22);
            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params2x2.setMargins(0, 0, 0, 0);
            layout1x2.addView(textView1x2, params2x2);

            // Option 1
            LinearLayout realTimeOption = new LinearLayout(Monitoring.this);
            realTimeOption.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.addView(realTimeOption);

            RelativeLayout relativeLayout3x3 = new RelativeLayout(Monitoring.this);
            LinearLayout.LayoutParams params3x3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
            params3x3.setMargins(0, 0, 0, 0);
            realTimeOption.addView(relativeLayout3x3, params3x3);

            TextView textView1 = new TextView(Monitoring.this);
            textView1.setText(R.string.real_time_online_mode_V6);
            textView1.setTextSize( 18);
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            params1.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params1.setMargins(0, 0, 0, 0);
            relativeLayout3x3.addView(textView1, params1);

            realTimeModeText = new TextView(Monitoring.this);
            FrameLayout.LayoutParams frLP = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frLP.setMargins(
                    (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0,
                    (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0);
            realTimeModeText.setLayoutParams(frLP);
            realTimeModeText.setText("" + getResources().getString(R.string.V6_sure_real_time_online_mode));
            realTimeModeText.setTextSize(14);
            realTimeOption.addView(realTimeModeText);

            // Option 2
            LinearLayout smartOption = new LinearLayout(Monitoring.this);
            smartOption.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.addView(smartOption);

            RelativeLayout relativeLayout4x3 = new RelativeLayout(Monitoring.this);
            LinearLayout.LayoutParams params4x3= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
            params4x3.setMargins(0, 0, 0, 0);
            smartOption.addView(relativeLayout4x3, params4x3);

            TextView textView2 = new TextView(Monitoring.this);
            textView2.setTextSize(18);
            textView2.setText(R.string.smart_power_saving_mode_V6);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params2.setMargins(0, 0, 0, 0);
            relativeLayout4x3.addView(textView2, params2);

            smartPowerModeText = new TextView(Monitoring.this);
            FrameLayout.LayoutParams frLP2 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frLP2.setMargins(
                    (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0,
                    (int)TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0);
            smartPowerModeText.setLayoutParams(frLP2);
            smartPowerModeText.setText("" + getResources().getString(R.string.V6_sure_smart_power_saving_mode));
            smartPowerModeText.setTextSize(14);
            smartOption.addView(smartPowerModeText);

            // Option 3
            LinearLayout superLongOption = new LinearLayout(Monitoring.this);
            superLongOption.setOrientation(LinearLayout.VERTICAL);
            dialogLayout.addView(superLongOption);

            RelativeLayout relativeLayout4x3b = new RelativeLayout(Monitoring.this);
            LinearLayout.LayoutParams params4x3b= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
            params4x3b.setMargins(0, 0, 0, 0);
            superLongOption.addView(relativeLayout4x3b, params4x3b);

            TextView textView3 = new TextView(Monitoring.this);
            textView3.setTextSize( 22);
            textView3.setText(R.string.super_long_standby_mode);
            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            params3.setMargins(0, 0, 0, 0);
            relativeLayout4x3b.addView(textView3, params3);

            superLongStandbyText = new TextView(Monitoring.this);
            FrameLayout.LayoutParams frLP3 = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            frLP3.setMargins(
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0,
                    (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            10,
                            this.getResources().getDisplayMetrics()),
                    0);
            superLongStandbyText.setLayoutParams(frLP3);
            superLongStandbyText.setText("" + getResources().getString(R.string.V6_sure_super_long_standby_mode));
            superLongStandbyText.setTextSize(14);
            superLongOption.addView(superLongStandbyText);

            // Cancel
            RelativeLayout relativeLayoutCancel = new RelativeLayout(Monitoring.this);
            relativeLayoutCancel.setBackgroundColor(Color.rgb(63, 158, 255));
            LinearLayout.LayoutParams paramsCancel = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
            paramsCancel.setMargins(0, 0, 0, 0);
            dialogLayout.addView(relativeLayoutCancel, paramsCancel);

            TextView textViewCancel = new TextView(Monitoring.this);
            textViewCancel.setText(R.string.cancel);
            textViewCancel.setTextColor(Color.WHITE);
            textViewCancel.setTextSize(22);
            RelativeLayout.LayoutParams paramsCancelText = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsCancelText.addRule(RelativeLayout.CENTER_VERTICAL, 1);
            paramsCancelText.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
            paramsCancelText.setMargins(0, 0, 0, 0);
            relativeLayoutCancel.addView(textViewCancel, paramsCancelText);

            // Highlight the current mode
            if (v6Mode.equals("1")) {
                // The current mode row is orange: "1" marks real-time, "10" marks smart, and any
                // other value, such as an interval like "60", marks super long standby.
                realTimeOption.setBackgroundColor(Color.rgb(255, 117, 0));
                smartOption.setBackgroundColor(Color.rgb(255, 255, 255));
                superLongOption.setBackgroundColor(Color.rgb(255, 255, 255));
            } else if (v6Mode.equals("10")) {
                realTimeOption.setBackgroundColor(Color.rgb(255, 255, 255));
                smartOption.setBackgroundColor(Color.rgb(255, 117, 0));
                superLongOption.setBackgroundColor(Color.rgb(255, 255, 255));
            } else {
                realTimeOption.setBackgroundColor(Color.rgb(255, 255, 255));
                smartOption.setBackgroundColor(Color.rgb(255, 255, 255));
                superLongOption.setBackgroundColor(Color.rgb(255, 117, 0));
            }

            dialogBuilder = new Builder(this);
            dialogBuilder.setView(dialogLayout);

            // The created dialog is kept so the nested confirmation windows can close it after
            // sending.
            final AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();

            // Real-time asks for confirmation and then sends V6_MODE "1", closing both the
            // confirmation and the main window.
            realTimeOption.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LinearLayout layout = new LinearLayout(
                            Monitoring.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    // Heading
                    RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                    layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                    LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params1x1.setMargins(0, 0, 0, 0);
                    layout.addView(layout1x1, params1x1);

                    TextView textView1x1 = new TextView(Monitoring.this);
                    textView1x1.setText(R.string.real_time_online_mode_V6);
                    textView1x1.setTextColor(Color.WHITE);
                    textView1x1.setTextSize(22);
                    RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params1x2.setMargins(0, 0, 0, 0);
                    layout1x1.addView(textView1x1, params1x2);

                    RelativeLayout layout2x2 = new RelativeLayout(Monitoring.this);
                    LinearLayout.LayoutParams params2x2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params2x2.setMargins(0, 0, 0, 0);
                    layout.addView(layout2x2, params2x2);

                    TextView textView2x2 = new TextView(Monitoring.this);
                    textView2x2.setTextSize(14);
                    textView2x2.setTextColor(Color.RED);
                    textView2x2.setText(R.string.V6_sure_real_time_online_mode);
                    RelativeLayout.LayoutParams params2x3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2x3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params2x3.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params2x3.setMargins(0, 0, 0, 0);
                    layout2x2.addView(textView2x2, params2x3);

                    Builder dialogBuilder = new Builder(
                            Monitoring.this);
                    dialogBuilder
                            .setView(layout)
                            .setNegativeButton(
                                    getString(
                                            R.string.cancel),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    })
                            .setPositiveButton(
                                    getString(
                                            R.string.confirm),
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which)
                                        {
                                            sendCommand(
                                                    "V6_MODE",
                                                    "1",
                                                    1);

                                            dialog.dismiss();
                                            alertDialog.dismiss();
                                        }
                                    });
                    dialogBuilder.create();
                    dialogBuilder.show();
                }
            });

            // Smart mode is sent as V6_MODE "10" with no confirmation step, and the main window
            // closes.
            smartOption.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    sendCommand(
                            "V6_MODE",
                            "10",
                            1);
                    alertDialog.dismiss();
                }
            });

            // Super long standby opens a second window with one-, three- and six-hour rows, a
            // custom row and a cancel row.
            superLongOption.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LinearLayout layout = new LinearLayout(
                            Monitoring.this);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    // Title
                    RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                    layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                    LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params1x1.setMargins(0, 0, 0, 0);
                    layout.addView(layout1x1, params1x1);

                    TextView textView1x1 = new TextView(Monitoring.this);
                    textView1x1.setText(R.string.upload_interval_V6);
                    textView1x1.setTextColor(Color.WHITE);
                    textView1x1.setTextSize(22);
                    RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params1x2.setMargins(0, 0, 0, 0);
                    layout1x1.addView(textView1x1, params1x2);

                    // Option 1
                    RelativeLayout oneHourRow = new RelativeLayout(Monitoring.this);
                    LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params2x1.setMargins(0, 0, 0, 0);
                    layout.addView(oneHourRow, params2x1);

                    TextView textView2x1 = new TextView(Monitoring.this);
                    textView2x1.setText(R.string.an_hour_V6);
                    textView2x1.setTextSize(22);
                    RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params2x2.setMargins(0, 0, 0, 0);
                    oneHourRow.addView(textView2x1, params2x2);

                    // Option 2
                    RelativeLayout threeHoursRow = new RelativeLayout(Monitoring.this);
                    LinearLayout.LayoutParams params3x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params3x1.setMargins(0, 0, 0, 0);
                    layout.addView(threeHoursRow, params3x1);

                    TextView textView3x1 = new TextView(Monitoring.this);
                    textView3x1.setText(R.string.three_hours_V6);
                    textView3x1.setTextSize(22);
                    RelativeLayout.LayoutParams params3x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params3x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params3x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params3x2.setMargins(0, 0, 0, 0);
                    threeHoursRow.addView(textView3x1, params3x2);

                    // Option 3
                    RelativeLayout sixHoursRow = new RelativeLayout(Monitoring.this);
                    LinearLayout.LayoutParams params4x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params4x1.setMargins(0, 0, 0, 0);
                    layout.addView(sixHoursRow, params4x1);

                    TextView textView4x1 = new TextView(Monitoring.this);
                    textView4x1.setText(R.string.six_hours_V6);
                    textView4x1.setTextSize(22);
                    RelativeLayout.LayoutParams params4x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params4x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params4x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params4x2.setMargins(0, 0, 0, 0);
                    sixHoursRow.addView(textView4x1, params4x2);

                    // Option 4
                    RelativeLayout customRow = new RelativeLayout(Monitoring.this);
                    LinearLayout.LayoutParams params5x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params5x1.setMargins(0, 0, 0, 0);
                    layout.addView(customRow, params5x1);
                    customRow.setBackgroundColor(Color.rgb(255, 255, 255));

                    TextView textView5x1 = new TextView(Monitoring.this);
                    textView5x1.setText(R.string.customer);
                    textView5x1.setTextSize(22);
                    RelativeLayout.LayoutParams params5x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params5x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params5x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params5x2.setMargins(0, 0, 0, 0);
                    customRow.addView(textView5x1, params5x2);

                    // Cancel
                    RelativeLayout intervalCancelRow = new RelativeLayout(Monitoring.this);
                    intervalCancelRow.setBackgroundColor(Color.rgb(63, 158, 255));
                    LinearLayout.LayoutParams params6x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                    params6x1.setMargins(0, 0, 0, 0);
                    layout.addView(intervalCancelRow, params6x1);

                    TextView textView6x1 = new TextView(Monitoring.this);
                    textView6x1.setText(R.string.cancel);
                    textView6x1.setTextColor(Color.WHITE);
                    textView6x1.setTextSize(22);
                    RelativeLayout.LayoutParams params6x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params6x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                    params6x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                    params6x2.setMargins(0, 0, 0, 0);
                    intervalCancelRow.addView(textView6x1, params6x2);

                    // The row matching the current value, "60", "180" or "360" minutes, is
                    // highlighted. A custom value or another mode leaves all rows white.
                    if (v6Mode.equals("60")) {
                        oneHourRow.setBackgroundColor(Color.rgb(255, 117, 0));
                        threeHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        sixHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else if (v6Mode.equals("180")) {
                        oneHourRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        threeHoursRow.setBackgroundColor(Color.rgb(255, 117, 0));
                        sixHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                    } else if (v6Mode.equals("360")) {
                        oneHourRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        threeHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        sixHoursRow.setBackgroundColor(Color.rgb(255, 117, 0));
                    } else {
                        oneHourRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        threeHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                        sixHoursRow.setBackgroundColor(Color.rgb(255, 255, 255));
                    }

                    Builder dialogBuilder = new Builder(
                            Monitoring.this);
                    dialogBuilder
                            .setView(layout);
                    // Kept so each interval confirmation can close this window together with the
                    // main one.
                    final AlertDialog alertDialog2 = dialogBuilder.create();
                    alertDialog2.show();

                    // One hour is confirmed and then sent as 60 minutes.
                    oneHourRow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LinearLayout layout = new LinearLayout(
                                    Monitoring.this);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            // Title
                            RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                            layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                            LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params1x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout1x1, params1x1);

                            TextView textView1x1 = new TextView(Monitoring.this);
                            textView1x1.setText(R.string.super_long_standby_mode);
                            textView1x1.setTextColor(Color.WHITE);
                            textView1x1.setTextSize(22);
                            RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params1x2.setMargins(0, 0, 0, 0);
                            layout1x1.addView(textView1x1, params1x2);

                            RelativeLayout layout2x1 = new RelativeLayout(Monitoring.this);
                            LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params2x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout2x1, params2x1);

                            TextView textView2x1 = new TextView(Monitoring.this);
                            textView2x1.setTextSize(14);
                            // The confirmation sentence is built from two resource fragments
                            // around the interval, here 1 plus the singular hour label.
                            textView2x1.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "1" + getResources().getString(R.string.hour) + getResources().getString(R.string.V6_sure_super_long_standby2));
                            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params2x2.setMargins(0, 0, 0, 0);
                            layout2x1.addView(textView2x1, params2x2);

                            Builder dialogBuilder = new Builder(
                                    Monitoring.this);
                            dialogBuilder
                                    .setView(layout)
                                    .setNegativeButton(
                                            getString(
                                                    R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            getString(
                                                    R.string.confirm),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    sendCommand(
                                                            "V6_MODE",
                                                            "60",
                                                            1);

                                                    // Confirming closes all three windows: this
                                                    // confirmation, the main mode window and the
                                                    // interval window.
                                                    dialog.dismiss();
                                                    alertDialog.dismiss();
                                                    alertDialog2.dismiss();
                                                }
                                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    });

                    // Three hours is confirmed and then sent as 180 minutes; the text uses the
                    // plural hour label.
                    threeHoursRow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LinearLayout layout = new LinearLayout(
                                    Monitoring.this);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            // Title
                            RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                            layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                            LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params1x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout1x1, params1x1);

                            TextView textView1x1 = new TextView(Monitoring.this);
                            textView1x1.setText(R.string.super_long_standby_mode);
                            textView1x1.setTextColor(Color.WHITE);
                            textView1x1.setTextSize(22);
                            RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params1x2.setMargins(0, 0, 0, 0);
                            layout1x1.addView(textView1x1, params1x2);

                            RelativeLayout layout2x1 = new RelativeLayout(Monitoring.this);
                            LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params2x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout2x1, params2x1);

                            TextView textView2x1 = new TextView(Monitoring.this);
                            textView2x1.setTextSize(14);
                            textView2x1.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "3" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
                            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params2x2.setMargins(0, 0, 0, 0);
                            layout2x1.addView(textView2x1, params2x2);

                            Builder dialogBuilder = new Builder(
                                    Monitoring.this);
                            dialogBuilder
                                    .setView(layout)
                                    .setNegativeButton(
                                            getString(
                                                    R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            getString(
                                                    R.string.confirm),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    sendCommand(
                                                            "V6_MODE",
                                                            "180",
                                                            1);

                                                    dialog.dismiss();
                                                    alertDialog.dismiss();
                                                    alertDialog2.dismiss();
                                                }
                                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    });

                    // Six hours is confirmed and then sent as 360 minutes.
                    sixHoursRow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LinearLayout layout = new LinearLayout(
                                    Monitoring.this);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            // Title
                            RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                            layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                            LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params1x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout1x1, params1x1);

                            TextView textView1x1 = new TextView(Monitoring.this);
                            textView1x1.setText(R.string.super_long_standby_mode);
                            textView1x1.setTextColor(Color.WHITE);
                            textView1x1.setTextSize(22);
                            RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params1x2.setMargins(0, 0, 0, 0);
                            layout1x1.addView(textView1x1, params1x2);

                            RelativeLayout layout2x1 = new RelativeLayout(Monitoring.this);
                            LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params2x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout2x1, params2x1);

                            TextView textView2x1 = new TextView(Monitoring.this);
                            textView2x1.setTextSize(14);
                            textView2x1.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + "6" + getResources().getString(R.string.hourS) + getResources().getString(R.string.V6_sure_super_long_standby2));
                            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params2x2.setMargins(0, 0, 0, 0);
                            layout2x1.addView(textView2x1, params2x2);

                            Builder dialogBuilder = new Builder(
                                    Monitoring.this);
                            dialogBuilder
                                    .setView(layout)
                                    .setNegativeButton(
                                            getString(
                                                    R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            getString(
                                                    R.string.confirm),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    sendCommand(
                                                            "V6_MODE",
                                                            "360",
                                                            1);

                                                    dialog.dismiss();
                                                    alertDialog.dismiss();
                                                    alertDialog2.dismiss();
                                                }
                                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    });

                    // The custom row asks for minutes, checks the range, then asks for a final
                    // confirmation before sending.
                    customRow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            LinearLayout layout = new LinearLayout(
                                    Monitoring.this);
                            layout.setOrientation(LinearLayout.VERTICAL);

                            // Title
                            RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                            layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                            LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params1x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout1x1, params1x1);

                            TextView textView1x1 = new TextView(Monitoring.this);
                            textView1x1.setText(R.string.upload_interval_V6);
                            textView1x1.setTextColor(Color.WHITE);
                            textView1x1.setTextSize(22);
                            RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params1x2.setMargins(0, 0, 0, 0);
                            layout1x1.addView(textView1x1, params1x2);

                            RelativeLayout layout2x1 = new RelativeLayout(Monitoring.this);
                            LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                            params2x1.setMargins(0, 0, 0, 0);
                            layout.addView(layout2x1, params2x1);

                            EditText minutesEdit = new EditText(Monitoring.this);
                            minutesEdit.setFocusable(true);
                            minutesEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                            // Prefilled with the current V6 value. That may be a mode value such
                            // as "1" or "10" when the device is not in standby yet.
                            minutesEdit.setText(v6Mode);
                            minutesEdit.setHint(R.string.super_long_standby_mode_placeHolder);
                            minutesEdit.setTextSize(20);
                            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                            params2x2.setMargins(0, 0, 0, 0);
                            layout2x1.addView(minutesEdit, params2x2);

                            Builder dialogBuilder = new Builder(
                                    Monitoring.this);
                            dialogBuilder
                                    .setView(layout)
                                    .setNegativeButton(
                                            getString(
                                                    R.string.cancel),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            })
                                    .setPositiveButton(
                                            getString(R.string.confirm),
                                            new DialogInterface.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which)
                                                {
                                                    // Empty input shows the first hint. Values outside
                                                    // 30 to 720 show the second: 25 is rejected, 30 and
                                                    // 720 pass on to confirmation.
                                                    if(minutesEdit.getText().toString() != null && minutesEdit.getText().toString().trim().length() > 0){
                                                        if(Integer.valueOf(minutesEdit.getText().toString()) > 720 || Integer.valueOf(minutesEdit.getText().toString()) < 30){
                                                            Toast.makeText(Monitoring.this, R.string.long_standby_model_PS2, 3000).show();
                                                        }else{
                                                            LinearLayout layout = new LinearLayout(
                                                                    Monitoring.this);
                                                            layout.setOrientation(LinearLayout.VERTICAL);

                                                            // Title
                                                            RelativeLayout layout1x1 = new RelativeLayout(Monitoring.this);
                                                            layout1x1.setBackgroundColor(Color.rgb(63, 158, 255));
                                                            LinearLayout.LayoutParams params1x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                                                            params1x1.setMargins(0, 0, 0, 0);
                                                            layout.addView(layout1x1, params1x1);

                                                            TextView textView1x1 = new TextView(Monitoring.this);
                                                            textView1x1.setText(R.string.super_long_standby_mode);
                                                            textView1x1.setTextColor(Color.WHITE);
                                                            textView1x1.setTextSize(22);
                                                            RelativeLayout.LayoutParams params1x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                            params1x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                                                            params1x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                                                            params1x2.setMargins(0, 0, 0, 0);
                                                            layout1x1.addView(textView1x1, params1x2);

                                                            RelativeLayout layout2x1 = new RelativeLayout(Monitoring.this);
                                                            LinearLayout.LayoutParams params2x1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60), 0);
                                                            params2x1.setMargins(0, 0, 0, 0);
                                                            layout.addView(layout2x1, params2x1);

                                                            TextView textView2x1 = new TextView(Monitoring.this);
                                                            textView2x1.setTextSize(14);
                                                            textView2x1.setText(getResources().getString(R.string.V6_sure_super_long_standby1) + minutesEdit.getText().toString() + getResources().getString(R.string.minuteS) + getResources().getString(R.string.V6_sure_super_long_standby2));
                                                            RelativeLayout.LayoutParams params2x2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                            params2x2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
                                                            params2x2.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
                                                            params2x2.setMargins(0, 0, 0, 0);
                                                            layout2x1.addView(textView2x1, params2x2);

                                                            Builder dialogBuilder = new Builder(
                                                                    Monitoring.this);
                                                            dialogBuilder
                                                                    .setView(layout)
                                                                    .setNegativeButton(
                                                                            getString(
                                                                                    R.string.cancel),
                                                                            new DialogInterface.OnClickListener()
                                                                            {
                                                                                @Override
                                                                                public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int which)
                                                                                {
                                                                                    dialog.dismiss();
                                                                                }
                                                                            })
                                                                    .setPositiveButton(
                                                                            getString(
                                                                                    R.string.confirm),
                                                                            new DialogInterface.OnClickListener()
                                                                            {
                                                                                @Override
                                                                                public void onClick(
                                                                                        DialogInterface dialog,
                                                                                        int which)
                                                                                {
                                                                                    // The typed minutes are sent as they are, then all
                                                                                    // three windows close.
                                                                                    sendCommand(
                                                                                            "V6_MODE",
                                                                                            minutesEdit.getText().toString(),
                                                                                            1);

                                                                                    dialog.dismiss();
                                                                                    alertDialog.dismiss();
                                                                                    alertDialog2.dismiss();
                                                                                }
                                                                            });
                                                            dialogBuilder.create();
                                                            dialogBuilder.show();
                                                        }
                                                    }else{
                                                        Toast.makeText(Monitoring.this, R.string.long_standby_model_PS1, 3000).show();
                                                    }
                                                    // The entry window closes in every case; a valid
                                                    // value leaves its new confirmation window open.
                                                    dialog.dismiss();
                                                }
                                            });
                            dialogBuilder.create();
                            dialogBuilder.show();
                        }
                    });

                    intervalCancelRow.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // This cancel row closes only the interval window, which leaves the
                            // mode window open.
                            alertDialog2.dismiss();
                        }
                    });
                }
            });

            relativeLayoutCancel.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The cancel row of the main window just closes it.
                    alertDialog.dismiss();
                }
            });
        }
        else
        {
            // dialogType 0 means no settings reply with mode keys has arrived for this device, so
            // the general settings screen opens instead.
            startActivity(new Intent(this, Setting.class));
        }
    }

    /**
     * Stops location-driven map moves and ends the tick loop before the map fragment pauses.
     */
    @Override
    protected void onPause()
    {
        resumed = false;
        if (refreshThread != null)
            refreshThread.interrupt();
        mapFragment.onPause();
        super.onPause();
    }

    /**
     * Shows the distance between the user and the followed device, or hides the line when either
     * position is missing or the fix has a coordinate of 0 or -1.
     */
    private void updateDistance()
    {
        if (deviceLocation == null
                || myLocation == null
                || myLocation.getLatitude() == 0 || myLocation.getLongitude() == 0
                || myLocation.getLatitude() == -1 || myLocation.getLongitude() == -1)
        {
            findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
            double distance = DistanceUtil.distanceBetween(deviceLocation.getLatitude(),
                    deviceLocation.getLongitude(), myLocation.getLatitude(),
                    myLocation.getLongitude());
            // Distances above 3,000,000 hide the line. Under 1000 the value is shown whole;
            // otherwise it is divided by 1000 and truncated, so 2500 shows 2.
            if (distance <= 3000000)
            {
                if(distance<1000)
                    ((TextView) findViewById(R.id.textView_distance))
                            .setText(getResources().getString(
                                    R.string.distance_between_you_and_car)
                                    + " " + (int) distance + "");
                else
                    ((TextView) findViewById(R.id.textView_distance))
                            .setText(getResources().getString(
                                    R.string.distance_between_you_and_car)
                                    + " " + (int) (distance/1000) + "");
            }
            else
            {
                findViewById(R.id.linearLayout_distance).setVisibility(
                        View.GONE);
            }
        }
    }

    /**
     * Restarts polling: one tick is sent at once, then a new thread sends one tick per second
     * until onPause interrupts it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        // The countdown is set to 1 so the tick sent right away polls at once. Example: the first
        // tick brings 1 to 0, polls and resets to 15; the thread's own first tick then brings it
        // to 14.
        refreshCountdown = 1;
        refreshHandler.sendEmptyMessage(0);
        // A new thread is made on every resume because the previous one ended when it was
        // interrupted.
        refreshThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    while (true)
                    {
                        refreshHandler.sendEmptyMessage(0);
                        Thread.sleep(1000);
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        });
        refreshThread.start();
        mapFragment.onResume();
    }

    /**
     * Makes a device current: follows its marker, refreshes its popup, saves it in AppSettings,
     * reloads its settings and starts an address lookup. An id with no marker does nothing.
     */
    public void selectDevice(int deviceId)
    {
        Marker2 marker = markerMap.get(deviceId);
        if (marker != null)
        {
            selectedMarker = marker;
            // The followed position comes from the marker, so it is the position drawn in the last
            // data pass.
            deviceLocation = selectedMarker.getPosition();
            mapFragment.refreshInfoWindow(selectedMarker);
            // The address is cleared and marked pending so updateAddress shows the loading text
            // and looks up this device even if its position matches the last one.
            addressText.setText("");
            addressPending = true;

            addressLayout.setVisibility(View.VISIBLE);

            // Looks the device up by the id stored in the marker. Without a stored copy the method
            // stops here, leaving AppSettings on the previous device.
            DeviceLocation device = deviceMap.get(Integer.parseInt(marker
                    .getUuid()));
            if (device == null)
                return;
            // The chosen device's id, name, center phone and model are saved. sendCommand takes
            // its DeviceID from the saved id, so later commands go to this device.
            AppSettings.getInstance(Monitoring.this).setDeviceId(device.id);
            AppSettings.getInstance(Monitoring.this).setDeviceName(
                    device.name);
            AppSettings.getInstance(Monitoring.this).setCenterPhone(
                    device.centerPhone);
            AppSettings.getInstance(Monitoring.this).setModel(device.model);

            // Reloads the mode settings so the map button opens the dialog that fits this device.
            loadDeviceSettings(device.id);

            // accOn 1 saves true; 0, the default when the reply had no value, and any other value
            // save false.
            if (device.accOn == 1)
                AppSettings.getInstance(Monitoring.this).setAccOn(true);
            else
                AppSettings.getInstance(Monitoring.this).setAccOn(false);
            boolean exist = false;
            // Scans the cached array for an entry whose integer field equals the saved device id.
            // The first match supplies sendCommand, and a malformed entry is printed and skipped.
            for (int i = 0; i < Application.getCachedArray().length(); i++)
            {
                try
                {
                    JSONObject cachedDevice = Application.getCachedArray()
                            .getJSONObject(i);
                    if (AppSettings.getInstance(Monitoring.this).getDeviceId() == cachedDevice
                            .getInt(""))
                    {
                        AppSettings.getInstance(Monitoring.this).setSendCommand(
                                cachedDevice.getString("sendCommand"));
                        exist = true;
                        break;
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            // With no match, a default command string is saved so no value from the previous
            // device is left behind.
            if (!exist)
            {
                AppSettings.getInstance(Monitoring.this).setSendCommand(
                        "0-0-0-0-0");
            }
            updateAddress(deviceLocation);
        }
    }

    // Reads the device's mode settings; the keys present decide which mode dialog is shown
    private void loadDeviceSettings(int deviceId)
    {
        // The device shown before keeps no dialog or mode here; none opens until this reply
        dialogType = 0;
        // Empty strings are the no-setting state. If the reply lacks a mode key, that string stays
        // empty, and, for example, the V5 dialog then falls into its custom branch.
        v2Mode = v5Mode = v6Mode = "";

        // Shows the loading text while waiting. The reply goes to the listener added below, not to
        // the activity's notifyListeners.
        WebServiceRequest webServiceRequest = new WebServiceRequest(
                this, 0, (String) getResources().getText(
                R.string.loading), "GetDeviceSetInfo");
        HashMap<String, Object> propertySets = new HashMap<String, Object>();
        propertySets.put("DeviceID", deviceId);

        webServiceRequest
                .addListener(new WebServiceRequest.ResponseListener()
                {

                    @Override
                    public void notifyListeners(String action,
                                                int requestCode, String result)
                    {
                        try
                        {
                            JSONObject settingObj = new JSONObject(result);
                            // Keys are read only when state is 0. Groups are checked V2, then V5,
                            // then V6, so a reply with both V2 and V6 keys ends with dialogType
                            // 5028.
                            int state = settingObj.getInt("state");
                            if (state == 0)
                            {
                                if (settingObj.has("V2_TIMER"))
                                {
                                    v2Timer = settingObj
                                            .getString("V2_TIMER");
                                    dialogType = 5023;
                                }
                                if (settingObj.has("V2_MODE"))
                                {
                                    v2Mode = settingObj.getString("V2_MODE");
                                    dialogType = 5023;
                                }
                                if (settingObj.has("V5_TIMER"))
                                {
                                    v5Timer = settingObj
                                            .getString("V5_TIMER");
                                    dialogType = 5026;
                                }
                                if (settingObj.has("V5_MODE"))
                                {
                                    v5Mode = settingObj.getString("V5_MODE");
                                    dialogType = 5026;
                                }
                                if (settingObj.has("V6_TIMER"))
                                {
                                    v6Timer = settingObj
                                            .getString("V6_TIMER");
                                    dialogType = 5028;
                                }
                                if (settingObj.has("V6_MODE"))
                                {
                                    v6Mode = settingObj.getString("V6_MODE");
                                    dialogType = 5028;
                                }
                            }
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                });

        // The reply arrives later. Until then dialogType stays 0, so the map button opens Setting.
        webServiceRequest.execute(propertySets);

    }

    /**
     * Second step for V2 devices: modePosition is the mode chosen in the first window (0
     * real-time, 1 smart, 2 super long standby) and timerValue is the current interval. Confirm
     * sends V2_MODE as "flag,minutes".
     */
    private void showIntervalDialog(int modePosition, String timerValue)
    {
        dialogLayout = new LinearLayout(Monitoring.this);

        dialogLayout.setOrientation(LinearLayout.VERTICAL);

        String[] modes = {
                getResources().getString(R.string.one_minute),
                getResources().getString(R.string.ten_minutes),
                getResources().getString(R.string.an_hour),
                getResources().getString(R.string.customer)};

        String[] interval = {
                getResources().getString(R.string.an_hour),
                getResources().getString(R.string.three_hours),
                getResources().getString(R.string.customer)};

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, modes);

        ArrayAdapter<String> intervalAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, interval);

        modeSpinner = new Spinner(this);
        intervalSpinner = new Spinner(this);
        modeSpinner.setAdapter(modeAdapter);
        intervalSpinner.setAdapter(intervalAdapter);

        customIntervalEdit = new EditText(Monitoring.this);
        customIntervalEdit.setHint(getResources().getString(R.string.custom_mode_des));
        customIntervalEdit.setFocusable(true);
        customIntervalEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The custom minutes field starts hidden and is added in every case. It appears only when
        // the custom interval is chosen or preset.
        customIntervalEdit.setVisibility(View.GONE);

        realTimeModeText = new TextView(this);
        FrameLayout.LayoutParams frLP = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        frLP.setMargins(
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        this.getResources().getDisplayMetrics()),
                0,
                (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10,
                        this.getResources().getDisplayMetrics()),
                0);
        realTimeModeText.setLayoutParams(frLP);
        realTimeModeText
                .setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        realTimeModeText.setTextColor(Color.RED);
        // Real-time shows a red confirmation text. Smart mode shows only the title. Super long
        // standby shows the interval spinner with its explanation below.
        if (modePosition == 0)
        {
            realTimeModeText.setText(getResources().getString(
                    R.string.sure_real_time_online_mode));
            modeTitle = getResources().getString(R.string.real_time_online_mode_V6);
            dialogLayout.addView(realTimeModeText);
        }
        else if (modePosition == 1)
        {
            modeTitle = getResources().getString(R.string.smart_power_saving_mode);
        }
        else
        {
            modeTitle = getResources().getString(R.string.super_long_standby_mode);
            realTimeModeText.setText(getResources().getString(R.string.sure_super_long_standby_mode));

            // The preset follows the current interval: "60" selects one hour, "180" three hours,
            // and anything else selects custom with the field visible.
            if("60".equals(timerValue)){
                intervalSpinner.setSelection(0);
            } else if("180".equals(timerValue)){
                intervalSpinner.setSelection(1);
            } else{
                customIntervalEdit.setHint(getResources().getString(R.string.super_long_standby_mode_placeHolder));
                customIntervalEdit.setVisibility(View.VISIBLE);
                intervalSpinner.setSelection(2);
            }

            dialogLayout.addView(intervalSpinner);
            dialogLayout.addView(realTimeModeText);
        }
        dialogLayout.addView(customIntervalEdit);

        modeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                    case 1:
                    case 2:
                        customIntervalEdit.setVisibility(View.GONE);
                        break;
                    case 3:
                        customIntervalEdit.setVisibility(View.VISIBLE);
                        customIntervalEdit.setHint(getResources().getString(R.string.custom_mode_des));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        // The custom field appears only for the custom item of the interval spinner and hides
        // again for the fixed ones.
        intervalSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                switch (position)
                {
                    case 0:
                    case 1:
                        customIntervalEdit.setVisibility(View.GONE);
                        break;
                    case 2:
                        customIntervalEdit.setVisibility(View.VISIBLE);
                        customIntervalEdit.setHint(getResources().getString(R.string.super_long_standby_mode_placeHolder));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        dialogBuilder = new Builder(this);
        dialogBuilder
                .setTitle(modeTitle)
                .setView(dialogLayout)
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(getString(R.string.confirm),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Real-time uses 60 minutes and smart uses 10. Super long standby
                                // takes 60 or 180 from the spinner, or the custom value.
                                if (modePosition == 0){
                                    selectedInterval = 60;
                                }
                                else if(modePosition == 1){
                                    selectedInterval = 10;
                                }
                                else{
                                    int intervalPosition = intervalSpinner.getSelectedItemPosition();
                                    switch (intervalPosition)
                                    {
                                        case 0:
                                            selectedInterval = 60;
                                            break;
                                        case 1:
                                            selectedInterval = 180;
                                            break;
                                    }
                                    // A custom value must be between 30 and 720 inclusive. For
                                    // example, 20 shows the range hint and nothing is sent.
                                    if (intervalPosition == 2 && !TextUtils.isEmpty(customIntervalEdit.getText()))
                                    {
                                        selectedInterval = Integer
                                                .valueOf(customIntervalEdit.getText().toString());

                                        if (Integer.valueOf(customIntervalEdit.getText().toString()) < 30 || Integer.valueOf(customIntervalEdit.getText().toString()) > 720)
                                        {
                                            Toast.makeText(Monitoring.this,
                                                    getResources().getString(R.string.super_long_standby_mode_placeHolder),
                                                    Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    }
                                    else if(intervalPosition == 2 && (customIntervalEdit.getText().toString() == null || customIntervalEdit.getText().toString().length() == 0 )){
                                        Toast.makeText(Monitoring.this,
                                                getResources().getString(R.string.upload_interval_null),
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                // Real-time is sent with flag 0 and the other two modes with flag
                                // 1, for example "0,60", "1,10" or "1,180". These are the pairs
                                // that showModeDialog decodes.
                                if (modePosition == 0)
                                {
                                    sendCommand("V2_MODE", "0," + selectedInterval, 1);
                                }
                                else if(modePosition == 1)
                                {
                                    sendCommand("V2_MODE", "1," + selectedInterval, 1);
                                }
                                else
                                {
                                    sendCommand("V2_MODE", "1," + selectedInterval, 1);
                                }
                            }
                        });
        dialogBuilder.create();
        dialogBuilder.show();
    }

    /**
     * Sends one device command to the device id saved in AppSettings. Its own listener turns the
     * error codes -1 to -5 into toasts; any other reply shows nothing.
     */
    private void sendCommand(String commandType, final String value, final int index)
    {
        this.commandType = commandType;

        WebServiceRequest webServiceRequest = new WebServiceRequest(
                this, index,
                true, "SendCommandByAPP");
        HashMap<String, Object> propertySets = new HashMap<String, Object>();
        propertySets
                .put("", "");
        propertySets.put("DeviceID", AppSettings
                .getInstance(Monitoring.this).getDeviceId());
        propertySets.put("CommandType", commandType);
        propertySets.put("Model", 0);
        // value is passed through unchanged, for example "1,10" for V2 or a minute count for V5
        // and V6.
        propertySets.put("Paramter", value);

        webServiceRequest
                .addListener(new WebServiceRequest.ResponseListener()
                {
                    @Override
                    public void notifyListeners(String action, int requestCode, String result)
                    {
                        if (result.equals("-1"))
                            Toast.makeText(Monitoring.this,
                                    R.string.device_notexist, 3000)
                                    .show();
                        else if (result.equals("-2"))
                            Toast.makeText(Monitoring.this,
                                    R.string.device_offline, 3000)
                                    .show();
                        else if (result.equals("-3"))
                            Toast.makeText(Monitoring.this,
                                    R.string.command_send_failed,
                                    3000).show();
                        else if (result.equals("-4"))
                            Toast.makeText(Monitoring.this,
                                    R.string.command_invalid, 3000)
                                    .show();
                        else if (result.equals("-5"))
                            Toast.makeText(Monitoring.this,
                                    R.string.commandsave, 3000)
                                    .show();
                    }
                });

        webServiceRequest.execute(propertySets);
    }

    /**
     * Request code 0 carries the monitor reply, which is parsed into devices and handed to
     * dataHandler. Any other code carries an address text from the server lookup.
     */
    @Override
    public void notifyListeners(String action, int requestCode, String result)
    {
        if (requestCode == 0)
        {
            try
            {
                JSONObject response = new JSONObject(result);
                // The list is cleared before parsing. If a JSONException stops parsing midway,
                // devices keeps only the entries read so far and neither the adapter nor
                // dataHandler is notified.
                devices.clear();
                JSONArray array = response.getJSONArray("devices");
                for (int i = 0, size = array.length(); i < size; i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    DeviceLocation device = new DeviceLocation();
                    device.id = object.getInt("");
                    if(object.has("")){
                        device.accOn = object.getInt("");
                    }
                    else{
                        device.accOn=0;
                    }
                    device.name = object.getString("name");
                    device.positionTime = object.getString("positionTime");
                    device.lng = Double.parseDouble(object.getString("lng"));
                    device.lat = Double.parseDouble(object.getString("lat"));
                    device.course = object.getString("course");
                    device.speed = Double.parseDouble(object.getString("speed"));
                    device.gps = object.getInt("isGPS");
                    device.model = object.getInt("model");
                    device.stop = object.getInt("isStop") == 1;
                    device.parkingMinutes = object.getString("");
                    device.statusNote = "";

                    // Battery is set only when present; otherwise the DeviceLocation default
                    // stays.
                    if(object.has("battery")){
                        device.battery = object.getInt("battery");
                    }

                    // The status may carry a note after a dash
                    if (object.getString("status").indexOf("-") >= 0)
                    {
                        // Example: "2-charging" gives status 2 and the note "charging"; "2-a-b"
                        // keeps only "a". A status without a dash is read as a plain integer.
                        String[] parts = object.getString("status").split(
                                "-");
                        device.status = Integer.parseInt(parts[0]);
                        if (parts.length > 1)
                            device.statusNote = parts[1];
                    }
                    else
                        device.status = object.getInt("status");
                    devices.add(device);
                }

                // The list is notified first, then dataHandler is posted; the marker pass runs
                // later on the main thread.
                adapter.notifyDataSetChanged();
                dataHandler.sendEmptyMessage(0);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            // An empty address reply is ignored, which keeps the loading text.
            if (result.length() > 0)
            {
                addressLayout.setVisibility(View.VISIBLE);
                addressText.setText(AppSettings.getInstance(Monitoring.this)
                        .getUserName()
                        + ":"
                        + result);
            }
        }
    }

    /**
     * A first back press, with no repeat, opens the exit dialog. Every back press returns true, so
     * the default finish never runs, and other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            showExitDialog();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Asks before leaving. Confirming clears the cached model lists and the saved device id, then
     * finishes every activity, and stops the Alert service when alerts are disabled.
     */
    protected void showExitDialog()
    {
        Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.sure_to_exit);
        builder.setTitle(R.string.notice);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        dialog.dismiss();
                        Application.models = new ArrayList<>();
                        Application.modelsById = new HashMap<>();
                        AppSettings.getInstance(Monitoring.this).clearDeviceId("");
                        Application.getInstance().finishAllActivities();
                        if(!AppSettings.getInstance(Monitoring.this).isAlertEnabled()){
                            Intent intent = new Intent();
                            intent.setClass(Monitoring.this,Alert.class);
                            stopService(intent);
                        }

                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which)
                    {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Converts dp to pixels and adds 0.5 to round to the nearest pixel. Example: 60 dp at density
     * 1.33 is 79.8, plus 0.5 gives 80, where plain truncation would give 79.
     */
    public int dpToPx(float dp) {

        return (int) (dp * this.getResources().getDisplayMetrics().density + 0.5f);

    }

    /**
     * Tapping a marker follows that device in mode 2. selectedIndex is reset to -1, so the
     * next-device button starts again from the first device.
     */
    @Override
    public void onMarkerClick(Marker2 marker)
    {
        displayMode = 2;
        selectedIndex = -1;
        personCheckBox.setChecked(false);
        deviceCheckBox.setVisibility(View.GONE);
        findViewById(R.id.btn_device).setVisibility(View.VISIBLE);
        selectDevice(Integer.parseInt(marker.getUuid()));
        MapStatus2 mapStatus = new MapStatus2();
        // Only the center changes here, so the current zoom is kept, unlike the list and button
        // handlers, which zoom to 16.
        mapStatus.setCenter(marker.getPosition());
        mapFragment.setMapStatus(mapStatus);

    }

}
