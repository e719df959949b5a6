/*
 * Shows the JMate home screen as a grid of survey tools and opens a network connection to the
 * JMate device as soon as the screen is created. connectToJMate fills a ReceiverInfo and hands it
 * to JMateModel, and the outcome comes back through the DeviceConnectionListener callbacks. Those
 * callbacks set _isConnected and post status text and grid redraws to the main looper through
 * _mainHandler. ImageAdapter.isEnabled reads _isConnected, so only the connect tile is active
 * until a connection succeeds. A successful return from the connection screen (request code 11)
 * reconnects and redraws the grid.
 */
package com.eldenia.jmate.gui;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.MySocketClient;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.communication.ReceiverModel;
import com.eldenia.communication.gui.MainCommunicationActivity;
import com.eldenia.javadmain.HomeMapInterfaceActivityRTKStakeout;
import com.eldenia.jmate.R;
import com.eldenia.jmate.communication.JMateModel;
import com.eldenia.survey.SurveySettings;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.JavadActivity;
import com.eldenia.utils.ThemeUtils;

import java.io.IOException;

public class JMateMainActivity extends JavadActivity implements DeviceConnectionListener
{
    /**
     * Bound to the main looper in connectToJMate; callbacks that arrive while it is still null are
     * dropped rather than posted.
     */
    public Handler _mainHandler;
    /**
     * volatile so a write from whichever thread runs the listener callbacks is seen when isEnabled
     * is evaluated during a redraw.
     */
    public volatile boolean _isConnected = false;

    /**
     * Replaced on every connectToJMate call; handleConnectedOK reads its WiFiSSID for the status
     * line.
     */
    public ReceiverInfo _con;

