package com.eldenia.communication.receivermessages;

/**
 * Информация о пике
 */
public class PeakInfo implements Cloneable {
    /**
     * Задержка пика
     */
    public short range;
    
    /**
     * Доплеровский сдвиг пика
     */
    public short doppler;
    
    /**
     * Отношение сигнал/шум в пике
     */
    public short snr;
    
    /**
     * Количество пиков
     */
    public short count;   
    
    
    /**
     * Copies the fields one by one. All of them are primitives, so the copy is independent and the
     * method never throws.
     */
    public Object clone() throws CloneNotSupportedException {
        PeakInfo p = new PeakInfo();
        p.range = this.range;
        p.doppler = this.doppler;
        p.snr = this.snr;
        p.count = this.count;
        return p;
    }
}
