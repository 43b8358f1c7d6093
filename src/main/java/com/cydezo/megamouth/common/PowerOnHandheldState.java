/*
 * Powers on the FTA device, waits 250 ms, then polls product ids, running each step in order as a
 * sub-machine inside LoadDeviceState.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.fsm.FsmOrganizer;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.cyclone.fsm.MacroState;
import com.cydezo.cyclone.fsm.WaitState;

/**
 * @Summary  
 *           
 *            handles FTA device power on
 *            waits 250 ms, then checks for responsiveness of connected
 *            devices by polling their product ids
 */
public class PowerOnHandheldState extends MacroState {

	@Override
	protected FsmOrganizer createFsmOrganizer() {
		FsmOrganizer organizer = new FsmOrganizer();

		FsmStateInterface ftaOn = new FtaPowerOnState();
		FsmStateInterface resetWait = new WaitState(250);
		FsmStateInterface poll = new PollProductIdState();
		FsmStateInterface error = new ExitTransitionState(FsmTransition.Error);
		FsmStateInterface end = new ExitTransitionState(FsmTransition.Normal);

		// Reset and Error are registered without a source state; Reset leads to power-on, and
		// Error leads to an exit that reports Error.
		organizer.add(ftaOn, FsmTransition.Reset);
		organizer.add(error, FsmTransition.Error);
		// Each Normal transition chains to the next step, and the end state's Normal exit is the
		// result LoadDeviceState needs before it moves on to identifying devices.
		organizer.add(ftaOn, resetWait, FsmTransition.Normal);
		organizer.add(resetWait, poll, FsmTransition.Normal);
		organizer.add(poll, end, FsmTransition.Normal);

		return organizer;
	}

}
