/*
 * Callbacks for bytes received and for a slice of a buffer sent.
 */
package com.eldenia.communication;

public interface DeviceDataListener {

    public void dataArrived(byte[] data);

    public void dataSent(byte[] buffer, int ofs, int len);
}
