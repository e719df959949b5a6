/*
 * Keeps an in-memory list of connection configuration names that mirrors the ".configuration"
 * files in the configuration folder, and writes and reads each configuration as INI text with one
 * [CONNECTION] section. After a scan the list starts with a "select configuration" caption and,
 * when the folder is available, ends with a "without receiver" entry. New names are inserted at
 * size()-1 so that closing entry stays last. UI adapters are built from that list. One shared
 * instance comes from getInstance; freeInstance drops it, so the next getInstance rescans the
 * folder.
 */
package com.eldenia.communication;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import androidx.preference.PreferenceManager;

import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.ScreenSizeUtils;

import java.io.File;
import java.util.ArrayList;

public class ConfigurationManager {

    /**
     * Devices passed to the Bluetooth addConfiguration are appended here; nothing in this class
     * reads them back.
     */
    public ArrayList<BluetoothDevice> _bluetooths=new ArrayList<>();
    public ArrayList<ReceiverInfo> _wifis=new ArrayList<>();
    /**
     * Index 0 is the caption and the last index is the "without receiver" entry; saved names sit
     * between them.
     */
    public ArrayList<String> _configurations;

    public ArrayAdapter<String> _adapter;

    public ConnectionConfiguration _lastConfiguration;
    public Context context;

    public static volatile ConfigurationManager _instance=null;

    /**
     * The parent is used only when the instance is first created; later calls return the existing
     * instance and ignore it.
     */
    public static synchronized ConfigurationManager getInstance(Activity parent)
    {
        if (_instance==null)
            _instance=new ConfigurationManager(parent);

        return _instance;
    }

    public static synchronized void freeInstance()
    {
        _instance=null;
    }

    public ConfigurationManager(Activity parent)
    {
        // The scan uses parent directly, so it does not depend on context being set yet.
        enumerateExistingConfigurations(parent);
        context = parent;
    }

    public SpinnerAdapter spinnerAdapter(Context context, boolean useblacktheme)
    {
        // The adapter is built over _configurations itself, caption included, and is kept in
        // _adapter.
        _adapter=new ArrayAdapter<String>(context, useblacktheme ? R.layout.blacktheme_list_configurations: android.R.layout.simple_list_item_1, _configurations);
        if (useblacktheme)
            _adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        else
            _adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        return _adapter;
    }

    public ArrayAdapter<String> createMultiChoiceAdapter(Context context)
    {
        ArrayList<String> list=new ArrayList<String>();


        // Starting at 1 drops the caption, but unlike createArrayAdapter the "without receiver"
        // entry stays in.
        for (int i=1;i<_configurations.size();i++)
            list.add(_configurations.get(i));

        ArrayAdapter<String> adapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, list);