    /**
     * Request codes matched in onRequestPermissionsResult to tell the storage request from the
     * Wi-Fi request.
     */
    public final int MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE = 101;
    public final int MY_PERMISSIONS_WIFI = 102;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState, R.layout.activity_jmate_main);

        // Runtime permission requests return at once and report later, so connectToJMate below
        // runs without waiting for the user's answer.
        checkStorageMount();
        checkWiFiPermission();

        final GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setNumColumns(3);
        _imageadapter = new ImageAdapter(this, ThemeUtils.isBlackTheme());
        gridview.setAdapter(_imageadapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                // Dispatch goes by title string id rather than by position, so the tile order in
                // the adapter arrays can change without touching this code; a title with no branch
                // here, such as the calibrate tile, does nothing on click.
                int titleid = _imageadapter.mTitleIds[position];
                if(titleid == R.string.home_title_connect)
                    runConnect();
                else if(titleid == R.string.home_title_resection)
                    runResection();
                else if(titleid == R.string.home_title_startstation)
                    runStartStation();
                else if(titleid == R.string.home_title_sideshot)
                    runSideShot();
                else if(titleid == R.string.home_title_stakeout)
                    runStakeout();
                else if(titleid == R.string.home_title_inverse)
                    runInverse();
            }
        });

        connectToJMate();
    }

    public void runConnect()
    {
        Intent connectIntent = new Intent(this, JMateConnectionActivity.class);
        // Request code 11 is the only one onActivityResult acts on; RESULT_OK from the connection
        // screen triggers a reconnect.
        startActivityForResult(connectIntent, 11);
    }

    public void runResection()
    {
        // The mode is stored in a static field of JMateSurveyActivity before launch; the target
        // class is loaded by name, and if it is not present the exception is logged and nothing
        // starts.
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        try
        {
            Intent SurveyIntent = new Intent(this, Class.forName("com.eldenia.survey.StartStationResectionActivity"));
            startActivityForResult(SurveyIntent, 133);
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
            return;
        }

    }

    public void runStartStation()
    {
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.BACKSIGHT;
        try
        {
            Intent SurveyIntent = new Intent(this, Class.forName("com.eldenia.survey.StartStationQuickActivity"));
            startActivityForResult(SurveyIntent, 133);
        }
        catch(ClassNotFoundException e)
        {
            e.printStackTrace();
            return;
        }
    }

    public void runInverse()
    {
    }

    public void runSideShot()
    {
        // Request code 12 has no case in onActivityResult, so whatever this activity returns is
        // ignored.
        JMateSurveyActivity._surveyResult = JMateSurveyActivity.ESurveyResult.SIDESHOT;
        Intent SurveyIntent = new Intent(this, JMateSurveyActivity.class);
        startActivityForResult(SurveyIntent, 12);
    }

    public void runStakeout()
    {
        // The same stake-out map as the home screen's stakeout tile.
        SurveySettings surveySettings = SurveySettings.getInstance();
        // These singleton settings stay changed after the stake-out screen closes.
        surveySettings._enableRTKBaseConfigurationInSruvey = false;
        surveySettings._isRTKMode = true;
        surveySettings._isSNGMode = false;
        Intent intent = new Intent(this, HomeMapInterfaceActivityRTKStakeout.class);
        intent.putExtra("WorkAs", "STAKEOUT");
        intent.putExtra("CalledFromMenu", true);
        // Started without a request code, so nothing comes back to onActivityResult.
        startActivity(intent);
    }

    public boolean connectToJMate()
    {
        // A fresh handler on each call; a reconnect replaces the one used by earlier callbacks.
        _mainHandler = new Handler(getMainLooper());
        // The receiver model is released before the JMate model singleton is fetched.
        ReceiverModel.freeInstance();
        JMateModel jm = JMateModel.getInstance();

        // New connection details per attempt, so the status text shows the SSID read for the
        // latest attempt.
        _con = new ReceiverInfo();
        _con.IPAddress = com.eldenia.opusprocess.ServerSettings.host("192.168.0.1");
        _con.NetworkPort = "1025";
        _con.WiFiSSID = getWiFiId();
        _con.Login = " ";
        _con.Password = "";

        // onCreate and onActivityResult ignore this return value; the actual outcome arrives later
        // through connectedOK, connectedLoginError or connectedError.
        return jm.connectToEthernet(_con, this);
    }

    @Override
    public void connectionPrompt(String promptf)
    {
        if(_mainHandler == null)
            return;
        // Copied into a final local so the anonymous Runnable can capture it.
        final String promptstr = promptf;
        _mainHandler.post(new Runnable() {
            public void run() {
                // View access happens inside the posted Runnable, on the main looper.
                TextView t =  (TextView) findViewById(R.id.info_text);
                t.setText(promptstr);
            }
        });
    }

    @Override
    public void connectedOK(MySocketClient myframe)
    {
        // isEnabled reads this flag whenever the grid is redrawn, so it is set before the redraw
        // is posted to the main thread.
        _isConnected = true;
        handleConnectedOK();
    }

    /**
     * A Bluetooth connection leaves _isConnected unchanged, so the tools stay disabled on that
     * path.
     */
    @Override
    public void connectedOK(BluetoothSocket bluetoothSocket)
    {

    }

    @Override
    public void connectedLoginError(MySocketClient myframe, String error)
    {
        handleConnectedError(error);
    }

    @Override
    public void connectedError(IOException exception)
    {
        // Falls back to a fixed message when the exception, or its localized message, is null.
        handleConnectedError(exception == null || exception.getLocalizedMessage() == null ? __("Error!") : exception.getLocalizedMessage());
    }

    public void handleConnectedError(String errorstr)
    {
        // Cleared before the handler check, so the tools count as disabled even when no message
        // can be shown; the grid itself is not redrawn here.
        _isConnected = false;
        if(_mainHandler == null)
            return;
        final String estr = errorstr;
        _mainHandler.post(new Runnable() {
            public void run() {
                TextView t =  (TextView) findViewById(R.id.info_text);
                t.setText("JMate connection error. " + estr);
            }
        });
    }

    public void handleConnectedOK()
    {
        // Runs before the handler check, so it happens even when the status text cannot be posted.
        MainCommunicationActivity.setIsAfterConnection();

        if(_mainHandler == null)
            return;
        _mainHandler.post(new Runnable() {
            public void run() {
                TextView t =  (TextView) findViewById(R.id.info_text);
                t.setText("Connected to JMate " + _con.WiFiSSID);
                // invalidateViews rebuilds every tile through getView, which now sees _isConnected
                // true and stops greying the tool titles.
                updateGridView();
            }
        });
    }

    @Override
    public void disconnected()
    {

    }

    public void updateGridView()
    {
        GridView gridview = (GridView) this.findViewById(R.id.gridview);
        gridview.invalidateViews();
    }

    /**
     * Inner class, so it uses the activity's getSystemService, getString and _isConnected
     * directly.
     */
    public class ImageAdapter extends BaseAdapter
    {
        public Context mContext;
        public boolean mTheme;

        public ImageAdapter(Context c, boolean theme)
        {
            mContext = c;
            mTheme = theme;
        }

        /**
         * mThumbIds and mTitleIds are parallel arrays: the same index is the same tile, and
         * getCount uses the length of mThumbIds, so both must keep six entries in matching order.
         */
        public Integer[] mThumbIds =
                {
                        R.drawable.jmate_connectjmate,
                        R.drawable.jmate_startstation,
                        R.drawable.jmate_resection,
                        R.drawable.jmate_sideshot,
                        R.drawable.jmate_stakeout,
                        R.drawable.jmate_calibratejmate
                };

        public Integer[] mTitleIds =
                {
                        R.string.home_title_connect,
                        R.string.home_title_startstation,
                        R.string.home_title_resection,
                        R.string.home_title_sideshot,
                        R.string.home_title_stakeout,
                        R.string.home_title_calibrate
                };

        public int getCount()
        {
            return mThumbIds.length;
        }

        public Object getItem(int position)
        {
            // Returns null; the click listener reads mTitleIds itself instead of going through
            // getItem.
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * The connect tile is always enabled, whatever the connection state; for example, before
         * connecting, position 0 returns true and position 3 returns false.
         */
        public boolean isEnabled(int position)
        {
            int c = mThumbIds[position];
            if (c == R.drawable.jmate_connectjmate)
                return true;

            return _isConnected;
        }

        // inflate a new grid item view for each position
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // convertView is never reused; each call inflates a new tile view.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.grid_item, parent, false);

            TextView textview = (TextView) rowView.findViewById(R.id.grid_item_text);
            int title = (int) mTitleIds[position];
            String titles = getString(title);
            textview.setText(titles);

            // Disabled tiles get light grey text (192,192,192); enabled tiles keep the layout's
            // own text color.
            if(!this.isEnabled(position))
                textview.setTextColor(Color.rgb(192,192,192));

            ImageView imageview = (ImageView) rowView.findViewById(R.id.grid_item_image);

            int c = mThumbIds[position];
            imageview.setImageResource(c);

            return rowView;
        }
    }

    public ImageAdapter _imageadapter;

    public final boolean canMakeSmores()
    {
        // Runtime permissions exist from API 23 (M) onward; below that, permissions are granted at
        // install.
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkStorageMount()
    {
        if(!canMakeSmores())
            return;

        // If either storage permission is missing, both are requested together in one dialog.
        if (!hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE) || !hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkWiFiPermission()
    {
        if(!canMakeSmores())
            return;

        if (!hasPermission(Manifest.permission.ACCESS_WIFI_STATE) ||
                !hasPermission(Manifest.permission.CHANGE_WIFI_STATE) ||
                !hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            requestPermissions(new String[] {
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION},MY_PERMISSIONS_WIFI);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final boolean hasPermission(String permission)
    {
        // Below API 23 this always returns true without querying.
        return !canMakeSmores() || (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode)
        {
            case MY_PERMISSIONS_WRITE_EXTERNAL_STORAGE: // If request is cancelled, the result arrays are empty.
                // Entry 0 is the read permission and entry 1 the write permission, in request
                // order; when both are granted, resetJavadFolder runs twice.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    FileFunctions.resetJavadFolder();
                else
                    Toast.makeText(JMateMainActivity.this, __("Permission denied to read from your External storage"), Toast.LENGTH_SHORT).show();
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    FileFunctions.resetJavadFolder();
                else
                    Toast.makeText(JMateMainActivity.this, __("Permission denied to write to your External storage"), Toast.LENGTH_SHORT).show();
                break;
            case MY_PERMISSIONS_WIFI: // If request is cancelled, the result arrays are empty.
                // Only entry 0, ACCESS_WIFI_STATE, is checked; the results for the other two
                // permissions are not looked at.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                } else {
                    Toast.makeText(JMateMainActivity.this, __("Permission denied to obtain list of Bluetooth devices around"), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request codes 12 and 133 and any non-OK result fall through with no action.
        if (requestCode == 11 && resultCode == RESULT_OK)
        {
            connectToJMate();
            // This redraw reflects _isConnected at this moment; the new attempt's callbacks redraw
            // again if they succeed.
            GridView gridView = (GridView) this.findViewById(R.id.gridview);
            if(gridView != null)
                gridView.invalidateViews();
        }
    }

    public String getWiFiId()
    {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String ssid = wifiInfo.getSSID();
        // Android reports a UTF-8 SSID wrapped in double quotes; the quotes are stripped so the
        // status line shows the bare name.
        return ssid.replace("\"","");
    }
}
