// Stand-in for an HPT UHF radio modem with the older command set (a device these machines lack):
// it answers, over the streams it is given (e.g. a Bluetooth socket's), the commands HPTModem sends:
// "+++" enters command mode, "DATAMODE" leaves it; in command mode INFO, @BT ADDR, @BT MASTER,
// @BT YES, DPORT, SAVE and BOOT, the repeater link (SLEEP, LINK and its settings, STATE, MAP f/ftx/SAVE)
// and "xmod image", which takes a firmware image in XMODEM checksum blocks (ended by EOT or by the next command);
// each answered "@00" (or "@01" for an unknown command).
package com.eldenia.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RadioModemStandIn {
    public String _model = "High Power UHF Transceiver, Javad GNSS";
    public String _software = "3.1.4";
    /** Its own Bluetooth address, as the INFO answer prints it. */
    public String _btAddress = "00:07:80:4A:11:22";
    /** Saved settings (kept over BOOT) and the ones being edited. */
    public String _pairedAddress = "000000000000", _editPairedAddress = "000000000000";
    public int _master = 0, _editMaster = 0;
    public boolean _btOn = false, _editBtOn = false;
    public String _dataRx = "0", _dataTx = "0";
    public boolean _commandMode = false;
    public int _boots = 0;
    /** Radio link settings by LINK key (saved and being edited) and the frequencies in Hz. */
    public java.util.Map<String, String> _link = new java.util.LinkedHashMap<>(), _editLink = new java.util.LinkedHashMap<>();
    public long _freq = 446000000L, _txFreq = 446000000L, _editFreq = _freq, _editTxFreq = _txFreq;
    /** The image of the last firmware load (null until one ended). */
    public byte[] _firmware;

    public RadioModemStandIn() {
        for (String kv : new String[]{"PROT=1", "PWRB=30", "MOD=1", "SPACE=1", "SCRAM=0", "FEC=0", "RTR=0", "CSIGN="}) {
            _link.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
        }
        _editLink.putAll(_link);
    }

    /** Answers on its own thread until the input ends. */
    public Thread serve(final InputStream in, final OutputStream out) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        return SerialLink.serve("RadioModemStandIn", in, ch -> {
            if (ch == '\r') return;
            if (ch != '\n') {
                line.write(ch);
                // the escape has no line end
                if (!_commandMode && line.toString(StandardCharsets.US_ASCII).endsWith("+++")) {
                    line.reset();
                    _commandMode = true;
                    SerialLink.write(out, "@00\r\n");
                }
                return;
            }
            String text = line.toString(StandardCharsets.US_ASCII).trim();
            line.reset();
            if (text.equals("DATAMODE")) {
                _commandMode = false;
            } else if (_commandMode && text.equalsIgnoreCase("xmod image")) {
                int next = receiveImage(in, out);
                if (next >= 0) line.write(next);
            } else if (_commandMode) {
                SerialLink.write(out, command(text));
            }
        });
    }

    /**
     * XMODEM receive: NAK until the first block, then ACK for each good 132-byte block, NAK for a bad one, until EOT
     * or, once blocks came, a byte that starts no block (the next command, returned to the command line; the app
     * sends no EOT after its last block). Returns that byte, or -1.
     */
    int receiveImage(InputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int expected = 1;
        long lastNak = 0;
        while (true) {
            if (in.available() == 0) {
                if (image.size() == 0 && expected == 1 && System.currentTimeMillis() - lastNak > 300) {
                    out.write(0x15);
                    out.flush();
                    lastNak = System.currentTimeMillis();
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
                continue;
            }
            int first = in.read();
            if (first < 0) return -1;
            if (first == 4 || (first != 1 && image.size() > 0)) {
                _firmware = image.toByteArray();
                if (first != 4) return first;
                out.write(0x06);
                out.flush();
                return -1;
            }
            if (first != 1) continue;
            byte[] block = new byte[131];
            for (int n = 0; n < block.length; ) {
                int r = in.read(block, n, block.length - n);
                if (r < 0) return -1;
                n += r;
            }
            int sum = 0;
            for (int i = 2; i < 130; i++) sum += block[i] & 0xFF;
            boolean good = (block[0] & 0xFF) == (expected & 0xFF) && (block[1] & 0xFF) == (~expected & 0xFF)
                    && (sum & 0xFF) == (block[130] & 0xFF);
            if (good) {
                image.write(block, 2, 128);
                expected++;
            }
            out.write(good ? 0x06 : 0x15);
            out.flush();
        }
    }

    synchronized String command(String text) {
        String upper = text.toUpperCase();
        if (upper.equals("INFO"))
            return _model + "\r\nSoftware = " + _software + "\r\nBT addr = " + _btAddress
                    + "\r\nBT dest = " + _editPairedAddress + "\r\nBT master = " + _editMaster + "\r\n@00\r\n";
        if (upper.startsWith("@BT ADDR ")) {
            String addr = text.substring(9).trim();
            if (!addr.matches("[0-9A-Fa-f]{12}")) return "@02\r\n";
            _editPairedAddress = addr;
            return "@00\r\n";
        }
        if (upper.startsWith("@BT MASTER ")) {
            _editMaster = text.endsWith("1") ? 1 : 0;
            return "@00\r\n";
        }
        if (upper.equals("@BT YES")) {
            _editBtOn = true;
            return "@00\r\n";
        }
        if (upper.startsWith("DPORT DATARX ")) {
            _dataRx = text.substring(13).trim();
            return "@00\r\n";
        }
        if (upper.startsWith("DPORT DATATX ")) {
            _dataTx = text.substring(13).trim();
            return "@00\r\n";
        }
        if (upper.equals("SLEEP"))
            return "@00\r\n";
        if (upper.equals("LINK")) {
            StringBuilder b = new StringBuilder();
            for (java.util.Map.Entry<String, String> e : _editLink.entrySet())
                b.append(e.getKey()).append('=').append(e.getValue()).append("\r\n");
            return b.append("@00\r\n").toString();
        }
        if (upper.startsWith("LINK ")) {
            String[] kv = text.substring(5).trim().split(" ", 2);
            String key = kv[0].toUpperCase();
            if (!_editLink.containsKey(key)) return "@02\r\n";
            _editLink.put(key, kv.length > 1 ? kv[1].trim() : "");
            return "@00\r\n";
        }
        if (upper.equals("STATE"))
            return String.format(java.util.Locale.US, "FREQ = %.5f MHz\r\nTXFREQ = %.5f MHz\r\n@00\r\n", _editFreq / 1e6, _editTxFreq / 1e6);
        if (upper.startsWith("MAP FTX ") || (upper.startsWith("MAP F") && !upper.equals("MAP SAVE"))) {
            try {
                long hz = Long.parseLong(text.substring(upper.startsWith("MAP FTX ") ? 8 : 5).trim());
                if (upper.startsWith("MAP FTX ")) _editTxFreq = hz; else _editFreq = hz;
            } catch (NumberFormatException e) {
                return "@02\r\n";
            }
            return "@00\r\n";
        }
        if (upper.equals("MAP SAVE")) {
            _freq = _editFreq;
            _txFreq = _editTxFreq;
            return "@00\r\n";
        }
        if (upper.equals("SAVE")) {
            _pairedAddress = _editPairedAddress;
            _master = _editMaster;
            _btOn = _editBtOn;
            _link.putAll(_editLink);
            return "@00\r\n";
        }
        if (upper.equals("BOOT")) {
            // restarts with the saved settings, in data mode
            _editPairedAddress = _pairedAddress;
            _editMaster = _master;
            _editBtOn = _btOn;
            _editLink.putAll(_link);
            _editFreq = _freq;
            _editTxFreq = _txFreq;
            _commandMode = false;
            _boots++;
            return null;
        }
        return "@01\r\n";
    }
}
