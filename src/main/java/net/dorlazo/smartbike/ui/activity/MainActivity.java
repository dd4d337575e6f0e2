/*
 * Runs the home map screen of a bike-sharing app. It shows the rider's position and nearby bikes
 * on an AMap map, plans a walking route to a tapped bike, and drives the unlock-and-ride flow.
 * Location fixes fill currentLocation. Each camera stop searches the visible rectangle for bikes,
 * and a bike tap sends a walk-route query whose answer is drawn in onWalkRouteSearched. Unlocking
 * runs through cached SPUtils flags, a scan screen, an unlock request and a 5-second state poll
 * that adds or removes BikingFragment. The string isBiking, "1" while riding and "0" otherwise,
 * gates most map behaviour, and every request is signed by getRequestData just before it is sent.
 */
package net.dorlazo.smartbike.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.bumptech.glide.Glide;
import com.lypeer.fcpermission.ui.FcPermissionsActivity;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import net.dorlazo.smartbike.R;
import net.dorlazo.smartbike.adapter.CustomInfoWindowAdapter;
import net.dorlazo.smartbike.bean.BikeBean;
import net.dorlazo.smartbike.bean.BikingStateBean;
import net.dorlazo.smartbike.bean.ReturnBikeBean;
import net.dorlazo.smartbike.bean.TradeInfoBean;
import net.dorlazo.smartbike.bean.UnlockBean;
import net.dorlazo.smartbike.bean.UserInfoBean;
import net.dorlazo.smartbike.event.FourComponentsEvent;
import net.dorlazo.smartbike.event.ManualUnlockEvent;
import net.dorlazo.smartbike.mapUtils.AMapUtil;
import net.dorlazo.smartbike.mapUtils.overlay.BikePositionOverlay;
import net.dorlazo.smartbike.mapUtils.overlay.WalkRouteOverlay;
import net.dorlazo.smartbike.network.callBack.BikingStateCallBack;
import net.dorlazo.smartbike.network.callBack.SearchBikeCallBack;
import net.dorlazo.smartbike.network.callBack.TradeInfoCallBack;
import net.dorlazo.smartbike.network.callBack.UnlockCallBack;
import net.dorlazo.smartbike.network.callBack.UpdateUserInfoCallBack;
import net.dorlazo.smartbike.network.presenter.BikingStatePresenter;
import net.dorlazo.smartbike.network.presenter.SearchBikePresenter;
import net.dorlazo.smartbike.network.presenter.TradeInfoPresenter;
import net.dorlazo.smartbike.network.presenter.UnlockPresenter;
import net.dorlazo.smartbike.network.presenter.UpdateUserInfoPresenter;
import net.dorlazo.smartbike.receiver.NetWorkListenerReceiver;
import net.dorlazo.smartbike.ui.fragment.BikingFragment;
import net.dorlazo.smartbike.ui.widget.OvalLoadingDialog;
import net.dorlazo.smartbike.utils.ActivityManagerUtils;
import net.dorlazo.smartbike.utils.AppUtils;
import net.dorlazo.smartbike.utils.NetworkUtils;
import net.dorlazo.smartbike.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the map, location, route and presenter callback interfaces itself, so the same
 * instance is handed to AMap, the location client, RouteSearch and every presenter, and all their
 * answers come back as methods of this class.
 */
public class MainActivity extends FcPermissionsActivity implements LocationSource, AMapLocationListener, AMap.OnMapClickListener, RouteSearch.OnRouteSearchListener, TradeInfoCallBack, UpdateUserInfoCallBack, UnlockCallBack, SearchBikeCallBack, BikingStateCallBack {
    @BindView(R.id.map_view_main)
    MapView mapView;
    @BindView(R.id.toolbar_main)
    Toolbar toolbar;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView navigationView;
    @BindView(R.id.iv_action_relocation)
    ImageView ivBtnRelocation;
    @BindView(R.id.iv_action_unlock)
    ImageView ivBtnUnlock;
    @BindView(R.id.iv_action_feedback)
    ImageView ivBtnFeedBack;
    @BindView(R.id.fl_index_header_content_fragment)
    FrameLayout flHeaderContent;
    /**
     * Busy overlay shown while a bike search or a route query is pending; onSearchSuccessResult,
     * onSearchError and onWalkRouteSearched dismiss it.
     */
    @BindView(R.id.oval_dialog)
    OvalLoadingDialog ovalDialog;


    /**
     * tvContent and notifyView together describe the notification banner; both null means no
     * banner is currently in the header container.
     */
    private TextView userNickName, tvContent;
    private ImageView userAvatar;

    private AMap aMap;
    /**
     * Start point of the walking-route query, copied from currentLocation at the moment a bike
     * marker is tapped.
     */
    private LatLng routeLocation;
    /**
     * Only the first successful fix moves the camera; after that the user controls the view until
     * relocation is pressed.
     */
    private Boolean isFirstLocation = true;
    private MyLocationStyle myLocationStyle;
    /**
     * Supplied by the map in activate and cleared in deactivate; onLocationChanged ignores every
     * fix while it is null.
     */
    private OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    /**
     * locationMarker is the pin held at the screen centre; currentMarker is the bike marker tapped
     * last, whose title and snippet receive the route time and distance.
     */
    private Marker locationMarker, currentMarker;
    /**
     * currentLocation is the latest fix; tempLocation follows either the latest fix or the last
     * camera target; lastLocationLatlon is handed to BikingFragment; bikeMarkerLocation is the
     * route destination.
     */
    private LatLng currentLocation, tempLocation, lastLocationLatlon, bikeMarkerLocation;

    /**
     * Cached by the first getBikesPositions call, which sends no search; later calls reuse it to
     * turn screen corners into coordinates.
     */
    private Projection projection = null;
    private LatLng topLeftPosition, bottomRightPosition;
    /**
     * Request credentials, null until getRequestData first runs; every presenter getter refreshes
     * them before the request reads them.
     */
    private String userId, sign, timeStamp, ownerId;

    /**
     * Static so the pending second back press is tracked across instances; a Timer clears it after
     * 2000 ms.
     */
    private static Boolean isExit = false;
    private View notifyView;
    /**
     * Holds whichever MaterialDialog was shown last; the progress, update and content dialogs all
     * overwrite it, so dismiss and progress calls act on the most recent one.
     */
    private MaterialDialog dialog = null;
    private BikingFragment bikingFragment = null;
    /**
     * A String compared with equals, never a boolean; values other than "0" and "1" are never
     * assigned here.
     */
    private String isBiking = "0";   //判断是否在骑行中 1骑行中
    private NetWorkListenerReceiver receiver;
    private int netMobile;

    /**
     * The only route type startRouteSearch turns into a query.
     */
    private static final int ROUTE_TYPE_WALK = 3;
    private RouteSearch mRouteSearch;
    private WalkRouteResult mWalkRouteResult;
    private AMapLocationClientOption mLocationOption;
    private WalkRouteOverlay walkRouteOverlay;
    private BikePositionOverlay bikeOverlay;
    private List<BikeBean.BikeLatLonPointBean> bikePositionList, convertedBikePositionList;
    /**
     * Used both as the permission request code and as the request code of the UnlockActivity scan;
     * onActivityResult looks at the result code alone.
     */
    public static final int REQUEST_CODE = 1001;
    /**
     * Control codes compared against FourComponentsEvent.getControl in onFourCompoentsEvent.
     */
    public static final int EVENT_NETCHANGED = 100;
    public static final int EVENT_BYKEFINISH = 101;


