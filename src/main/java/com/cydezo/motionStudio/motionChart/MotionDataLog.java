package com.cydezo.motionStudio.motionChart;

import com.cydezo.cyclone.driver.JarFileExtractor;
import com.cydezo.device.SequenceNumberTracker;
import com.cydezo.fsp.hid.hidRoot.MotionEngineOutputEvent;
import com.cydezo.motionStudio.motionChart.RealtimeMotionDisplay.FormatFlagSet;
import com.cydezo.util.datalog.DataLogProcessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Writes Motion Engine output to, or reads it from, a csv, dsf or xml log, tracking sequence
 * numbers so that duplicates are skipped and losses are counted.
 */
public class MotionDataLog {
	private static final String DEFAULT_SUBDIR = "Motion Logs";
	private static Logger log_ = Logger.getLogger(MotionDataLog.class.getName());

	private String filename_ = null;
	private String extension_ = null;
	private SequenceNumberTracker sequence_ = new SequenceNumberTracker();
	private int lostPackets_ = 0;
	private long firstSequenceNumber_;

	private List<FormatFlagSet> flags_ = null;

	private boolean hasLostPacket_ = false;
	private long firstPacketTime_ = 0;
	private boolean hasStarted_ = false;
	private long startTime_ = 0;

	private DataLogProcessor proc_ = null;

	public boolean openForRead(String filename) throws FileNotFoundException {
		if (filename == null) {
			// A null filename opens a chooser; cancelling it makes the method return false.
			filename_ = fileDialog(true, DEFAULT_SUBDIR, "csv|dsf|xml", null);
		} else {
			filename_ = filename;
		}
		if (filename_ == null)
			return false;

		proc_ = initProcessor(filename_);
		if (proc_ == null)
			return false;
		return proc_.openFile(filename_, true);
	}

	public boolean openForRead() throws FileNotFoundException {
		return openForRead(null);
	}

	public boolean openForWrite(String filename) throws FileNotFoundException {
		if (filename == null)
			filename_ = fileDialog(false, DEFAULT_SUBDIR, "csv|dsf|xml", null);
		else
			filename_ = filename;
		if (filename_ == null)
			return false;
		proc_ = initProcessor(filename_);
		if (proc_ == null)
			return false;
		sequence_ = new SequenceNumberTracker();
		lostPackets_ = 0;
		hasLostPacket_ = false;
		firstPacketTime_ = 0;
		hasStarted_ = false;
		// Channels are created only if the format is already known; otherwise
		// setMotionEngineFormat creates them later once proc_ exists.
		if (flags_ != null) {
			setMotionEngineFormat(flags_);
		}
		return proc_.openFile(filename_, false);
	}

	public boolean openForWrite() throws FileNotFoundException {
		return openForWrite(null);
	}

	public void add(MotionEngineOutputEvent ev) {
		if (proc_ == null)
			return;
		// Entries are only logged once a format is set, because the channel count comes from
		// flags_.
		if (flags_ == null)
			return;

		int sequenceNumber = ev.getSequenceNumber();
		// The first accepted packet fixes the time origin and the first sequence id used by the
		// statistics.
		if (!hasStarted_) {
			startTime_ = System.nanoTime();
			hasStarted_ = true;
			firstSequenceNumber_ = sequenceNumber;
		}
		// Timestamps are microseconds since the first packet, e.g. a 2,500,000 ns difference logs
		// as 2500.
		long timestamp = (System.nanoTime() - startTime_) / 1000; // microseconds

		// Duplicates are dropped before the tracker is updated, so they neither count as losses
		// nor write a row.
		if (sequence_.isDuplicate(sequenceNumber)) {
			return;
		}

		lostPackets_ = sequence_.update(sequenceNumber);
		if (lostPackets_ > 0 && !hasLostPacket_) {
			firstPacketTime_ = timestamp;
			hasLostPacket_ = true;
		}

		proc_.startEntry(timestamp);
		// Channel 0 is always the sample id, matching the SAMPLE_ID channel created first in
		// setMotionEngineFormat.
		proc_.addData(0, sequenceNumber);
		for (int i = 0; i < flags_.size(); i++) {
			// flag + 1 to allow space for the sequence id that is logged first.
			proc_.addData(i + 1, ev.getFormatFlagDataScaled(i));
		}
		proc_.endEntry();
	}

