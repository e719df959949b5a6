/*
 * Watch screen that mirrors a paired phone's survey session: current position, target offsets,
 * tilt levels, a map and a start/stop survey control. While the activity is resumed, two
 * java.util.Timer threads keep sending request messages to the phone node (position and survey
 * status every 3 s, levels every 0.5 s). Replies come back through a MessageClient listener and
 * handlePhoneReplyMessage parses them into fields guarded by the string mutex objects. It then
 * posts a what-code to a main-thread Handler, which redraws text views, the level view, the survey
 * button or the map. onPause cancels the timers, drops the handler and removes the listener, so no
 * redraws are posted while the activity is hidden.
 */
package com.eldenia.javadtools;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.wearable.activity.WearableActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.wear.widget.drawer.WearableActionDrawerView;
import androidx.wear.widget.drawer.WearableNavigationDrawerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.eldenia.cs.CSGUID;
import com.eldenia.cs.Coordinate;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.javadtools.watch.SurveyModelWatch;
import com.eldenia.levels.DrawLevels;
import com.eldenia.utils.communication.LevelQ;

import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also acts as the click listener for the bottom action drawer menu and as the map-ready callback,
 * which updatePosition re-triggers to redraw map overlays.
 */
public class WearableMainActivity extends WearableActivity implements MenuItem.OnMenuItemClickListener, OnMapReadyCallback {

    /**
     * Null whenever no listener is registered; connect and disconnect test this to register at
     * most one listener at a time.
     */
    MessageClient.OnMessageReceivedListener  _phoneListener=null;
    /**
     * Id of the phone node picked by checkPhone0; stays null until a reachable node with the phone
     * capability is found, and every send checks it first.
     */
    String _phoneNodeId;
    /**
     * Cached result of dpToPx, with -1 meaning not computed yet; static, so it is shared by every
     * instance of the activity.
     */
    static int _px=-1;
    /**
     * Main-thread handler, created in startUpdatePositionPhone and set to null in
     * stopUpdatePositionTimer; message parsing posts redraws only while it is non-null.
     */
    Handler _update_status_bar_handler;
    Timer _updatePositionTimer,_updateLevelsTimer;
    /**
     * What-codes posted to the handler; UPDATE_TARGET_ID runs the same redraw as
     * UPDATE_POSITION_ID.
     */
    static final int UPDATE_POSITION_ID=1;
    static final int UPDATE_SURVEY_SETTINGS_ID=2;
    static final int UPDATE_SURVEY_STATUS_ID=3;
    static final int UPDATE_LEVELS_ID=4;
    static final int UPDATE_TARGET_ID=5;

    /**
     * First field of a /currentPosition reply; a value of 4 colours the coordinate texts green,
     * anything else red.
     */
    int _solutionType;
    /**
     * Geographic fix feeding the map, while _c_cws holds the grid north/east/height shown as text;
     * both are written and read under _coordinateMutex.
     */
    Coordinate _c_wgs84;
    /**
     * Position the map camera was last moved for; it is replaced only when the fix moves more than
     * 0.001 degrees, so small jitter does not move the camera.
     */
    Coordinate _c_wgs84_prev=null;
    Coordinate _c_cws;
    /**
     * Lock object for the three target fields below; _target_wgs84 and _target_cws are both
     * cleared when the phone reports no target.
     */
    String _targetMutex="Target";
    Coordinate _target_wgs84;
    Coordinate _target_wgs84_prev=null;
    Coordinate _target_cws;

    /**
     * Latest level reading from a /levels reply, replaced whole on every message and read under
     * _levelMutex.
     */
    LevelQ _lq;

    /**
     * Last colour and text applied to the survey button. The first updateSurveySettings call
     * always applies both, because it only produces RED or GREEN and a text starting with Start or
     * Stop.
     */
    int _buttonColor=Color.BLACK;
    String _buttonText="";

    /**
     * Null until onMapReady delivers the map; updatePosition skips camera moves while it is null.
     */
    private GoogleMap mMap;
    /**
     * Map overlays created lazily in onMapReady the first time data exists, and afterwards only
     * moved, repointed or hidden.
     */
    Marker _curentPostionMapMarker;
    Marker _targetMapMarker;
    Polyline _targetLinePolyMapPolyline;

    String _levelMutex="Levels";
    /**
     * Visibility last applied to the level view, so the view is reconfigured only when level data
     * appears or disappears.
     */
    boolean _levelVisible=false;

    /**
     * Capability name queried in checkPhone0 to find phone nodes that run the companion app.
     */
    final String CAPABILITY_PHONE_APP = "JMobile_Phone";


