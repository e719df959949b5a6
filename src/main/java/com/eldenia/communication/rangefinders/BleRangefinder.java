/*
 * Connects to a Bluetooth LE rangefinder over GATT, turns on value indications for the first of
 * three known services the device exposes, and decodes incoming characteristic values into float
 * readings for the registered listeners. connectToBluetooth opens the link with mGattCallback. The
 * callback starts service discovery once connected, then enumerateServices picks the service and
 * queues its first write. After that, onCharacteristicWrite and onDescriptorWrite each queue the
 * next write, because Android runs only one GATT operation at a time. onCharacteristicChanged
 * turns values into LENGTH, VA or HA readings for _dataListener or _dataListenerSurvey, and one
 * shared instance is kept and handed to UtilsCommunication.
 */
package com.eldenia.communication.rangefinders;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.cs.DEG2RAD;
import com.eldenia.utils.FileFunctions;
import com.eldenia.utils.IniFile;
import com.eldenia.utils.TextFile;
import com.eldenia.utils.communication.RangefinderListener;
import com.eldenia.utils.communication.UtilsCommunication;
import com.eldenia.utils.communication.UtilsRangefinder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi") public class BleRangefinder implements UtilsRangefinder {
    public BluetoothGatt mBluetoothGatt;
    public static volatile BleRangefinder _instance;


    /**
     * Creates the instance on first use, but passes it to UtilsCommunication.setRangefinder on
     * every call, not only on creation.
     */
    public static synchronized BleRangefinder getInstance() {
        if (_instance == null)
            _instance = new BleRangefinder();

        UtilsCommunication.setRangefinder(_instance);

        return _instance;
    }

    /**
     * Unregisters before disconnecting; the next getInstance builds a fresh object with no GATT
     * link and no listeners.
     */
    public static synchronized void freeInstance() {
        UtilsCommunication.setRangefinder(null);

        if (_instance != null) {
            _instance.disconnect();
        }

        _instance = null;
    }

    /**
     * Characteristics of LEICA_SERVICE. VALUE1, VALUE3 and VALUE5 carry readings decoded in
     * onCharacteristicChanged. VALUE2 and VALUE4 only get indications enabled in the descriptor
     * chain. VALUE9 is the only target sendCommand accepts.
     */
    public static final UUID LEICA_VALUE1_CHARACTERISTIC = UUID.fromString("3ab10101-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE2_CHARACTERISTIC = UUID.fromString("3ab10102-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE3_CHARACTERISTIC = UUID.fromString("3ab10103-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE4_CHARACTERISTIC = UUID.fromString("3ab10104-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE5_CHARACTERISTIC = UUID.fromString("3ab10105-f831-4395-b29d-570977d5bf94");
    public static final UUID LEICA_VALUE9_CHARACTERISTIC = UUID.fromString("3ab10109-f831-4395-b29d-570977d5bf94");


    /**
     * enumerateServices checks these services in the order LEICA, BOSCH_120, BOSCH_100 and
     * configures only the first one found.
     */
    public static final UUID LEICA_SERVICE = UUID.fromString("3ab10100-f831-4395-b29d-570977d5bf94");
    public static final UUID BOSCH_120_SERVICE = UUID.fromString("02A6C0D0-0451-4000-B000-FB3210111989");
    public static final UUID BOSCH_120_CHARACTERISTIC = UUID.fromString("02A6C0D1-0451-4000-B000-FB3210111989");

    public static final UUID BOSCH_100_SERVICE = UUID.fromString("00005301-0000-0041-5253-534F46540000");
    /**
     * RW takes command writes and also returns readings; NF delivers values that
     * onCharacteristicChanged tells apart by length.
     */
    public static final UUID BOSCH_100_CHARACTERISTICRW = UUID.fromString("00004301-0000-0041-5253-534F46540000");
    public static final UUID BOSCH_100_CHARACTERISTICNF = UUID.fromString("00004302-0000-0041-5253-534F46540000");

    /**
     * Descriptor into which ENABLE_INDICATION_VALUE is written so the device starts pushing that
     * characteristic's values.
     */
    public static final UUID READ_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Set by connectToBluetooth. Receives connectedOK once enumerateServices has queued its first
     * writes, or connectedError when a needed service, characteristic or descriptor is absent.
     */
    public DeviceConnectionListener _connectionListener = null;

    public Context _context;
    /**
     * Kept so enumerateServices can choose the BOSCH_100 command by device name.
     */
    public BluetoothDevice _bluetoothDevice = null;


    /**
     * _dataListener gets LENGTH readings from every service. _dataListenerSurvey, when set, takes
     * the LEICA VALUE1 lengths instead and is the only receiver of VA and HA values.
     */
    public RangefinderListener _dataListener;
    public RangefinderListener _dataListenerSurvey;

    /**
     * Holds the NF descriptor from enumerateServices until the RW write sequence has finished;
     * null when nothing is waiting.
     */
    private BluetoothGattDescriptor _pendingDescriptor = null;

    // Writes the descriptor held back until the previous GATT operation completed.
    private void writePendingDescriptor(BluetoothGatt gatt) {
        // Cleared before the write, so a later callback reaching here finds nothing and sends no
        // second copy.
        BluetoothGattDescriptor descriptor = _pendingDescriptor;
        _pendingDescriptor = null;
        if (descriptor != null)
            gatt.writeDescriptor(descriptor);
    }


    /**
     * One callback object serves every connection of this instance. It shares mBluetoothGatt, the
     * listeners and _pendingDescriptor with the outer methods.
     */
    public final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only the connected state is handled; a drop of the link is not passed to
            // _connectionListener. mBluetoothGatt here is the object connectGatt returned.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("BLE", "Connected to GATT server.");
                // Attempts to discover services after successful connection.
                Log.i("BLE", "Attempting to start service discovery:" +
                        mBluetoothGatt.discoverServices());

            }
        }
        // Configures the first matching service and queues only its first GATT operation; the rest
        // of each enable sequence continues in the write callbacks. A missing required service,
        // characteristic or descriptor disconnects and reports connectedError. Success is reported
        // right after the first write is queued, before any indication has been confirmed.
        public void enumerateServices()
        {
            List<BluetoothGattService> list;
            BluetoothGattCharacteristic chardiastole;
            BluetoothGattCharacteristic charangle;
            list = mBluetoothGatt.getServices();
            BluetoothGattService Leica_service = mBluetoothGatt.getService(LEICA_SERVICE);
            BluetoothGattService Bosch_120_service = mBluetoothGatt.getService(BOSCH_120_SERVICE);
            BluetoothGattService Bosch_100_service = mBluetoothGatt.getService(BOSCH_100_SERVICE);

            if (Leica_service != null)
            {
                // Only VALUE1 is enabled here. Completion of its descriptor write starts the
                // VALUE2 through VALUE5 chain in onDescriptorWrite.
                chardiastole = Leica_service.getCharacteristic(LEICA_VALUE1_CHARACTERISTIC);

                if (chardiastole != null) {
                    mBluetoothGatt.setCharacteristicNotification(chardiastole, true);

                    BluetoothGattDescriptor descriptor = chardiastole.getDescriptor(
                            READ_DESCRIPTOR);

                    if (descriptor != null)
                    {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }
                    else {
                        mBluetoothGatt.disconnect();
                        _connectionListener.connectedError(new IOException("Disconnected"));
                        return;
                    }
                } else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                    return;
                }


                // Only logs the characteristic UUIDs; setup does not depend on this loop.
                List<BluetoothGattCharacteristic> characteristics = Leica_service.getCharacteristics();
                for (int i = 0; i < characteristics.size(); i++) {
                   Log.i("BLE", "Characteristic:" + characteristics.get(i).getUuid());
                }

            }
            else if (Bosch_120_service != null)
            {
                // For this service, notification is enabled locally and a command is written
                // first. The descriptor is written later from onCharacteristicWrite, once that
                // write completes.
                charangle = Bosch_120_service.getCharacteristic(BOSCH_120_CHARACTERISTIC);
                if (charangle != null) {
                    mBluetoothGatt.setCharacteristicNotification(charangle, true);


                    byte[] message = new byte[6];

                    message[0] = (byte) 0xC0;
                    message[1] = (byte) 0x55;
                    message[2] = (byte) 0x02;
                    message[3] = (byte) 0x01;
                    message[4] = (byte) 0x00;
                    message[5] = (byte) 0x1A;

                    charangle.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    charangle.setValue(message);
                    mBluetoothGatt.writeCharacteristic(charangle);

                    mBluetoothGatt.writeCharacteristic(charangle);

                }
                else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                    return;
                }
            }
            else if (Bosch_100_service != null)
            {
                charangle = Bosch_100_service.getCharacteristic(BOSCH_100_CHARACTERISTICRW);
                if (charangle != null) {

                    byte[] message = new byte[6];
                    message[0] = (byte) 0xC0;
                    message[1] = (byte) 0x55;
                    message[2] = (byte) 0x02;
                    message[3] = (byte) 0x01;
                    message[4] = (byte) 0x00;
                    message[5] = (byte) 0x1A;


                    byte[] messageSave = new byte[7];

                    messageSave[0] = (byte) 0x10;
                    messageSave[1] = (byte) 0xC0;
                    messageSave[2] = (byte) 0x50;
                    messageSave[3] = (byte) 0x02;
                    messageSave[4] = (byte) 0x40;
                    messageSave[5] = (byte) 0x00;
                    messageSave[6] = (byte) 0x2E;

                    charangle.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    // A device whose name contains this string gets messageSave and no local
                    // notification on RW. Any other device, including one with a null name, gets
                    // message with notification enabled.
                    if (_bluetoothDevice.getName() != null && _bluetoothDevice.getName().contains("GLM100C")) {
                        charangle.setValue(messageSave);
                    }
                    else
                    {
                        charangle.setValue(message);
                        mBluetoothGatt.setCharacteristicNotification(charangle, true);
                    }

                    mBluetoothGatt.writeCharacteristic(charangle);
                    mBluetoothGatt.writeCharacteristic(charangle);
                }
                else {
                    mBluetoothGatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                    return;
                }

                // The NF characteristic is configured once the RW characteristic is present. Its
                // descriptor write waits until the RW write sequence completes. A missing NF
                // characteristic or descriptor is skipped silently.
                charangle = Bosch_100_service.getCharacteristic(BOSCH_100_CHARACTERISTICNF);
                // The NF descriptor is not written here because the RW write is still outstanding.
                // It is parked in _pendingDescriptor until that write finishes.
                if (charangle != null) {
                    mBluetoothGatt.setCharacteristicNotification(charangle, true);

                    BluetoothGattDescriptor descriptor = charangle.getDescriptor(
                            READ_DESCRIPTOR);

                    if (descriptor != null)
                    {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        _pendingDescriptor = descriptor;
                    }
                }



            }
            else {
                // None of the three services is present on the device.
                mBluetoothGatt.disconnect();
                _connectionListener.connectedError(new IOException("Disconnected"));
                return;
            }

            // success
            if (_connectionListener != null)
                _connectionListener.connectedOK((android.bluetooth.BluetoothSocket) null);
        }

            @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On a failed discovery nothing further happens and _connectionListener is not told.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Stores the callback's gatt so enumerateServices and later callbacks use this
                // object.
                mBluetoothGatt = gatt;
                enumerateServices();
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Each finished descriptor write starts the next one: VALUE1 leads to VALUE2, VALUE2
            // to VALUE3, VALUE3 to VALUE4, VALUE4 to VALUE5, and VALUE5 ends the chain. A missing
            // descriptor also ends it, without an error. The chain advances whatever the status
            // argument says.
            if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE1_CHARACTERISTIC)) {
                BluetoothGattService leicaService = mBluetoothGatt.getService(LEICA_SERVICE);
                BluetoothGattCharacteristic dis2 = leicaService.getCharacteristic(LEICA_VALUE2_CHARACTERISTIC);

                BluetoothGattDescriptor descriptor2 = dis2.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor2 != null) {
                    descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor2);

                }
            }
            else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE2_CHARACTERISTIC)) {
                BluetoothGattService leicaService = mBluetoothGatt.getService(LEICA_SERVICE);
               BluetoothGattCharacteristic dis3 = leicaService.getCharacteristic(LEICA_VALUE3_CHARACTERISTIC);
                // VALUE3 and VALUE5 get local notification turned on before their descriptor
                // writes. VALUE2 and VALUE4 get only the descriptor write.
                mBluetoothGatt.setCharacteristicNotification(dis3, true);


                BluetoothGattDescriptor descriptor3 = dis3.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor3 != null) {
                    descriptor3.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor3);

                }
            }
            else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE3_CHARACTERISTIC)) {
                BluetoothGattService leicaService = mBluetoothGatt.getService(LEICA_SERVICE);
                BluetoothGattCharacteristic dis2 = leicaService.getCharacteristic(LEICA_VALUE4_CHARACTERISTIC);

                BluetoothGattDescriptor descriptor2 = dis2.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor2 != null) {
                    descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor2);

                }
            }
            else if (descriptor.getCharacteristic().getUuid().equals(LEICA_VALUE4_CHARACTERISTIC)) {
                BluetoothGattService leicaService = mBluetoothGatt.getService(LEICA_SERVICE);
                BluetoothGattCharacteristic dis2 = leicaService.getCharacteristic(LEICA_VALUE5_CHARACTERISTIC);
                mBluetoothGatt.setCharacteristicNotification(dis2, true);

                BluetoothGattDescriptor descriptor2 = dis2.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor2 != null) {
                    descriptor2.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor2);

                }
            }
            else if (descriptor.getCharacteristic().getUuid().equals(BOSCH_100_CHARACTERISTICRW)) {
                // Reached after the RW descriptor write queued from onCharacteristicWrite; only
                // now can the NF descriptor go out.
                writePendingDescriptor(gatt);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Only logs the UUID; read results reach no listener.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID charUuid = characteristic.getUuid();
                byte[] value = characteristic.getValue();
                Log.i("BLE", charUuid.toString());

            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // After the BOSCH_120 command write, enables indications on the same characteristic. A
            // missing descriptor disconnects and reports connectedError, although
            // enumerateServices has already called connectedOK by then.
            if (characteristic.getUuid().equals(BOSCH_120_CHARACTERISTIC))
            {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                else {
                    gatt.disconnect();
                    _connectionListener.connectedError(new IOException("Disconnected"));
                }
            }
            // Runs after every RW write, including the ones the NF handler sends. The first pass
            // writes RW's descriptor, whose completion releases the pending NF descriptor, or it
            // releases that descriptor directly when RW has none. Later passes find nothing
            // pending and only rewrite RW's descriptor.
            if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICRW))
            {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                        READ_DESCRIPTOR);

                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
                else {
                    writePendingDescriptor(gatt);
                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);

            // Takes bytes 7..10 as a little-endian float; values shorter than 11 bytes are
            // ignored. Example: bytes 00 00 80 3F give 1.0f. A zero reading is dropped.
            if (characteristic.getUuid().equals(BOSCH_120_CHARACTERISTIC)) {
                byte[] value = characteristic.getValue();
                if (value.length < 11)
                    return;

                byte[] bb = new byte[4];

                for (int i = 0; i < 4; i++)
                    bb[i] = value[i+7];

                ByteBuffer bbb = ByteBuffer.wrap(bb);
                bbb.order(ByteOrder.LITTLE_ENDIAN);
                float fl = bbb.getFloat();;

                if ((_dataListener != null)&&(fl != 0.0f))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fl);
            }
            else if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICRW)) {
                // Decoded the same way as the BOSCH_120 branch above.
                byte[] value = characteristic.getValue();
                if (value.length < 11)
                    return;

                byte[] bb = new byte[4];

                for (int i = 0; i < 4; i++)
                    bb[i] = value[i+7];

                ByteBuffer bbb = ByteBuffer.wrap(bb);
                bbb.order(ByteOrder.LITTLE_ENDIAN);
                float fl = bbb.getFloat();;

                if ((_dataListener != null)&&(fl != 0.0f))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fl);
            }
            else if (characteristic.getUuid().equals(BOSCH_100_CHARACTERISTICNF)) {
                // NF values are told apart by length. Values of 20 bytes or more trigger a 3-byte
                // write to RW, exactly 19 bytes carry a reading, and any other length is ignored.
                if (characteristic.getValue().length >= 20)
                {
                    byte[] message = new byte[3];
                    message[0] = (byte)0xFF;
                    message[1] = (byte)0x11;
                    message[2] = (byte)0x00;
                    // If the service or RW characteristic is gone, the value is dropped without an
                    // error.
                    BluetoothGattService bosch100service = mBluetoothGatt.getService(BOSCH_100_SERVICE);
                    if (bosch100service == null)
                        return;

                    BluetoothGattCharacteristic bosch100char = bosch100service.getCharacteristic(BOSCH_100_CHARACTERISTICRW);
                    if (bosch100char == null)
                        return;

                    bosch100char.setValue(message);
                    bosch100char.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    mBluetoothGatt.writeCharacteristic(bosch100char);
                }
                else if (characteristic.getValue().length == 19) {
                    // Example: bytes 1..4 of 00 00 20 41 give 10.0f. Byte 0 and bytes 5..18 are
                    // not read, and a zero reading is dropped.
                    byte[] value = characteristic.getValue();

                    byte[] bb = new byte[4];

                    for (int i = 0; i < 4; i++)
                        bb[i] = value[i + 1];

                    ByteBuffer bbb = ByteBuffer.wrap(bb);
                    bbb.order(ByteOrder.LITTLE_ENDIAN);
                    float fl = bbb.getFloat();
                    ;

                    if ((_dataListener != null) && (fl != 0.0f))
                        _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fl);
                }
            }
            else if (characteristic.getUuid().equals(LEICA_VALUE1_CHARACTERISTIC)) {

                // Reads the first four bytes as a little-endian float and ignores any further
                // bytes. A value shorter than four bytes makes getFloat throw
                // BufferUnderflowException. Unlike the BOSCH branches, zero is not filtered out
                // here.
                byte[] value = characteristic.getValue();
                ByteBuffer bb = ByteBuffer.wrap(value);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                float fl = bb.getFloat();;

                Log.i("BLE", "Received value:" + fl);

                // The survey listener, when set, takes the reading instead of _dataListener, never
                // both.
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fl);
                else if ((_dataListener != null))
                    _dataListener.arrivedNewData(RangefinderListener.DATATYPE.LENGTH, fl);
            }
            else if (characteristic.getUuid().equals(LEICA_VALUE3_CHARACTERISTIC)) {

                byte[] value = characteristic.getValue();
                ByteBuffer bb = ByteBuffer.wrap(value);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                float fl = bb.getFloat();;

                Log.i("BLE", "Received value:" + fl);

                // Goes only to the survey listener, passed through DEG2RAD.Rad2Deg and narrowed to
                // float. Without a survey listener the value is only logged.
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.VA, (float)DEG2RAD.Rad2Deg(fl));

            }
            else if (characteristic.getUuid().equals(LEICA_VALUE5_CHARACTERISTIC)) {

                byte[] value = characteristic.getValue();
                ByteBuffer bb = ByteBuffer.wrap(value);
                bb.order(ByteOrder.LITTLE_ENDIAN);
                float fl = bb.getFloat();;

                Log.i("BLE", "Received value:" + fl);

                // Same handling as VALUE3, but delivered as HA instead of VA.
                if (_dataListenerSurvey != null)
                    _dataListenerSurvey.arrivedNewData(RangefinderListener.DATATYPE.HA, (float)DEG2RAD.Rad2Deg(fl));

            }

        }
    };



    /**
     * Ends and releases the GATT link. mBluetoothGatt keeps the closed object until
     * connectToBluetooth replaces it.
     */
    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
    }

    /**
     * The parameter named socket is the BluetoothDevice. Any earlier link is closed first, then a
     * new one is opened over LE with autoConnect set. Always returns true; the outcome arrives
     * later through _connectionListener.
     */
    public boolean connectToBluetooth(Context context, BluetoothDevice socket, DeviceConnectionListener connectionListener) {
        _connectionListener = connectionListener;

        _bluetoothDevice = socket;

        _context = context;

        disconnect();

        mBluetoothGatt = socket.connectGatt(context, true, mGattCallback, BluetoothDevice.TRANSPORT_LE);

        return true;
    }

    /**
     * BoschGLMCRangefinder uses the same file name, so both classes read and write one settings
     * file.
     */
    public File settingsFile() {
        return (new File(FileFunctions.getSettingsFolder(), "Rangerfinder.ini"));
    }

    /**
     * Replaces the whole file with a [General] section holding Address and Name, and returns what
     * TextFile.saveTextFile reports.
     */
    public boolean setAddressAndName(String address, String name) {
        File file = settingsFile();

        String data = "[General]\n";
        data = data + "Address=" + address + "\n";
        data = data + "Name=" + name + "\n";
        data = data + "\n";


        return TextFile.saveTextFile(file, data);
    }

    public String getAddress()
    {
        File file = settingsFile();
        IniFile iniFile = new IniFile();
        iniFile.readIniFile(file);
        // Reads the Address key of [General], falling back to the given empty default when the key
        // is absent.
        return iniFile.extractIniValue("General", "Address", "");
    }

    @Override
    public void setRangefinderDataListener(RangefinderListener rangefinderListener) {
        _dataListener = rangefinderListener;
    }

    public void setRangefinderDataListenerSurvey(RangefinderListener rangefinderListener) {
        _dataListenerSurvey = rangefinderListener;
    }

    /**
     * Accepts only LEICA_VALUE9_CHARACTERISTIC. Any other UUID, or a device without that service
     * or characteristic, returns false without writing.
     */
    public boolean sendCommand(UUID characteristic, byte[] message) {
        if (characteristic.equals(LEICA_VALUE9_CHARACTERISTIC)) {
            BluetoothGattService leicaService = mBluetoothGatt.getService(LEICA_SERVICE);
            if (leicaService != null) {
                BluetoothGattCharacteristic dis9 = leicaService.getCharacteristic(characteristic);
                if (dis9 != null) {
                    dis9.setValue(message);
                    // Writes without waiting for a response. The returned value only says whether
                    // Android queued the write.
                    dis9.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                    return mBluetoothGatt.writeCharacteristic(dis9);
                }
            }
        }
        return false;
    }
}
