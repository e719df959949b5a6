/*
 * Subclass of Android's MediaMetadataRetriever that adds no members.
 */
package com.eldenia.jmate.communication;

import android.media.MediaMetadataRetriever;

public class JMateMediaMetadataRetriever extends MediaMetadataRetriever {
}
