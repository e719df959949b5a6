/*
 * Mutable record of one job file: source address, remote path, size in bytes.
 */
package com.eldenia.justinlink_exchange;

import java.net.URL;

public class JustinLinkFile {
  public URL url;
  public String filepath;
  public long filesize;
}
