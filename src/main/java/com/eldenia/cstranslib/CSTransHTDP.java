/*
 * Forwards its single static call, Init, to the matching native entry point.
 */
package com.eldenia.cstranslib;

public class CSTransHTDP {

  	public static void Init() {
  		CSTransLibNETJNI.CSTransHTDP_Init();
  	}
}
