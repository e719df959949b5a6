/*
 * Scans a binary receiver log for antenna settings and the time span it covers, and packs them
 * into a RawFileInfo. The stream is read in 1 KB chunks and searched byte by byte for two frame
 * types. "==" followed by a three-hex-digit length starts a text message carrying _ANT= or _ANH=
 * values. "~~" with length 5 starts a time value. Once an antenna ID, a height and a first time
 * are known, the stream skips to about its last 2 KB and stops at the first time frame found
 * there, so large files are not read in full. The span between the two times, or the file size
 * when a time is missing, sets isRapid.
 */
package com.eldenia.opusprocess;

import com.eldenia.communication.receivermessages.ReceiverMessage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FileAnalizerJPS {
    public RawFileInfo extractAntennaFromJPSFile(File file, OpusProcessListener listener) {
        BufferedInputStream is = null;
        String antennaID = null;
        String antennaHgt = null;
        boolean isSlantHeight = false;
        String antennaVerticalOffset = null;
        int firstTime = 0;
        int lastTime = 0;
        long totalLength = file.length();
        try {
            is = new BufferedInputStream(new FileInputStream(file));
            byte[] aa = new byte[1024];
            byte[] bb;
            int rc;
            // pb and pt hold the previous byte for the "==" and "~~" detectors; each is reset to 0
            // after a frame so the frame's last byte cannot pair with the next one.
            byte b, pb = 0, pt = 0;
            long cnt = 0;
            long processed = 0;
            boolean done = false;
            // set once the header values are found and the stream has jumped to the file tail
            boolean okLength = false;
            int tailTime = 0;
            while (!done) {
                // Cancellation is checked once per chunk; a canceled scan still returns a
                // RawFileInfo built from whatever was found.
                if (listener != null && listener.isCanceled()) {
                    break;
                }
                rc = is.read(aa);
                if (rc == -1)
                    break;
                cnt += rc;
                for (int i = 0; i < rc; i++) {
                    b = aa[i];
                    processed++;
                    if (listener != null) {
                        // progressPercent receives a byte count, not a percentage, every 100
                        // bytes; bytes skipped later are not counted.
                        if (processed % 100 == 0) {
                            listener.progressPercent(processed);
                        }
                    }
                    if (!okLength) {
                        // cnt already includes the whole current chunk, so the header search gives
                        // up once about 180000 bytes are read without finding the antenna ID, the
                        // height and a first time.
                        if (cnt > 180000) {
                            done = true;
                            break;
                        }
                        if (pb == b && b == '=') {
                            bb = new byte[3];
                            i++;
                            // The length and body must lie inside the current chunk; otherwise the
                            // rest of the chunk is abandoned and reading resumes with the next
                            // one.
                            if (i + 3 >= rc)
                                break;
                            System.arraycopy(aa, i, bb, 0, 3);
                            int h1 = ReceiverMessage.byte2hex(bb[0]);
                            int h2 = ReceiverMessage.byte2hex(bb[1]);
                            int h3 = ReceiverMessage.byte2hex(bb[2]);
                            if (h1 != -1 && h2 != -1 && h3 != -1) {
                                // Three hex digits give the length, e.g. "01A" is 0*256 + 1*16 +
                                // 10 = 26; a -1 from byte2hex for any digit rejects the frame.
                                int msgLength = h1 * 0x100 + h2 * 0x10 + h3;
                                // Only text messages of 6..255 bytes are decoded.
                                if (msgLength > 5 && msgLength < 0x100) {
                                    bb = new byte[msgLength];
                                    i += 3;
                                    if (i + msgLength >= rc)
                                        break;
                                    System.arraycopy(aa, i, bb, 0, msgLength);
                                    i += msgLength;
                                    // message text without the 5-byte prefix and the trailing byte
                                    byte[] text = new byte[msgLength - 6];
                                    System.arraycopy(bb, 5, text, 0, text.length);
                                    String line = new String(text);
                                    if (line.indexOf("_ANT=") >= 0) {
                                        // The value is taken after the first five characters, so
                                        // "_ANT=" is expected at the start of the text.
                                        antennaID = line.substring(5);
                                    }
                                    if (line.indexOf("_ANH=") >= 0) {
                                        antennaHgt = line.substring(5);
                                        // Example: "1.234s" gives slant height "1.234";
                                        // "1.234+0.050" gives vertical height "1.234" with offset
                                        // "0.050".
                                        if (antennaHgt.endsWith("s")) {
                                            isSlantHeight = true;
                                            antennaHgt = antennaHgt.substring(0, antennaHgt.length() - 1).trim();
                                        } else {
                                            isSlantHeight = false;
                                            if (antennaHgt.indexOf('+') != -1) {
                                                antennaVerticalOffset = antennaHgt.substring(antennaHgt.indexOf('+') + 1);
                                                antennaHgt = antennaHgt.substring(0, antennaHgt.indexOf('+'));
                                            }
                                        }

                                    }
                                    // Setting b to 0 makes pb 0 below, so a following "=" cannot
                                    // complete a "==" with this frame's data.
                                    b = 0;
                                } else {
                                    i += 3;
                                }
                            } else {
                                i += 3;
                            }
                        }
                        pb = b;
                    }
                    // Re-reads the byte at i because a decoded text frame may have moved i; this
                    // check runs in both header and tail modes.
                    b = aa[i];
                    if (pt == b && b == 0x7e) {
                        bb = new byte[3];
                        i++;
                        if (i + 3 >= rc)
                            break;
                        System.arraycopy(aa, i, bb, 0, 3);
                        int h1 = ReceiverMessage.byte2hex(bb[0]);
                        int h2 = ReceiverMessage.byte2hex(bb[1]);
                        int h3 = ReceiverMessage.byte2hex(bb[2]);
                        if (h1 != -1 && h2 != -1 && h3 != -1) {
                            int msgLength = h1 * 0x100 + h2 * 0x10 + h3;
                            if (msgLength == 5) {
                                bb = new byte[msgLength];
                                i += 3;
                                if (i + msgLength >= rc)
                                    break;
                                System.arraycopy(aa, i, bb, 0, msgLength);
                                i += msgLength;
                                // The first four of the five body bytes form a little-endian int.
                                // While firstTime is 0 the value becomes firstTime; later values
                                // become lastTime.
                                int value = byteArrayToInt(bb, 0);
                                if (firstTime == 0) {
                                    firstTime = value;
                                } else {
                                    lastTime = value;
                                    if (okLength) {
                                        // In tail mode a nonzero time sets tailTime, which ends
                                        // the scan just below.
                                        tailTime = lastTime;
                                    }
                                }
                            } else {
                                i += 3;
                            }
                        } else {
                            i += 3;
                        }
                        pt = 0;
                    } else {
                        pt = b;
                    }
                    if (okLength) {
                        if (tailTime != 0) {
                            done = true;
                            break;
                        }
                    } else if (antennaID != null && antennaHgt != null && firstTime != 0) {
                        // jump to the last 2 KB of the file to read the final epoch time
                        long skiplength = totalLength - cnt - 2*1024;
                        while (skiplength > 0) {
                            long skipped = is.skip(skiplength);
                            if (skipped <= 0)
                                break;
                            skiplength -= skipped;
                        }
                        // The break drops the rest of the buffered chunk; the outer loop keeps
                        // going and now reads the tail.
                        okLength = true;
                        break;
                    }

                }
            }
        } catch (IOException e) {
            // An I/O error is printed, and the result is built from the values found before it.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (listener != null) {
            // Reports the full length whether the scan finished, stopped early or was canceled.
            listener.progressPercent(file.length());
        }
        RawFileInfo finf = new RawFileInfo();
        finf.antennaId = antennaID;
        finf.antennaHgt = antennaHgt;
        finf.isSlantHeight = isSlantHeight;
        // A missing offset is stored as an empty string; antennaId and antennaHgt stay null when
        // not found.
        finf.antennaVerticalOffset = antennaVerticalOffset != null ? antennaVerticalOffset : "";
        // Rapid when (lastTime - firstTime) / 1000 is under 7200, e.g. 1,000,000 and 8,000,000
        // give 7000.
        finf.isRapid = ((lastTime - firstTime) / 1000  < 7200);
        // Without both times the span is unknown, so files under 10 MiB (10,485,760 bytes) count
        // as rapid instead.
        if (lastTime == 0 || firstTime == 0) {
            finf.isRapid = file.length() < 10*1024*1024;
        }
        return finf;
    }

    /**
     * Reads four bytes from start_position as a little-endian int, e.g. 0x10 0x27 0x00 0x00 gives
     * 10000; the array needs at least start_position + 4 bytes.
     */
    public int byteArrayToInt(byte[] bytes, int start_position) {
        byte[] b = new byte[4];
        System.arraycopy(bytes, start_position, b, 0, 4);
        return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

}