    /**
     * Timer and task of the biking-state poll, replaced together by startUpdateBikingStateTask and
     * cancelled when a ride ends, a lock fails or the screen is destroyed.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Keeps the update dialog to one showing per activity instance, on top of the stored
     * "is_this_ask_update" flag.
     */
    private boolean isShowedUpdateDialog = false;
    /**
     * The only presenter kept between calls, so each 5-second poll reuses one BikingStatePresenter
     * instead of building a new one.
     */
    private BikingStatePresenter bikingPresenter = null;


    /**
     * Views must be bound before any init method touches them. The map is set up before
     * requestPermission, because a grant calls location() and getBikesPositions(), which both need
     * aMap. The network receiver and the EventBus registration are undone in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        // Listens for connectivity broadcasts for the whole life of the activity; onDestroy
        // unregisters the same receiver instance kept in the field.
        registerReceiver(receiver = new NetWorkListenerReceiver(), new android.content.IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        initToolBar();
        initNavigationView();
        initButtonListener();
        initMapView(savedInstanceState);

        requestPermission();
        addNotificationContentByVerificationStep();
        ActivityManagerUtils.getInstance().addActivity(this);
        // Resets the cached scratch bike number to "0" each time the screen is created.
        SPUtils.putString(MainActivity.this, "temp_bike_number", "0");
        startSplashClickDetail();
    }


    /**
     * Clears the title so only the toolbar icons show. Every menu click is consumed by returning
     * true, even for items without a case.
     */
    public void initToolBar() {
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_guiding:
                        // ownerId is whatever getRequestData read last, so the link carries the
                        // owner id from the most recent signed request.
                        jumpToWebView("用户指南", "http://www.bikeshare.example/share/app/guide?ownerid=" + ownerId);
                        break;
                }
                return true;
            }
        });
    }

    public void initNavigationView() {
        // syncState draws the drawer indicator to match the drawer's current open or closed state;
        // without it the icon would not reflect the drawer until the first slide.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.setDrawerListener(toggle);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.menu_nav_wallet:
                        jumpTo(WalletActivity.class);
                        break;
                    case R.id.menu_nav_credit:
                        jumpTo(CreditActivity.class);
                        break;
                    case R.id.menu_nav_journey:
                        jumpTo(BikingRecordActivity.class);
                        break;
                    case R.id.menu_nav_guiding:
                        jumpToWebView("用户指南", "http://www.bikeshare.example/share/app/guide?ownerid=" + ownerId);
                        break;
                    case R.id.menu_nav_invite:
                        jumpTo(InviteActivity.class);
                        break;
                    case R.id.menu_nav_setting:
                        jumpTo(AboutActivity.class);
                        break;
                }
                // Every navigation choice, including ones with no case, closes the drawer and
                // reports the item as handled.
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        // 设置icon不会被tint所影响
        navigationView.setItemIconTintList(null);
        // Both views live in the first header of the navigation view. They are looked up before
        // updateUserInfo, which writes to userNickName.
        userAvatar = navigationView.getHeaderView(0).findViewById(R.id.iv_user_avatar);
        userNickName = navigationView.getHeaderView(0).findViewById(R.id.tv_navigation_user_nick_name);

        updateUserInfo(userAvatar);
        userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An int of 1 under "user_is_login" means logged in; any other value sends the tap
                // to phone verification.
                if (SPUtils.getInt(MainActivity.this, "user_is_login") == 1) {
                    jumpTo(UserInfoActivity.class);
                } else {
                    jumpTo(PhoneVerifyActivity.class);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
            }
        });
    }

    /**
     * Reads everything from SPUtils. A logged-in user gets the stored nickname, and the avatar is
     * loaded as a circle only when the stored URL is longer than one character. A logged-out user
     * gets the "请登录" prompt, and the avatar image is left as it was.
     */
    public void updateUserInfo(ImageView avatar) {
        if (SPUtils.getInt(this, "user_is_login") == 1) {
            userNickName.setText(SPUtils.getString(MainActivity.this, "user_nick_name"));
            if (SPUtils.getString(this, "user_avatar_url").length() > 1) {
                Glide.with(this)
                        .load(SPUtils.getString(this, "user_avatar_url"))
                        .bitmapTransform(new CropCircleTransformation(this))
                        .into(avatar);
            }
        } else {
            userNickName.setText("请登录");
        }
    }

    private void initMapSettings() {
        // aMap is fetched and configured once, so setUpMap runs once even if this method is called
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);

        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            // When the camera settles, the centre pin is created or bounced. When the pin exists
            // and is visible, bikes in the new viewport are searched. A hidden pin, as during a
            // shown route or a ride, stops the map from being refilled.
            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                addLocationMarker();
                if (locationMarker != null) {
                    if (locationMarker.isVisible()) {
                        ovalDialog.show("搜索单车中...");
                        getBikesPositions();
                    }
                    // Records the settled camera target so spanToCurrentPosition can return to it
                    // after a route is cleared.
                    tempLocation = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
                }
            }
        });
    }

    /**
     * Does nothing before the first fix. The first call after it creates the centre pin, and every
     * call bounces it.
     */
    public void addLocationMarker() {
        if (currentLocation != null) {
            if (locationMarker == null) {
                addMarkerInScreenCenter();
                startJumpAnimation();
            } else {
                startJumpAnimation();
            }
        }
    }

    /**
     * Uses the on-screen rectangle as the search box. The first call only caches the projection
     * and sends nothing. Later calls map pixel (0,0) and (width,height), for example (1080,1920),
     * to coordinates and pass them as top-left longitude, latitude, then bottom-right longitude,
     * latitude.
     */
    public void getBikesPositions() {
        if (projection == null) {
            projection = aMap.getProjection();
        } else {
            topLeftPosition = projection.fromScreenLocation(new Point(0, 0));
            bottomRightPosition = projection.fromScreenLocation(new Point(mapView.getWidth(), mapView.getHeight()));
            getSearchBikePresenter().searchBikeByPosition(userId, sign, timeStamp, String.valueOf(topLeftPosition.longitude), String.valueOf(topLeftPosition.latitude),
                    String.valueOf(bottomRightPosition.longitude), String.valueOf(bottomRightPosition.latitude));
        }
    }

    public void initButtonListener() {
        ivBtnRelocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoomToCurrentLocationAndRemoveRoute();
            }
        });
        ivBtnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkByLocalInfo();
            }
        });
        ivBtnFeedBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Feedback carries the latest fix when there is one; before the first fix the
                // plain feedback screen opens without coordinates.
                if (currentLocation != null) {
                    jumpFeedBackWithCoord(currentLocation);
                } else {
                    jumpTo(FeedBackActivity.class);
                }
            }
        });
    }

    /**
     * While riding only the camera returns to the rider. When idle, the drawn route and info
     * window are cleared and the pin is shown, or location is started if the pin does not exist
     * yet. The camera then recentres and bikes are searched again.
     */
    public void zoomToCurrentLocationAndRemoveRoute() {
        if (isBiking.equals("1")) {
            moveToCurrentLocation();
        } else {
            removePolyline();
            removeCurrentMarkerInfoWindow();
            if (locationMarker != null) {
                locationMarker.setVisible(true);
            } else {
                location();
            }
            moveToCurrentLocation();
            getBikesPositions();
        }
    }


    public void initMapView(Bundle savedInstanceState) {
        // The MapView must receive onCreate with the saved state before getMap is used; the map
        // click listener is attached before the remaining settings.
        mapView.onCreate(savedInstanceState);
        mapView.getMap().setOnMapClickListener(this);
        initMapSettings();
    }

    private void setUpMap() {
        // 自定义系统定位蓝点
        myLocationStyle = new MyLocationStyle();
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.ic_blue_location_point));
        // 自定义精度范围的圆形边框颜色
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));
        // 设置定位的类型
        myLocationStyle.myLocationType(5);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // 不显示旋转手势
        aMap.getUiSettings().setRotateGesturesEnabled(false);
        // 不显示倾斜手势
        aMap.getUiSettings().setTiltGesturesEnabled(false);
        // 设置定位监听
        aMap.setLocationSource(this);
        // 设置默认定位按钮是否显示
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        // 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        aMap.setMyLocationEnabled(true);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);

        // Info windows of every marker, including the bike markers titled by onWalkRouteSearched,
        // are drawn by CustomInfoWindowAdapter.
        aMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
    }


    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                Log.v("onLocationChanged", "-------->定位成功");
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                currentLocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                tempLocation = currentLocation;
                if (isFirstLocation) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
                    aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                        @Override
                        public void onMapLoaded() {
                            Log.v("onLocationChanged", "-------->首次定位");
                        }
                    });
                    isFirstLocation = false;
                }
            } else {
                switch (amapLocation.getErrorCode()) {
                    case 4:
                        Log.e("AmapErr", "定位失败, 请检查网络");
                        break;
                    case 12:
                        Log.e("AmapErr", "定位失败, 请开启定位权限");
                        break;
                }
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    /**
     * 开始定位。
     */
    public void location() {
        // Builds the client lazily with continuous, cached, high-accuracy fixes and this activity
        // as listener. Once built, later calls only restart it. deactivate destroys the client and
        // sets it to null, so the next call builds a fresh one.
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mlocationClient.setLocationListener(this);
            //设置为持续定位
            mLocationOption.setOnceLocation(false);
            mLocationOption.setLocationCacheEnable(true);
            //设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            //启动定位
            mlocationClient.startLocation();
            Log.v("activate", "-------->mlocationClient == null,已配置定位开始执行定位");
        } else {
            Log.v("activate", "-------->mlocationClient != null");
            mlocationClient.startLocation();
        }
    }

    /**
     * Before the first fix this only starts location; the camera then moves on the first fix only
     * if isFirstLocation is still true.
     */
    public void moveToCurrentLocation() {
        if (currentLocation != null) {
            aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 17));
        } else {
            location();
        }
    }

    public void spanToCurrentPosition() {
        // Returns to tempLocation, which after a camera stop is the last viewed centre rather than
        // the rider's fix.
        aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(tempLocation, 17));
    }

    /**
     * 设置附近自行车
     */
    public void refreshBikesPosition(BikeBean bikeBean) {
        // Ignored during a ride. Otherwise the old bike overlay is removed before a new one is
        // drawn from the converted positions, so repeated searches never stack markers. The marker
        // click listener is set again with each refresh and replaces the earlier one.
        if (isBiking.equals("0")) {
            //添加自行车图标
            bikePositionList = transformCoordType(bikeBean);
            if (bikeOverlay != null) {
                bikeOverlay.removeFromMap();
                bikeOverlay = null;
            }
            bikeOverlay = new BikePositionOverlay(aMap, bikePositionList, getResources());
            bikeOverlay.addToMap();

            aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // A marker tap hides the centre pin, which also stops camera stops from
                    // searching. It fixes the route endpoints from the current fix and the tapped
                    // marker, then sends an asynchronous walking query. Returning true marks the
                    // click as handled.
                    ovalDialog.show("正在规划...");
                    locationMarker.setVisible(false);
                    routeLocation = currentLocation;
                    bikeMarkerLocation = marker.getPosition();
                    currentMarker = marker;
                    marker.showInfoWindow();
                    startRouteSearch(ROUTE_TYPE_WALK, 0);
                    Log.v("onMarkerClick", "------------->" + marker.getTitle());
                    return true;
                }
            });
        } else Log.v("refreshBikesPosition", "用户正在骑行，不添加自行车位置信息");
    }

    /**
     * Rewrites the bean's own bike list in place and returns that same list. Only entries whose
     * coordsType is "1" are treated as GPS and converted. Other entries pass through unchanged,
     * and results are stored back as floats.
     */
    public List<BikeBean.BikeLatLonPointBean> transformCoordType(BikeBean bikeBean) {
        CoordinateConverter converter = new CoordinateConverter(this);
        // CoordType.GPS 待转换坐标类型
        converter.from(CoordinateConverter.CoordType.GPS);
        List<BikeBean.BikeLatLonPointBean> tempBikePositionList = bikeBean.getData().getBikeList();
        for (int i = 0; i < tempBikePositionList.size(); i++) {
            if (tempBikePositionList.get(i).getCoordsType().equals("1")) {
                LatLng latLng = new LatLng(tempBikePositionList.get(i).getLat().floatValue(), tempBikePositionList.get(i).getLon().floatValue());// 传入一个经纬度
                // One converter is reused; each coord call replaces its input, so convert always
                // returns the point set just before it.
                converter.coord(latLng);
                // 执行转换操作
                LatLng desLatLng = converter.convert();
                tempBikePositionList.get(i).setLat((float) desLatLng.latitude);
                tempBikePositionList.get(i).setLon((float) desLatLng.longitude);
            }
        }
        return tempBikePositionList;
    }

    /**
     * 开始搜索路径规划方案
     */
    private void startRouteSearch(int routeType, int mode) {
        // Only the walking type sends a query. Any other route type is ignored.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(routeLocation.latitude, routeLocation.longitude),
                new LatLonPoint(bikeMarkerLocation.latitude, bikeMarkerLocation.longitude));
        // mode 0 is passed straight to the walk query; the answer arrives later in
        // onWalkRouteSearched, which also dismisses the busy overlay.
        if (routeType == ROUTE_TYPE_WALK) {
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, mode);
            mRouteSearch.calculateWalkRouteAsyn(query);
        }
    }



    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // The map calls this once the location source is set and the my-location layer is on; the
        // stored listener is what onLocationChanged feeds.
        mListener = listener;
        location();
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client, then drops the reference so location() builds a new one
        // on the next activation.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 在屏幕中心添加一个 Marker
     */
    private void addMarkerInScreenCenter() {

        // Converts the current camera centre to pixels and pins the marker at those pixels, so it
        // stays in the middle of the screen while the map pans. z-index 2 draws it above markers
        // with a lower z-index.
        LatLng latLng = aMap.getCameraPosition().target;
        Point screenPosition = aMap.getProjection().toScreenLocation(latLng);
        locationMarker = aMap.addMarker(new MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_movable_location)));
        //设置 Marker 在屏幕上,不跟随地图移动
        locationMarker.setPositionByPixels(screenPosition.x, screenPosition.y);
        locationMarker.setZIndex(2);
    }

    /**
     * 定义 Marker 落下的动画效果
     */
    private void startJumpAnimation() {
        // Computes a target point higher up the screen by AppUtils.dip2px(this, 50) pixels. If
        // that returns 150, a pin at y 960 gets a target at y 810. The target is converted back to
        // coordinates and the marker is animated toward it.
        if (locationMarker != null) {
            //根据屏幕距离计算需要移动的目标点
            LatLng latLng = locationMarker.getPosition();
            Point point = aMap.getProjection().toScreenLocation(latLng);
            point.y -= AppUtils.dip2px(this, 50);
            LatLng target = aMap.getProjection().fromScreenLocation(point);
            //设置需要移动到的目标点的动画
            locationMarker.setAnimation(AppUtils.getLocationMarkerAnimation(target));
            //启动动画
            locationMarker.startAnimation();
        } else {
            Log.e("ama", "jump animation: screenMarker is null");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果
        if (resultCode != Activity.RESULT_CANCELED && resultCode == Activity.RESULT_OK) {
            if (null != data) {
                String bikeNumber = data.getStringExtra("SCAN_RESULT");
                sendBikeNumberToUnlock(bikeNumber);
                Log.v("resultCode", "开始请求开锁");
            }
        }
    }

    @Override
    protected void onStart() {
        // The presenter getter runs before its arguments are read, so the update check is sent
        // with freshly signed credentials on every start.
        super.onStart();
        //启动app更新检查
        getPresenter().getTradeInfo(userId, sign, timeStamp, AppUtils.getPackageInfo(this).versionName);
    }

    @Override
    protected void onResume() {
        // User info is fetched again on every resume. Its answer redraws the drawer header and
        // banner, and it can restart the biking-state poll.
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
        //更新用户信息
        getUpdatePresenter().updateUserInfo(userId, sign, timeStamp);
        Log.v("onResume", "------------>从服务器获取用户系信息");

    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();

    }

    @Override
    protected void onDestroy() {
        // Cancels the state poll before unregistering, so no poll request follows the destroyed
        // screen. Removing the biking fragment here skips the bike search, because isDestroyed is
        // already true.
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
        if (mTimer != null && mTimerTask != null) {
            mTimer.cancel();
            mTimerTask.cancel();
        }
        EventBus.getDefault().unregister(this);
        unregisterReceiver(receiver);
        if (bikeOverlay != null) {
            bikeOverlay.removeFromMap();
            bikeOverlay = null;
        }
        if (bikingFragment != null) {
            removeBikingFragment(bikingFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // An open drawer absorbs the back action; only a closed drawer passes it to the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 权限申请流程
     * 1.onPermissionsGranted：授权，调用location()函数，开始定位
     * 2.onPermissionDenied：拒绝授权
     * 3.getRationale4NeverAskAgain：拒绝授权并选择了“不再询问”时回调
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts location once permission is granted. The getBikesPositions call that follows only
        // caches the projection on its first run, so the first real search comes from a camera
        // stop.
        for (String s : perms) {
            Log.v("permission", "--------->" + s);
        }
        location();
        Log.v("permission", "--------->已授权,开始定位");
        getBikesPositions();
    }

    @Override
    @NonNull
    protected String getRationale4NeverAskAgain() {
        // Only logs; the library gets the return value for the never-ask-again case.
        Log.e("permission", "--------->用户点击了拒绝再次申请");
        return null;
    }

    @Override
    public void onPermissionDenied(int requestCode, List<String> perms) {
        Log.v("permission", "--------->拒绝授权");
        for (String str : perms) {
            Log.e("denied permission", "--------->" + str);
        }
        // Denial leaves the map without fixes; only a toast asks the user to enable the permission
        // in system settings.
        Toast.makeText(getApplicationContext(), "请在系统应用设置中开启定位权限, 否则无法正常使用", Toast.LENGTH_SHORT).show();
    }

    /**
     * 权限请求，调起权限申请框
     */
    private void requestPermission() {
        // Fine location and camera are requested together under REQUEST_CODE with the location
        // rationale string; the outcome arrives in onPermissionsGranted or onPermissionDenied.
        requestPermissions(this, getString(R.string.location), REQUEST_CODE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
    }

    /**
     * 跳转至指定页面
     */
    private void jumpTo(Class activity) {
        Intent intent = new Intent(this, activity);
        startActivity(intent);
    }

    /**
     * 携带当前坐标跳转至反馈页面
     */
    private void jumpFeedBackWithCoord(LatLng currentLocation) {
        // Coordinates are passed as strings under "latitude" and "longitude"; the caller only uses
        // this when a fix exists.
        Intent intent = new Intent(this, FeedBackActivity.class);
        intent.putExtra("latitude", String.valueOf(currentLocation.latitude));
        intent.putExtra("longitude", String.valueOf(currentLocation.longitude));
        startActivity(intent);
    }


    /**
     * 跳转至Webview页面
     */
    public void jumpToWebView(String title, String webUrl) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("tool_bar_title", title);
        intent.putExtra("web_url", webUrl);
        startActivity(intent);
    }

    /**
     * 发送单车码号开锁
     *
     * @param bikeNumber 从扫描结果获得的车码号
     */
    private void sendBikeNumberToUnlock(String bikeNumber) {
        // Shows a non-cancelable spinner held in dialog, which onUnlockSuccess dismisses. The
        // position is sent longitude first, then latitude. Before any fix both are sent as "0".
        showProgressDialog(this, "提示", "正在开锁...");
        if (currentLocation != null) {
            getUnlockPresenter().doUnlock(userId, sign, timeStamp, bikeNumber, String.valueOf(currentLocation.longitude), String.valueOf(currentLocation.latitude));
        } else {
            getUnlockPresenter().doUnlock(userId, sign, timeStamp, bikeNumber, "0", "0");
        }
    }

    /**
     * 消除当前点击Marker上的信息
     */
    private void removeCurrentMarkerInfoWindow() {
        if (currentMarker != null && currentMarker.isInfoWindowShown()) {
            currentMarker.hideInfoWindow();
        }
    }

    /**
     * 移除步行路线规划 Polyline
     */
    private void removePolyline() {
        // Removes each polyline of the last route overlay and recentres on tempLocation.
        // walkRouteOverlay is not set back to null, so once a route has been drawn every later
        // call also animates the camera.
        if (walkRouteOverlay != null) {
            List<Polyline> allPolyLines = walkRouteOverlay.allPolyLines;
            for (Polyline polyline : allPolyLines) {
                polyline.remove();
            }
            spanToCurrentPosition();
        } else {
            Log.v("removePolyline", "------------->无路线规划,无需移除");
        }
    }

    /**
     * 添加提示内容
     */
    private void addNotificationContent(String content) {
        // The banner is inflated and added when none is shown. Later calls only replace its text.
        if (notifyView == null || tvContent == null) {
            // A banner tap goes to verification for a logged-in user and to phone verification
            // otherwise.
            notifyView = LayoutInflater.from(this).inflate(R.layout.layout_index_notification, null);
            tvContent = notifyView.findViewById(R.id.tv_index_notification_text);
            tvContent.setText(content);
            flHeaderContent.addView(notifyView);
            notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SPUtils.getInt(MainActivity.this, "user_is_login") == 1) {
                        jumpTo(VerificationActivity.class);
                    } else {
                        jumpTo(PhoneVerifyActivity.class);
                    }
                }
            });
        } else {
            tvContent.setText(content);
            Log.v("addNotificationContent", "--------->notifyView !=null ,直接更新通知");
        }
    }

    private void clearNotificationContent() {
        // flHeaderContent is also the container that BikingFragment is added to, so removeAllViews
        // takes out the fragment's view as well as the banner.
        if (flHeaderContent != null) {
            flHeaderContent.removeAllViews();
        }
        notifyView = null;
        tvContent = null;
        Log.v("indexHeaderLayout", "--------->clearHeaderContent()");
    }

    private void addNotificationContentByVerificationStep() {
        // Checks run in a fixed order. When the admin check is on and the deposit amount is the
        // string "0.00", the banner is cleared and only a certification prompt may come back.
        // Otherwise a missing deposit wins over missing certification. A fully verified, idle user
        // gets the biking fragment removed and the banner cleared. Example: admin "1", deposit
        // "0.00", cert "1" clears the banner and adds nothing.
        if (SPUtils.getString(MainActivity.this, "check_is_admin").equals("1")
                && SPUtils.getString(MainActivity.this, "deposit_account").equals("0.00")) {
            clearNotificationContent();
            if (SPUtils.getString(MainActivity.this, "user_is_cert").equals("0")) {
                addNotificationContent(getResources().getString(R.string.text_index_notification_need_certification));
            }
            Log.v("permission", "--------->厂区用户无需缴纳押金");
        } else if (SPUtils.getString(MainActivity.this, "user_deposit_state").equals("0")) {
            Log.e("denied permission", "--------->user_deposit_state:0  未交押金");
            addNotificationContent(getResources().getString(R.string.text_index_notification_need_deposit));
        } else if (SPUtils.getString(MainActivity.this, "user_is_cert").equals("0")) {
            addNotificationContent(getResources().getString(R.string.text_index_notification_need_certification));
        } else if (isBiking.equals("0")) {
            removeBikingFragment(bikingFragment);
            clearNotificationContent();
        }
    }


    /**
     * Refreshes the credentials from SPUtils and takes a new timestamp on every call. The sign
     * hashes "user_id=…|timestamp=…|token=…|owner_id=…" with NetworkUtils.doMD5 in exactly that
     * field order, so each request carries a fresh signature.
     */
    private void getRequestData() {
        userId = SPUtils.getString(this, "user_id");
        ownerId = SPUtils.getString(this, "owner_id");
        timeStamp = AppUtils.getTimeStamp();
        sign = NetworkUtils.doMD5("user_id=" + userId + "|timestamp=" + timeStamp + "|token=" + SPUtils.getString(this, "user_token") + "|owner_id=" + ownerId);
    }

    /**
     * Each getter signs afresh and, apart from the biking-state one, builds a new presenter per
     * request.
     */
    private UnlockPresenter getUnlockPresenter() {
        getRequestData();
        return new UnlockPresenter(this);
    }

    private TradeInfoPresenter getPresenter() {
        getRequestData();
        return new TradeInfoPresenter(this);
    }

    private UpdateUserInfoPresenter getUpdatePresenter() {
        getRequestData();
        return new UpdateUserInfoPresenter(this);
    }

    private SearchBikePresenter getSearchBikePresenter() {
        getRequestData();
        return new SearchBikePresenter(this);
    }

    private BikingStatePresenter getBikingStatePresenter() {
        getRequestData();
        // The poll reuses one presenter but still re-signs on each tick through getRequestData.
        if (bikingPresenter == null) {
            bikingPresenter = new BikingStatePresenter(this);
        }
        return bikingPresenter;
    }

    /**
     * 地图点击事件
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Map taps only matter when idle. They clear the route and info window and bring the
        // centre pin back, which re-enables searching on camera stops. Before a pin exists, they
        // start location instead.
        if (isBiking.equals("0")) {
            removePolyline();
            removeCurrentMarkerInfoWindow();
            if (locationMarker != null) {
                locationMarker.setVisible(true);
            } else {
                location();
            }
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * 步行路径规划结果回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Any earlier route is cleared first. Code 1000 is success, and only the first path is
        // drawn, without node icons, then zoomed to fit. Its duration in seconds and distance in
        // metres, cut to ints (1234.7 m becomes 1234), become the tapped marker's title and
        // snippet. The info window is shown again so it picks up the new text. An empty path list
        // draws nothing.
        ovalDialog.dismiss();
        removePolyline();
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    WalkPath walkPath = mWalkRouteResult.getPaths()
                            .get(0);
                    walkRouteOverlay = new WalkRouteOverlay(
                            this, aMap, walkPath,
                            mWalkRouteResult.getStartPos(),
                            mWalkRouteResult.getTargetPos());
                    walkRouteOverlay.setNodeIconVisibility(false);
                    walkRouteOverlay.addToMap();
                    walkRouteOverlay.zoomToSpan();

                    int dis = (int) walkPath.getDistance();
                    int dur = (int) walkPath.getDuration();
                    currentMarker.setTitle(AMapUtil.getFriendlyTime(dur));
                    currentMarker.setSnippet(AMapUtil.getFriendlyLength(dis));
                    currentMarker.showInfoWindow();
                    String des = AMapUtil.getFriendlyTime(dur) + "(" + AMapUtil.getFriendlyLength(dis) + ")";
                    Log.v("onWalkRouteSearched", "------------->" + des);

                } else if (result.getPaths() == null) {
                    Log.v("onWalkRouteSearched", "------------->无路线规划结果");
                }

            } else {
                Log.v("onWalkRouteSearched", "------------->无路线规划结果");
            }
        } else {
            switch (errorCode) {
                // 3003 gets a toast saying the distance is too long; every other failure is only
                // logged.
                case 3003:
                    Toast.makeText(getApplicationContext(), "距离过长，无法规划", Toast.LENGTH_SHORT).show();
                    break;
            }
            Log.v("onWalkRouteSearched", "------------->错误" + errorCode);
        }
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 获取商户基本信息成功
     */
    @Override
    public void onGetTradeInfoSuccess(final TradeInfoBean tradeInfoBean) {
        Log.v("TradeInfoBean", "------------->商户信息:" + tradeInfoBean.toString());
        // The update dialog needs both the stored "is_this_ask_update" flag at "0" and a non-empty
        // download URL. It is shown at most once per instance and then stores "1", so later starts
        // skip it while that flag stays "1". The positive button opens the URL with ACTION_VIEW.
        if (SPUtils.getString(MainActivity.this, "is_this_ask_update").equals("0")) {
            if (TextUtils.isEmpty(tradeInfoBean.getTradeInfo().getDownUrl())) {
                Log.v("appUpdate", "已是最新版,无需更新");
            } else {
                if (!isShowedUpdateDialog) {
                    isShowedUpdateDialog = true;
                    dialog = new MaterialDialog.Builder(MainActivity.this)
                            .title(R.string.text_dialog_title)
                            .content(getResources().getString(R.string.text_dialog_download_tips))
                            .positiveText(getResources().getString(R.string.text_dialog_go_to_download))
                            .negativeText(getResources().getString(R.string.text_negative))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.intent.action.VIEW");
                                    Uri downloadUrl = Uri.parse(tradeInfoBean.getTradeInfo().getDownUrl());
                                    intent.setData(downloadUrl);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    SPUtils.putString(getApplicationContext(), "is_this_ask_update", "1");
                }
            }
        }
        //保存闪屏页推送信息
        checkAndSaveSplashPushInfo(tradeInfoBean);
        AppUtils.updateTradeInfo(this, tradeInfoBean);
    }

    private void checkAndSaveSplashPushInfo(TradeInfoBean tradeInfoBean) {
        // The show flag is always stored. The title, image and detail URL are overwritten only
        // when it is "1"; otherwise the earlier values stay in storage.
        SPUtils.putString(this, "have_push_splash_content", tradeInfoBean.getTradeInfo().getIsShowSplashPush());
        if (tradeInfoBean.getTradeInfo().getIsShowSplashPush().equals("1")) {
            SPUtils.putString(this, "push_splash_title", tradeInfoBean.getTradeInfo().getSplashPushTitle());
            SPUtils.putString(this, "push_splash_image_url", tradeInfoBean.getTradeInfo().getSplashPushImageUrl());
            SPUtils.putString(this, "push_splash_detail_url", tradeInfoBean.getTradeInfo().getSplashClickUrl());
        }
    }

    private void startSplashClickDetail() {
        // The click flag is set back to "0" before the detail page opens, so a splash click leads
        // to the page on one creation only.
        if (SPUtils.getString(this, "is_clicked_splash_image").equals("1")) {
            SPUtils.putString(this, "is_clicked_splash_image", "0");
            String title = SPUtils.getString(this, "push_splash_title");
            String detailUrl = SPUtils.getString(this, "push_splash_detail_url");
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("web_url", detailUrl);
            intent.putExtra("tool_bar_title", title);
            startActivity(intent);
        }
    }


    /**
     * 检查用户信息是否完善，并开启扫描二维码
     */
    public void checkByLocalInfo() {
        // Works only from cached SPUtils strings. With the admin check on, certification comes
        // first. Then the admin pass decides, and a deposit amount of "0.00" or a paid deposit
        // opens the scanner; no balance is compared on this path. With the check off, deposit
        // comes first, then certification, then balance.
        if (AppUtils.isNetworkConnected(this)) {
            String minBalance = SPUtils.getString(this, "min_balance");
            String checkIsVerification = SPUtils.getString(this, "user_is_cert");
            String checkIsAdmin = SPUtils.getString(this, "check_is_admin");
            String userDepositState = SPUtils.getString(this, "user_deposit_state");
            String tradeDepositAccount = SPUtils.getString(this, "deposit_account");
            String userBalance = SPUtils.getString(this, "user_money");
            // 后台是否开启厂区认证，优先查询是否开启厂区检验---1是开启；
            if (checkIsAdmin.equals("1")) {
                if (checkIsVerification.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_index_notification_need_certification), Toast.LENGTH_SHORT).show();
                    jumpTo(VerificationActivity.class);
                } else if (SPUtils.getString(this, "user_is_pass_admin").equals("1")) {
                    if (tradeDepositAccount.equals("0.00")) {
                        Intent intent = new Intent(this, UnlockActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    } else if (userDepositState.equals("0")) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_index_notification_need_deposit), Toast.LENGTH_SHORT).show();
                        jumpTo(VerificationActivity.class);
                    } else {
                        Intent intent = new Intent(this, UnlockActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "您还未通过员工认证，请联系相关负责人", Toast.LENGTH_SHORT).show();
                }
                // 未开启厂区认证
            } else {
                if (userDepositState.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_index_notification_need_deposit), Toast.LENGTH_SHORT).show();
                    jumpTo(VerificationActivity.class);
                } else if (checkIsVerification.equals("0")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_index_notification_need_certification), Toast.LENGTH_SHORT).show();
                    jumpTo(VerificationActivity.class);
                } else {
                    // Both strings must parse, or Float.valueOf throws. Example: min_balance
                    // "2.00" and user_money "1.50" compare 2.0 > 1.5, so the user goes to recharge
                    // instead of the scanner.
                    if (Float.valueOf(minBalance) > Float.valueOf(userBalance)) {
                        Log.v("userBalance", "----------->可骑车时最小余额" + minBalance);
                        Log.v("userBalance", "----------->当前余额" + userBalance);
                        Toast.makeText(getApplicationContext(), "余额不足，请先充值", Toast.LENGTH_SHORT).show();
                        jumpTo(RechargeActivity.class);
                    } else {
                        Intent intent = new Intent(this, UnlockActivity.class);
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "无网络连接, 请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取商户信息出错
     */
    @Override
    public void onGetTradeInfoError() {
        Log.v("onUpdateUserInfoError", "获取最新商户信息失败");

    }

    /**
     * 更新用户信息
     */
    @Override
    public void onUpdateUserInfoSuccess(final UserInfoBean userInfoBean) {
        // Status "1" means the session is still valid. The stored info, drawer header and banner
        // are refreshed before the biking state is examined. State "1" marks a ride and restarts
        // the poll. State "2" is a pending unlock on the server: it polls and hides the unlock
        // button, leaving isBiking to the poll. Any other state shows the button.
        if (userInfoBean.getStatus().equals("1")) {
            AppUtils.updateUserInfo(this, userInfoBean);
            updateUserInfo(userAvatar);
            addNotificationContentByVerificationStep();
            Log.v("onUpdateUserInfoSuccess", "获取最新用户信息: " + userInfoBean.getUserData().getNickName());
            if (userInfoBean.getUserData().getBikingState().equals("1")) {
                startUpdateBikingStateTask();
                isBiking = "1";
                Log.v("onUpdateUserInfoSuccess", "------------------->用户为骑行中状态: " + userInfoBean.getUserData().getBikingState());
            } else if (userInfoBean.getUserData().getBikingState().equals("2")) {
                startUpdateBikingStateTask();
                ivBtnUnlock.setVisibility(View.INVISIBLE);
                Toast.makeText(this, "后台开锁中，请耐心等待", Toast.LENGTH_LONG).show();
            } else {
                ivBtnUnlock.setVisibility(View.VISIBLE);
                Log.v("onUpdateUserInfoSuccess", "------------------->用户为空闲状态");
            }
        } else {
            // Any other status clears the stored user, closes this screen and opens phone
            // verification.
            AppUtils.clearUserInfo(this);
            finish();
            jumpTo(PhoneVerifyActivity.class);
            Toast.makeText(getApplicationContext(), "用户已在其他设备登录, 退出当前登录", Toast.LENGTH_SHORT).show();
            Log.v("onUpdateUserInfoError", "token改变,用户已在其他设备登录");
        }
    }

    /**
     * 获取用户信息出错
     */
    @Override
    public void onUpdateUserInfoError() {
        Log.v("onUpdateUserInfoError", "获取最新用户信息失败");

    }

    @Override
    public void onUnlockSuccess(UnlockBean unlockBean) {
        // Dismisses the spinner from sendBikeNumberToUnlock before anything else.
        if (dialog != null) {
            disMissDialog();
        }
        AppUtils.vibrate(this, 500);
        if (unlockBean.getData() != null) {
            // A non-empty password with status "1" is a code lock: the password is cached and
            // LockCodeActivity shows it. An empty password with status "1" waits for a remote
            // unlock through unlockLoading. A null data block shows the server message in a
            // dialog.
            if (unlockBean.getData().getBikePswd() != null && !unlockBean.getData().getBikePswd().equals("")) {
                if (unlockBean.getStatus().equals("1")) {
                    SPUtils.putString(this, "temp_bike_psw", unlockBean.getData().getBikePswd());
                    Intent intent = new Intent(this, LockCodeActivity.class);
                    intent.putExtra("bike_number", unlockBean.getData().getBikeNumber());
                    intent.putExtra("lock_code", unlockBean.getData().getBikePswd());
                    intent.setPackage(getPackageName());
                    startActivity(intent);
                }
            } else {
                if (unlockBean.getStatus().equals("1")) {
                    unlockLoading();
                }
            }
        } else {
            String errorMsg = unlockBean.getMsg();
            showContentDialog(this, "提示", "开锁失败（" + errorMsg + ")");
            Log.v("onUnlockError", "+++++++++++++++++>" + errorMsg);
        }
    }

    /**
     * UI进度条
     */
    public void unlockLoading() {
        // Shows a determinate dialog with a maximum of 100 and animates it from a worker thread,
        // while the state poll checks the real result.
        showUpdateDialog(this, "等待中.", "正在开锁，若车锁已打开即可骑行");
        final MaterialDialog progressDialog = dialog;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The thread reads its own progress dialog each tick, not the dialog field that a
                    // later dialog replaces. It stops when that dialog reports a max progress of 0 or
                    // when progress reaches 99. setDialog(100) from the state poll ends it on the next tick.
                    if (progressDialog.getMaxProgress() == 0) {
                        return;
                    } else {
                        int progress = progressDialog.getCurrentProgress();
                        // Each tick reads progress off the main thread and posts the increment to
                        // it. Progress goes 0, 5, 10, 15, 20, 25, then 30 after six ticks, then
                        // climbs by 1 to 99, about 75 seconds in all unless the poll sets it
                        // sooner.
                        if (progress <= 25) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.incrementProgress(5);
                                }
                            });
                        } else if ((progress > 25) && (progress < 99)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.incrementProgress(1);
                                }
                            });
                        } else {
                            return;
                        }
                    }
                }
            }
        }).start();
        // The poll starts right after the animation thread, and its first request goes out at
        // once.
        startUpdateBikingStateTask();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ManualUnlockEvent event) {
        String msg = "onEventMainThread" + "收到了消息：" + event.getManualBikeNumber();
        Log.d("onEventMainThread", "手动输入开锁" + msg);
        // A manually typed bike number takes the same unlock path as a scanned one; the
        // subscription delivers it on the main thread.
        sendBikeNumberToUnlock(event.getManualBikeNumber());
    }

    @Override
    public void onUnlockError() {
        Toast.makeText(getApplicationContext(), "开锁失败, 请检查网络或重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * 搜索车辆回调，正常返回，把单车放上去
     *
     * @param bikeBean 附近单车信息
     */
    @Override
    public void onSearchSuccessResult(BikeBean bikeBean) {
        // A response without data only dismisses the busy overlay and leaves the current bike
        // markers in place.
        ovalDialog.dismiss();
        if (bikeBean.getData() != null) {
            refreshBikesPosition(bikeBean);
        }
    }

    @Override
    public void onSearchError() {
        // Search failures keep the bike markers already on the map.
        ovalDialog.dismiss();
        Log.v("onSearchBikeError", "------------此区域内无车");
    }

    private void startUpdateBikingStateTask() {
        // The previous timer is cancelled first so that only one polling loop runs. The first
        // request fires at once (delay 0), then every 5000 ms; the timer's thread hands each to the main thread.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Sent from the main thread, where the other requests refresh userId, sign and
                // timeStamp too. The presenter getter runs before the arguments are read, so every
                // poll sends a freshly signed request.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getBikingStatePresenter().getBikingState(userId, sign, timeStamp);
                    }
                });
            }
        };
        //5s轮询请求
        mTimer.schedule(mTimerTask, 0, 5000);
    }

    public void addBikingFragment(BikingFragment bikingFragment) {
        // Clears the idle-state map furniture: unlock button, route, info window, bike overlay and
        // centre pin. With the pin hidden, camera stops no longer search. The fragment goes into
        // the header container, and commitAllowingStateLoss lets a poll answer add it even after
        // the state has been saved.
        ivBtnUnlock.setVisibility(View.INVISIBLE);
        removePolyline();
        removeCurrentMarkerInfoWindow();
        if(bikeOverlay != null){
            bikeOverlay.removeFromMap();
            bikeOverlay = null;
        }
        if(locationMarker!=null){
            locationMarker.setVisible(false);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.fl_index_header_content_fragment, bikingFragment)
                .commitAllowingStateLoss();
        Log.v("bikingFragment", "------added");
    }

    public void removeBikingFragment(BikingFragment bikingFragment) {
        if (bikingFragment != null) {
            // No centre marker before the first fix, as in addBikingFragment.
            if (locationMarker != null) {
                locationMarker.setVisible(true);
            }
            ivBtnUnlock.setVisibility(View.VISIBLE);
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // commitAllowingStateLoss, as in addBikingFragment: onDestroy calls this after the state is saved.
            fragmentTransaction.remove(bikingFragment).commitAllowingStateLoss();
            Log.v("bikingFragment", "------removed");
            // The field is cleared whatever instance was passed in, so the next ride builds a new
            // fragment.
            this.bikingFragment = null;
            // Bikes are searched again because addBikingFragment removed the bike overlay when the
            // ride started; not once the screen is destroyed.
            if (!isDestroyed()) {
                getBikesPositions();
            }
        } else {
            Log.v("bikingFragment", "------bikingFragment = null");
        }
    }

    /**
     * 获取骑行时状态
     */
    @Override
    public void onGetStateSuccess(final BikingStateBean bikingStateBean) {
        //车锁类型： 1、智能锁，0为硬件锁
        boolean isSmartBike = false;
        // Ride status "0" only logs while the unlock is in progress. Status "1" finishes and
        // dismisses the progress dialog; setDialog(100) also ends the animation thread on its next
        // tick. It then hides the pin, marks the ride, and either creates and adds the fragment or
        // just feeds it new data.
        if (bikingStateBean.getBikingStateDetail().getLockType().equals("1")) {
            isSmartBike = true;
        }
        switch (bikingStateBean.getBikingStateDetail().getRideStatus()) {
            case "0":
                Log.v("onGetStateSuccess", "------------正在开锁");
                break;
            case "1":
                if (dialog != null) {
                    //快速关闭进度框
                    setDialog(100);
                    disMissDialog();
                }
                //隐藏定位marker
                if (locationMarker != null && locationMarker.isVisible()) {
                    locationMarker.setVisible(false);
                }
                //设置是否骑行中状态
                isBiking = "1";
                //记录当前位置; before the first fix it stays null
                if (lastLocationLatlon == null && currentLocation != null) {
                    lastLocationLatlon = new LatLng(currentLocation.latitude, currentLocation.longitude);
                } else {
                    lastLocationLatlon = currentLocation;
                }
                if (bikingFragment == null) {
                    bikingFragment = new BikingFragment();
                    addBikingFragment(bikingFragment);
                    bikingFragment.setDataOnTheView(isSmartBike, bikingStateBean, lastLocationLatlon);
                    Log.v("onGetStateSuccess", "------------fragment == null 先new fragment");
                } else {
                    // Later polls send the latest fix, or null before any fix, to the fragment.
                    lastLocationLatlon = currentLocation;
                    bikingFragment.setDataOnTheView(isSmartBike, bikingStateBean, lastLocationLatlon);
                    Log.v("onGetStateSuccess", "------------fragment!=null 直接设置数据");
                }
                Log.v("onGetStateSuccess", "------------开锁成功,正在骑行");
                break;
            case "2":
                //停止定时
                mTimer.cancel();
                mTimerTask.cancel();
                if (dialog != null) {
                    //快速关闭进度框
                    setDialog(100);
                    disMissDialog();
                }
                if (isBiking.equals("1")) {
                    if (AppUtils.isTopActivity(MainActivity.this)) {
                        //骑行结束，remove 骑行fragment
                        removeBikingFragment(bikingFragment);
                    }
                    //设置是否骑行中状态
                    isBiking = "0";
                    // Free-time counts are numbers in the bean and become strings here, as
                    // jumpToFinishPage takes only strings.
                    jumpToFinishPage(bikingStateBean.getBikingStateDetail().getOrderMoney(),
                            bikingStateBean.getBikingStateDetail().getEndTotalTime(),
                            bikingStateBean.getBikingStateDetail().getRemainMoney(),
                            String.valueOf(bikingStateBean.getBikingStateDetail().getUsedFreeTime()),
                            String.valueOf(bikingStateBean.getBikingStateDetail().getLeftFreeTime()));
                    Log.v("onGetStateSuccess", "------------行程结束,取消轮询请求");
                }
                break;
            case "3":
                //停止定时
                mTimer.cancel();
                mTimerTask.cancel();
                if (dialog != null) {
                    //快速关闭进度框
                    setDialog(100);
                    disMissDialog();
                }
                ivBtnUnlock.setVisibility(View.VISIBLE);
                //设置是否骑行中状态
                isBiking = "0";
                showContentDialog(this, "提示", "车锁已损坏，开锁失败");
                Log.v("onGetStateSuccess", "------------开锁失败");
                break;
        }
    }

    private void jumpToFinishPage(String orderMoney, String totalTime, String remainMoney, String usedFreeTime, String leftFreeTime) {
        // Used free time goes under "finish_wallet_free_card_used_count" and remaining free time
        // under "finish_wallet_free_card_count".
        Intent intent = new Intent(this, FinishBikingActivity.class);
        intent.putExtra("finish_biking_fee", orderMoney);
        intent.putExtra("finish_total_time", totalTime);
        intent.putExtra("finish_wallet_remain", remainMoney);
        intent.putExtra("finish_wallet_free_card_count", leftFreeTime);
        intent.putExtra("finish_wallet_free_card_used_count", usedFreeTime);
        intent.setPackage(getPackageName());
        startActivity(intent);
    }

    @Override
    public void onGetStateError() {
        // The timer keeps running, so the next tick tries again five seconds later.
        Log.v("onGetStateError", "------------轮询开锁失败");
    }


    /**
     * 显示提示框
     *
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     */
    public void showProgressDialog(Activity context, String title, String content) {
        // Indeterminate and non-cancelable, so it stays until code dismisses it.
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .cancelable(false)
                .content(content)
                .progress(true, 0)
                .show();
    }

    public void showUpdateDialog(Activity context, String title, String content) {
        // Maximum 100 with the number shown as current/max; a max of 0 is what stops the animation
        // thread in unlockLoading.
        dialog = new MaterialDialog.Builder(context)
                .iconRes(R.mipmap.ic_bikestateicon)
                .title(title)
                .cancelable(false)
                .content(content)
                .widgetColorRes(R.color.theme_light_color)
                .progress(false, 100)
                .progressNumberFormat("开锁进度：%1d/%2d")
                .progressPercentFormat(NumberFormat.getPercentInstance())
                .show();
    }

    public void updateDialog(int progress) {
        // Acts on whatever dialog the field holds at the time, which may be one of the other
        // dialog kinds.
        dialog.incrementProgress(progress);
    }

    public void setDialog(int progress) {
        dialog.setProgress(progress);
    }

    public void showContentDialog(Activity context, String title, String content) {
        // Replaces the field, so later dismiss calls close this dialog rather than an earlier
        // progress one.
        dialog = new MaterialDialog.Builder(context)
                .title(title)
                .positiveText("确定")
                .content(content)
                .show();
    }

    public void disMissDialog() {
        dialog.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open drawer first; otherwise it starts the double-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open drawer is closed by onBackPressed first.
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                onBackPressed();
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // The first press shows a toast and opens a 2000 ms window that a Timer thread closes. A
        // second press inside it finishes the activity and ends the process with System.exit(0).
        // Example: presses at 0 s and 1.5 s exit; presses at 0 s and 2.5 s show the toast twice.
        if (!isExit) {
            isExit = true;
            Toast.makeText(this, getResources().getString(R.string.text_click_again_exit), Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFourCompoentsEvent(FourComponentsEvent event) {
        // Acts only when the event's component list includes this class's simple name.
        if (Arrays.asList(event.getComponentsSimpleName()).contains(this.getClass().getSimpleName())) {
            if (event.getControl() == EVENT_NETCHANGED) {
                netMobile = event.getBundle().getInt("netMobile");
                // -1 means no network: the unlock button is hidden. Any other value refreshes user
                // info, whose idle answer makes the button visible again.
                switch (netMobile) {
                    // 无网络
                    case -1:
                        ivBtnUnlock.setVisibility(View.INVISIBLE);
                        Toast.makeText(getApplicationContext(), "无网络连接, 请检查网络设置", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        getUpdatePresenter().updateUserInfo(userId, sign, timeStamp);
                        break;
                }
            } else if (event.getControl() == EVENT_BYKEFINISH) {
                // The returned-bike bean is read from the bundle under its class's simple name.
                // The handler expects mTimer and mTimerTask to exist, as set by
                // startUpdateBikingStateTask. It closes the dialog, stops polling, returns to
                // idle, removes the fragment and opens the finish page with the bean's totals.
                ReturnBikeBean bikeBean = (ReturnBikeBean) event.getBundle().getSerializable(ReturnBikeBean.class.getSimpleName());
                if (dialog != null) {
                    disMissDialog();
                }
                //停止定时
                mTimer.cancel();
                mTimerTask.cancel();
                //设置是否骑行中状态
                isBiking = "0";
                //骑行结束，remove 骑行fragment
                removeBikingFragment(bikingFragment);
                Log.v("onBikingFinish", "--------->骑行花费:" + bikeBean.getReturnBikeDetail().getOrderMoney());
                jumpToFinishPage(bikeBean.getReturnBikeDetail().getOrderMoney(),
                        bikeBean.getReturnBikeDetail().getEndTotalTime(),
                        bikeBean.getReturnBikeDetail().getRemainMoney(),
                        "" + bikeBean.getReturnBikeDetail().getUsedFreeTime(),
                        "" + bikeBean.getReturnBikeDetail().getLeftFreeTime());
            }
        }
    }
}
