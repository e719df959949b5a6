/*
 * Defines the transition table for the protocol's state machine and hands it to each new
 * MtProtocolStateMachine. The table is built once, lazily, under the class lock in
 * getOrCreateDescriptor, and every later instance reuses it. A machine starts NOT_INITIALIZED and
 * becomes master or slave; the master cycles ready, sending and receiving, while the slave cycles
 * listening and receiving. Timeouts return each busy state to its idle one.
 */
package com.bosch.mtprotocol.glm100C.state;

import com.bosch.mtprotocol.util.statemachine.Descriptor;
import com.bosch.mtprotocol.util.statemachine.exc.StateMachineDescriptorException;
import com.bosch.mtprotocol.util.statemachine.impl.DescriptorImpl;
import com.bosch.mtprotocol.util.statemachine.impl.StateMachineImpl;

/**
 * State machine that is used for the GLM100C protocol (MT protocol).
 */
public class MtProtocolStateMachine extends StateMachineImpl {
	
	/**
	 * Shared by all instances and null until the first getOrCreateDescriptor call fills it.
	 */
	public static Descriptor descriptor;
	
	public MtProtocolStateMachine() {
		// The descriptor has to exist before the superclass constructor receives it, hence the
		// static call inside super.
		super(getOrCreateDescriptor());
	}

	/**
	 * Synchronized on the class so two threads creating machines at once cannot both see null and
	 * build separate descriptors.
	 */
	public static synchronized Descriptor getOrCreateDescriptor() {
		if(descriptor == null) {
			descriptor = new DescriptorImpl();
			
			// Transitions below refer to these events by their string names.
			descriptor.defineEvent("INITIALIZE_MASTER");
			descriptor.defineEvent("INITIALIZE_SLAVE");
			descriptor.defineEvent("SWITCH_TO_SLAVE");
			descriptor.defineEvent("SWITCH_TO_MASTER");
			descriptor.defineEvent("SEND_START");
			descriptor.defineEvent("SEND_FINISH");
			descriptor.defineEvent("RECEIVE_START");
			descriptor.defineEvent("RECEIVE_FINISH");
			descriptor.defineEvent("RESEND");
			descriptor.defineEvent("SEND_ERROR_FRAME");
			descriptor.defineEvent("SET_TIMEOUT");
			descriptor.defineEvent("RESET");						

			try {
				descriptor.defineState("NOT_INITIALIZED", true);
				descriptor.defineState("MASTER_READY");
				descriptor.defineState("MASTER_SENDING");
				descriptor.defineState("MASTER_RECEIVING");
				descriptor.defineState("SLAVE_LISTENING");
				descriptor.defineState("SLAVE_RECEIVING");

				/* transitions for NOT_INITIALIZED */
				descriptor.defineTransition("NOT_INITIALIZED", "MASTER_READY", "INITIALIZE_MASTER");
				descriptor.defineTransition("NOT_INITIALIZED", "SLAVE_LISTENING", "INITIALIZE_SLAVE");

				/* transitions for MASTER_READY */
				descriptor.defineTransition("MASTER_READY", "SLAVE_LISTENING", "SWITCH_TO_SLAVE");
				// This edge leaves SLAVE_LISTENING, so together with the line above the roles can
				// switch in both directions.
				descriptor.defineTransition("SLAVE_LISTENING", "MASTER_READY", "SWITCH_TO_MASTER");				
				descriptor.defineTransition("MASTER_READY", "MASTER_SENDING", "SEND_START");

				/* transitions for MASTER_SENDING */
				descriptor.defineTransition("MASTER_SENDING", "MASTER_RECEIVING", "SEND_FINISH");

				/* transitions for SLAVE_LISTENING */
				descriptor.defineTransition("SLAVE_LISTENING", "SLAVE_RECEIVING", "RECEIVE_START");

				/* transitions for SLAVE_RECEIVING */
				descriptor.defineTransition("SLAVE_RECEIVING", "SLAVE_LISTENING", "RECEIVE_FINISH");
				
				/* transitions for MASTER_RECEIVING */
				descriptor.defineTransition("MASTER_RECEIVING", "MASTER_READY", "RECEIVE_FINISH");
				// RECEIVE_FINISH is defined from both receiving states, so the same event leads to
				// MASTER_READY or SLAVE_LISTENING depending on the current state.
				descriptor.defineTransition("MASTER_RECEIVING", "MASTER_SENDING", "RESEND");
									
				/* transitions for timeouts */
				descriptor.defineTransition("MASTER_SENDING", "MASTER_READY", "SET_TIMEOUT");
				descriptor.defineTransition("MASTER_RECEIVING", "MASTER_READY", "SET_TIMEOUT");
				descriptor.defineTransition("SLAVE_RECEIVING", "SLAVE_LISTENING", "SET_TIMEOUT");
				
				/* transitions for reset */	
				descriptor.defineTransition("SLAVE_LISTENING", "NOT_INITIALIZED", "RESET");
				// RESET is defined from only the two idle states.
				descriptor.defineTransition("MASTER_READY", "NOT_INITIALIZED", "RESET");
				
			} catch (StateMachineDescriptorException ex) {
				// Definition errors are rethrown unchecked, so callers need not declare
				// StateMachineDescriptorException.
				throw new RuntimeException("Can't define a state machine", ex);		
			}
		}
		
		// Later calls skip the block and return the same instance.
		return descriptor;		
	}
}
