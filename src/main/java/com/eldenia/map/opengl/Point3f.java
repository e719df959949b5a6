package com.eldenia.map.opengl;

/**
 * A point in screen or model space with a height: x, y and z as floats.
 */
public class Point3f {
    public float x;
    public float y;
    public float z;

    public Point3f() {
    }

    public Point3f(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
