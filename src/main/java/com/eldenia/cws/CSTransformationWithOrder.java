/*
 * Holds a transformation handle, the direction to apply it and the target epoch, as returned by
 * CSFavorites.findTransformation.
 */
package com.eldenia.cws;

import com.eldenia.cstranslib.CSTransBase;

public class CSTransformationWithOrder {
    public enum TransformationOrder {
        NO,
        FORWARD,
        INVERSE
    }

    public CSTransformationWithOrder(CSTransBase transformation, TransformationOrder fwInv, double targettime) {
        this.transformation = transformation;
        this.transformationOrder = fwInv;
        this.targetTime = targettime;
    }

    public CSTransBase transformation;
    public CSTransformationWithOrder.TransformationOrder transformationOrder;
    public double targetTime;
};
