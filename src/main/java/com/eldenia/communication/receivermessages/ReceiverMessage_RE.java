/*
 * Splits a text RE reply into an optional prefix enclosed by the first two '%' characters and the
 * remaining data. parse always reports success.
 */
package com.eldenia.communication.receivermessages;

public class ReceiverMessage_RE extends ReceiverMessage {

    public String prefix;
    public String data;


    public ReceiverMessage_RE() {
        super();
        this.id = "RE";
    }

    public boolean parse(byte[] data) {
        isOK = true;
        int startIndex1 = -1;
        int endIndex1 = -1;
        int startIndex2 = -1;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '%') {
                if (startIndex1 == -1) {
                    startIndex1 = i + 1;
                } else {
                    // At the second '%', the prefix ends just before it and the data starts right
                    // after it. For example, "%AB%xyz" gives prefix "AB" and data "xyz".
                    endIndex1 = i - 1;
                    startIndex2 = i + 1;
                    break;
                }
            }
        }
        if (startIndex1 >= 0 && endIndex1 >= 0) {
            // having header-code:
            this.prefix = new String(data, startIndex1, endIndex1 - startIndex1 + 1);
            if (startIndex2 < data.length)
                this.data = new String(data, startIndex2, data.length - startIndex2);
            else
                this.data = "";
        } else {
            // With fewer than two '%' characters, the whole buffer becomes data, including any
            // single '%'.
            this.prefix = "";
            this.data = new String(data);
        }
        return isOK;
    }
}
