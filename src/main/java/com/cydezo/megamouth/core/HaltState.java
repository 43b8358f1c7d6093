/*
 * Reports a halt: on entry it logs a prompt, drives the error LEDs and sends a property change
 * through the context. After that it reacts only to the Escape key. That key sends an application
 * exit request and ends the state machine.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.events.ApplicationControlEvent;
import com.cydezo.cyclone.events.KeyEvent;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.util.logging.Level;

public class HaltState extends FsmBaseState {
	/* (non-Javadoc)
	 * @see com.cydezo.megamouth.core.FsmBaseState#onEnter(com.cydezo.cyclone.fsm.FsmContextInterface)
	 */
	@Override
	public FsmTransition onEnter(FsmContextInterface context) {
		context.log(Level.INFO, "cts.halt.prompt", "cts.prompt");
		setContext(context);
		CtsUtils.ledOnError(context);
		getContext().sendEvent(new PropertyChangeRoutable(this, "__enable__", "true", "false", "Aerotech"));
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.megamouth.core.FsmBaseState#handleEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public FsmTransition handleEvent(Event event) {
		// 27 is the Escape key code
		if (event.getType () == Event.EventType.KEY_EVENT &&
				((KeyEvent) event).getEvent ().getKeyCode () == 27)
		{
			// The exit request is sent through the context before End is returned.
			ApplicationControlEvent ev = new ApplicationControlEvent (ApplicationControlEvent.RequestType.EXIT,
					ApplicationControlEvent.RequestCause.NORMAL,
					getContext());
			getContext().sendEvent(ev);
			return FsmTransition.End;
		} else {
			// Every other event, including other keys, is ignored and returns null.
			return null;
		}
	}
}
