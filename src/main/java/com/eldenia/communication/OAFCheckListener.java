/*
 * Single-method callback that receives an integer check result.
 */
package com.eldenia.communication;

public interface OAFCheckListener {
    void oafChecked(int checkResult);
}
