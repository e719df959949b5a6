// Stand-in for the Bosch GLM / MT protocol SDK (not served): a state machine description kept in maps.
package com.bosch.mtprotocol.util.statemachine.impl;

import com.bosch.mtprotocol.util.statemachine.Descriptor;
import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Transitions are keyed by source state and event, so redefining one replaces it; a repeated
 * state, a second initial state or an undefined name throws.
 */
public class DescriptorImpl implements Descriptor {
    final Set<String> _events = new HashSet<>();
    final Set<String> _states = new HashSet<>();
    final Map<String, String> _transitions = new HashMap<>();
    String _initial;

    public void defineEvent(String event) { _events.add(event); }

    public void defineState(String state) throws StateMachineDescriptorException { defineState(state, false); }

    public void defineState(String state, boolean initial) throws StateMachineDescriptorException {
        if (!_states.add(state)) throw new StateMachineDescriptorException("state defined twice: " + state);
        if (initial) {
            if (_initial != null) throw new StateMachineDescriptorException("second initial state: " + state);
            _initial = state;
        }
    }

    public void defineTransition(String from, String to, String event) throws StateMachineDescriptorException {
        if (!_states.contains(from) || !_states.contains(to) || !_events.contains(event))
            throw new StateMachineDescriptorException("unknown state or event in " + from + "->" + to + " on " + event);
        _transitions.put(from + "\n" + event, to);
    }

    public String getInitialState() { return _initial; }

    public String getTarget(String from, String event) { return _transitions.get(from + "\n" + event); }
}
