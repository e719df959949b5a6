/*
 * Offers a synchronized static freeInstance method whose body is empty.
 */
package com.eldenia.utils.map;

public class MapTrajectoryNewVertexProvider {

    public static synchronized void freeInstance() {
    }
}
