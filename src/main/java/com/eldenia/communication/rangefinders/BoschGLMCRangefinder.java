/*
 * Keeps one shared rangefinder that communicates over the stream connection provided by
 * BluetoothConnectedDevice. The constructor loads the saved Address and Name from the settings
 * file. startCommunication picks a BoschGLMCWorkingThread model from that name and starts the
 * thread on the connection's streams. Readings reach a listener only through that running thread.
 */
package com.eldenia.communication.rangefinders;

import com.eldenia.communication.BluetoothConnectedDevice;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

import java.io.File;

public class BoschGLMCRangefinder extends BluetoothConnectedDevice implements UtilsRangefinder {
    public BoschGLMCWorkingThread _threadWork;
    public String _address;
    public String _name;


    public static volatile BoschGLMCRangefinder _instance;



    /**
     * Registers with UtilsCommunication only when the instance is first created.
     */
    public static synchronized BoschGLMCRangefinder getInstance() {
        if (_instance == null) {
            _instance = new BoschGLMCRangefinder();
            UtilsCommunication.setRangefinder(_instance);
        }

        return _instance;
    }

    public static synchronized void freeInstance() {
        UtilsCommunication.setRangefinder(null);

        if (_instance != null) {
            // Clears the listener before disconnecting; the clear only takes effect if a worker
            // thread is running.
            _instance.setRangefinderDataListener(null);
            _instance.disconnect();
        }

        _instance = null;
    }

    public BoschGLMCRangefinder() {
        File file = settingsFile();
        // Without the file, _address and _name stay null.
        if (file.exists()) {
            IniFile iniFile = new IniFile();
            iniFile.readIniFile(file);
            _address = iniFile.extractIniValue("General", "Address", "");
            _name = iniFile.extractIniValue("General", "Name", "");
            if (_name == null)
                _name = "";
        }


    }

    @Override
    public void connectionPrompt(String s) {

    }

    public File settingsFile()
    {
        return(new File(FileFunctions.getSettingsFolder(), "Rangerfinder.ini"));
    }

    @Override
    public boolean startCommunication() {
        boolean ok = super.startCommunication();
        BoschGLMCWorkingThread.Model model = BoschGLMCWorkingThread.Model.GLM50C;
        // A case-insensitive match on the name selects GLM100C. Any other name, including null,
        // keeps GLM50C.
        if ((_name != null)&&(_name.toUpperCase().indexOf("GLM100C") != -1))
            model = BoschGLMCWorkingThread.Model.GLM100C;

        _threadWork = new BoschGLMCWorkingThread(_inStream, _outStream, model);
        _threadWork.start();

        return ok;
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (_threadWork != null) {
            _threadWork.tryToStop();
            _threadWork = null;
        }
    }

    @Override
    public void setRangefinderDataListener(RangefinderListener rangefinderListener) {
        // Before startCommunication or after disconnect the listener is dropped rather than
        // stored, so it must be set again after each start.
        if (_threadWork != null)
            _threadWork.setRangefinderDataListener(rangefinderListener);
    }
}
