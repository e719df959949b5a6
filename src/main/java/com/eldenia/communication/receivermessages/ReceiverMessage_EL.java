package com.eldenia.communication.receivermessages;

public class ReceiverMessage_EL extends ReceiverMessage {

    public byte[] _elevations;

    /**
     * Конструктор сообщения.
     */
    public ReceiverMessage_EL() {
        id = "EL";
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
            
        // The elevations run from offset 5 up to, but not including, the trailing checksum. For
        // example, a 10-byte message gives 4 elevations.
        int symbol_count = data.length - 1 - 5;
       
        // extract data
        if (isOK) {
            // The bytes are copied raw, so values above 127 appear negative.
            _elevations = new byte[symbol_count];
            for (int i = 0; i < _elevations.length; i++) {
                _elevations[i] = data[i + 5];
            }
        } else {
            _elevations = null;
        }

        return isOK;
    }
}