    /**
     * Inflates the layout, makes both drawers peek, requests the map asynchronously, wires the
     * survey button and turns on ambient mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wearable_activity_main);

        // Peeking shows a strip of each drawer so the user can see it can be pulled open.
        WearableNavigationDrawerView topNavigationDrawer = (WearableNavigationDrawerView) findViewById(R.id.top_navigation_drawer);
        if(topNavigationDrawer!=null){
            topNavigationDrawer.getController().peekDrawer();
        }


        WearableActionDrawerView bottomActionDrawer = (WearableActionDrawerView) findViewById(R.id.bottom_action_drawer);
        if(bottomActionDrawer!=null){
            bottomActionDrawer.getController().peekDrawer();
            // Menu clicks in the bottom drawer go to onMenuItemClick.
            bottomActionDrawer.setOnMenuItemClickListener(this);
        }

        // Obtain the MapFragment and get notified when the map is ready to be used.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later through onMapReady; until then mMap stays null.
        if(mapFragment!=null) {
            mapFragment.getMapAsync(this);
        }

        // The button is hidden with GONE, so the drawer menu item is its visible counterpart.
        Button survey_button = (Button)findViewById(R.id.buttonSurvey);
        survey_button.setEnabled(true);
        survey_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                surveyButtonClicked();
            }
        });
        survey_button.setVisibility(View.GONE);
        // Returning true consumes the touch event, so the toggle runs from this touch handler
        // rather than through the click listener.
        survey_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                surveyButtonClicked();
                return true;
            }
        });

        // This call enables ambient mode for the activity.
        setAmbientEnabled();
    }
    /* Called when the activity is visible to user */
    @Override
    public void onResume() {
        // Handler and timers are started before the listener is connected. Each timer task checks
        // for a node id before sending, so polling before the lookup finishes only sends nothing.
        super.onResume();
        startUpdatePositionPhone(); // start polling the phone for data
        this.connectPhoneMessageReceiver(); // connect to phone for messages

        // The node id survives pause and resume, so the capability lookup runs only until a phone
        // has been found once.
        if(_phoneNodeId==null||_phoneNodeId.length()==0) {
            checkPhone0();
        }
    }

    /* Called when the activity is not visible anymore */
    @Override
    public void onPause() {
        // After this no redraws are posted, because the handler is set to null, and replies stop
        // arriving because the listener is removed.
        super.onPause();
        stopUpdatePositionTimer();
        this.disconnectPhoneMessageReceiver();
    }


    /**
     * Routes the three drawer actions by item id and returns false in every case.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if(menuItem.getItemId()==R.id.action_survey){
            this.surveyButtonClicked();
        }else if(menuItem.getItemId()==R.id.action_about){
            this.showAboutActivity();
        }else if(menuItem.getItemId()==R.id.action_rtk_rover){
            this.showRTKRoverActivity();
        }
        return false;
    }

    /**
     * Opens the about screen; the new-task flag goes with starting from the application context.
     */
    void showAboutActivity(){
        Intent A=new Intent(this,WearableAboutActivity.class);
        A.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from the application context
        this.getApplicationContext().startActivity(A);
    }
    /**
     * Opens the RTK rover screen the same way as the about screen.
     */
    void showRTKRoverActivity(){
        Intent R=new Intent(this,WearableRTKRoverActivity.class);
        R.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required when starting from the application context
        this.getApplicationContext().startActivity(R);
    }

