/*
 * Finds receivers on the local IPv4 subnet and switches the phone between WiFi and hotspot mode.
 * enumerateEthernet takes the prefix of the device address and starts a background thread that
 * keeps probing hosts 0 to 254 on port 8002. Each hit is posted through a Handler to
 * addWiFiDeviceIntoListInMainThread, which drops duplicate Ids and appends to _devices and the
 * adapter together. The volatile flags _isSearchRun and _isStopSearch are shared between the
 * scanning thread and cancelDiscovery. Hotspot control calls WifiManager methods by reflection
 * because they are not part of the public API.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

public class EthernetEnumerator {
    public final Activity _activity;
    /**
     * Appended only together with _adapter rows, so adapter row i describes _devices.get(i);
     * getDevice relies on that.
     */
    public ArrayList<ReceiverInfo> _devices;
    public ArrayAdapter<String> _adapter;
    /**
     * Set by the scanning thread; read by cancelDiscovery and isEnumeratingRun on other threads.
     */
    public volatile boolean _isSearchRun;
    /**
     * Set by enumerateEthernet and cancelDiscovery; checked before every probe.
     */
    public volatile boolean _isStopSearch;
    public Handler _handler;
    public NsdHelper _nsd;

    /**
     * @param activity host activity
     * @param isBlack use the dark list item layout
     */
    public EthernetEnumerator(Activity activity, boolean isBlack) {
        _activity = activity;
        _devices = new ArrayList<>();
        _adapter = new ArrayAdapter<>(activity, isBlack ? R.layout.blacktheme_list_wifi : android.R.layout.simple_list_item_1, new ArrayList<String>());
        _isSearchRun = false;
        _isStopSearch = false;
     }


    // Switches Mobile AP mode on if it is not active
    public boolean checkWiFiMobileAP() {
        // Switch to Mobile AP mode
        if (!checkMobileAp()) {
            // Returns true whatever activateMobileAP3 reports.
            activateMobileAP3(true);
        }
        return true;
     }

    // returns: true if WiFi was off and has been switched on, false otherwise
    //
    public boolean checkWiFi() {
        WifiManager wif= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
        if(wif == null) return false; // Can't obtain Wifi service

        // Acts only when WiFi is off. The hotspot is switched off first, then WiFi is requested
        // on. The method returns false when WiFi was already on or the request was refused.
        if(!wif.isWifiEnabled()){
            // Turn off Mobile AP
            activateMobileAP3(false);

            // Turn on Wifi
            if(wif.setWifiEnabled(true)) {
                // WiFi activating
                return true;
            }
        }
        return  false;
    }

    // Returns true if Mobile AP mode is active
    public boolean checkMobileAp(){
        WifiManager wif= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
        // Matches by name only and returns the first method's result. If invoke throws, the search
        // continues and ends with false; a missing method also gives false.
        Method[] wmMethods = wif.getClass().getDeclaredMethods();
        for(Method method: wmMethods){
            if(method.getName().equals("isWifiApEnabled")){
                try {
                    return (Boolean) method.invoke(wif);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        }

        return  false;
    }

    // Returns: true if WiFi was enabled
    //
    public boolean activateWiFi(){
        activateMobileAP3(false);

        WifiManager wif= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);

        // Turn on Wifi
        return wif.setWifiEnabled(true);
    }

    // Switches Mobile AP mode via the hidden setWifiApEnabled API, WiFi is turned off first
    //
    public boolean activateMobileAP3(boolean enabled) {
        WifiManager wif= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
        boolean success = false;
        // WiFi is switched off even when the hotspot is being disabled, which is why activateWiFi
        // re-enables it afterwards.
        wif.setWifiEnabled(false);

        try {
            Method setWifiApEnabled = wif.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            setWifiApEnabled.invoke(wif, (Object)null, enabled);
            // true means only that the reflective call returned without an exception; the invoke
            // result is ignored.
            success = true;
        } catch (Exception e) {
            Log.e("TETHER", "Cannot call: setWifiApEnabled", e);
        }
       return success;
    }

    // Returns the MAC address of the WiFi adapter
    public String getInternalIPAddress() {
        String tmp = "";
        WifiManager wif= (WifiManager) _activity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wif.getConnectionInfo();
        tmp = wifiInfo.getMacAddress();
        return tmp;
    }

    public static String getIpAddress(){
        String ip = "";
        try {
            Enumeration<NetworkInterface> enumNetworkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (enumNetworkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = enumNetworkInterfaces.nextElement();
                Enumeration<InetAddress> enumInetAddress = networkInterface.getInetAddresses();
                while (enumInetAddress.hasMoreElements()) {
                    InetAddress inetAddress = enumInetAddress.nextElement();

                    // Keeps the last non-loopback IPv4 address across all interfaces, so the
                    // choice depends on enumeration order. The result is "" when none is found or
                    // a SocketException occurs.
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress().toString();
                        Log.d("IP address",""+ip);
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("Socket exception in GetIP Address of Utilities", ex.toString());
        }
        return ip;
    }



    ////////////////////////////////////////////////////////////
    public boolean enumerateEthernet(){
        _isStopSearch = false;

        // Messages handler
        _handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ReceiverInfo device = (ReceiverInfo) msg.obj;
                addWiFiDeviceIntoListInMainThread(device);
            }
        };

        getInternalIPAddress();
        String ipAddressString = getIpAddress();
        if (ipAddressString == null) {
            Log.e("enumerateEuthernet", "Can't obtain AP of Mobile AP");
            return false;
        }

        Log.d("enumerateEuthernet", "enumerateEuthernet: ipAddressString=" + ipAddressString);
        int lastDot = ipAddressString.lastIndexOf('.');
        if( lastDot == -1 ){
            Log.e("enumerateEuthernet", "Can't extract last digit in IP address");
            return false;
        }

        final String ipAddressPrefix = ipAddressString.substring(0, lastDot+1);
        // Scan the subnet repeatedly until stopped

        Runnable r = new Runnable() {
            public void run() {
                _isSearchRun = true;

                // Repeats whole sweeps, with a fresh client each time, until stopped. The stop
                // flag is checked before every address, so a stop takes effect after the current
                // probe.
                for (;!_isStopSearch;) {
                     MySocketClient client = new MySocketClient();
                    for (int index = 0; index< 255; index++) {
                        if(_isStopSearch) break;

                        // Trying to lookup one ip address
                        //
                        ReceiverInfo device = client.detectGNSSReceiver(ipAddressPrefix + index, 8002);
                        if(device != null) {
                            // The handler ignores the what value of 1 and reads only obj.
                            Message m = Message.obtain(_handler, 1, device);
                            m.sendToTarget();
                        }
                    } // for closed

                }
                _isSearchRun = false;
            } // Run closed
        };
        new Thread(r).start();

        return true;
    }

    public ListAdapter listAdapter(){
        return _adapter;
    }


    // Add into list on main thread
    //
    public  boolean addWiFiDeviceIntoListInMainThread(final ReceiverInfo device){
        // An Id is required, and a device already listed under the same Id is rejected. This stops
        // repeated sweeps from adding rows again.
        if(device == null || device.Id == null) return false;

        final String model = device.Model != null ? device.Model : "";
        String identifier;
        final String DeviceId = device.Id != null ? device.Id : "";
        final String IPAddress = device.IPAddress != null ? device.IPAddress : "";
        final String fIPAddress = IPAddress;
        final String fnetworkPort = device.NetworkPort != null ? device.NetworkPort : "";

        for(final ReceiverInfo dev : _devices){
            if(dev!= null && dev.Id != null && dev.Id.equals(device.Id))
            return false;
        }

        // add unique item into lists
        //
        identifier = model + " " + DeviceId;

        _devices.add(device);

        final String fidentifier = identifier;

        _adapter.add(fidentifier+"\n"+fIPAddress+":"+fnetworkPort);
        return true;
    }

    public ReceiverInfo getDevice(int index){
        // An index outside the list gives null.
        if(index >= 0 && index < _devices.size()) return _devices.get(index);
        return null;
    }

    public void cancelDiscovery() {
        _isStopSearch = true;

        // Waits at most seven 200 ms sleeps, about 1.4 s, for the scan thread to finish. It then
        // returns even if a probe is still running.
        for(int i=0; _isSearchRun; i++) {
            _isStopSearch = true;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(i > 5) break;
        }
    }

    public boolean isEnumeratingRun(){
        // True from the start of the scan thread until its sweep loop ends.
        return _isSearchRun;
    }
}
