/*
 * Waits for the operator: on entry it logs the same message once as a prompt and once as an
 * ordinary line, then stays until an Enter key event returns a Normal transition.
 */
package com.cydezo.megamouth.common;

import com.cydezo.cyclone.driver.CoreUtils;
import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.fsm.FsmContextInterface;
import com.cydezo.cyclone.fsm.FsmStateInterface;
import com.cydezo.cyclone.fsm.FsmTransition;

import java.util.logging.Level;

public class WaitOnEnterState implements FsmStateInterface {

  @Override
  public FsmTransition fsmEnter(FsmContextInterface context) {
    context.log(Level.INFO, "cts.waitOnEnter.message", "cts.prompt");
    context.log(Level.INFO, "cts.waitOnEnter.message", null);
    
    return null;
  }

  @Override
  public void fsmExit() {
  }

  @Override
  public FsmTransition handleEvent(Event event) {
    return CoreUtils.isEnterKey(event) ? FsmTransition.Normal : null;
  }

}
