/*
 * Declares callbacks for finishing with a success flag, integer progress and text messages.
 */
package com.eldenia.communication.jtip;

public interface SmartTipFirmwareUpdateListener
{
    public void loadFinish(boolean _successfully);

    public void loadProgress(int _curProgress);

    public void loadMessage(String _message);
}
