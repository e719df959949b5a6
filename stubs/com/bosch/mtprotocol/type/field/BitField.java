// Stand-in for the Bosch GLM / MT protocol SDK (not served): a byte made of bit fields, the first field in the lowest bits.
package com.bosch.mtprotocol.type.field;

import java.util.ArrayList;
import java.util.List;

public class BitField {
    final List<Field> _fields = new ArrayList<>();

    public byte getByte() {
        int value = 0, shift = 0;
        for (Field f : _fields) {
            value |= (f.getValue() & ((1 << f._bits) - 1)) << shift;
            shift += f._bits;
        }
        return (byte) value;
    }
}
