/*
 * Drives full usability trials through the manager. It starts the first trial of the program
 * configuration on the Swing thread and finds the trial frame and panel among the showing windows.
 * It then sends synthetic mouse events at target centres computed from the trial file, scaled to
 * the panel. After the last target a summary window appears; closing it ends the trial. The newest
 * file in the result directory is then read as that trial's log and checked for the user, device
 * data, position string and score. Both tests use fixed sleeps for layout and window changes.
 */
package com.cydezo.tatsu.client.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cydezo.tatsu.client.trial.ParseTrialConfigXML;
import com.cydezo.tatsu.client.trial.SummaryWindow;
import com.cydezo.tatsu.client.trial.TargetInterface;
import com.cydezo.tatsu.client.trial.TargetScaler;
import com.cydezo.tatsu.client.trial.TrialExecutor;
import com.cydezo.tatsu.client.trial.TrialFrame;
import com.cydezo.tatsu.client.trial.TrialPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * A trial of the shipped program configuration, started by the manager and played with clicks sent
 * by the test, logs the user, the device data routed to the panel and the final score.
 */
public class UsabilityManagerTest {

	/**
	 * Only showing windows of the type are returned.
	 */
	static <T> List<T> windows(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) found.add(type.cast(w));
		}
		return found;
	}

	/**
	 * Depth-first search returning the first TrialPanel among the container's descendants, or
	 * null.
	 */
	static TrialPanel trialPanel(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof TrialPanel) return (TrialPanel) child;
			if (child instanceof Container && trialPanel((Container) child) != null) return trialPanel((Container) child);
		}
		return null;
	}

	static void click(final TrialPanel panel, final int x, final int y) {
		// Posted with invokeLater, so click returns before the press and release are dispatched;
		// both events share one point and timestamp.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				long now = System.currentTimeMillis();
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, now, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	/** The trial's targets, scaled to the panel. */
	static List<TargetInterface> targets(UsabilityTrial trial, TrialPanel panel) throws Exception {
		TargetScaler scaler = new TargetScaler();
		// The scaler takes the panel's current size, so the panel must already be laid out; the
		// tests sleep 500 ms first.
		scaler.setPanelSize(panel.getWidth(), panel.getHeight());
		return new ParseTrialConfigXML(trial.getFilename()).getTargets(scaler);
	}

	/** Closes the summary of the finished trial, waits for the trial to close and returns the newest result log. */
	static File closeSummaryAndFindLog() throws Exception {
		// Waits up to about 5 s for the summary window; get(0) throws if it never appeared. It
		// then waits for the trial frame to close.
		for (int i = 0; i < 100 && windows(SummaryWindow.class).isEmpty(); i++) Thread.sleep(50);
		windows(SummaryWindow.class).get(0).dispose();
		for (int i = 0; i < 100 && !windows(TrialFrame.class).isEmpty(); i++) Thread.sleep(50);
		File newest = null;
		for (File f : new File(TrialExecutor.getResultDir()).listFiles()) {
			// With >= a tie in modification time goes to the later listed file.
			if (newest == null || f.lastModified() >= newest.lastModified()) newest = f;
		}
		return newest;
	}

	@Test
	public void trialRunsToItsScoreAndLogsTheDeviceData() throws Exception {
		final UsabilityManager manager = new UsabilityManager(false);
		assertNotNull(manager.getGuiPanel());
		final UsabilityTrial trial = new ParseProgramConfigXML(UsabilityManager.PROGRAM_CONFIG).getTrials().iterator().next();
		assertEquals("Circles and rectangles", trial.getName());
		// identification arrives before START
		manager.propertyChange(new PropertyChangeEvent(this, "extraProperty", null, new String[] {"device.serialnumber", "40001"}));

		SwingUtilities.invokeAndWait(new Runnable() { public void run() { manager.startTrial(trial, "tester"); } });
		// Starting a second trial while one runs must not open another frame, and the log keeps
		// the first user.
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { manager.startTrial(trial, "second"); } });
		assertEquals(1, windows(TrialFrame.class).size());
		// A position string sent while the trial runs appears in the log after a comma.
		manager.propertyChange(new PropertyChangeEvent(this, "userFramePositionString", null, "UF 1,2"));
		TrialPanel panel = trialPanel(windows(TrialFrame.class).get(0));
		Thread.sleep(500);

		List<TargetInterface> targets = targets(trial, panel);
		assertEquals(5, targets.size());
		// The click at (1, 1) lands before any target.
		click(panel, 1, 1); // a miss first
		for (TargetInterface t : targets) {
			Rectangle r = t.getShape().getBounds();
			click(panel, (int) r.getCenterX(), (int) r.getCenterY());
		}
		File newest = closeSummaryAndFindLog();
		assertTrue(windows(TrialFrame.class).isEmpty());
		String log = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
		newest.delete();
		assertTrue(log.contains("! userID = tester"));
		assertTrue(log.contains("! device.serialnumber = 40001"));
		assertTrue(log.contains(", UF 1,2"));
		assertTrue(log.contains("! finalScore = "));

		// the finished trial freed the manager: another one starts, and Escape aborts it
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { manager.startTrial(trial, "again"); } });
		final TrialFrame again = windows(TrialFrame.class).get(0);
		SwingUtilities.invokeAndWait(new Runnable() { public void run() {
			again.keyPressed(new KeyEvent(again, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		} });
		assertTrue(windows(TrialFrame.class).isEmpty());
		// Removes result files at least as new as the first trial's log, including any file the
		// aborted trial wrote.
		for (File f : new File(TrialExecutor.getResultDir()).listFiles()) {
			if (f.lastModified() >= newest.lastModified()) f.delete();
		}
	}

	@Test
	public void aTargetEnteredWithoutLeavingKeepsItsNoReEntryPointsAfterTheFirst() throws Exception {
		final UsabilityManager manager = new UsabilityManager(false);
		final UsabilityTrial trial = new ParseProgramConfigXML(UsabilityManager.PROGRAM_CONFIG).getTrials().iterator().next();
		SwingUtilities.invokeAndWait(new Runnable() { public void run() { manager.startTrial(trial, "steady"); } });
		final TrialPanel panel = trialPanel(windows(TrialFrame.class).get(0));
		Thread.sleep(500);

		List<TargetInterface> targets = targets(trial, panel);
		for (TargetInterface t : targets) {
			// from the far corner straight into the centre, clicked there: never leaves the target once inside
			Rectangle r = t.getShape().getBounds();
			final int x = (int) r.getCenterX(), y = (int) r.getCenterY();
			// Each coordinate takes the far edge on the other side of the panel; for example, in
			// an 800 by 600 panel a centre at (100, 500) gives a start of (799, 0).
			final int fx = x < panel.getWidth() / 2 ? panel.getWidth() - 1 : 0, fy = y < panel.getHeight() / 2 ? panel.getHeight() - 1 : 0;
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {
				long now = System.currentTimeMillis();
				// Two moves with one timestamp: a jump to the far corner, then straight to the
				// centre, so the pointer enters the target once and stays.
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, now, 0, fx, fy, 0, false));
				panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, now, 0, x, y, 0, false));
			} });
			// A short pause after the moves, before the click is posted.
			Thread.sleep(20);
			click(panel, x, y);
		}

		File newest = closeSummaryAndFindLog();
		String log = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
		newest.delete();
		assertTrue(log.contains("! userID = steady"));
		// the first target opens with 5; every later one, like a clean first, earns 15 (quick) + 3 (straight) + 2 (no re-entry)
		String finalScore = log.substring(log.indexOf("! finalScore = ")).split("\\R")[0];
		// For the 5 targets asserted in the other test, this gives 5 + 4 × 20 = 85.
		assertEquals("! finalScore = " + (5 + (targets.size() - 1) * 20), finalScore);
	}
}
