package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;

import java.util.logging.Level;

/**
 * State that runs a nested state machine within the enclosing context.
 */

public abstract class MacroState extends FsmProcessor implements FsmStateInterface  {
	/**
	 * Runs a nested machine on the caller's thread; events are passed down through
	 * pushCurrentThread, not through the executor.
	 */
	private FsmContextInterface context_ = null;
	private FsmTransition exitTransition_ = null;
	private boolean isActive_ = false;

	/**
	 * Factory method for configuring state machine transitions
	 * @return new FsmOrganizer instance with configured transitions
	 */
	protected abstract FsmOrganizer createFsmOrganizer();

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmEnter(com.cydezo.cyclone.fsm.FsmContextInterface)
	 */
	@Override
	public FsmTransition fsmEnter(FsmContextInterface context) {
		// The context must be set before createFsmOrganizer and the Reset run, because logging and
		// properties are delegated to it.
		context_ = context;
		exitTransition_ = null;
		setFsmOrganizer(createFsmOrganizer());
		fsmStart();

		// Returns null so the outer machine stays in this state while the inner one runs; if Reset
		// has no destination the inner machine stops at once.
		attemptTransition(FsmTransition.Reset);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmExit()
	 */
	@Override
	public void fsmExit() {
		// Nothing to do.
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmStateInterface#handleEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public FsmTransition handleEvent(Event event) {
		// Once the inner machine has stopped, the next outer event leaves this state with the
		// recorded exit transition, or Normal if none was recorded.
		if (!isActive_) {
			if (exitTransition_ != null) {
				return exitTransition_;
			}
			return FsmTransition.Normal;
		}

		// Returns null while active, so the outer machine stays here as long as the inner one is
		// running.
		pushCurrentThread(event);
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#fsmStart()
	 */
	@Override
	protected void fsmStart() {
		isActive_ = true;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#fsmStop()
	 */
	@Override
	protected void fsmStop() {
		isActive_ = false;
	}
	
	@Override
	protected void fsmTransition(FsmStateInterface fsmState) {
		// Do nothing.
	}
	
	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#getEventsDesired()
	 */
	@Override
	public Event.EventType[] getEventsDesired() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#getEventsSupplied()
	 */
	@Override
	public Event.EventType[] getEventsSupplied() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#getProperties()
	 */
	@Override
	public FsmProperties getProperties() {
		// Every call below uses context_, so it throws NullPointerException if made before
		// fsmEnter or setContext has set a context.
		return context_.getProperties();
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#putObject(java.lang.String, java.lang.Object)
	 */
	@Override
	public Object putObject(String objectName, Object obj) {
		return context_.putObject(objectName, obj);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#getObject(java.lang.String)
	 */
	@Override
	public Object getObject(String objectName) {
		return context_.getObject(objectName);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#log(java.util.logging.Level, java.lang.String, java.lang.Object)
	 */
	@Override
	public void log(Level level, String messageId, Object param) {
		context_.log(level, messageId, param);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#log(java.util.logging.Level, java.lang.String, java.lang.Object[])
	 */
	@Override
	public void log(Level level, String messageId, Object... params) {
		context_.log(level, messageId, params);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmProcessor#sendEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public boolean sendEvent(Event event) {
		return context_.sendEvent(event);
	}

	public FsmContextInterface getContext() {
		return context_;
	}

	public void setContext(FsmContextInterface context) {
		this.context_ = context;
	}

	/**
	 * An inner state that records its transition as the macro's exit transition and then halts the
	 * inner machine.
	 */
	protected class ExitTransitionState implements FsmStateInterface {
		private final FsmTransition transition_;

		public ExitTransitionState(FsmTransition transition) {
			transition_ = transition;
		}

		/* (non-Javadoc)
		 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmEnter(com.cydezo.cyclone.fsm.FsmContextInterface)
		 */
		@Override
		public FsmTransition fsmEnter(FsmContextInterface context) {
			MacroState.this.exitTransition_ = transition_;
			return FsmTransition.Halt;
		}

		/* (non-Javadoc)
		 * @see com.cydezo.cyclone.fsm.FsmStateInterface#fsmExit()
		 */
		@Override
		public void fsmExit() {
			// Nothing to do.
		}

		/* (non-Javadoc)
		 * @see com.cydezo.cyclone.fsm.FsmStateInterface#handleEvent(com.cydezo.cyclone.eventchannel.Event)
		 */
		@Override
		public FsmTransition handleEvent(Event event) {
			return FsmTransition.Halt;
		}
	}
}
