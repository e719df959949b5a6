/*
 * Extends the generic Ethernet connect thread with a login step that checks the protocol version
 * over a framed protocol. Each frame is a marker byte, then a 24-bit little-endian payload length,
 * then the payload. sendCommand writes such frames, and login reads them back as bytes arrive.
 * Each reply is parsed with the cmdId and version helpers, which route frames carrying the other
 * marker through bson2json. An empty string from login means success; any other string is an error
 * message.
 */
package com.eldenia.jmate.communication;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.eldenia.communication.DeviceConnectionListener;
import com.eldenia.communication.EthernetConnectThread;
import com.eldenia.communication.ReceiverInfo;
import com.eldenia.jmate.communication.json.ReplyBase;
import com.eldenia.jmate.communication.json.system.CmdProtoVersion_Reply;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class JMateControlJSONConnectThread extends EthernetConnectThread {
    public JMateControlJSONConnectThread(ReceiverInfo target, DeviceConnectionListener listener) {
        super(target, listener);
    }

    /**
     * Reads frames in three phases tracked by the counters: waiting for a marker byte, filling the
     * remaining three header bytes, then filling the payload. It returns as soon as the reply to
     * command 3 arrives; replies with other ids are dropped.
     */
    @Override
    public String login(String login, String password) {
        if (_socket == null) {
            return "Socket is not openned";
        }

        if (_listener != null) {
            _listener.connectionPrompt("Connected. Checking version...");
        }

        int json_command_sent = 0;
        byte[] header = new byte[4];
        byte[] data = null;
        int bytes_to_read = 0;
        int bytes_to_read_package = 0;
        int bytes_to_read_package2 = 0;

        long timeOutWait = System.currentTimeMillis();

        try {
            while (true) {
                if (_socket == null || !_socket.isConnected() || _in == null || _out == null) {
                    return "Sorcket error";
                }

                if (json_command_sent == 0) {
                    // The three commands go out once per login, and only the reply carrying cmdId
                    // 3 ends the loop.
                    sendCommand("{\"cmdId\":1,\"stngId\":\"debug/use_text_jmate_json\",\"type\":\"stng_write\",\"value\":\"1\",\"valueType\":\"bool\"}");
                    sendCommand("{\"cmdId\":2,\"enable\":false,\"type\":\"edm_toggle\"}");
                    sendCommand("{\"cmdId\":3,\"type\":\"proto_version\"}");
                    json_command_sent = 1;
                }

                if (_in.available() > 0) {
                    if (bytes_to_read_package == 0) {
                        if (bytes_to_read_package2 == 0) {
                            byte[] respHeader = new byte[1];
                            int cnt = _in.read(respHeader, 0, 1);
                            if (cnt > 0) {
                                // A byte that is neither 74 nor 66 is skipped, so reading resumes
                                // at the next marker.
                                if ((respHeader[0] == 74) || (respHeader[0] == 66)) {
                                    header[0] = respHeader[0];
                                    bytes_to_read_package2 += 1;
                                }
                            }
                        } else {
                            if(bytes_to_read_package2 < 4) {
                                // A read may return fewer bytes than requested, so the offset
                                // advances by cnt and a later pass reads the rest.
                                int cnt = _in.read(header,bytes_to_read_package2, 4-bytes_to_read_package2);
                                bytes_to_read_package2 += cnt;
                            }
                            else {
                                bytes_to_read_package2 = 4;
                            }
                            if(bytes_to_read_package2 >= 4) {
                                // Reset to zero because this counter is reused as the payload
                                // offset in the next phase.
                                bytes_to_read_package2 = 0;

                                byte hs = header[1];
                                byte ms = header[2];
                                byte ls = header[3];

                                // payload length: 24-bit little-endian, unsigned bytes
                                bytes_to_read = header[1] + (header[2] * 256) + (header[3] * 0x10000);
                                // The first sum uses signed bytes, so it differs whenever a byte
                                // is 128 or above. btrv masks each byte: for example, bytes 0xC8,
                                // 0x01, 0x00 give 200 + 256 = 456, and that value replaces the
                                // signed sum.
                                int btrv = ((hs & 0xFF) << 0) + ((ms & 0xFF) << 8) + ((ls & 0xFF) << 16);
                                if(bytes_to_read != btrv) {
                                    bytes_to_read = btrv;
                                }

                                bytes_to_read_package = 1;
                                // Allocates one byte more than the payload length.
                                data = new byte[bytes_to_read + 1];
                            }
                        }
                    } else {
                        // Asks only for the bytes still missing from this payload, so bytes of a
                        // following frame are never read into data.
                        int cnt = _in.read(data, bytes_to_read_package2, bytes_to_read - bytes_to_read_package2);
                        bytes_to_read_package2 += cnt;
                        if (bytes_to_read_package2 >= bytes_to_read) {
                            byte[] res = new byte[bytes_to_read];
                            // Copies the payload into res, sized exactly to the length; res is
                            // what the parsers decode.
                            System.arraycopy(data, bytes_to_read_package2 - bytes_to_read, res, 0, bytes_to_read);

                            String str = new String(res, StandardCharsets.UTF_8);
                            if (!str.endsWith("}")) {
                                str += "}";
                            }

                            int cmd_id = parseBufferCmdId(res, header);
                            if (cmd_id == 3)//proto_version
                            {
                                int version = parseBufferVersionCmd(res, header);
                                // parseBufferVersionCmd returns 0 on any parse failure, and that
                                // is reported as a read error rather than as a low version.
                                if (version > 0) {
                                    int requiredVersion = 223;
                                    // Versions below 223 are rejected: 222 returns "Wrong
                                    // version", while 223 and above return success.
                                    if (version < requiredVersion) {
                                        String msg = String.format(Locale.US,"Wrong version! Current %1$d instead of expected %2$d!", version, requiredVersion);
                                        if (_listener != null) {
                                            _listener.connectionPrompt(msg);
                                        }
                                        return "Wrong version";
                                    }

                                    return "";
                                } else {
                                    if (_listener != null) {
                                        String msg = "Error read version!";
                                        _listener.connectionPrompt(msg);
                                    }
                                    return "Incorrect login";
                                }
                            }

                            // The counter minus the payload length gives any surplus bytes. These
                            // are moved to the front of data before the next header is awaited.
                            bytes_to_read_package2 -= bytes_to_read;

                            System.arraycopy(data, bytes_to_read, data, 0, bytes_to_read_package2);
                            bytes_to_read_package = 0;
                        }
                    }
                } else {
                    // The 80-second limit counts from the start of login, not from the last byte
                    // received. It is checked only while no input is available.
                    if (System.currentTimeMillis() - timeOutWait > 80000) {
                        return "Timeout error";
                    }

                    try {
                        // Polls every 300 ms while the stream has nothing to read.
                        TimeUnit.MILLISECONDS.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return "Sorcket error";
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error ends login with the exception's message as the error string.
            return e.getLocalizedMessage();
        }
    }

    /**
     * Writes marker 74 and the length as three little-endian bytes, so a 70-character command
     * gives 74, 70, 0, 0. The length is the character count of cmd, and it is followed by the
     * bytes from getBytes.
     */
    public void sendCommand(String cmd) throws IOException {
        byte[] header = new byte[4];
        int len = cmd.length();
        header[0] = 74;//json header
        header[1] = (byte) (len >>> 0);
        header[2] = (byte) (len >>> 8);
        header[3] = (byte) (len >>> 16);

        _out.write(header);
        _out.write(cmd.getBytes());
    }


    /**
     * Decodes the payload as UTF-8 for marker 74, or through bson2json for marker 66, then reads
     * the version with Gson. Any exception, including one from a null reply, is logged and yields
     * 0.
     */
    public int parseBufferVersionCmd(byte[] buffer, byte header[]) {
        try {
            String json_str = "";
            if (header[0] == 74) {
                json_str = new String(buffer, StandardCharsets.UTF_8);
            } else if (header[0] == 66) {
                json_str = bson2json(buffer, buffer.length - 2);
            }

            Gson gson = (new GsonBuilder()).create();
            CmdProtoVersion_Reply reply = gson.fromJson(json_str, CmdProtoVersion_Reply.class);
            return reply.version;
        } catch (Exception e) {
            Log.e("JMATE", String.format("Error %s", e.getLocalizedMessage()));
        }
        return 0;
    }

    /**
     * Decodes the payload the same way as parseBufferVersionCmd but reads cmdId from ReplyBase. It
     * returns 0 on failure, which never matches id 3.
     */
    public int parseBufferCmdId(byte[] buffer, byte header[]) {
        try {
            String json_str = "";
            if (header[0] == 74) {
                json_str = new String(buffer, StandardCharsets.UTF_8);
            } else if (header[0] == 66) {
                json_str = bson2json(buffer, buffer.length - 2);
            }

            Gson gson = (new GsonBuilder()).create();
            ReplyBase reply = gson.fromJson(json_str, ReplyBase.class);
            return reply.cmdId;
        } catch (Exception e) {
            Log.e("JMATE", String.format("Error %s", e.getLocalizedMessage()));
        }
        return 0;
    }


    /**
     * Skips the first two bytes, searches the text for two fixed patterns, and builds a small
     * fragment from whatever matches. The result is empty when neither pattern is found.
     */
    public String bson2json(byte[] buffer, int len) {
        String str = new String(buffer, 2, len, StandardCharsets.UTF_8);
        String cmd_success_str = "cmdSuccess";
        String version_str = "gversion";
        String trues = "";
        if (str.contains(cmd_success_str + "\f5")) {
            String lcmd_success_str = String.format(Locale.US,"\"%s\":true,", cmd_success_str);
            trues = trues + lcmd_success_str;

        }
        // The version is taken as the numeric code of the single character 11 positions after the
        // start of the match.
        int f = str.indexOf(version_str + "\1" + "8");
        if (f != -1) {
            int ver = str.charAt(f + 11);
            String version_str1 = String.format("\"version\":%d}", ver);
            trues = trues + version_str1;
        }
        return trues;
    }
}
