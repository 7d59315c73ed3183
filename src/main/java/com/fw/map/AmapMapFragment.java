/*
 * Hosts an AMap map in a child MapFragment and drives it through the MapController methods:
 * callers add markers and polylines, move the camera and pick a base layer, then get status,
 * location, geocode and click callbacks through the listeners they set. Items are kept by uuid in
 * itemsById, and each drawn AMap Marker is mapped back to its Marker2 in markerItems so that click
 * callbacks can report the caller's item. setMapType also sets coordinateType, which decides for
 * every point drawn or reported afterwards whether a GeoPoint's Wgs or Gcj values are used. Each
 * finished camera move is copied into mapStatus and passed to the status listener once a 100 ms
 * timer has posted through a Handler, while location fixes come from an AMapLocationClient that
 * runs between AMap's activate and deactivate calls. Nothing is drawn before onActivityCreated,
 * which creates the map and then registers for sticky EventBus events that swap the info-window
 * adapter between title, track and monitor layouts.
 */
package com.fw.map;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.maps.model.TileOverlay;
import com.amap.api.maps.model.TileOverlayOptions;
import com.fw.gps.pnkj.R;
import com.fw.gps.pnkj.bean.DeviceInfo;
import com.fw.gps.pnkj.activity.DeviceHistory;
import com.fw.gps.pnkj.model.ItemList;
import com.fw.gps.pnkj.model.Placeholder;
import com.fw.gps.pnkj.model.Record;
import com.fw.gps.util.AppSettings;
import com.fw.gps.util.Application;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AmapMapFragment extends BaseMapFragment implements AMapLocationListener, AMap.OnCameraChangeListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerClickListener, LocationSource, MapController {
    /**
     * Application context taken in the constructor; the geocoder, resources, location client and
     * tile providers use it instead of the activity.
     */
    private Context context;
    /**
     * Set to 1 when setMapType picks layer 5 and to 2 for layers 3 and 4. A value of 1 means every
     * LatLng is built from the Wgs getters and every GeoPoint read back from the map is created
     * with 1; any other value, including the initial 0 before setMapType runs, uses the Gcj
     * getters and 2.
     */
    private int coordinateType;

    /**
     * Both handlers are created with the looper of the thread that constructs the fragment, and
     * the background threads below use them to get results back onto it.
     */
    private Handler mapStatusHandler;
    private Handler geocodeHandler;
    /**
     * Last known camera state. onCameraChangeFinish and getMapStatus fill it in, setZoom updates
     * its zoom and setMapStatus replaces the whole object; the same instance is handed to the
     * status listener, so a caller keeping it sees later changes.
     */
    private MapStatus2 mapStatus = new MapStatus2();
    private OnMapStatusChangedListener mapStatusChangedListener;
    private OnMapLoadedListener mapLoadedListener;
    private OnMyLocationListener myLocationListener;
    private OnPopClickListener popClickListener;
    private OnGeocodeListener geocodeListener;
    private OnButtonListener buttonListener;
    /**
     * Every overlay item added so far, keyed by uuid. addMarker and addPolyline look up the
     * earlier item under the same uuid to update or replace what is drawn, and the item's tag
     * holds the AMap object drawn for it.
     */
    private ConcurrentMap<String, Overlay2> itemsById;
    /**
     * Reverse lookup from a drawn AMap Marker to the Marker2 it was created for, used by
     * onMarkerClick and onInfoWindowClick; polylines are never stored here.
     */
    private ConcurrentMap<Marker, Marker2> markerItems;

    /**
     * Pending debounce timer started by onCameraChangeFinish; null when no notification is
     * waiting.
     */
    private Timer cameraTimer;
    private Button settingButton;
    private Button historyButton;


    private AMap aMap;
    private MyLocationStyle locationStyle;
    private AMapLocationClient locationClient;
    private LocationSource.OnLocationChangedListener locationListener;
    private AMapLocationClientOption locationOption;
    /**
     * The six tile overlays are created lazily the first time their layer is chosen and afterwards
     * only switched visible or hidden; clearOverlays sets them back to null so they are rebuilt.
     */
    private TileOverlay googleStandardOverlay;
    private TileOverlay googleSatelliteOverlay;
    private TileOverlay tiandiStandardOverlay;
    private TileOverlay tiandiSatelliteOverlay;
    private TileOverlay tiandiStandardMarkOverlay;
    private TileOverlay tiandiSatelliteMarkOverlay;
    /**
     * Opaque polygon covering the whole world at zIndex 1, shown beneath the tile overlays (zIndex
     * 50 and 60) so the built-in map does not show through gaps between tiles.
     */
    private Polygon maskPolygon;
    /**
     * Marker drawn at the user's position while compassEnabled is on, turned with the camera
     * bearing by onCameraChange and onLocationChanged.
     */
    private Marker compassMarker;
    /**
     * Marker whose info window is open; onCameraChange reopens it on every camera step so the
     * window stays with it, and the show, update and refresh methods hide the previous one before
     * switching.
     */
    private Marker selectedMarker = null;
    /**
     * Texture shared by every arrow-textured polyline, created on first use and recycled in
     * onDestroy.
     */
    BitmapDescriptor arrowIcon;
    /**
     * 0, 1 or 2, recorded by showInfoWindow, updateInfoWindow and refreshInfoWindow and by the
     * EventBus handlers; addMarker reopens the selected marker's window through the method that
     * matches it.
     */
    int infoWindowMode;

    /**
     * Wanted state for the my-location layer, kept even while aMap is null and applied again in
     * onActivityCreated and onResume.
     */
    private boolean myLocationEnabled;
    private boolean compassEnabled;
    private int mapLayerType;
    /**
     * Read from AppSettings in onCreateView and compared by the info-window adapters when
     * labelling the settings button.
     */
    private int deviceType = 0;

    /**
     * Details of one device from the latest Record event, drawn by TrackInfoWindowAdapter; each
     * field keeps its earlier value when the event carries an empty one.
     */
    private String deviceName;
    private String power;
    private int powerLevel;
    private String deviceNote;
    /**
     * Device list from the latest non-empty ItemList event; MonitorInfoWindowAdapter picks an
     * entry by comparing its index with the marker title.
     */
    private List<DeviceInfo> deviceItems = new ArrayList<>();

    /**
     * Sets up the two handlers, initialises the maps SDK with the application context and creates
     * the lookup maps; the AMap instance itself does not exist until onActivityCreated.
     */
    public AmapMapFragment() {
        // Receives the empty message posted by the debounce timer in onCameraChangeFinish and
        // hands the shared mapStatus to the listener on this handler's thread, because the
        // TimerTask itself runs on the timer's own thread.
        mapStatusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (Application.isDebug) {
                    Log.i("MapView", "GDMapView.OnFMapStatusChanged:" + mapStatus.toString());
                }
                if (mapStatusChangedListener != null) {
                    mapStatusChangedListener.onMapStatusChanged(mapStatus);
                }
            }
        };
        // Reverse-geocode results from the worker thread in reverseGeocode are delivered here as an
        // address string in msg.obj. Any exception thrown by the listener is caught and printed,
        // so it never reaches the looper.
        geocodeHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {
                    super.handleMessage(msg);
                    if (geocodeListener != null) {
                        geocodeListener.onGeocode((String) msg.obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        context = Application.getInstance();
        // A RemoteException from initialisation is only printed; construction continues and the
        // map is still created later.
        try {
            MapsInitializer.initialize(context);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        itemsById = new ConcurrentHashMap<>();
        markerItems = new ConcurrentHashMap<>();
    }

    public static AmapMapFragment newInstance() {
        return new AmapMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the container layout is inflated here; the map fragment is put into it in
        // onActivityCreated.
        View view = inflater.inflate(R.layout.fmapview_gaode, container, false);

        deviceType = AppSettings.getInstance(context).getDeviceType();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The AMap instance is taken from the new child MapFragment straight after the replace is
        // committed, and every later drawing call goes through this aMap field.
        MapFragment mapFragment = new MapFragment();
        FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
        transaction.replace(R.id.gdMapView, mapFragment);
        transaction.commit();
        aMap = mapFragment.getMap();

        // Default adapter showing the marker title; the sticky EventBus handlers may replace it
        // with the track or monitor layout.
        aMap.setInfoWindowAdapter(new TitleInfoWindowAdapter());//初始化界面

        // The fragment receives the camera, marker-click, info-window and location-source
        // callbacks itself; enabling my-location later makes AMap call activate on this
        // LocationSource.
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setLocationSource(this);
        aMap.setMapTextZIndex(3);
        // Applies state that callers set before the map existed: the my-location flag and the
        // stored camera status.
        setMyLocationEnabled(myLocationEnabled);
        if (mapStatus != null) {
            setMapStatus(mapStatus);
        }

        // Fires only after the map is wired up, so the listener can draw on it straight away.
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }

        // Registered last because sticky events are delivered during registration and their
        // handlers call aMap, which is set by this point.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        // The flag is stored even without a map so onActivityCreated and onResume can apply it
        // later.
        myLocationEnabled = enabled;
        if (aMap != null) {
            aMap.setMyLocationEnabled(myLocationEnabled);
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        // Turning the compass on only sets the flag, and the marker appears with the next location
        // fix; turning it off removes any existing marker at once.
        compassEnabled = enabled;
        if (!compassEnabled) {
            if (compassMarker != null) {
                compassMarker.remove();
                compassMarker = null;
            }
        }
    }

    @Override
    public void setOnFMapStatusChangedListener(OnMapStatusChangedListener onMapStatusChangedListener) {
        // Each setter keeps a single listener and a later call replaces the earlier one; passing
        // null turns that callback off, since every use checks for null first.
        this.mapStatusChangedListener = onMapStatusChangedListener;
    }

    @Override
    public void setOnFMapLoadedListener(OnMapLoadedListener onFMapLoadedListener) {
        mapLoadedListener = onFMapLoadedListener;
    }

    @Override
    public void setOnFMyLocationListener(OnMyLocationListener onMyLocationListener) {
        myLocationListener = onMyLocationListener;
    }

    @Override
    public void setOnPopClickListener(OnPopClickListener onPopClickListener) {
        popClickListener = onPopClickListener;
    }

    @Override
    public void setOnGeocodeListener(OnGeocodeListener onGeocodeListener) {
        geocodeListener = onGeocodeListener;
    }

    @Override
    public void setOnButtonListener(OnButtonListener onButtonListener) {
        buttonListener = onButtonListener;
    }

    @Override
    public void reverseGeocode(final GeoPoint center) {
        // Geocoder.getFromLocation blocks, so it runs on a new thread and the result goes back
        // through geocodeHandler. The Gcj values of the point are used whatever coordinateType is,
        // and when no address comes back or an IOException occurs the listener is not called at
        // all.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Geocoder coder = new Geocoder(context);

                try {
                    //返回搜索到的5条结果
                    List<Address> list = coder.getFromLocation(center.getGcjLatitude(), center.getGcjLongitude(), 5);
                    if (list.size() > 0) {
                        Message message = new Message();
                        // Only the first line of the first of up to five results is passed on.
                        message.obj = list.get(0).getAddressLine(0);
                        geocodeHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void setMapStatus(MapStatus2 status) {
        if (Application.isDebug) {
            Log.i("MapView", "GDMapView.setMapStatus:" + status.toString());
        }
        // The camera is moved by the first case that fits: both corners fit the bounds with no
        // padding; otherwise a center with a zoom above 0 sets both; otherwise a center alone
        // keeps the current zoom; otherwise a zoom alone zooms around the current target. With
        // none of these set the camera stays where it is.
        mapStatus = status;
        if (aMap != null) {
            aMap.setOnCameraChangeListener(null);
            if (mapStatus.getNortheast() != null
                    && mapStatus.getSouthwest() != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Each corner uses the Wgs getters when coordinateType is 1 and the Gcj getters
                // otherwise, matching the layer chosen in setMapType.
                builder.include(new LatLng(coordinateType == 1 ? mapStatus.getNortheast().getWgsLatitude() : mapStatus.getNortheast().getGcjLatitude(),
                        coordinateType == 1 ? mapStatus.getNortheast().getWgsLongitude() : mapStatus.getNortheast().getGcjLongitude()));
                builder.include(new LatLng(coordinateType == 1 ? mapStatus.getSouthwest().getWgsLatitude() : mapStatus.getSouthwest().getGcjLatitude(),
                        coordinateType == 1 ? mapStatus.getSouthwest().getWgsLongitude() : mapStatus.getSouthwest().getGcjLongitude()));
                aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 0));
            } else if (mapStatus.getCenter() != null && mapStatus.getZoom() > 0.0f) {
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(coordinateType == 1 ? mapStatus.getCenter().getWgsLatitude() : mapStatus.getCenter().getGcjLatitude(),
                        coordinateType == 1 ? mapStatus.getCenter().getWgsLongitude() : mapStatus.getCenter().getGcjLongitude()), mapStatus.getZoom()));
            } else if (mapStatus.getCenter() != null) {
                aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(coordinateType == 1 ? mapStatus.getCenter().getWgsLatitude() : mapStatus.getCenter().getGcjLatitude(),
                        coordinateType == 1 ? mapStatus.getCenter().getWgsLongitude() : mapStatus.getCenter().getGcjLongitude())));
            } else if (mapStatus.getZoom() > 0.0f) {
                // Zoom only: the current camera target is kept as the center.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, mapStatus.getZoom()));
            }
            aMap.setOnCameraChangeListener(this);
        }
    }

    @Override
    public void setMapType(int mapid, int subId) {
        // mapLayerType is stored even when aMap is null, but nothing else is applied then and no
        // later call replays it. Layer 3 uses AMap's own map (subId 1 normal, 2 satellite); layers
        // 4 and 5 draw tile overlays above the mask polygon, with subId 1 for the standard and 2
        // for the satellite tiles. Any other subId only updates coordinateType and, for layers 4
        // and 5, the mask and map settings.
        mapLayerType = mapid;
        if (aMap != null) {
            if (mapLayerType == 3) { // 高德自带地图
                // Coordinate type 2 makes later points use the Gcj getters; coordinateType changes
                // only while aMap exists.
                coordinateType = 2;
                if (subId == 2) {
                    if (maskPolygon != null) {
                        maskPolygon.setVisible(false);
                    }
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(false);
                    }
                    aMap.showBuildings(true);
                    aMap.showIndoorMap(false);
                    aMap.showMapText(true);
                    // Resets the logo margin that layers 4 and 5 set to -50.
                    aMap.getUiSettings().setLogoBottomMargin(0);
                    aMap.setMapType(AMap.MAP_TYPE_SATELLITE);
                } else if (subId == 1) {
                    if (maskPolygon != null) {
                        maskPolygon.setVisible(false);
                    }
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(false);
                    }
                    aMap.getUiSettings().setLogoBottomMargin(0);
                    aMap.showBuildings(true);
                    aMap.showIndoorMap(false);
                    aMap.showMapText(true);
                    aMap.setMapType(AMap.MAP_TYPE_NORMAL);
                }
            } else if (mapLayerType == 4) { // 谷歌瓦片图层
                coordinateType = 2;
                // The mask is built once and then only shown or hidden; its corners at ±90
                // latitude and ±180 longitude are passed with false so AMap does not range-check
                // them, and visible(false) keeps it hidden until a tile layer shows it.
                if (maskPolygon == null) {
                    PolygonOptions polygonOptions = new PolygonOptions().zIndex(1).visible(false)
                            .fillColor(0xFFFBF8F3).strokeWidth(0.0f)
                            .add(new LatLng(-90.0, -180.0, false), new LatLng(-90.0, 180.0, false), new LatLng(90.0, 180.0, false), new LatLng(90.0, -180.0, false));
                    maskPolygon = aMap.addPolygon(polygonOptions);
                }
                maskPolygon.setVisible(true);
                // With buildings, indoor maps and map text off, only the tile overlays and the
                // mask below them are seen.
                aMap.getUiSettings().setLogoBottomMargin(-50);
                aMap.showBuildings(false);
                aMap.showIndoorMap(false);
                aMap.showMapText(false);
                aMap.setMapType(4);

                // subId 1 hides every other overlay and shows googleStandardOverlay, creating it
                // at zIndex 50 the first time; subId 2 does the same with googleSatelliteOverlay.
                if (subId == 1) {
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(false);
                    }
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(true);
                    } else {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(50);
                        options.tileProvider(new TileProvider(context, "googlestandard", NORMAL_TILE_URL, 4));
                        googleStandardOverlay = aMap.addTileOverlay(options);
                    }
                } else if (subId == 2) {
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(false);
                    }
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(true);
                    } else {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(50);
                        options.tileProvider(new TileProvider(context, "googlesatelite", SATELLITE_TILE_URL, 4));
                        googleSatelliteOverlay = aMap.addTileOverlay(options);
                    }
                }
            } else if (mapLayerType == 5) { // 天地图
                // Layer 5 uses coordinate type 1, so points, camera targets and location fixes
                // switch to the Wgs values from here on.
                coordinateType = 1;
                if (maskPolygon == null) {
                    PolygonOptions polygonOptions = new PolygonOptions().zIndex(1).visible(false)
                            .fillColor(0xFFFBF8F3).strokeWidth(0.0f)
                            .add(new LatLng(-90.0, -180.0, false), new LatLng(-90.0, 180.0, false), new LatLng(90.0, 180.0, false), new LatLng(90.0, -180.0, false));
                    maskPolygon = aMap.addPolygon(polygonOptions);
                }
                maskPolygon.setVisible(true);
                aMap.getUiSettings().setLogoBottomMargin(-50);
                aMap.showBuildings(false);
                aMap.showIndoorMap(false);
                aMap.showMapText(false);
                aMap.setMapType(4);

                // Each mode of layer 5 uses two overlays: a base layer at zIndex 50 and a label
                // layer at zIndex 60 above it. Overlays that already exist are toggled first, then
                // any that are still null are created with default visibility.
                if (subId == 1) {
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(true);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(true);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(false);
                    }
                    if (tiandiStandardOverlay == null) {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(50);
                        options.tileProvider(new TileProvider(context, "tdtstandardbase", "https://t{$s}.tianditu.gov.cn/vec_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=vec&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY", 8));
                        tiandiStandardOverlay = aMap.addTileOverlay(options);
                    }
                    if (tiandiStandardMarkOverlay == null) {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(60);
                        options.tileProvider(new TileProvider(context, "tdtstandardmark", "https://t{$s}.tianditu.gov.cn/cva_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cva&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY", 8));
                        tiandiStandardMarkOverlay = aMap.addTileOverlay(options);
                    }
                } else if (subId == 2) {
                    if (googleStandardOverlay != null) {
                        googleStandardOverlay.setVisible(false);
                    }
                    if (googleSatelliteOverlay != null) {
                        googleSatelliteOverlay.setVisible(false);
                    }
                    if (tiandiStandardOverlay != null) {
                        tiandiStandardOverlay.setVisible(false);
                    }
                    if (tiandiStandardMarkOverlay != null) {
                        tiandiStandardMarkOverlay.setVisible(false);
                    }
                    if (tiandiSatelliteOverlay != null) {
                        tiandiSatelliteOverlay.setVisible(true);
                    }
                    if (tiandiSatelliteMarkOverlay != null) {
                        tiandiSatelliteMarkOverlay.setVisible(true);
                    }
                    if (tiandiSatelliteOverlay == null) {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(50);
                        options.tileProvider(new TileProvider(context, "tdtsatelitebase", "https://t{$s}.tianditu.gov.cn/img_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=img&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY", 8));
                        tiandiSatelliteOverlay = aMap.addTileOverlay(options);
                    }
                    if (tiandiSatelliteMarkOverlay == null) {
                        TileOverlayOptions options = new TileOverlayOptions();
                        options.zIndex(60);
                        options.tileProvider(new TileProvider(context, "tdtsatelitemark", "https://t{$s}.tianditu.gov.cn/cia_w/wmts?SERVICE=WMTS&REQUEST=GetTile&VERSION=1.0.0&LAYER=cia&STYLE=default&TILEMATRIXSET=w&FORMAT=tiles&TILECOL=%d&TILEROW=%d&TILEMATRIX=%d&tk=YOUR_TIANDITU_KEY", 8));
                        tiandiSatelliteMarkOverlay = aMap.addTileOverlay(options);
                    }
                }
            }
        }
    }

    @Override
    public void setZoom(float zoomLevel) {//添加地图缩放
        // Clamps the request into the map's range, e.g. 25 with a maximum of 20 becomes 20, and 1
        // with a minimum of 3 becomes 3.
        if (zoomLevel > aMap.getMaxZoomLevel()) {
            zoomLevel = aMap.getMaxZoomLevel();
        } else if (zoomLevel < aMap.getMinZoomLevel()) {
            zoomLevel = aMap.getMinZoomLevel();
        }
        // After clamping, a zoom equal to the current one causes no camera move and mapStatus is
        // left unchanged.
        if (zoomLevel != aMap.getCameraPosition().zoom) {
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(aMap.getCameraPosition().target, zoomLevel));
            mapStatus.setZoom(zoomLevel);
        }
    }

    @Override
    public MapStatus2 getMapStatus() {
        // The live camera is read only when the center or a corner is missing; otherwise the
        // stored status, kept current by onCameraChangeFinish, is returned as it is.
        if (aMap != null && (mapStatus == null || mapStatus.getCenter() == null ||
                mapStatus.getNortheast() == null || mapStatus.getSouthwest() == null)) {
            // The corners come from the visible region and the center from the camera target, each
            // created with 1 for coordinate type 1 and 2 otherwise, so they match how points were
            // drawn.
            GeoPoint northEast = new GeoPoint(coordinateType == 1 ? 1 : 2, aMap.getProjection().
                    getVisibleRegion().latLngBounds.northeast.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
            GeoPoint southWest = new GeoPoint(coordinateType == 1 ? 1 : 2, aMap.getProjection().
                    getVisibleRegion().latLngBounds.southwest.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
            GeoPoint center = new GeoPoint(coordinateType == 1 ? 1 : 2, aMap.getCameraPosition().target.latitude, aMap.getCameraPosition().target.longitude);

            mapStatus.setZoom(aMap.getCameraPosition().zoom);
            mapStatus.setCenter(center);
            mapStatus.setNortheast(northEast);
            mapStatus.setSouthwest(southWest);
        }
        return mapStatus;
    }

    @Override
    public float getMaxZoomLevel() {
        // Both zoom limits are read from the map on each call and are the same bounds setZoom
        // clamps against.
        return aMap.getMaxZoomLevel();
    }//最大缩放级别

    @Override
    public float getMinZoomLevel() {
        return aMap.getMinZoomLevel();
    }//最小缩放级别

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the location client, the shared arrow texture and the EventBus registration;
        // the isRegistered check covers a fragment destroyed before onActivityCreated registered
        // it.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        if (arrowIcon != null) {
            arrowIcon.recycle();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Turns the my-location layer off and stops updates through deactivate, while
        // myLocationEnabled keeps the caller's choice for onResume.
        if(aMap != null) {
            aMap.setMyLocationEnabled(false);
        }
        deactivate();
    }

    @Override
    public void onResume() {
        super.onResume();

        // locationStyle is cleared so the next activate builds and applies a fresh style; turning
        // my-location back on leads AMap to call activate again.
        locationStyle = null;
        if(aMap != null) {
            aMap.setMyLocationEnabled(myLocationEnabled);
        }
    }


    @Override
    public void onCameraChange(CameraPosition position) {
        // Called many times during a move: the built-in compass is shown only while the map is
        // rotated, the compass marker turns with the bearing, and the selected info window is
        // shown again so it keeps up with its marker.
        if (position.bearing != 0) {
            aMap.getUiSettings().setCompassEnabled(true);
        } else {
            aMap.getUiSettings().setCompassEnabled(false);
        }
        if (compassMarker != null) {
            compassMarker.setRotateAngle(position.bearing);
        }
        if (selectedMarker != null) {
            selectedMarker.showInfoWindow();
        }
    }//地图移动时调用


    @Override
    public void onCameraChangeFinish(CameraPosition position) {//地图移动完成后调用
        // The settled camera is written into mapStatus at once, but the listener is told through a
        // 100 ms timer. A finish arriving within 100 ms cancels the earlier timer, so a burst of
        // moves gives one notification; e.g. finishes at 0 ms and 60 ms give a single message at
        // about 160 ms.
        GeoPoint northEast = new GeoPoint(coordinateType == 1 ? 1 : 2, aMap.getProjection().
                getVisibleRegion().latLngBounds.northeast.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.northeast.longitude);
        GeoPoint southWest = new GeoPoint(coordinateType == 1 ? 1 : 2, aMap.getProjection().
                getVisibleRegion().latLngBounds.southwest.latitude, aMap.getProjection().getVisibleRegion().latLngBounds.southwest.longitude);
        GeoPoint center = new GeoPoint(coordinateType == 1 ? 1 : 2, position.target.latitude, position.target.longitude);

        mapStatus.setZoom(position.zoom);
        mapStatus.setCenter(center);
        mapStatus.setNortheast(northEast);
        mapStatus.setSouthwest(southWest);

        if (cameraTimer != null) {
            cameraTimer.cancel();
        }
        // The task keeps its own timer in a local so it can cancel that timer even after
        // cameraTimer has been replaced by a newer one.
        final Timer timer = cameraTimer = new Timer();
        cameraTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The listener is reached through the handler rather than called here, because
                // this runs on the timer's thread.
                mapStatusHandler.sendEmptyMessage(0);
                // Only this task's own timer is ended; a newer one may already be pending.
                timer.cancel();
                if (cameraTimer == timer) {
                    cameraTimer = null;
                }
            }
        }, 100);
    }

    @Override
    public void addMarker(Marker2 markerItem) {
        if (aMap != null) {
            // When an item with the same uuid already has a drawn marker, that marker is updated
            // in place: its icon only when the resource id changed, its title only from a
            // non-empty snippet, and always its position. Otherwise a new marker is created. In
            // both cases the new item replaces the stored one, and if its marker is the selected
            // one, its window is reopened the way infoWindowMode says. Nothing happens while aMap
            // is null.
            Marker2 oldMarkerItem = (Marker2) itemsById.get(markerItem.getUuid());
            if (oldMarkerItem != null
                    && oldMarkerItem.getTag() != null) {
                Marker amapMarker = (Marker) oldMarkerItem.getTag();
                if (markerItem.getType() == Overlay2.TYPE_POINT
                        || markerItem.getType() == Overlay2.TYPE_TEXT) {
                    // drawnIconResId stores the drawable resource id that was last applied (see
                    // the setDrawnIconResId call below). The icon is rebuilt only when
                    // getIconResId, the icon resource id, has changed.
                    if (markerItem.getIconResId() != oldMarkerItem.getDrawnIconResId()) {
                        amapMarker.setIcon(BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(markerItem.getIconResId()))));
                    }
                } else if (markerItem.getType() == Overlay2.TYPE_ICON
                        || markerItem.getType() == Overlay2.TYPE_INFO) {
                    if (markerItem.getIconResId() != oldMarkerItem.getDrawnIconResId()) {
                        // Icon and info markers reuse the view inflated when they were created:
                        // the image is swapped and the view redrawn into a new icon, and the view
                        // is handed on to the new item so later updates find it.
                        View pop = (View) oldMarkerItem.getData();
                        ImageView imageView = (ImageView) pop.findViewById(R.id.imageView_map_item);
                        imageView.setImageResource(markerItem.getIconResId());
                        amapMarker.setIcon(BitmapDescriptorFactory.fromView(pop));
                    }
                    markerItem.setData(oldMarkerItem.getData());
                }
                // An empty or null snippet leaves the earlier title on the marker; it is never
                // cleared here.
                if (markerItem.getSnippet() != null
                        && markerItem.getSnippet().length() > 0) {
                    amapMarker.setTitle(markerItem.getSnippet());
                }
                amapMarker.setPosition(new LatLng(coordinateType == 1 ? markerItem.getPosition().getWgsLatitude() : markerItem.getPosition().getGcjLatitude(),
                        coordinateType == 1 ? markerItem.getPosition().getWgsLongitude() : markerItem.getPosition().getGcjLongitude()));
                markerItem.setTag(amapMarker);
            } else {
                MarkerOptions options = new MarkerOptions();

                options.position(new LatLng(coordinateType == 1 ? markerItem.getPosition().getWgsLatitude() : markerItem.getPosition().getGcjLatitude(),
                        coordinateType == 1 ? markerItem.getPosition().getWgsLongitude() : markerItem.getPosition().getGcjLongitude()));
                // Point icons are anchored at their center and text icons at their bottom middle.
                if (markerItem.getType() == Overlay2.TYPE_POINT) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(markerItem.getIconResId())))).anchor(0.5f, 0.5f);
                } else if (markerItem.getType() == Overlay2.TYPE_TEXT) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(markerItem.getIconResId())))).anchor(0.5f, 1.0f);
                } else if (markerItem.getType() == Overlay2.TYPE_ICON) {
                    // Icon markers draw an inflated layout holding the image and the item's title,
                    // and keep that view in the item's data for later icon swaps.
                    View pop = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) pop.findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) pop.findViewById(R.id.imageView_map_item);
                    Drawable drawable = context.getResources().getDrawable(markerItem.getIconResId());
                    imageView.setImageDrawable(drawable);
                    textView.setText(markerItem.getTitle());
                    markerItem.setData(pop);
                    // The horizontal anchor is half the image width over the view width, read
                    // after fromView in evaluation order, which puts the anchor under the image
                    // rather than the middle of the view; e.g. a 40 px image in a 200 px view
                    // gives 0.1. The window offset uses the same numbers in integers, 40/2 - 200/2
                    // = -80.
                    options.icon(BitmapDescriptorFactory.fromView(pop)).anchor((float) (drawable.getIntrinsicWidth() / 2.0 / pop.getWidth()), 0.5f);
                    options.setInfoWindowOffset(drawable.getIntrinsicWidth() / 2 - pop.getWidth() / 2, 0);
                } else if (markerItem.getType() == Overlay2.TYPE_INFO) {
                    // Same as an icon marker, but the anchor sits at the bottom edge of the view.
                    View pop = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_google_marker, null);
                    TextView textView = (TextView) pop.findViewById(R.id.textView_map_item);
                    ImageView imageView = (ImageView) pop.findViewById(R.id.imageView_map_item);
                    Drawable drawable = context.getResources().getDrawable(markerItem.getIconResId());
                    imageView.setImageDrawable(drawable);
                    textView.setText(markerItem.getTitle());
                    markerItem.setData(pop);
                    options.icon(BitmapDescriptorFactory.fromView(pop)).anchor((float) (drawable.getIntrinsicWidth() / 2.0 / pop.getWidth()), 1.0f);
                    options.setInfoWindowOffset(drawable.getIntrinsicWidth() / 2 - pop.getWidth() / 2, 0);
                }
                if (markerItem.getSnippet() != null
                        && markerItem.getSnippet().length() > 0) {
                    options.title(markerItem.getSnippet());
                }

                // zIndex 200 keeps markers above polylines (100), the compass marker (80) and the
                // tile overlays (50 and 60).
                options.zIndex(200);
                Marker amapMarker = aMap.addMarker(options);

                // Only new markers are entered here; an updated marker keeps its old entry, which
                // still refers to the Marker2 it was first created for.
                markerItems.put(amapMarker, markerItem);
                markerItem.setTag(amapMarker);
            }
            // Records the resource that is now drawn so the next update can skip rebuilding an
            // unchanged icon.
            markerItem.setDrawnIconResId(markerItem.getIconResId());
            itemsById.put(markerItem.getUuid(), markerItem);
            // The selection is compared by identity with this item's AMap marker.
            if (selectedMarker == markerItem.getTag()) {
                if (infoWindowMode == 1) {
                    updateInfoWindow(markerItem);
                } else if (infoWindowMode == 2) {
                    refreshInfoWindow(markerItem);
                } else {
                    showInfoWindow(markerItem);
                }
            }
        }
    }


    static Bitmap toBitmap(Drawable drawable) {
        // Draws the drawable at its own intrinsic size, with an alpha channel only when it is not
        // opaque; e.g. a translucent 48×48 icon gives a 48×48 ARGB_8888 bitmap and an opaque one
        // an RGB_565 bitmap.
        int width = drawable.getIntrinsicWidth();   // 取drawable的长宽
        int height = drawable.getIntrinsicHeight();
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565; // 取drawable的颜色格式
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);     // 建立对应bitmap
        Canvas canvas = new Canvas(bitmap);         // 建立对应bitmap的画布
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);      // 把drawable内容画到画布中
        return bitmap;
    }

    @Override
    public void removeMarker(Marker2 markerItem) {
        // Acts only when the stored tag is exactly an AMap Marker, so a polyline stored under the
        // same uuid is left alone; selectedMarker is not cleared here.
        Overlay2 storedItem = itemsById.get(markerItem.getUuid());
        if (storedItem != null
                && storedItem.getTag() != null && storedItem.getTag().getClass() == Marker.class) {
            Marker amapMarker = (Marker) storedItem.getTag();

            amapMarker.remove();
            markerItems.remove(amapMarker);
            itemsById.remove(markerItem.getUuid());
        }
    }

    @Override
    public void addPolyline(Polyline2 polylineItem) {
        if (aMap != null) {
            // Polylines are always redrawn in full: any line drawn for the same uuid is removed
            // and a new one is built from every point at zIndex 100.
            Polyline2 oldPolylineItem = (Polyline2) itemsById.get(polylineItem.getUuid());
            if (oldPolylineItem != null
                    && oldPolylineItem.getTag() != null) {
                Polyline amapPolyline = (Polyline) oldPolylineItem.getTag();

                amapPolyline.remove();
            }

            PolylineOptions options = new PolylineOptions();

            // Each point is converted with the getters that match coordinateType.
            for (int i = 0; i < polylineItem.getPoints().size(); i++) {
                options.add(new LatLng(coordinateType == 1 ? polylineItem.getPoints().get(i).getWgsLatitude() : polylineItem.getPoints().get(i).getGcjLatitude(),
                        coordinateType == 1 ? polylineItem.getPoints().get(i).getWgsLongitude() : polylineItem.getPoints().get(i).getGcjLongitude()));
            }
            // isArrowTextured selects the textured arrow style with a fixed width of 32. Otherwise the
            // item's own colour and width are used.
            if (polylineItem.isArrowTextured()) {
                if (arrowIcon == null) {
                    arrowIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_gd_road_green_arrow);
                }
                options.setDottedLine(true);
                options.setCustomTexture(arrowIcon);
                options.width(32);
            } else {
                options.color(polylineItem.getColor());
                options.width(polylineItem.getWidth());
            }

            options.zIndex(100);
            polylineItem.setTag(aMap.addPolyline(options));
        }
        // The item is stored by uuid even when aMap is null, in which case nothing has been drawn
        // for it.
        itemsById.put(polylineItem.getUuid(), polylineItem);
    }

    @Override
    public void clearOverlays() {
        if (aMap != null) {
            // aMap.clear() also removes the mask polygon, the tile overlays and the compass
            // marker, so their fields are cleared for setMapType and the next fix to build them
            // again.
            aMap.clear();
            maskPolygon = null;
            googleStandardOverlay = googleSatelliteOverlay = null;
            tiandiStandardOverlay = tiandiSatelliteOverlay = tiandiStandardMarkOverlay = tiandiSatelliteMarkOverlay = null;
            compassMarker = null;
        }
        // The lookup maps are emptied even without a map, so later adds start from scratch.
        itemsById.clear();
        markerItems.clear();
    }

    @Override
    public void setRoutePoints(List<GeoPoint> points) {
        // Fewer than two points do nothing; otherwise the camera fits the box that spans every
        // point, with 100 px of padding on each side.
        if (aMap != null
                && points.size() >= 2) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (int i = 0; i < points.size(); i++) {
                builder.include(new LatLng(coordinateType == 1
                        ? points.get(i).getWgsLatitude()
                        : points.get(i).getGcjLatitude(), coordinateType == 1
                        ? points.get(i).getWgsLongitude()
                        : points.get(i).getGcjLongitude()));
            }
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // AMap calls this when the my-location layer is turned on. The callback is kept and a
        // high-accuracy location client is started unless one is already running.
        locationListener = listener;
        if (locationClient == null) {
            // The style is built only while locationStyle is null, which is on the first
            // activation and after each onResume.
            if (locationStyle == null) {
                locationStyle = new MyLocationStyle();
                locationStyle.myLocationType(5);
                locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_gps_direction));
                locationStyle.interval(2000);
                locationStyle.showMyLocation(true);
                aMap.setMyLocationStyle(locationStyle);
            }
            locationClient = new AMapLocationClient(context);
            locationOption = new AMapLocationClientOption();
            // Fixes come back to onLocationChanged on this fragment.
            locationClient.setLocationListener(this);
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Called by AMap and by onPause. The callback is dropped and the client destroyed and set
        // to null, so the next activate creates a new one.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

        // Fixes are ignored while deactivated, when null, or when the error code is not 0.
        if (locationListener != null
                && aMapLocation != null
                && aMapLocation.getErrorCode() == 0) {

            // A fix is read as a type-2 GeoPoint, and for coordinate type 1 its latitude and
            // longitude are rewritten in place to the Wgs values, so the location dot, the compass
            // marker and the reported point all match the Wgs tile layer.
            if (coordinateType == 1) {
                GeoPoint myPoint = new GeoPoint(2, aMapLocation.getLatitude(), aMapLocation.getLongitude());
                aMapLocation.setLatitude(myPoint.getWgsLatitude());
                aMapLocation.setLongitude(myPoint.getWgsLongitude());
            }
            locationListener.onLocationChanged(aMapLocation);
            if (compassEnabled) {
                // The compass marker is created at zIndex 80 on the first fix after the compass is
                // turned on and already faces the camera bearing; later fixes only move and turn
                // it.
                if (compassMarker == null) {
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    options.icon(BitmapDescriptorFactory.fromBitmap(toBitmap(getResources().getDrawable(R.drawable.map_compass)))).anchor(0.5f, 0.5f);

                    options.zIndex(80);
                    options.rotateAngle(aMap.getCameraPosition().bearing);
                    compassMarker = aMap.addMarker(options);
                } else {
                    compassMarker.setPosition(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    compassMarker.setRotateAngle(aMap.getCameraPosition().bearing);
                }
            }
            if (myLocationListener != null) {
                // The point is created with the type that matches coordinateType, since the fix's
                // values were already converted above.
                GeoPoint myPoint = new GeoPoint(coordinateType == 1 ? 1 : 2, aMapLocation.getLatitude(), aMapLocation.getLongitude());
                myLocationListener.onMyLocation(myPoint);
            }
        }
    }


    @Override
    public void showInfoWindow(Marker2 markerItem) {
        // The three info-window methods differ only in the mode they record (0, 1 or 2). Each
        // hides a different window that is open, selects the marker stored for the uuid and shows
        // it; an item that was never added changes the mode and nothing else.
        infoWindowMode = 0;
        Overlay2 storedItem = itemsById.get(markerItem.getUuid());
        if (storedItem != null
                && storedItem.getTag() != null && storedItem.getTag().getClass() == Marker.class) {
            Marker amapMarker = (Marker) storedItem.getTag();
            if (selectedMarker != null
                    && selectedMarker != amapMarker) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = amapMarker;
            selectedMarker.showInfoWindow();
        }
    }

    @Override
    public void updateInfoWindow(Marker2 markerItem) {
        // Mode 1 makes addMarker reopen this marker through updateInfoWindow.
        infoWindowMode = 1;
        Overlay2 storedItem = itemsById.get(markerItem.getUuid());
        if (storedItem != null
                && storedItem.getTag() != null && storedItem.getTag().getClass() == Marker.class) {
            Marker amapMarker = (Marker) storedItem.getTag();
            if (selectedMarker != null
                    && selectedMarker != amapMarker) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = amapMarker;
            selectedMarker.showInfoWindow();
        }
    }

    @Override
    public void refreshInfoWindow(Marker2 markerItem) {
        // Mode 2 makes addMarker reopen this marker through refreshInfoWindow.
        infoWindowMode = 2;
        Overlay2 storedItem = itemsById.get(markerItem.getUuid());
        if (storedItem != null
                && storedItem.getTag() != null && storedItem.getTag().getClass() == Marker.class) {
            Marker amapMarker = (Marker) storedItem.getTag();
            if (selectedMarker != null
                    && selectedMarker != amapMarker) {
                selectedMarker.hideInfoWindow();
            }
            selectedMarker = amapMarker;
            selectedMarker.showInfoWindow();
        }
    }

    @Override
    public void hideInfoWindow() {
        // Clearing the selection stops onCameraChange from reopening the window.
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
    }


    /**
     * Sticky, so a Record posted before registration is delivered when onActivityCreated
     * registers. The handler sets mode 1, copies the record's non-empty fields into the track
     * fields and installs a fresh TrackInfoWindowAdapter, which reads those fields each time a
     * window is drawn.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventTrack(Record record) {
        infoWindowMode = 1;
        Log.e("aaa","高德布局类似是:"+infoWindowMode+"标志是:"+record.getName());

        if(!TextUtils.isEmpty(record.getDeviceName())) {
            deviceName = record.getDeviceName();
        }
        if(!TextUtils.isEmpty(record.getPowerText())) {
            power = record.getPowerText();
        }
        // A battery level of -1 leaves powerLevel unchanged.
        if(record.getBatteryLevel()!=-1) {
            powerLevel = record.getBatteryLevel();
        }
        if(!TextUtils.isEmpty(record.getStatusNote())) {
            deviceNote = record.getStatusNote();
        }

        aMap.setInfoWindowAdapter(new TrackInfoWindowAdapter());
    }

    /**
     * Sets mode 2 and keeps the latest non-empty device list; an empty list leaves the earlier one
     * in place for MonitorInfoWindowAdapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMonitor(ItemList itemList) {
        infoWindowMode = 2;
        Log.e("aaa","高德布局类似是:"+infoWindowMode);
        if(itemList.getItems().size()!=0) {
            deviceItems = itemList.getItems();
        }
        aMap.setInfoWindowAdapter(new MonitorInfoWindowAdapter());
    }

    /**
     * A Placeholder event returns to mode 0 and the plain title adapter.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventHistory(Placeholder event) {
        infoWindowMode = 0;
        Log.e("aaa","高德布局类似是:"+infoWindowMode);

        aMap.setInfoWindowAdapter(new TitleInfoWindowAdapter());
    }


    /**
     * Fills the tracking layout for the device whose index in deviceItems equals the marker title,
     * e.g. the title "2" shows deviceItems.get(2). One view is inflated per adapter and refilled
     * for each window shown.
     */
    class MonitorInfoWindowAdapter implements AMap.InfoWindowAdapter {
        private final View infoView;

        MonitorInfoWindowAdapter() {
            infoView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_view_tracking, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // A marker without a title gets null, so AMap falls back to getInfoContents, which
            // also returns null.
            if (marker.getTitle() != null
                    && marker.getTitle().length() > 0) {
                fillInfoView(marker, infoView);
                return infoView;
            }
            return null;
        }


        private void fillInfoView(Marker marker, View infoView) {
            TextView tvDeviceName = (TextView) infoView.findViewById(R.id.tv_device_name);
            TextView tvDevicePower = (TextView) infoView.findViewById(R.id.tv_power);
            ImageView ivDevicePower = (ImageView) infoView.findViewById(R.id.iv_power);
            TextView textCache = (TextView) infoView.findViewById(R.id.textcache);
            // The buttons of the view being filled are stored in the fragment fields each time, so
            // those fields refer to the most recently filled window.
            historyButton = (Button) infoView.findViewById(R.id.BUT_HIS);
            settingButton = (Button) infoView.findViewById(R.id.BUT_SET);

            if (deviceType != 5023
                    && deviceType != 5026
                    && deviceType != 5028) {
                settingButton.setText(R.string.positioning_mode);

            } else {
                settingButton.setText(R.string.positioning_mode);

            }
            // The history button opens DeviceHistory; the settings button goes to buttonListener
            // when one is set.
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DeviceHistory.class);
                    startActivity(intent);
                }
            });
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(view);
                    }
                }
            });
            // A title that matches no index leaves the views as the previous window left them.
            for (int i = 0; i < deviceItems.size(); i++) {
                if (marker.getTitle().equals("" + i)) {
                    tvDeviceName.setText(deviceItems.get(i).getName());
                    tvDevicePower.setText(deviceItems.get(i).getPower());
                    // Battery percent maps to seven icons in bands of about a sixth: 0 gives
                    // battery_1, 1–17 battery_2, 18–33 battery_3, 34–50 battery_4, 51–67
                    // battery_5, 68–83 battery_6, 84–100 battery_7, and any other value battery_1;
                    // e.g. 45 gives battery_4.
                    if (deviceItems.get(i).getBattery() == 0) {
                        ivDevicePower.setImageResource(R.drawable.battery_1);
                    } else if (deviceItems.get(i).getBattery() > 0 && deviceItems.get(i).getBattery() <= 17) {
                        ivDevicePower.setImageResource(R.drawable.battery_2);
                    } else if (deviceItems.get(i).getBattery() > 17 && deviceItems.get(i).getBattery() <= 33) {
                        ivDevicePower.setImageResource(R.drawable.battery_3);
                    } else if (deviceItems.get(i).getBattery() > 33 && deviceItems.get(i).getBattery() <= 50) {
                        ivDevicePower.setImageResource(R.drawable.battery_4);
                    } else if (deviceItems.get(i).getBattery() > 50 && deviceItems.get(i).getBattery() <= 67) {
                        ivDevicePower.setImageResource(R.drawable.battery_5);
                    } else if (deviceItems.get(i).getBattery() > 67 && deviceItems.get(i).getBattery() <= 83) {
                        ivDevicePower.setImageResource(R.drawable.battery_6);
                    } else if (deviceItems.get(i).getBattery() > 83 && deviceItems.get(i).getBattery() <= 100) {
                        ivDevicePower.setImageResource(R.drawable.battery_7);
                    } else {
                        ivDevicePower.setImageResource(R.drawable.battery_1);
                    }
                    textCache.setText(deviceItems.get(i).getInfo());
                }
            }

        }

        /**
         * Consulted only when getInfoWindow returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }



    /**
     * Same layout and buttons as the monitor adapter, but every titled marker shows the single
     * device from the latest Record event, and the title itself is not displayed.
     */
    class TrackInfoWindowAdapter implements AMap.InfoWindowAdapter {
        private final View infoView;

        TrackInfoWindowAdapter() {
            infoView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_view_tracking, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            if (marker.getTitle() != null
                    && marker.getTitle().length() > 0) {
                fillInfoView(marker, infoView);
                return infoView;
            }
            return null;
        }


        private void fillInfoView(Marker marker, View infoView) {
            TextView tvDeviceName = (TextView) infoView.findViewById(R.id.tv_device_name);
            TextView tvDevicePower = (TextView) infoView.findViewById(R.id.tv_power);
            ImageView ivDevicePower = (ImageView) infoView.findViewById(R.id.iv_power);
            TextView textCache = (TextView) infoView.findViewById(R.id.textcache);
            historyButton = (Button) infoView.findViewById(R.id.BUT_HIS);
            settingButton = (Button) infoView.findViewById(R.id.BUT_SET);

            if (deviceType != 5023
                    && deviceType != 5026
                    && deviceType != 5028) {

                settingButton.setText(R.string.positioning_mode);

            } else {
                settingButton.setText(R.string.positioning_mode);

            }
            historyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, DeviceHistory.class);
                    startActivity(intent);
                }
            });
            settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (buttonListener != null) {
                        buttonListener.onButtonClick(view);
                    }
                }
            });
            // Fields that no Record has filled yet are null and show as empty text.
            tvDeviceName.setText(deviceName);
            tvDevicePower.setText(power);
            // Same bands as the monitor adapter, e.g. a powerLevel of 70 gives battery_6; the
            // initial 0 gives battery_1.
            if (powerLevel == 0) {
                ivDevicePower.setImageResource(R.drawable.battery_1);
            } else if (powerLevel > 0 && powerLevel <= 17) {
                ivDevicePower.setImageResource(R.drawable.battery_2);
            } else if (powerLevel > 17 && powerLevel <= 33) {
                ivDevicePower.setImageResource(R.drawable.battery_3);
            } else if (powerLevel > 33 && powerLevel <= 50) {
                ivDevicePower.setImageResource(R.drawable.battery_4);
            } else if (powerLevel > 50 && powerLevel <= 67) {
                ivDevicePower.setImageResource(R.drawable.battery_5);
            } else if (powerLevel > 67 && powerLevel <= 83) {
                ivDevicePower.setImageResource(R.drawable.battery_6);
            } else if (powerLevel > 83 && powerLevel <= 100) {
                ivDevicePower.setImageResource(R.drawable.battery_7);
            } else {
                ivDevicePower.setImageResource(R.drawable.battery_1);
            }
            textCache.setText(deviceNote);
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }


    /**
     * Default adapter: shows the marker title, which addMarker sets from the item's snippet, in
     * the plain pop view; markers without a title get null from getInfoWindow.
     */
    class TitleInfoWindowAdapter implements AMap.InfoWindowAdapter {
        private final View infoView;

        TitleInfoWindowAdapter() {
            infoView = LayoutInflater.from(getActivity()).inflate(R.layout.fmapview_pop_view, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            if (marker.getTitle() != null
                    && marker.getTitle().length() > 0) {
                fillInfoView(marker, infoView);
                return infoView;
            }
            return null;
        }


        private void fillInfoView(Marker marker, View infoView) {
            TextView textCache = (TextView) infoView.findViewById(R.id.textcache);
            textCache.setText(marker.getTitle());
        }

        @Override
        public View getInfoContents(Marker marker) {
            return null;
        }
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers created by addMarker are found here. Returning false lets AMap carry on
        // with its default handling of the click.
        Marker2 markerItem = markerItems.get(marker);
        if (markerItem != null) {
            if (markerItem.markerClickListener != null) {
                markerItem.markerClickListener.onMarkerClick(markerItem);
            }
        }
        return false;
    }


    @Override
    public void onInfoWindowClick(Marker marker) {
        // Closes the clicked window and clears the selection, then reports the Marker2 from
        // markerItems, which is null for a marker this class did not record.
        marker.hideInfoWindow();
        if (selectedMarker != null) {
            selectedMarker.hideInfoWindow();
        }
        selectedMarker = null;
        if (popClickListener != null) {
            popClickListener.onPopClick(markerItems.get(marker));
        }
    }

}
