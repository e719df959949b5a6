// Stand-in for the Bosch GLM / MT protocol SDK (not served): a message of the MT protocol.
package com.bosch.mtprotocol;

public interface MtMessage {
}