	/**
	 * Displays a dialog used to either save or open a log file and returns the full pathname.
	 *
	 * @param open boolean True to display as an open dialog, False for save
	 * @param subDir String name of directory to use in the application data dir, or null to use defaultFile
	 * @param extensions String containing possible extension types separated with | (for example "csv|dsf")
	 * @param defaultFile String containing the default filename if subDir is null, or null to use a timestamp
	 * @return String containing the full pathname of the selected file.  null if no file was seleted.
	 */
	public static String fileDialog(boolean open, String subDir, String extensions,
			String defaultFile) {
		String fDirName;
		if (subDir != null) {
			fDirName = JarFileExtractor.getAppDataDir(subDir);
		} else {
			// With no subDir, defaultFile must be non-null, since its parent directory becomes the
			// start folder.
			fDirName = new File(defaultFile).getParent();
		}

		File fDir;
		if (fDirName == null || fDirName.isEmpty()) {
			fDir = new File(".");
		} else {
			fDir = new File(fDirName);
			fDir.mkdirs(); // Create directories if not already present
		}

		JFileChooser fc = new JFileChooser(fDir);
		String[] ext = extensions.split("\\|");
		// split never returns null; an empty string yields [""], which this check rejects.
		if (ext == null || ext[0].equals("")) {
			log_.warning("Invalid extensions passed to FileDialog.");
			return null;
		}
		fc.setFileFilter(new FileNameExtensionFilter("*." + ext[0], ext[0]));
		for (int i = 1; i < ext.length; i++) {
			fc.addChoosableFileFilter(new FileNameExtensionFilter("*." + ext[i], ext[i]));
		}
		fc.setCurrentDirectory(fDir);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setMultiSelectionEnabled(false);

		int returnVal = -1;
		String filename = defaultFile;
		if (filename == null) {
			// "kk" is the 1-24 hour of day, giving names such as 20240101-143005 with no
			// separators that would break the extension check.
			DateFormat format = new SimpleDateFormat("yyyyMMdd-kkmmss");
			filename = format.format(new Date());
		}
		if (!filename.isEmpty()) {
			File file = new File(fDir.toString() + File.separator + filename);
			fc.setSelectedFile(file);
		}

		if (open) {
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			fc.setDialogTitle("Open log file");
			returnVal = fc.showOpenDialog(null);
		} else {
			fc.setDialogType(JFileChooser.SAVE_DIALOG);
			fc.setDialogTitle("Save log file");
			returnVal = fc.showSaveDialog(null);
		}

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			filename = fc.getSelectedFile().toString();
			// Only a period in the file name itself counts as having an extension.
			if (fc.getSelectedFile().getName().split("\\.").length > 1) {
				return filename;
			} else {
				// Can't determine if any provided file extension was meant to be a period or not now.
				//   Use the current user filefilter extension and append it.
				String chosenExtension = ((FileNameExtensionFilter)fc.getFileFilter()).getExtensions()[0];
				return filename + "." + chosenExtension;
			}
		} else {
			return null;
		}
	}


	public void close() {
		if (proc_ != null) {
			// Statistics need a first sequence id, so they are written only if at least one entry
			// was added.
			if (hasStarted_) {
				writeStatistics();
				proc_.finish();
			} else
			// If no entries have been added, don't write the header info as it can't be determined without a first sequence id.
				proc_.close();
			proc_ = null;
		}
	}

	private void writeStatistics() {
		String[] headerValues = new String[7];
		// Measured up to close time rather than the last packet, so idle time after the last
		// sample lowers the average rate.
		double timeElapsed = (System.nanoTime() - startTime_) / 1000000000.0;
		headerValues[0] = "Time elapsed: " + Double.toString(timeElapsed) + " seconds";
		headerValues[1] = "First sample id: " + firstSequenceNumber_;
		headerValues[2] = "Last sample id: " + sequence_.getSequenceNumber();
		// Last minus first id, so one packet gives 0, and counter wraparound is not handled here.
		long totalPackets = sequence_.getSequenceNumber() - firstSequenceNumber_;
		headerValues[3] = "Total packets: " + Long.toString(totalPackets) + " packets";
		headerValues[4] = "Dropped packets: " + Long.toString(sequence_.getTotalDropped())
				+ " packets";
		headerValues[5] = "Time of first lost packet: " + Long.toString(firstPacketTime_);
		// Divides by elapsed seconds; e.g. 1000 packets over 8.0 s reports 125.0 Hz.
		headerValues[6] = "Average sample rate: " + (totalPackets / timeElapsed) + " Hz";

		proc_.addExtraHeaderInfo(headerValues);
	}

	private String getLoggingName(String flagName) {
		// E.g. "Linear Acceleration" becomes "LINEAR_ACCELERATION".
		return flagName.replace(' ', '_').toUpperCase();
	}

	private String getLoggingUnits(String units) {
		String rval = units.replace(" ", "");
		// The units string has its spaces removed before this comparison, so "° C" also matches.
		if (rval.equals("\u00B0C")) { // Unicode for degrees C
			return "degC";
		} else {
			return rval;
		}
	}

	public void setMotionEngineFormat(List<FormatFlagSet> flags) {
		flags_ = flags;
		if (proc_ != null) {
			proc_.createChannel("SAMPLE_ID");
			for (FormatFlagSet flag : flags) {
				// A copy: the legend arrays are shared with the charts and the mean table.
				String[] components = flag.getLegend() == null ? null : flag.getLegend().clone();
				// Multi-component flags become one channel with lowercased component names; a
				// single-component flag becomes a scalar channel whose units are set separately.
				if (components != null && components.length > 1) {
					for (int i = 0; i < components.length; i++) {
						components[i] = components[i].toLowerCase(); // make lowercase
						if (components[i].startsWith("q")) // get rid of q at beginning of
							components[i] = components[i].substring(1); // quaternions
					}

					proc_.createChannel(getLoggingName(flag.getFlagName()), components,
							getLoggingUnits(flag.getUnits()));
				} else {
					proc_.createChannel(getLoggingName(flag.getFlagName()));
					proc_.setUnits(getLoggingName(flag.getFlagName()), getLoggingUnits(flag.getUnits()));
				}

			}
		}
	}

	private DataLogProcessor initProcessor(String filename) {
		// The last dot-separated part is the extension, matched case-insensitively; any other
		// extension clears filename_ and returns null.
		String[] ex = filename.split("\\.");
		if (ex.length > 1) {
			extension_ = ex[ex.length - 1];
			extension_ = extension_.toLowerCase();
			if (extension_.equals("csv") || extension_.equals("dsf") || extension_.equals("xml")) {
				return DataLogProcessor.createProcessor(extension_);
			} else {
				log_.warning("DataLog: Invalid extension used in DataLog.openFile");
				filename_ = null;
				extension_ = null;
				return null;
			}
		} else {
			log_.warning("DataLog: Invalid filename passed to DataLog.openFile");
			filename_ = null;
			extension_ = null;
			return null;
		}
	}
}
