/*
 * Holds five strings: systemId, handshakeKey, productId, serialNumber and hardwareId. handshakeKey
 * is the only field it shares with HandshakeResponseDto, and no code here compares the two. Every
 * field starts null, and the setters accept any value without checks.
 */
package com.eldenia.app.generated.JvdUserCenter.Inventory;

public class HandshakeRequestDto {
    private String systemId;
    private String handshakeKey;
    private String productId;
    private String serialNumber;
    private String hardwareId;
    public String getHandshakeKey() { return handshakeKey; }
    public void setHandshakeKey(String value) { this.handshakeKey = value; }
    public String getProductId() { return productId; }
    public void setProductId(String value) { this.productId = value; }
    public String getSerialNumber() { return serialNumber; }
    public void setSerialNumber(String value) { this.serialNumber = value; }
    public String getHardwareId() { return hardwareId; }
    public void setHardwareId(String value) { this.hardwareId = value; }
    public String getSystemId() { return systemId; }
    public void setSystemId(String value) { this.systemId = value; }
}
