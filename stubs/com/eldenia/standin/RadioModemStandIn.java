// Stand-in for an HPT UHF radio modem with the older command set (a device these machines lack):
// it answers, over the streams it is given (e.g. a Bluetooth socket's), the commands HPTModem sends:
// "+++" enters command mode, "DATAMODE" leaves it; in command mode INFO, @BT ADDR, @BT MASTER,
// @BT YES, DPORT, SAVE and BOOT, each answered "@00" (or "@01" for an unknown command).
package com.eldenia.standin;

import java.io.ByteArrayOutputStream;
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
            } else if (_commandMode) {
                SerialLink.write(out, command(text));
            }
        });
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
        if (upper.equals("SAVE")) {
            _pairedAddress = _editPairedAddress;
            _master = _editMaster;
            _btOn = _editBtOn;
            return "@00\r\n";
        }
        if (upper.equals("BOOT")) {
            // restarts with the saved settings, in data mode
            _editPairedAddress = _pairedAddress;
            _editMaster = _master;
            _editBtOn = _btOn;
            _commandMode = false;
            _boots++;
            return null;
        }
        return "@01\r\n";
    }
}