        return adapter;
    }

    /**
     * The saved names only, without the caption and the "without receiver" entry, for the
     * multi-choice list of the configurations screen.
     */
    public ArrayAdapter<String> createArrayAdapter(Context context)
    {
        ArrayList<String> list=new ArrayList<String>();
        String withoutReceiver=context.getString(R.string.string_without_receiver);
        for (int i=1;i<_configurations.size();i++)
            if (!_configurations.get(i).equals(withoutReceiver))
                list.add(_configurations.get(i));

        return new ArrayAdapter<String>(context,android.R.layout.simple_list_item_multiple_choice, list);
    }

    public boolean addConfiguration(BluetoothDevice device, String name)
    {
        _bluetooths.add(device);

        ConnectionConfiguration c=new ConnectionConfiguration();
        c.name=name;
        c.connectionType= ConnectionConfiguration.ConnectionType.BLUETOOTH;
        c.bt_name=device.getName();
        c.bt_address=device.getAddress();

        // Saving and listing are done by the other overload, which also overwrites c.name with the
        // same name.
        addConfiguration(c, name);
        return true;
    }



    public boolean addConfiguration(ConnectionConfiguration connection_configuration, String name)
    {
        connection_configuration.name=name;

        boolean res= saveConfiguration(connection_configuration);
        if (res)
        {
            // saveConfiguration already inserts a missing name on success, so this lookup normally
            // finds it and adds nothing.
            int idx=_configurations.indexOf(name);
            if (idx==-1)
                _configurations.add(_configurations.size()-1, name);
        }
        return res;
    }

    public boolean deleteConfiguration(String name) {
        // Null means the configuration folder is unavailable; the list is then left untouched.
        File file = formConfigurationFileName(name);
        if (file == null)
            return false;
        boolean res = file.delete();
        // List entries equal to name are removed even when file.delete returns false.
        for (int i = 0; i < _configurations.size(); i++) {
            if (_configurations.get(i).equals(name))
                _configurations.remove(i);
        }
        return res;
    }

    public boolean isConfigurationExist(String cfg_name)
    {
        File file = formConfigurationFileName(cfg_name);
        return file != null && file.exists();
    }

    public boolean renameConfiguration(String oldname, String newname)
    {
        File oldFile = formConfigurationFileName(oldname);
        File newFile = formConfigurationFileName(newname);
        if (oldFile == null || newFile == null)
            return false;
        // Only the first matching entry is renamed, and the list is changed before the file,
        // whatever renameTo returns.
        for (int i=0;i<_configurations.size();i++)
            if (_configurations.get(i).equals(oldname))
            {
                _configurations.set(i,newname);
                break;
            }
        return oldFile.renameTo(newFile);
    }

    public boolean isConfigurationInList(String name) {
        for (String cfg : _configurations)
            if (cfg.equals(name))
                return true;

        return false;
    }

    public void enumerateExistingConfigurations(Activity parent)
    {
        _configurations=new ArrayList<>();

        // The caption text depends on screen size, so it is read from resources rather than
        // matched later.
        if (ScreenSizeUtils.isVerySmallScreen(parent))
            _configurations.add(parent.getString(R.string.string_select_configuration_small));
        else
            _configurations.add(parent.getString(R.string.string_select_configuration));

        File folder = FileFunctions.getConfigurationFolder();
        // With no folder the list holds only the caption, with no closing "without receiver"
        // entry.
        if (folder == null)
            return;

        File[] files = folder.listFiles();

        if (files!=null)
            for (File f : files)
            {
                String fname=f.getName();
                // The suffix may appear anywhere, but idx>0 needs at least one character before
                // it: "Base.configuration" gives 4 and is listed, while a file named
                // ".configuration" gives 0 and is skipped.
                int idx=fname.indexOf(".configuration");
                if (idx>0)
                    _configurations.add(FileFunctions.getFileNameOnly(fname));
            }
        _configurations.add(parent.getString(R.string.string_without_receiver));
    }


    public File formConfigurationFileName(String conf_name)
    {
        File folder = FileFunctions.getConfigurationFolder();
        if (folder == null)
            return null;

        // The name is used as is, so "Base" maps to "Base.configuration" in the folder.
        File file = new File(folder, conf_name + ".configuration");

        return file;
    }


    public boolean saveConfiguration(ConnectionConfiguration cfg)
    {
        // This is set before the folder check, so it changes even when the save fails.
        _lastConfiguration=cfg;
        File file = formConfigurationFileName(cfg.name);
        if (file==null)
            return false;

        //save all data
        String content="[CONNECTION]\n";

        content+="Type="+ ConnectionConfiguration.connectionTypeToString(cfg.connectionType)+"\n";

        content+="BTAddress="+notNullString(cfg.bt_address)+"\n";
        content+="BTName="+notNullString(cfg.bt_name)+"\n";

        content+="IPAddress="+notNullString(cfg.ip_address)+"\n";
        content+="Port="+notNullString(cfg.port)+"\n";

        content+="Login="+notNullString(cfg.login)+"\n";
        content+="Password="+notNullString(cfg.password)+"\n";

        content+="Model="+notNullString(cfg.Model)+"\n";
        content+="Board="+notNullString(cfg.Board)+"\n";

        content+="\n";



        boolean res=new IniFile().saveIniFile(file, content);
        // The list is changed only after the file was written.
        if (res)
        {
            // A newly saved name goes before the closing "without receiver" entry.
            if (!isConfigurationInList(cfg.name))
                _configurations.add(_configurations.size()-1, cfg.name);
        }
        return res;
    }

    public String notNullString(String str)
    {
        if (str==null)
            return "";
        return str;
    }

    public ConnectionConfiguration readConfiguration(String conf_name)
    {
        File file = formConfigurationFileName(conf_name);
        if (file==null)
            return null;

        IniFile ini=new IniFile();
        // Null is returned both when the folder is unavailable and when the file cannot be read.
        if (!ini.readIniFile(file))
            return null;

        ConnectionConfiguration c=new ConnectionConfiguration();
        c.name=conf_name;
        // A missing Type key defaults to "WIFI", which maps to WIFI_NETWORK; every other key
        // defaults to an empty string.
        c.connectionType= ConnectionConfiguration.stringToConnectionType(ini.extractIniValue("CONNECTION","Type", "WIFI"));
        c.bt_address=ini.extractIniValue("CONNECTION", "BTAddress", "");
        c.bt_name=ini.extractIniValue("CONNECTION", "BTName", "");
        c.ip_address=ini.extractIniValue("CONNECTION", "IPAddress", "");
        c.port=ini.extractIniValue("CONNECTION", "Port", "");
        c.login=ini.extractIniValue("CONNECTION","Login","");
        c.password=ini.extractIniValue("CONNECTION","Password","");
        c.Model=ini.extractIniValue("CONNECTION","Model","");
        c.Board=ini.extractIniValue("CONNECTION","Board","");

        return c;
    }

    public String getConfigurationNameForBluetoothDevice(String btaddr)
    {
        // the first list entry is the "select configuration" caption, skip it
        boolean isfirst=true;
        for (String cfg : _configurations)
        {
            // Empty names are skipped too. Every other entry, the closing "without receiver" one
            // included, is looked up by reading its file, and a null result is passed over.
            if (!isfirst && cfg.length()>0)
            {
                ConnectionConfiguration c=readConfiguration(cfg);
                if (c!=null)
                    if (c.bt_address.equals(btaddr))
                        return cfg;
                isfirst=false;
            } else
                isfirst=false;
        }
        return null;
    }

    public ConnectionConfiguration getLastConfiguration()
    {
        return _lastConfiguration;
    }

    //conn_type=true - base, false - rover
    public ConnectionConfiguration getLastSavedConfiguration(boolean conn_type)
    {
        String connectionName;
        if (conn_type) {
            // The key is chosen by the flag, "BaseConnectionName" for true, and a missing key
            // reads as an empty string.
            connectionName = PreferenceManager.getDefaultSharedPreferences(context).getString("BaseConnectionName", "");
        } else {
            connectionName = PreferenceManager.getDefaultSharedPreferences(context).getString("RoverConnectionName", "");
        }

        Log.e("Espresso", "connName=" + connectionName);

        // An empty name yields null; otherwise the result is whatever readConfiguration returns,
        // which may itself be null.
        if (!connectionName.equals(""))
            return readConfiguration(connectionName);

        return null;
    }

}
