package com.cydezo.cyclone.fsm;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.eventchannel.PushProcessor;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Finite state machine driven by pushed events on a single executor thread.
 *
 * unlink() - Halt Transition
 *
 * link() - Reset Transition
 */

public abstract class FsmProcessor implements PushProcessor, FsmContextInterface {
	/**
	 * A single thread runs every queued push, link and unlink task in order, so state changes
	 * never run concurrently on this executor.
	 */
	private final ExecutorService executor_ = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(final Runnable command) {
				// Records the executor thread and numbers thread names; the counter is only
				// touched from this factory.
				thread_ = new Thread(command, "FsmProcessorThread-" + numThreads_++);
				return thread_;
			}
		});

	private final Map<String, Object> objStore_ = new HashMap<String, Object>();
	
	private Logger logger_ = Logger.getLogger(FsmProcessor.class.getName());
	private FsmProperties properties_ = null;

	private FsmStateInterface currentState_ = null;

	private PushConsumer consumer_ = null;
	private FsmOrganizer organizer_ = new FsmOrganizer();

	private Thread thread_ = null;
	private int numThreads_ = 0;
	private long startTime_ = System.currentTimeMillis();

	/**
	 * Creates a Finite State Machine Process.
	 */
	protected FsmProcessor() {
		// Nothing to do.
	}

	/*
	 * (non-Javadoc)
	 * This must be called before entering the state machine.
	 */
	protected void fsmInitialize(Logger logger, FsmProperties properties) {
		logger_ = logger;
		properties_ = properties;
	}

	/**
	 * Overriding the default state machine organizer
	 */
	protected void setFsmOrganizer(FsmOrganizer organizer) {
		organizer_ = organizer;
	}

	protected abstract void fsmStart();

	protected abstract void fsmStop();

	protected abstract void fsmTransition(FsmStateInterface fsmState);

	/**
	 * Exit the current state, look up the next, enter it, then follow whatever transition fsmEnter
	 * returns. This recurses, so a chain of states that move on entry adds one stack frame per
	 * step.
	 */
	protected void attemptTransition(FsmTransition transition) {

		FsmStateInterface nextState;

		if ((transition == null) || (transition == FsmTransition.Null)) {
			return;
		}

		// fsmExit and the elapsed-time log run before the lookup, so a state is exited even when
		// no destination is found.
		if (currentState_ != null) {
			currentState_.fsmExit();
			log(Level.FINE, "fsm.stateExit", new Object[] {Long.valueOf(System.currentTimeMillis() - startTime_) });
			startTime_ = System.currentTimeMillis();
		}

		nextState = organizer_.get(currentState_, transition);

		// No destination stops the machine. End and Halt are expected ways to stop and log at
		// FINE; any other transition logs SEVERE.
		if (nextState == null) {
			if (transition == FsmTransition.End) {
				log(Level.FINE, "fsm.end", new Object[] {transition });
			} else if (transition == FsmTransition.Halt) {
				log(Level.FINE, "fsm.halt", new Object[] {transition });
			} else {
				log(Level.SEVERE, "fsm.invalidStateTransition", new Object[] {transition });
			}
			currentState_ = null;
			fsmStop();
			return;
		}

		// currentState_ is updated before fsmTransition and fsmEnter, so both see the new state
		// and its log lines name it.
		currentState_ = nextState;
		log(Level.FINE, "fsm.stateEnter", null);
		// check to see if this call must be synchronized
		fsmTransition(currentState_);
		// check to see if this call must be synchronized
		FsmTransition fsmEnterTransition = currentState_.fsmEnter(this);
		attemptTransition(fsmEnterTransition);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#push(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public void push(final Event event) {
		executor_.execute(new PushDispatcher(event));
	}

	private class PushDispatcher implements Runnable {
		private Event event_;

		public PushDispatcher(Event event) {
			event_ = event;
		}

		@Override
		public void run() {
			pushCurrentThread(event_);
		}
	}

	/**
	 * Stand-in for push that does not execute event handling in
	 * FsmProcessor instance's executor.
	 * This is used when you have macro/nested state machines and
	 * sub-machine transitions must be executed immediately without
	 * using the executor pool.
	 * @param event Event
	 */
	protected void pushCurrentThread(Event event) {
		// Events are dropped while the machine is stopped, which is every time before the first
		// Reset and after a stop.
		if (currentState_ == null) {
			return;
		}

		// Lets a subclass filter or consume an event before the current state sees it.
		if (handleEventGlobal(event)) {
			FsmTransition transition;

			transition = currentState_.handleEvent(event);
			attemptTransition(transition);
		}
	}

	/**
	 * Process global event handler.
	 * Extending classes may override to utilize this method.
	 * @param event the event
	 * @return true if event will be delivered to current state.
	 */
	protected boolean handleEventGlobal(Event event) {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmContextInterface#sendEvent(com.cydezo.cyclone.eventchannel.Event)
	 */
	@Override
	public boolean sendEvent(Event event) {
		// Returns false and sends nothing when unlinked or when the event is null.
		if ((consumer_ == null) || (event == null)) {
			return false;
		}
		consumer_.push(event);
		return true;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#link(com.cydezo.cyclone.eventchannel.PushConsumer)
	 */
	@Override
	public void link(PushConsumer consumer) {
		// A second link first queues a Halt of the running machine, so the restart begins from a
		// clean stop.
		if (consumer_ != null) {
			executor_.execute(new Runnable() {
					@Override
					public void run() {
						fsmStart();
						attemptTransition(FsmTransition.Halt);
					}
				});
		}
		// The consumer is swapped at once on the caller's thread, but start and Reset run later on
		// the executor thread.
		consumer_ = consumer;
		executor_.execute(new Runnable() {
				@Override
				public void run() {
					fsmStart();
					attemptTransition(FsmTransition.Reset);
				}
			});
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#unlink()
	 */
	@Override
	public void unlink() {
		if (consumer_ == null) {
			return;
		}

		// Halt and fsmStop are queued behind events already pending, while the fsmStop below runs
		// at once on the caller's thread.
		executor_.execute(new Runnable() {
				@Override
				public void run() {
					attemptTransition(FsmTransition.Halt);
					fsmStop();
				}
			});
		fsmStop();
		consumer_ = null;
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#getEventsDesired()
	 */
	@Override
	public abstract Event.EventType[] getEventsDesired();

	@Override
	public abstract Event.EventType[] getEventsSupplied();

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.eventchannel.PushProcessor#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Nothing to do.
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmContextInterface#putObject(java.lang.String, java.lang.Object)
	 */
	@Override
	public Object putObject(String objectName, Object obj) {
		return objStore_.put(objectName, obj);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmContextInterface#getObject(java.lang.String)
	 */
	@Override
	public Object getObject(String objectName) {
		return objStore_.get(objectName);
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmContextInterface#log(java.util.logging.Level, java.lang.String, java.lang.Object)
	 */
	@Override
	public void log(Level level, String messageId, Object param) {
		// Wraps a single parameter into an array so both overloads log the same way.
		log(level, messageId, new Object[] {param });
	}

	/* (non-Javadoc)
	 * @see com.cydezo.cyclone.fsm.FsmContextInterface#log(java.util.logging.Level, java.lang.String, java.lang.Object[])
	 */
	@Override
	public void log(Level level, String messageId, Object... params) {
		// The current state is always put first in the message arguments, so message patterns
		// index the state as {0} and caller parameters from {1}.
		Object currentState = "UNDEFINED";
		if (currentState_ != null) {
			currentState = currentState_;
		}
		Object[] args;
		if (params == null) {
			args = new Object[] { currentState };
		} else {
			args = new Object[params.length + 1];
			args[0] = currentState;
			System.arraycopy(params, 0, args, 1, params.length);
		}
		logger_.log(level, messageId, args);

	}

	@Override
	public FsmProperties getProperties() {
		return properties_;
	}

	protected FsmStateInterface getCurrentState() {
		return currentState_;
	}

}
