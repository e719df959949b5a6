/*
 * Receives the percentage that each upload step reports before it starts.
 */
package com.eldenia.dropbox;

public interface ProgressListener {
     void  percent(double p);

}
