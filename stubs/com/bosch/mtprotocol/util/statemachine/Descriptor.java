// Stand-in for the Bosch GLM / MT protocol SDK (not served): the events, states and transitions of a state machine.
package com.bosch.mtprotocol.util.statemachine;

import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;

public interface Descriptor {
    void defineEvent(String event);

    void defineState(String state) throws StateMachineDescriptorException;

    void defineState(String state, boolean initial) throws StateMachineDescriptorException;

    void defineTransition(String from, String to, String event) throws StateMachineDescriptorException;

    String getInitialState();

    /** The state reached from "from" by "event", or null when there is no such transition. */
    String getTarget(String from, String event);
}
