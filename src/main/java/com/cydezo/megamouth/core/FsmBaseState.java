/*
 * Gives every state an optional external program that runs on entry and on exit. The program is
 * found through properties named after the state's class. fsmEnter stores the context and runs the
 * entry program if its property is set. It returns Error if that run fails, otherwise it hands
 * over to onEnter. fsmExit runs onExit first, then the exit program, then drops the context.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;

public abstract class FsmBaseState implements FsmStateInterface {
	private String            enterExecPropName_;
	private String            exitExecPropName_;
	private FsmContextInterface context_;

	protected FsmBaseState() {
		// Example: HaltState loses its State suffix to become Halt, so the properties are
		// cts.halt.enter.exec and cts.halt.exit.exec.
		String propName = this.getClass().getSimpleName();
		if (propName.endsWith("State")) {
			final String state = "State";
			propName = propName.substring(0, propName.length() - state.length());
		}
		
		enterExecPropName_ = "cts." + propName.toLowerCase() + ".enter.exec";
		exitExecPropName_  = "cts." + propName.toLowerCase() + ".exit.exec";
	}
	
	@Override
	public FsmTransition fsmEnter(final FsmContextInterface context) 
	{
		setContext(context);
		
		// First execute external program
		final String enterExecPropValue = context.getProperties().getProperty(enterExecPropName_);
		if (enterExecPropValue != null)
		{			
			if (!CtsUtils.executeExternal(context, enterExecPropName_, true)) {
				return FsmTransition.Error;
			}
		}
		
		return onEnter(context);
	}
	
	@Override
	public void fsmExit() 
	{
		// Allow state specific onExit program to execute first
		onExit();
		
		if (getContext() != null)
		{
			final String exitExecPropValue = getContext().getProperties().getProperty(exitExecPropName_);
			if (exitExecPropValue != null)
			{
				// Unlike on entry, a failed exit program is ignored here.
				CtsUtils.executeExternal(getContext(), exitExecPropName_, true);
			}
		}
		
		// After this, getContext returns null, so a repeated fsmExit skips the exit program.
		setContext(null);
	}
	
	protected FsmTransition onEnter(final FsmContextInterface context) {
		return null;
	}

	protected void onExit() {
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#handleEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public FsmTransition handleEvent(final Event event) {
		return null;
	}
	public FsmContextInterface getContext() {
		return context_;
	}
	public void setContext(final FsmContextInterface context) {
		this.context_ = context;
	}
}
