package com.eldenia.communication.receivermessages;

public class ReceiverMessage_AZ extends ReceiverMessage {

    public byte[] _azimuths;

    /**
     * Конструктор сообщения.
     */
    public ReceiverMessage_AZ() {
        id = "AZ";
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
            
        // The azimuths run from offset 5 up to, but not including, the trailing checksum. For
        // example, a 10-byte message gives 4 azimuths.
        int symbol_count = data.length - 1 - 5;
       
        // extract data
        if (isOK) {
            // The bytes are copied raw, so values above 127 appear negative.
            _azimuths = new byte[symbol_count];
            for (int i = 0; i < _azimuths.length; i++) {
                _azimuths[i] = data[i + 5];
            }
        } else {
            _azimuths = null;
        }

        return isOK;
    }
}
