/*
 * Declares one query by which code can ask whether work has been canceled.
 */
package com.eldenia.survey.ntripclient;

public interface IsCancelListener {
    boolean isCanceled();
}
