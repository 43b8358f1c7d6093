package com.cydezo.cyclone.fsm;

import java.util.HashMap;
import java.util.Map;

/**
 * Organizes how aspects of the Fsm (eg: State Machine) operate
 * The primary purpose is to define the Transition table
 */
public class FsmOrganizer {
	private final Map<FsmTransition, FsmStateInterface> globalEdges_ = new HashMap<FsmTransition, FsmStateInterface>();
	private final Map<FsmStateInterface, Map<FsmTransition, FsmStateInterface>> edges_ = new HashMap<FsmStateInterface, Map<FsmTransition, FsmStateInterface>>();

	/**
	 * FSM Organizer with empty transition table
	 */
	public FsmOrganizer() {
		// Nothing to do.
	}

	/**
	 * Add a edge that will be operation independent of origin state.
	 *
	 * @param destinationState
	 * @param transition
	 * @return FsmStateInterface
	 */
	public FsmStateInterface add(FsmStateInterface destinationState, FsmTransition transition) {
		// Returns the state that was mapped to this transition before, or null; a second add for
		// the same transition replaces the first.
		return globalEdges_.put(transition, destinationState);
	}

	/**
	 * Add a edge that will only be operation within originState.
	 *
	 * @param originState
	 * @param destinationState
	 * @param transition
	 * @return FsmStateInterface
	 */
	public FsmStateInterface add(FsmStateInterface originState, FsmStateInterface destinationState, FsmTransition transition) {
		FsmStateInterface result;

		Map<FsmTransition, FsmStateInterface> originStateMap = edges_.get(originState);
		if (originStateMap == null) {
			originStateMap = new HashMap<FsmTransition, FsmStateInterface>();
			edges_.put(originState, originStateMap);
		}
		// A local edge takes precedence over a global edge for the same transition, as get shows.
		result = originStateMap.put(transition, destinationState);
		return result;
	}

	public FsmStateInterface get(FsmStateInterface originState, FsmTransition transition) {
		FsmStateInterface dstGlobal;
		FsmStateInterface dstLocal;

		// A null or Null transition never moves the machine; the origin is returned unchanged.
		if ((transition == null) || (transition == FsmTransition.Null)) {
			return originState;
		}

		dstGlobal = globalEdges_.get(transition);
		// With no current state, as on the first Reset, only global edges can apply.
		if (originState == null) {
			return dstGlobal;
		}

		Map<FsmTransition, FsmStateInterface> originStateMap = edges_.get(originState);
		if (originStateMap == null) {
			return dstGlobal;
		}

		dstLocal = originStateMap.get(transition);
		// A missing local edge falls back to the global one, which may also be null, meaning no
		// destination.
		if (dstLocal == null) {
			return dstGlobal;
		}
		return dstLocal;
	}
}
