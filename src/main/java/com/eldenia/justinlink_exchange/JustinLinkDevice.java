/*
 * Mutable record of a receiver or one of its jobs: address, name, GUID, kind.
 */
package com.eldenia.justinlink_exchange;

import java.net.URL;

public class JustinLinkDevice {
  public URL url;
  public String name;
  public String guid;
  public Type type = Type.UNKNOWN;
  public enum Type {UNKNOWN, DEVICE, JOB};
}
