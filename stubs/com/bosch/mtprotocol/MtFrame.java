// Stand-in for the Bosch GLM / MT protocol SDK (not served): a frame of the MT protocol.
package com.bosch.mtprotocol;

public interface MtFrame {
}
