/*
 * Holds a transformation's name and a selection flag as plain public fields.
 */
package com.eldenia.cs;

public class CSTransformationInfo {
  public String name = "";
  public boolean isselected = false;
}
