// Stand-in for the Bosch GLM / MT protocol SDK (not served): one field of a BitField, of the given number of bits.
package com.bosch.mtprotocol.type.field;

public class Field {
    final int _bits;
    int _value;

    public Field(BitField parent, int bits) {
        _bits = bits;
        parent._fields.add(this);
    }

    public void setValue(int value) { _value = value; }

    public int getValue() { return _value; }
}
