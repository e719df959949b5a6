// Stand-in for the Bosch GLM / MT protocol SDK (not served): an inconsistent state machine description.
package com.bosch.mtprotocol.util.statemachine.exc;

public class StateMachineDescriptorException extends Exception {
    public StateMachineDescriptorException(String message) { super(message); }
}
