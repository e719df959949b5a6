package com.eldenia.communication.receivermessages;

public class ReceiverMessage_EE extends ReceiverMessage {

    /**
     * Конструктор сообщения.
     */
    public ReceiverMessage_EE() {
        // The id is "||", not "EE". Parsing checks the length of at least six bytes and the
        // trailing checksum, and extracts no fields.
        id = "||";
    }

    /**
     * Разбор принятого сообщения.
     *
     * @param data - данные из сообщения;
     * @return true - если сообщение корректно, а данные разобраны;
     * @return false - если сообщение некорректно и разбирать его нельзя.
     */
    public boolean parse(byte[] data) {
        isOK = data.length >= 6;

        if (isOK) {
            isOK = checkCheckSum(data);

        }

        return isOK;
    }
}
