package com.eldenia.communication.receivermessages;

/**
 * Класс для разбора бинарного сообщения о событии.
 */
public class ReceiverMessage_Event extends ReceiverMessage {

    public int time; // время события
    public byte type; // тип события
    public byte[] data; // содержимое события

    /**
     * Конструктор сообщения.
     */
    public ReceiverMessage_Event() {
        id = "==";
    }

    /**
     * Разбор принятого сообщения.
     *
     * @param message - данные из сообщения;
     * @return true - если сообщение корректно, а данные разобраны;
     * @return false - если сообщение некорректно и разбирать его нельзя.
     */
    public boolean parse(byte[] message) {
        isOK = message.length >= 10 && checkCheckSum(message);
        
        if (isOK) {
            time = byteArrayToInt(message, 5);
            type = message[9];
            // The payload excludes the 10-byte header and the trailing checksum, and data gets one
            // extra zero byte. For example, a 15-byte message gives 4 payload bytes in a 5-byte
            // array. With no payload, data keeps its previous value.
            int count = message.length - 10 - 1;
            if (count > 0) {
                data = new byte[count + 1];
                System.arraycopy(message, 10, data, 0, count);
                data[count] = 0;
            }
        }
        
        return isOK;
    }
    
    
    
    
}
