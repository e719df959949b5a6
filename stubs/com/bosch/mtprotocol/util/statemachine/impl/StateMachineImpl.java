// Stand-in for the Bosch GLM / MT protocol SDK (not served): a state machine following a Descriptor.
package com.bosch.mtprotocol.util.statemachine.impl;

import com.bosch.mtprotocol.util.statemachine.Descriptor;

public class StateMachineImpl {
    protected final Descriptor _descriptor;
    protected String _state;

    public StateMachineImpl(Descriptor descriptor) {
        _descriptor = descriptor;
        _state = descriptor.getInitialState();
    }

    /** Follows the transition of the event; false (state kept) when there is none. */
    public boolean handleEvent(String event) {
        String target = _descriptor.getTarget(_state, event);
        if (target == null) return false;
        _state = target;
        return true;
    }

    public String getCurrentState() { return _state; }
}
