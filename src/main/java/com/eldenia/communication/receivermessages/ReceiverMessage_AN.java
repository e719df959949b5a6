package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AN extends ReceiverMessage {

    /**
     * Имена спутников, видимых антеннами. В случае, если данные некорректны,
     * _sats_ant_names будет иметь значение null.
     */
    public char[] _sats_ant_names;

    /**
     * Конструктор сообщения.
     */
    public ReceiverMessage_AN() {
        id = "AN";
    }

    /**
     * Разбор принятого сообщения.
     *
     * @param data - данные из сообщения;
     * @return true - если сообщение корректно, а данные разобраны;
     * @return false - если сообщение некорректно и разбирать его нельзя.
     */
    public boolean parse(byte[] data) {
        
        // ID + nofsats + checksum - at least 2 symbol
        isOK = data.length > 5 && checkCheckSum(data);
            
        // The names run from offset 5 up to, but not including, the trailing checksum byte. For
        // example, a 9-byte message gives 3 names, and a 6-byte message gives an empty array.
        int symbol_count = data.length - 1 - 5;
       
        // extract data
        if (isOK) {
            // One byte per name, widened to char.
            _sats_ant_names = new char[symbol_count];
            for (int i = 0; i < _sats_ant_names.length; i++) {
                _sats_ant_names[i] = (char) data[i + 5];
            }
        } else {
            _sats_ant_names = null;
        }

        return isOK;
    }
}
