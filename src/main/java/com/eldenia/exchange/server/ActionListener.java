/*
 * Callback that receives whether a background server operation, such as folder creation,
 * succeeded.
 */
package com.eldenia.exchange.server;

public interface ActionListener {
    void finished(boolean result);
}
