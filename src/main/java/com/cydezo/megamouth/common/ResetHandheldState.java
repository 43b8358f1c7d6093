/*
 * Builds a nested state machine that runs FtaPowerOnState, then RelaunchHandheldState, then a
 * WaitState of 250, then PollProductIdState, and leaves with Normal after the poll. Each step
 * moves on only on a Normal transition, and any Error transition leads to the error exit.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.fsm.FsmOrganizer;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;
import com.cydezo.cyclone.fsm.MacroState;
import com.cydezo.cyclone.fsm.WaitState;

public class ResetHandheldState extends MacroState
{			
	@Override
	protected FsmOrganizer createFsmOrganizer()
	{
		FsmOrganizer organizer = new FsmOrganizer();

		FsmStateInterface ftaOn = new FtaPowerOnState();		
		FsmStateInterface reset = new RelaunchHandheldState();
		// Gives the relaunched handheld time to come back before its product ID is polled.
		FsmStateInterface resetWait = new WaitState(250);
		FsmStateInterface poll = new PollProductIdState();
		FsmStateInterface error = new ExitTransitionState(FsmTransition.Error);
		FsmStateInterface end = new ExitTransitionState(FsmTransition.Normal);
		
		organizer.add(ftaOn, 		FsmTransition.Reset);			// Reset transition goes to ftaOn
		organizer.add(error, 		FsmTransition.Error);			// Error transition goes to error
		
		organizer.add(ftaOn, 		reset,			FsmTransition.Normal);
		organizer.add(reset, 		resetWait,		FsmTransition.Normal);
		organizer.add(resetWait, 	poll,			FsmTransition.Normal);
		organizer.add(poll, 		end,			FsmTransition.Normal);
		
		return organizer;
	}	
}