    /**
     * Runs once when the map first loads and again after every getMapAsync call in updatePosition,
     * so it is the routine that redraws the markers and the line. Coordinates are copied under
     * their locks, and map objects are changed outside them.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if(mMap==null)return;

        // With all gestures off the map moves only when updatePosition moves the camera.
        mMap.getUiSettings().setAllGesturesEnabled(false);

        LatLng currentLatLng=null;
        LatLng targetLatLng=null;
        synchronized (_coordinateMutex) {
            // A fix without a coordinate-system id counts as no position.
            if (_c_wgs84 != null && _c_wgs84.csid != null) {
                currentLatLng = new LatLng(_c_wgs84.lat(), _c_wgs84.lon());
            }
        }
        synchronized (_targetMutex){
            if(_target_wgs84!=null) {
                targetLatLng = new LatLng(_target_wgs84.lat(), _target_wgs84.lon());
            }
        }

        // Without a current position nothing is drawn, even if a target exists.
        if(currentLatLng==null){
            if(_curentPostionMapMarker!=null){
                _curentPostionMapMarker.setVisible(false);
            }
            if(_targetMapMarker!=null){
                _targetMapMarker.setVisible(false);
            }
            if(_targetLinePolyMapPolyline!=null){
                _targetLinePolyMapPolyline.setVisible(false);
            }
            return;
        }

        // The first fix creates the marker and centres the camera at zoom 17; later fixes only
        // move the marker.
        if(_curentPostionMapMarker==null){
            _curentPostionMapMarker=mMap.addMarker(new MarkerOptions().position(currentLatLng).title("Here"));
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,17));
        }else{
            _curentPostionMapMarker.setPosition(currentLatLng);
            _curentPostionMapMarker.setVisible(true);
        }

        if(targetLatLng!=null) {
            if(_targetMapMarker==null){
                _targetMapMarker=mMap.addMarker(new MarkerOptions().position(targetLatLng));
            }else {
                // The target marker moves only when it is more than 0.001 degrees off in latitude
                // or longitude. For example, a 0.0005-degree change in both leaves the marker
                // where it is.
                double d_lat=Math.abs(_targetMapMarker.getPosition().latitude-_target_wgs84.lat());
                double d_lon=Math.abs( _targetMapMarker.getPosition().longitude-_target_wgs84.lon());
                if(d_lat>0.001||d_lon>0.001)  _targetMapMarker.setPosition(new LatLng(_target_wgs84.lat(), _target_wgs84.lon()));
                _targetMapMarker.setVisible(true);
            }
            if(_targetLinePolyMapPolyline==null){
                // The line is created hidden; it becomes visible on a later redraw, when the else
                // branch repoints it and sets it visible.
                _targetLinePolyMapPolyline=mMap.addPolyline(new PolylineOptions().add(currentLatLng,targetLatLng).width(5).visible(false).color(Color.RED));
            }else{
                ArrayList<LatLng> list=new ArrayList<>();
                list.add(currentLatLng);
                list.add(targetLatLng);
                _targetLinePolyMapPolyline.setPoints(list);
                _targetLinePolyMapPolyline.setVisible(true);
            }
        }else{
            // When the target is cleared, its marker and line are hidden but kept for reuse.
            if(_targetMapMarker!=null){
                _targetMapMarker.setVisible(false);
            }
            if(_targetLinePolyMapPolyline!=null){
                _targetLinePolyMapPolyline.setVisible(false);
            }
        }


    }

    /**
     * Asynchronously asks for reachable nodes with the phone capability. On success it stores the
     * chosen node, registers the reply listener and announces itself with /watchConnected. A
     * failed task leaves the id null, so the lookup runs again on the next onResume.
     */
    void checkPhone0(){
        Task<CapabilityInfo> capabilityInfoTask = Wearable.getCapabilityClient(this).getCapability(CAPABILITY_PHONE_APP, CapabilityClient.FILTER_REACHABLE);
        capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
            @Override
            public void onComplete(Task<CapabilityInfo> task) {
        if (task.isSuccessful()) {
            CapabilityInfo capabilityInfo = task.getResult();
            Set<Node> connectedNodes = capabilityInfo.getNodes();
            _phoneNodeId=pickBestNodeId(connectedNodes);
            if(_phoneNodeId!=null){
                // a phone found. try to connect
                connectPhoneMessageReceiver();
                Wearable.getMessageClient(WearableMainActivity.this).sendMessage(_phoneNodeId, "/watchConnected", null);

            }
        }
            }
        });
    }
    /**
     * Returns the first node that reports itself nearby, otherwise the id of the last node
     * iterated; an empty set gives null.
     */
    private String pickBestNodeId(Set<Node> nodes) {
        String bestNodeId = null;
        // Find a nearby node or pick one arbitrarily
        for (Node node : nodes) {
            if (node.isNearby()) {
                return node.getId();
            }
            bestNodeId = node.getId();
        }
        return bestNodeId;
    }

    String _coordinateMutex="CM";
    /**
     * Called from onResume and again after a node is found; the null check keeps it to one
     * registration. Every incoming message goes to handlePhoneReplyMessage.
     */
    void connectPhoneMessageReceiver(){
        if(_phoneListener==null) { // listener not registered yet

            _phoneListener =
                    new MessageClient.OnMessageReceivedListener() {
                        @Override
                        public void onMessageReceived(MessageEvent messageEvent) {
                            handlePhoneReplyMessage(messageEvent);
                        }
                    };

            Wearable.getMessageClient(this).addListener(_phoneListener);
        }
    }
    /**
     * Clearing the field lets the next connect call register a fresh listener.
     */
    void disconnectPhoneMessageReceiver(){
        if(_phoneListener!=null){
            Wearable.getMessageClient(this).removeListener(_phoneListener);
            _phoneListener=null;
        }
    }

    /**
     * Dispatches on the message path and decodes the payload bytes with the platform default
     * charset. A null message or null data leaves empty strings, and an empty path matches no
     * branch. Field counts are checked exactly, so payloads of any other length are ignored.
     */
    void handlePhoneReplyMessage(MessageEvent msg){

        String path = "";
        String data = "";
        if(msg!=null)path=msg.getPath();
        if(msg!=null&&msg.getData()!=null)data=new String(msg.getData());

        // Nine fields: solution type, an id the code does not use, latitude, longitude, height,
        // grid coordinate-system id, north, east, height. A parse error can leave _solutionType or
        // _c_wgs84 updated without _c_cws, and the redraw is still posted.
        if(path.equals("/currentPosition")){ // current position
            String [] fields=data.split("\\;");
            if(fields.length==9) {
                try{
                    _solutionType=Integer.parseInt( fields[0]);
                    synchronized(_coordinateMutex) {
                        String csId = fields[1];
                        _c_wgs84 = Coordinate.WGS84Coordinate(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
                        String csid2_str = fields[5];
                        double n2 = Double.parseDouble(fields[6]);
                        double e2 = Double.parseDouble(fields[7]);
                        double h2 = Double.parseDouble(fields[8]);
                        _c_cws = new Coordinate(new CSGUID(csid2_str), n2, e2, h2);
                    }
                }catch(NumberFormatException e){

                }
                // While paused the handler is null, so data is stored but nothing is redrawn until
                // the next resume's updates.
                if(_update_status_bar_handler!=null){ // if visible, send Message, otherwise nothing will change anyway
                    Message msg2= Message.obtain(_update_status_bar_handler,UPDATE_POSITION_ID);
                    if(msg2!=null)msg2.sendToTarget();
                }
            }
        }else if(path.equals("/levels")) { // levels
            String [] fields=data.split("\\;");
            // Eight fields are required, but only the first four are used as x, y, ax and ay, with
            // 0 passed as the fifth LevelQ argument.
            if(fields.length==8) {
                try {
                    synchronized (_levelMutex) {
                        double x= Double.parseDouble(fields[0]);
                        double y= Double.parseDouble(fields[1]);
                        double ax= Double.parseDouble(fields[2]);
                        double ay= Double.parseDouble(fields[3]);
                        _lq=new LevelQ(x,y,ax,ay,0);
                    }
                }catch(NumberFormatException e){

                }
                if(_update_status_bar_handler!=null) { // if visible, send Message, otherwise nothing will change anyway
                    Message msg2 = Message.obtain(_update_status_bar_handler, UPDATE_LEVELS_ID);
                    if (msg2 != null) msg2.sendToTarget();
                }
            }
        }else if(path.equals("/surveySettings")){
            String [] fields=data.split("\\;");
            // Two fields: survey status text, then point name.
            if(fields.length==2) {
                try{
                    SurveyModelWatch S = SurveyModelWatch.getInstance();

                    S.setSurveyStatus(fields[0]);
                    S.setPointName(fields[1]);
                }catch(NumberFormatException e){

                }
                if(_update_status_bar_handler!=null) { // if visible, send Message, otherwise nothing will change anyway
                    Message msg2 = Message.obtain(_update_status_bar_handler, UPDATE_SURVEY_SETTINGS_ID);
                    if (msg2 != null) msg2.sendToTarget();
                }
            }
        }else if(path.equals("/surveyStatus")){
            // The whole payload is the status text, and no field count is checked.
            SurveyModelWatch S=SurveyModelWatch.getInstance();
            S.setSurveyStatus(data);
            if(_update_status_bar_handler!=null) { // if visible, send Message, otherwise nothing will change anyway
                Message msg2= Message.obtain(_update_status_bar_handler, UPDATE_SURVEY_STATUS_ID);
                if (msg2 != null) msg2.sendToTarget();
            }
        }else if(path.equals("/target")) { // target point
            String [] fields=data.split("\\;");
            if(fields!=null&&fields.length>0) {
                boolean updated=false;
                // A first field of "no" clears both target coordinates and requests a redraw so
                // the offsets switch back to plain coordinates.
                if(fields[0]!=null && fields[0].equals("no")) {
                    updated=true;
                    synchronized(_targetMutex) {
                        _target_wgs84 = null;
                        _target_cws = null;
                    }
                }

                // Nine fields, laid out like a position reply. A successful parse leaves updated
                // false, so the new target shows on the next position redraw; a parse error
                // cancels even the redraw requested for a "no" payload.
                if(fields.length ==9){
                    try {
                        synchronized(_targetMutex) {
                            String csId = fields[1];
                            _target_wgs84 = Coordinate.WGS84Coordinate(Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4]));
                            String csid2_str = fields[5];
                            double n2 = Double.parseDouble(fields[6]);
                            double e2 = Double.parseDouble(fields[7]);
                            double h2 = Double.parseDouble(fields[8]);
                            _target_cws = new Coordinate(new CSGUID(csid2_str), n2, e2, h2);
                        }
                    } catch (NumberFormatException e) {
                        updated=false;
                    }
                }

                if(updated){
                    if(_update_status_bar_handler!=null) { // if visible, send Message, otherwise nothing will change anyway
                        Message msg2 = Message.obtain(_update_status_bar_handler, UPDATE_TARGET_ID);
                        if (msg2 != null) msg2.sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Idempotent: each piece is created only if missing. The no-argument Handler binds to the
     * looper of the calling thread, which is the UI thread when called from onResume. Timer tasks
     * run on their own background threads and only send requests, so all view work stays on the
     * handler.
     */
    void startUpdatePositionPhone(){
        if(_update_status_bar_handler==null) {
            _update_status_bar_handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == UPDATE_POSITION_ID) {
                        updatePosition();
                    }else if(msg.what == UPDATE_SURVEY_SETTINGS_ID){
                        updateSurveySettings();
                    }else if(msg.what == UPDATE_SURVEY_STATUS_ID){
                        updateSurveyStatus();
                    }else if(msg.what == UPDATE_LEVELS_ID){
                        updateLevels();
                    }else if(msg.what == UPDATE_TARGET_ID) {
                        updatePosition();
                    }
                }
            };
        }
        // First request after 1000 ms, then position and survey-status requests every 3000 ms.
        if(_updatePositionTimer ==null) {
            TimerTask timerTask= new TimerTask() {
                @Override
                public void run() {
                    askPositionFromPhone();
                    askSurveyButtonFromPhone();
                }
            };
            _updatePositionTimer = new Timer();
            _updatePositionTimer.schedule(timerTask, 1000, 3000);
        }

        // Levels are polled faster, every 500 ms after the same 1000 ms delay.
        if(_updateLevelsTimer ==null) {
            TimerTask timerTask= new TimerTask() {
                @Override
                public void run() {
                    askLevelsFromPhone();
                }
            };
            _updateLevelsTimer = new Timer();
            _updateLevelsTimer.schedule(timerTask, 1000, 500);
        }
    }

    /**
     * A cancelled Timer cannot schedule again, so both timers are set to null so
     * startUpdatePositionPhone creates new ones.
     */
    void stopUpdatePositionTimer(){
        if(_updatePositionTimer!=null) {
            _updatePositionTimer.cancel();
            _updatePositionTimer=null;
        }

        if(_updateLevelsTimer!=null){
            _updateLevelsTimer.cancel();
            _updateLevelsTimer=null;
        }

        _update_status_bar_handler=null;
    }

    /**
     * Requests only; answers arrive asynchronously as /currentPosition messages through the
     * listener.
     */
    void askPositionFromPhone(){
        if(_phoneNodeId!=null) {
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/getPosition", null);
        }
    }
    /**
     * Answered by a /levels message.
     */
    void askLevelsFromPhone(){
        if(_phoneNodeId!=null) {
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/getLevels", null);
        }
    }
    /**
     * Answered by /surveyStatus or /surveySettings messages, depending on what the phone sends
     * back.
     */
    void askSurveyButtonFromPhone(){
        if(_phoneNodeId!=null) {
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/getSurveyStatus", null);
        }
    }

    /**
     * Shows either the grid coordinates or, when a target exists, the target-minus-current offsets
     * with distance and bearing, then moves the camera if needed and asks for a map redraw.
     * Example: dN 3, dE 4 gives DTT 5.000 and CTT atan2(4, 3) of about 53.13 degrees, shown as
     * 53°, measured from north towards east.
     */
    void updatePosition(){
        TextView textNumber_N=(TextView) findViewById(R.id.textLatitude);
        TextView textNumber_E=(TextView) findViewById(R.id.textLongitude);
        TextView textNumber_Z=(TextView) findViewById(R.id.textAltitude);
        TextView textNumber_dtt=(TextView) findViewById(R.id.textDTT);
        TextView textNumber_ctt=(TextView) findViewById(R.id.textCTT);

        // NaN stands for no position. It carries into dN, dE, dH, the distance and the bearing, so
        // with a target but no fix every field shows ---.
        double north = Double.NaN;
        double east = Double.NaN;
        double height = Double.NaN;

        synchronized (_coordinateMutex) {
            if (_c_cws != null && _c_cws.csid != null) {
                north = _c_cws.n();
                east = _c_cws.e();
                height = _c_cws.h();
            }
        }

        String label3="N";
        String label4="E";
        String label5="H";

        boolean target_present=false;
        double north_t;
        double east_t;
        double height_t;
        double distance_t=Double.NaN;
        double bearing_t=Double.NaN;
        double  dN= Double.NaN;
        double  dE=Double.NaN;
        double  dH=Double.NaN;
        LatLng targetLatLng=null;
        synchronized (_targetMutex) {
            // The target only counts as present when its grid coordinate carries a
            // coordinate-system id.
            if(_target_cws!=null && _target_cws.csid != null) {
                target_present=true;
                north_t = _target_cws.n();
                east_t = _target_cws.e();
                height_t = _target_cws.h();
                dN = north_t - north;
                dE = east_t - east;
                dH = height_t - height;
                distance_t=Math.sqrt(dN*dN+dE*dE);
                bearing_t = DEG2RAD.Rad2Deg(Math.atan2(dE, dN));
                label3="dN";
                label4="dE";
                label5="dH";
            }
            if(_target_wgs84!=null) {
                targetLatLng = new LatLng(_target_wgs84.lat(), _target_wgs84.lon());
            }
        }

        // Without a target, colour reflects solution quality: green only for type 4.
        if(!target_present){
            if (textNumber_N != null) {
                if (!Double.isNaN(north)) {
                    textNumber_N.setText(String.format("%1$s:%2$.3f", label3, north));
                    textNumber_N.setTextColor(_solutionType == 4 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_N.setText("---");
                    textNumber_N.setTextColor(Color.GRAY);
                }
            }
            if (textNumber_E != null) {
                if (!Double.isNaN(east)) {
                    textNumber_E.setText(String.format("%1$s:%2$.3f", label4, east));
                    textNumber_E.setTextColor(_solutionType == 4 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_E.setText("---");
                    textNumber_E.setTextColor(Color.GRAY);
                }
            }
            if (textNumber_Z != null) {
                if (!Double.isNaN(height)) {
                    textNumber_Z.setText(String.format("%1$s:%2$.3f", label5, height));
                    textNumber_Z.setTextColor(_solutionType == 4 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_Z.setText("---");
                    textNumber_Z.setTextColor(Color.GRAY);
                }
            }

            if(textNumber_dtt!=null)textNumber_dtt.setVisibility(View.GONE);
            if(textNumber_ctt!=null)textNumber_ctt.setVisibility(View.GONE);
        }else{
            // With a target, each offset is green when its absolute value is under 0.2 and red
            // otherwise; for example dN -0.15 is green and dE 0.25 is red.
            if (textNumber_N != null) {
                if (!Double.isNaN(dN)) {
                    textNumber_N.setText(String.format("%1$s:%2$.3f", label3, dN));
                    textNumber_N.setTextColor(Math.abs(dN) < 0.2 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_N.setText("---");
                    textNumber_N.setTextColor(Color.GRAY);
                }
            }
            if (textNumber_E != null) {
                if (!Double.isNaN(dE)) {
                    textNumber_E.setText(String.format("%1$s:%2$.3f", label4, dE));
                    textNumber_E.setTextColor(Math.abs(dE) < 0.2 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_E.setText("---");
                    textNumber_E.setTextColor(Color.GRAY);
                }
            }
            if (textNumber_Z != null) {
                if (!Double.isNaN(dH)) {
                    textNumber_Z.setText(String.format("%1$s:%2$.3f", label5, dH));
                    textNumber_Z.setTextColor(Math.abs(dH) < 0.2 ? Color.GREEN : Color.RED);
                } else {
                    textNumber_Z.setText("---");
                    textNumber_Z.setTextColor(Color.GRAY);
                }
            }

            // Distance and bearing views appear only while a target is present.
            if(textNumber_dtt!=null) {
                textNumber_dtt.setVisibility(View.VISIBLE);
                if (!Double.isNaN(distance_t)) {
                    textNumber_dtt.setText(String.format("DTT:%1$.3f", distance_t));
                    textNumber_dtt.setTextColor(Color.BLACK);
                }else{
                    textNumber_dtt.setText("DTT:---");
                    textNumber_dtt.setTextColor(Color.GRAY);
                }
            }

            if(textNumber_ctt!=null) {
                textNumber_ctt.setVisibility(View.VISIBLE);
                if (!Double.isNaN(bearing_t)) {
                    textNumber_ctt.setText(String.format("CTT:%1$.0f\u00B0", bearing_t));
                    textNumber_ctt.setTextColor(Color.BLACK);
                }else{
                    textNumber_ctt.setText("CTT:---");
                    textNumber_ctt.setTextColor(Color.GRAY);
                }
            }
        }

        // Compares the fix with the last camera position; it counts as changed on the first fix or
        // when latitude or longitude moved more than 0.001 degrees.
        boolean c_wgs84_changed=false;
        synchronized (_coordinateMutex){
            if(_c_wgs84!=null) {
                if (_c_wgs84_prev == null) {
                    c_wgs84_changed = true;
                } else {
                    double d_lat= Math.abs(_c_wgs84.lat()-_c_wgs84_prev.lat());
                    double d_lon= Math.abs( _c_wgs84.lon()-_c_wgs84_prev.lon());
                    if(d_lat>0.001||d_lon>0.001) c_wgs84_changed=true;
                }

                if (c_wgs84_changed) {
                    synchronized(_coordinateMutex) {
                        _c_wgs84_prev = _c_wgs84.clone();
                    }
                }
            }
        }

        // Same test for the target, done only while a target is present.
        boolean target_wgs84_changed=false;
        synchronized (_targetMutex){
            if(target_present&&_target_wgs84!=null) {
                if (_target_wgs84_prev == null) {
                    target_wgs84_changed = true;
                } else {
                    double d_lat= Math.abs(_target_wgs84.lat()-_target_wgs84_prev.lat());
                    double d_lon= Math.abs( _target_wgs84.lon()-_target_wgs84_prev.lon());
                    if(d_lat>0.001||d_lon>0.001) target_wgs84_changed=true;
                }

                if (target_wgs84_changed) {
                    synchronized(_coordinateMutex) {
                        _target_wgs84_prev = _target_wgs84.clone();
                    }
                }
            }
        }

        // No target: centre on the position at zoom 17. With a target: fit both points in view
        // with dpToPx(20) padding.
        if((c_wgs84_changed||target_wgs84_changed)&&mMap!=null&&_c_wgs84_prev!=null){
            LatLng currentLatLng = new LatLng(_c_wgs84_prev.lat(), _c_wgs84_prev.lon());
            if(!target_present){ // only center to current position
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng,17));
            }else if(targetLatLng!=null){ // move camera to see current and target positions

                LatLngBounds bounds;
                double north1,east1,north2,east2;
                // Bounds need southwest and northeast corners. For example, current (10.0, 20.0)
                // and target (10.002, 19.999) give the corners (10.0, 19.999) and (10.002, 20.0).
                north1=(currentLatLng.latitude>targetLatLng.latitude)?currentLatLng.latitude:targetLatLng.latitude;
                north2=(currentLatLng.latitude<targetLatLng.latitude)?currentLatLng.latitude:targetLatLng.latitude;
                east1=(currentLatLng.longitude>targetLatLng.longitude)?currentLatLng.longitude:targetLatLng.longitude;
                east2=(currentLatLng.longitude<targetLatLng.longitude)?currentLatLng.longitude:targetLatLng.longitude;
                bounds=new LatLngBounds(new LatLng(north2, east2), new LatLng(north1, east1));
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, dpToPx(20)));
            }
        }

        // Re-requesting the map makes onMapReady run again and redraw the markers and line with
        // the new coordinates.
        MapFragment mapFragment = (MapFragment) getFragmentManager()
                .findFragmentById(R.id.map);
        if(mapFragment!=null) {
            mapFragment.getMapAsync(this);
        }
    }
    /**
     * Converts with xdpi / 160; for example, 20 dp at 320 xdpi gives 40 px. The first result is
     * cached in the static _px and returned on later calls whatever dp is passed.
     */
    int dpToPx(int dp) {
        if(_px==-1){
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            int px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
            _px=px;
        }
        return _px;
    }

    /**
     * Shows the tilt from the latest reading in degrees. The level view is configured only when it
     * becomes visible, and its values are redrawn on every call while data exists.
     */
    void updateLevels(){
        DrawLevels levels = (DrawLevels) findViewById(R.id.levelView);
        if(levels==null) return;
        boolean hasQ = false;
        double x=0,y=0;
        synchronized (_levelMutex) {
            if (_lq != null && _lq.hasQ) {
                hasQ = true;
                x = DEG2RAD.Rad2Deg(_lq.getInclinationX());
                y = DEG2RAD.Rad2Deg(_lq.getInclinationY());
            }
        }

        // When hasQ is false, x and y stay 0 but are never drawn, because the view is hidden.
        if(_levelVisible==hasQ){
            // levels visibility not changed
        }else{
            _levelVisible=hasQ;
            // INVISIBLE keeps the view's layout space, so other views do not shift when levels
            // appear or vanish.
            levels.setVisibility(_levelVisible ? View.VISIBLE : View.INVISIBLE);
            if(_levelVisible){
                levels.setMapMode(true);
                levels.setIsCalibrated(true);
                levels.setMaximumAngle(30);
                levels.setCorrectMode(true,false,false);
            }
        }
        if(_levelVisible){
            if(levels!=null){
                levels.setLevels(x,y);
                levels.invalidate();
            }
        }
    }

    /**
     * Builds the label and colour from the survey state, Stop Survey in red while started and
     * Start Survey in green otherwise, each followed by the point name. Views are touched only
     * when the colour or the text changed.
     */
    void updateSurveySettings(){
        SurveyModelWatch S= SurveyModelWatch.getInstance();

        Button survey_button = (Button)findViewById(R.id.buttonSurvey);
        WearableActionDrawerView bottomActionDrawer = (WearableActionDrawerView) findViewById(R.id.bottom_action_drawer);

        String new_button_text="";
        int  new_button_color = -1;
        if (S.getSurveyStatus() == SurveyModelWatch.ESurveyMode.ESM_STARTED) {
            new_button_text = "Stop Survey " + S.getPointName();
            new_button_color = Color.RED;
        } else {
            new_button_text = "Start Survey " + S.getPointName();
            new_button_color = Color.GREEN;
        }

        if(_buttonColor!=new_button_color){
            _buttonColor=new_button_color;
            if (survey_button != null) {
                survey_button.setBackgroundColor(_buttonColor);
            }
            if (bottomActionDrawer != null) {
                // Green would be applied to the drawer as dark grey, while red is applied as is.
                bottomActionDrawer.setBackgroundColor((_buttonColor == Color.GREEN) ? Color.DKGRAY : _buttonColor);
            }
        }
        if(_buttonText==null||!_buttonText.equals(new_button_text)) {
            _buttonText = new_button_text;
            if (survey_button != null) {
                survey_button.setText(_buttonText);
            }

            if (bottomActionDrawer != null) {
                // The first item of the drawer menu is retitled with the same label as the button.
                MenuItem surveyMenuItem=bottomActionDrawer.getMenu().getItem(0);
                if (surveyMenuItem != null) {
                    surveyMenuItem.setTitle(_buttonText);
                }
            }

        }
        TextView textName=(TextView) findViewById(R.id.textName);
        textName.setText(S.getPointName());
        textName.setTextColor(Color.BLACK);
    }
    /**
     * Copies the status string from the shared survey model into the status text view.
     */
    void updateSurveyStatus(){
        SurveyModelWatch S= SurveyModelWatch.getInstance();
        String status=S.getSurveyStatusStr();
        TextView statusTextView=(TextView) findViewById(R.id.textSurveyStatus);
        statusTextView.setText(status);

    }

    void showConnectionNotification(){
        NotificationCompat.Builder NB=new NotificationCompat.Builder(this.getApplication());
        Notification notel= NB.setSmallIcon(R.drawable.ic_javad_round).setContentTitle("JAVAD").setContentText("Phone connected").extend(new NotificationCompat.WearableExtender().setHintShowBackgroundOnly(true)).build();

    }

    /**
     * Flips the local state first so the button changes at once, sends the matching start or stop
     * command, then asks the phone for its status so that its reply can correct the local state.
     */
    void surveyButtonClicked(){
        // Until the phone lookup has found a node there is nowhere to send the command.
        if(_phoneNodeId==null) return;
        SurveyModelWatch S=SurveyModelWatch.getInstance();

        Button survey_button = (Button)findViewById(R.id.buttonSurvey);
        if(S.getSurveyStatus()== SurveyModelWatch.ESurveyMode.ESM_STOPPED) {
            S.setSurveyStatus("STARTED");
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/startSurvey", null);
        }else{
            S.setSurveyStatus("STOPPED");
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/stopSurvey", null);
        }
        askSurveyButtonFromPhone();
        updateSurveySettings();
    }

    /**
     * Runs the same sequence as surveyButtonClicked, sending the same start and stop paths.
     */
    void stakeoutButtonClicked(){
        // Until the phone lookup has found a node there is nowhere to send the command.
        if(_phoneNodeId==null) return;
        SurveyModelWatch S=SurveyModelWatch.getInstance();

        Button survey_button = (Button)findViewById(R.id.buttonSurvey);
        if(S.getSurveyStatus()== SurveyModelWatch.ESurveyMode.ESM_STOPPED) {
            S.setSurveyStatus("STARTED");
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/startSurvey", null);
        }else{
            S.setSurveyStatus("STOPPED");
            Wearable.getMessageClient(this).sendMessage(_phoneNodeId, "/stopSurvey", null);
        }
        askSurveyButtonFromPhone();
        updateSurveySettings();
    }

    /**
     * In ambient mode anti-aliasing is turned off on the four main text views; onExitAmbient turns
     * it back on.
     */
    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        ((TextView)findViewById(R.id.textName)).getPaint().setAntiAlias(false);
        ((TextView)findViewById(R.id.textLatitude)).getPaint().setAntiAlias(false);
        ((TextView)findViewById(R.id.textLongitude)).getPaint().setAntiAlias(false);
        ((TextView)findViewById(R.id.textAltitude)).getPaint().setAntiAlias(false);
    }
    @Override
    public void onExitAmbient(){
        super.onExitAmbient();
        ((TextView)findViewById(R.id.textName)).getPaint().setAntiAlias(true);
        ((TextView)findViewById(R.id.textLatitude)).getPaint().setAntiAlias(true);
        ((TextView)findViewById(R.id.textLongitude)).getPaint().setAntiAlias(true);
        ((TextView)findViewById(R.id.textAltitude)).getPaint().setAntiAlias(true);
    }

}
