/*
 * Empty class with a constructor that does nothing and no state.
 */
package com.eldenia.jmate.communication;

public class CommunicationDummy {
    public  CommunicationDummy(){

    }
}
