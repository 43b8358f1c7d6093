package com.cydezo.megamouth.core;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The exit program named by a state's exit property runs when the state is left.
 */
public class FsmBaseStateTest {
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	/** Its properties are "cts.probe.enter.exec" and "cts.probe.exit.exec". */
	private static class ProbeState extends FsmBaseState {
	}

	@Test
	public void exitProgramRunsOnExit() throws Exception {
		File marker = new File(tmp_.getRoot(), "exited");
		TestContext context = new TestContext();
		// The marker exists afterwards only if the exit program ran.
		context.getProperties().setProperty("cts.probe.exit.exec", "touch | " + marker.getPath());
		ProbeState state = new ProbeState();
		// Entered first, as the state machine would do before leaving it.
		state.fsmEnter(context);
		state.fsmExit();
		assertTrue(marker.exists());
	}
}
