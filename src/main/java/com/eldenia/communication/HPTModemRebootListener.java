/*
 * Single-method callback that receives a float percentage value.
 */
package com.eldenia.communication;

public interface HPTModemRebootListener
{
    void percent(float percentage);
}
