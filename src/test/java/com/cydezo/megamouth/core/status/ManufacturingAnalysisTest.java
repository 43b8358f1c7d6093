package com.cydezo.megamouth.core.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydezo.cyclone.eventchannel.Event;
import com.cydezo.cyclone.eventchannel.PushConsumer;
import com.cydezo.cyclone.router.PropertyChangeRoutable;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The analyses read the SUMMARY.log lines the station writes: device 1 passed, device 2 failed
 * once with an FRS error and then passed, device 3 hit a station error.
 */
public class ManufacturingAnalysisTest {
	@Rule
	public TemporaryFolder tmp_ = new TemporaryFolder();

	private String summaryLog() throws Exception {
		File file = new File(tmp_.getRoot(), "SUMMARY.log");
		FileWriter writer = new FileWriter(file);
		// Five lines are written, but the last one is not a result line and is expected to be
		// skipped, which leaves 4 trials.
		writer.write("0000000001: PASS     ==> TIMESTAMP = 20261212-100000\n"
				+ "0000000002: FAIL     ==> TIMESTAMP = 20261212-100100 CAUSE = -100 ACTION = 1 \n"
				+ "0000000002: PASS     ==> TIMESTAMP = 20261212-100200\n"
				+ "0000000003: ERROR    ==> TIMESTAMP = 20261212-100300 CAUSE = -9999 ACTION = 5 \n"
				+ "not a result line\n");
		writer.close();
		return file.getPath();
	}

	@Test
	public void walkersCountTrialsDevicesCausesAndYield() throws Exception {
		Collection<TrialData> trials = SummaryLogParser.loadSummaryLogFile(summaryLog(), "Line 1");
		assertEquals(4, trials.size());

		SummarizeResultsTrialsWalker byTrial = new SummarizeResultsTrialsWalker();
		byTrial.walkTrials(trials);
		// Trials are counted one by one: two PASS lines, one FAIL and one ERROR.
		assertEquals(2, byTrial.getNumberOfTrialsPassed());
		assertEquals(1, byTrial.getNumberOfTrialsFailed());
		assertEquals(1, byTrial.getNumberOfTrialsError());

		SummarizeResultsUniqueDevicesWalker byDevice = new SummarizeResultsUniqueDevicesWalker();
		byDevice.walkTrials(trials);
		assertEquals(3, byDevice.getNumberUniqueDevices());
		// Devices 1 and 2 each passed at least once; only device 1 passed every trial; only device
		// 3 had nothing but errors.
		assertEquals(2, byDevice.getNumberUniqueDevicesPassedOne());
		assertEquals(1, byDevice.getNumberUniqueDevicesPassedAll());
		assertEquals(1, byDevice.getNumberUniqueDevicesErrorAll());

		FailureCauseFrequencyWalker causes = new FailureCauseFrequencyWalker();
		causes.walkTrials(trials);
		// The test expects cause -100 to count as FRS_ERROR and -9999 as TEST_STATION_ERROR, one
		// of each.
		assertEquals(1, causes.getFailureCauseFrequency(CauseCode.FRS_ERROR));
		assertEquals(1, causes.getFailureCauseFrequency(CauseCode.TEST_STATION_ERROR));

		DeviceTrialFrequencyWalker frequency = new DeviceTrialFrequencyWalker();
		frequency.walkTrials(trials);
		// Devices 1 and 3 have exactly one trial and device 2 has two.
		assertEquals(2, frequency.getTrialFrequencyExact(1));
		assertEquals(1, frequency.getTrialFrequencyExact(2));

		SummarizeResultsWalker summary = new SummarizeResultsWalker();
		summary.walkTrials(trials);
		assertEquals(2.0 / 3, summary.getYield(), 1e-9);
		assertEquals(2.0 / 3, summary.getYield("Line 1"), 1e-9);
	}

	@Test
	public void processorRunsTheAnalysisChosenInTheCombobox() throws Exception {
		// Collects the property changes the processor pushes to its linked consumer.
		final BlockingQueue<PropertyChangeEvent> out = new LinkedBlockingQueue<PropertyChangeEvent>();
		ManufacturingAnalysisProcessor processor = new ManufacturingAnalysisProcessor();
		processor.link(new PushConsumer() {
			public Event.EventType[] getEventsDesired() {
				return null;
			}
			public void push(Event event) {
				out.add(((PropertyChangeRoutable) event).getEvent());
			}
			public void link(PushConsumer consumer) {
			}
			public void unlink() {
			}
			public void propertyChange(PropertyChangeEvent evt) {
			}
		});
		// File and station are set before "Load Data", which starts the loading.
		processor.propertyChange(new PropertyChangeEvent(this, "Summary Log File", null, summaryLog()));
		processor.propertyChange(new PropertyChangeEvent(this, "Station Name", null, "Line 1"));
		processor.propertyChange(new PropertyChangeEvent(this, "Load Data", null, "true"));
		assertTrue(next(out, "Data Loaded", "Trials Loaded").contains("Trials Loaded: 4"));

		// The value uses the combo box text form: the selected entry, '|', then each option
		// followed by a comma.
		processor.propertyChange(new PropertyChangeEvent(this, "Analysis", null,
				"Summarize Results (Trials)|Summarize Results,Summarize Results (Trials),"));
		// The empty part matches any value, so the first "Analysis Description" is taken.
		assertEquals(SummarizeResultsTrialsWalker.DESCRIPTION, next(out, "Analysis Description", ""));
		processor.propertyChange(new PropertyChangeEvent(this, "Run Analysis", null, "true"));
		String results = next(out, "Analysis Results", "Summary");
		assertTrue(results, results.contains("Passed:        2"));
	}

	/** Next value of the named property whose text contains the given part. */
	private static String next(BlockingQueue<PropertyChangeEvent> out, String name, String part)
			throws InterruptedException {
		// Each poll waits up to 5 s; events with other names or text are dropped, and a timeout
		// fails the test.
		while (true) {
			PropertyChangeEvent evt = out.poll(5, TimeUnit.SECONDS);
			if (evt == null) {
				throw new AssertionError("No " + name);
			}
			if (evt.getPropertyName().equals(name) && evt.getNewValue().toString().contains(part)) {
				return evt.getNewValue().toString();
			}
		}
	}
}
