/*
 * Records the process's running state and JVM metrics to a file, either as a fixed binary record
 * in a memory-mapped region or as lines of text. getInstance keeps one recorder per File. start
 * locks the first two bytes of the file, empties it, picks the binary or text writer from
 * fileFormat, and starts a thread that rewrites the record every recordInterval. setCurrentState
 * also writes at once when the state changes. The first save turns STARTING into STARTED, and stop
 * writes STOPPED, waits for the thread, then releases the lock and closes the channel.
 */
package com.adventnet.appmanager.server.framework;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.management.ManagementFactory;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * <p>
 * RunningStateRecorder controls when to record the running info of a process.
 * <p>
 */
public final class RunningStateRecorder {

	/**
	 * State codes are written as the 2-byte short of each record, and their values do not follow
	 * lifecycle order; for example STOPPED is 1 while STOPPING is 11.
	 */
	public static final short STATE_UNINIT = -1;

	public static final short STATE_STARTING = 0;

	public static final short STATE_STARTED = 2;
	
	public static final short STATE_STOPPING = 11;

	public static final short STATE_STOPPED = 1;

	public static final short STATE_ERROR = 3;

	// Binary record layout (after the 2 locked bytes):
	// saved time 8bytes
	// in error state only: error code 4bytes, error info length 4bytes, error info bytes
	// state 2bytes
	// Start time 8bytes
	// Uptime 8bytes
	// ComittedVirtualMemorySize 8bytes
	// CpuProcessTime 8bytes
	// AvailableProcessors 4bytes


	private static final short STATE_FILE_SIZE = 1024;

	/**
	 * Upper bound in bytes, in the platform default encoding, on the stored error text: the 1022
	 * mapped bytes less the 54 other bytes of an error record.
	 */
	private static final short MAX_ERROR_INFO = 968;

	/**
	 * Keyed by File equality, which compares paths, so two different spellings of one path get
	 * separate recorders.
	 */
	private static Map<File, RunningStateRecorder> instances = new HashMap<File, RunningStateRecorder>();

	private File recorderFile = null;

	/**
	 * Opened by start and set back to null by stop, together with fileLock.
	 */
	private FileChannel fileChannel = null;

	/**
	 * An exclusive, non-blocking lock on bytes 0-1 only; while it is held, another process calling
	 * start on the same file gets no lock and fails.
	 */
	private FileLock fileLock = null;

	/**
	 * In milliseconds, default 10 s; the recording thread reads it before each sleep.
	 */
	private long recordInterval = 10 * 1000;

	/**
	 * A null value means "not started"; start and stop both test it to reject repeated calls.
	 */
	private RunningStateCheckingThread recordingThread = null;

	/**
	 * Begins as STARTING so the first save can promote it to STARTED.
	 */
	private short currentState = STATE_STARTING;

	/**
	 * errorCode and errorInfo are written into a record only while the state is ERROR.
	 */
	private int errorCode = -1;

	private String errorInfo = null;

	/**
	 * "Binary", compared ignoring case, selects the mapped layout; any other value selects text;
	 * it is read again on every save.
	 */
	public String fileFormat = null;

	/**
	 * Only stores the path; nothing is opened until start.
	 */
	public RunningStateRecorder(File recorderFile) {
		this.recorderFile = recorderFile;
	}

	/**
	 * Returns the cached recorder for this File, or creates and caches a new one.
	 */
	public static RunningStateRecorder getInstance(File recorderFile) {
		RunningStateRecorder recorder = instances.get(recorderFile);
		if (recorder == null) {
			System.out.println("recoder is null");
			recorder = new RunningStateRecorder(recorderFile);
			System.out.println("File Name :" + recorderFile);
			instances.put(recorderFile, recorder);
		}
		else
		{
			System.out.println("recoder is not null");
		}
		return recorder;
	}
	
	/**
	 * Needs to be called before start, because start and every save branch on this value.
	 */
	public void setfileFormat( String fileFormat)
	{
		System.out.println("File format is "+ fileFormat);
		this.fileFormat = fileFormat;
	}

	/**
	 * Creates missing parent directories and the file, takes the lock, and builds the thread for
	 * the chosen format before starting it.
	 */
	public void start() throws IllegalStateException {
		if (this.recordingThread != null) {
			error("Already started");
			return;
		}

		try {
			if (!this.recorderFile.exists()) {
				if (!this.recorderFile.getParentFile().exists()) {
					this.recorderFile.getParentFile().mkdirs();
				}
				this.recorderFile.createNewFile();
			}
			
			RandomAccessFile raf = new RandomAccessFile(this.recorderFile,
					"rw");
			this.fileChannel = raf.getChannel();
			// Returns null when another process holds the range, which is turned into
			// IllegalStateException below.
			fileLock = this.fileChannel.tryLock(0, 2, false);

			if (fileLock == null)
				throw new IllegalStateException("Failed to lock file: "
						+ this.recorderFile.getPath());
			// Any earlier record is cleared once the lock is held, so a new run never shows the
			// previous run's last record.
			this.fileChannel.truncate(0);

			// Maps bytes 2 to 1023, that is 1022 bytes, so binary records never touch the two
			// locked bytes.
			if (fileFormat.equalsIgnoreCase("Binary")) {
				MappedByteBuffer mbb = fileChannel.map(
					FileChannel.MapMode.READ_WRITE, 2, STATE_FILE_SIZE - 2);
				
				this.recordingThread = new RunningStateCheckingThread(mbb);
			}
			else {
				// The text writer uses the RandomAccessFile directly and writes from offset 0.
				this.recordingThread = new RunningStateCheckingThread(raf);
			}

			// The thread's first loop iteration writes a record immediately, before its first
			// sleep.
			this.recordingThread.start();
			return;
		} catch (IOException e) {
			// The IOException is printed and then rethrown wrapped, so callers see only
			// IllegalStateException.
			error(null, e);
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Writes STOPPED first, synchronously on the caller's thread, so it is the last record. The
	 * interrupt ends the thread's sleep, and join waits for any running save before the lock and
	 * channel are closed under it.
	 */
	public void stop() {
		if (this.recordingThread == null) {
			error("Already stopped");
			return;
		}
		
		setCurrentState(STATE_STOPPED);
		this.recordingThread.interrupt();
		try {
			this.recordingThread.join();
		} catch (InterruptedException ignore) {
		}
		this.recordingThread = null;

		try {
			this.fileLock.release();
		} catch (IOException ignore) {
		}
		this.fileLock = null;

		try {
			this.fileChannel.close();
		} catch (IOException ignore) {
		}
		this.fileChannel = null;
	}

	/**
	 * Takes minutes, not milliseconds: 5 becomes 300000 ms. A running thread uses the new value
	 * only after its current sleep ends.
	 */
	public void setRecordInterval(int recordInterval) {
		if (recordInterval <= 0)
			throw new IllegalArgumentException(
					"recordInterval can not be less than 1");

		this.recordInterval = recordInterval *  60 * 1000;
	}

	/**
	 * Setting the same state again writes nothing. Before start or after stop the value is only
	 * kept in memory.
	 */
	public void setCurrentState(short currentState) {
		if (this.currentState != currentState) {
			this.currentState = currentState;
			fireStateChanged();
		}
	}

	/**
	 * Code and text are stored before the state changes, so the write triggered by setCurrentState
	 * includes them. If the state is already ERROR, setCurrentState writes nothing, and the new
	 * values appear only at the next timed save.
	 */
	public void setCurrentStateError(int errorCode, String errorInfo) {
		this.errorCode = errorCode;
		this.errorInfo = checkErrorInfo(errorInfo);
		setCurrentState(STATE_ERROR);
	}

	/**
	 * Trims the text, then keeps the longest prefix that fits in MAX_ERROR_INFO bytes, adding one
	 * char at a time; null stays null. For example, 1030 ASCII bytes become the first 968.
	 */
	private static String checkErrorInfo(String info) {
		if (info == null)
			return null;

		info = info.trim();

		if (info.getBytes().length > MAX_ERROR_INFO) {
			StringBuilder sb = new StringBuilder();

			for (int i = 0; i < info.length(); i++) {
				sb.append(info.charAt(i));

				if (sb.toString().getBytes().length > MAX_ERROR_INFO) {
					sb.deleteCharAt(sb.length() - 1);
					return sb.toString();
				}
			}
		}
		return info;
	}

	/**
	 * Runs the save on the calling thread; saveCurrentState is synchronized against the timed
	 * saves.
	 */
	private void fireStateChanged() {
		if (this.recordingThread != null)
			this.recordingThread.saveCurrentState();
	}

	private void error(String msg) {
		error(msg, null);
	}

	/**
	 * Only prints to System.err; neither helper throws.
	 */
	private void error(String msg, Throwable t) {
		if (msg != null)
			System.err.println(msg);

		if (t != null)
			t.printStackTrace(System.err);
	}

	// This helper class uses the platform MBeanServer to obtain the following metrics.
	// 1. The jvm start time - RuntimeMXBean.getStartTime
	// 2. The jvm uptime - RuntimeMXBean.getUptime
	// 3. Committed virtual memory size - OperatingSystemMXBean.getCommittedVirtualMemorySize
	// 4. CPU Process time - OperatingSystemMXBean.getProcessCpuTime
	// 5. Available Processors - OperatingSystemMXBean.getAvailableProcessors

	private class RunningStateCheckingThread extends Thread {

		/**
		 * Only one of mbb and raf is set, chosen by the constructor used; saveCurrentState picks
		 * between them with fileFormat.
		 */
		private MappedByteBuffer mbb = null;
		private MBeanServer mbeanServer = null;
	    private ObjectName rtmxObjName = null;
	    private ObjectName osmxBean = null;
	    private RandomAccessFile raf = null;

		RunningStateCheckingThread(MappedByteBuffer mbb2) {
			this.mbb = mbb2;
			// As a non-daemon thread it keeps the JVM alive until stop interrupts it.
			this.setDaemon(false);
			this.initializeObjects();
		}
		
		RunningStateCheckingThread(RandomAccessFile raf2) {
			this.raf = raf2;
			this.setDaemon(false);
			this.initializeObjects();
		}

		/**
		 * A failure here becomes IllegalStateException from the constructor and passes straight
		 * out of start, since it is not an IOException.
		 */
		public void initializeObjects() {
			this.mbeanServer = ManagementFactory.getPlatformMBeanServer();
			try {
				this.rtmxObjName = new ObjectName("java.lang:type=Runtime");
				this.osmxBean = new ObjectName("java.lang:type=OperatingSystem");
			} catch (Exception e) {
				throw new IllegalStateException("Failed to find ObjectName");
			}
		}

		/**
		 * Any Throwable, for example a missing MBean attribute, is printed and swallowed, so the
		 * timed loop keeps running after a failed save.
		 */
		public synchronized void saveCurrentState() {
			try {
				if (fileFormat.equalsIgnoreCase("Binary")) {
					this.mbb.clear();// doesn't really clear. just resets some pointers
					this.mbb.putLong(System.currentTimeMillis());
	
					// The shared fields are read once into locals so the error part of the record
					// uses one consistent set of values.
					short cState = currentState;
					int eCode = errorCode;
					String eInfo = errorInfo;
	
					if (cState == RunningStateRecorder.STATE_STARTING) {
						// setCurrentState calls back into this synchronized method through
						// fireStateChanged, so a record showing STARTED is written during the
						// first save.
						setCurrentState(RunningStateRecorder.STATE_STARTED);
					}
	
					if (cState == RunningStateRecorder.STATE_ERROR) {
						this.mbb.putInt(eCode);
						// Counted in default-encoding bytes, the unit checkErrorInfo limits. The
						// largest record is 8+4+4+968+2+8*4+4 = 1022 bytes, exactly the mapped
						// size.
						int len = eInfo == null ? 0 : eInfo.getBytes().length;
						this.mbb.putInt(len);
						if (len > 0)
							this.mbb.put(eInfo.getBytes());
					}
	
					// Writes the field, not cState, so after the promotion above this is STARTED.
					this.mbb.putShort(currentState);
					// Populate the JVM metrics
					this.mbb.putLong(((Long) (this.mbeanServer.getAttribute(this.rtmxObjName, "StartTime"))).longValue());
					this.mbb.putLong(((Long) (this.mbeanServer.getAttribute(this.rtmxObjName, "Uptime"))).longValue());
					this.mbb.putLong(((Long) (this.mbeanServer.getAttribute(this.osmxBean, "CommittedVirtualMemorySize"))).longValue());
					this.mbb.putLong(((Long) (this.mbeanServer.getAttribute(this.osmxBean, "ProcessCpuTime"))).longValue());
					this.mbb.putInt(((Integer) (this.mbeanServer.getAttribute(this.osmxBean, "AvailableProcessors"))).intValue());

					// Pushes the mapped changes to the storage device so other processes reading
					// the file see the whole record.
					this.mbb.force();
				}
				else {
					try {
						// Overwrites from the start without truncating, so characters left past
						// the end of a shorter text remain in the file.
						this.raf.seek(0);
						// The pattern keeps month, day, year, hour and minute only; seconds are
						// dropped.
						SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy HH:mm");
						Long lcurrentTimeMillis = System.currentTimeMillis();
						String currentTimeMillis = "Recorded Time :"+ sdf.format(new Date(lcurrentTimeMillis.longValue()));
						short cState = currentState;
						String currentState = "Current State :" + String.valueOf(cState);
						// writeChars stores each char as two big-endian bytes, so readers have to
						// decode the text as UTF-16BE.
						this.raf.writeChars(currentTimeMillis + "\n");
						this.raf.writeChars(currentState + "\n");
						this.raf.writeChars("Start Time :"+ sdf.format(new Date( ((Long) (this.mbeanServer.getAttribute(this.rtmxObjName, "StartTime"))).longValue()) ) + "\n" );
						this.raf.writeChars("Uptime :"+ ((Long) (this.mbeanServer.getAttribute(this.rtmxObjName, "Uptime"))).toString() + "\n");
						this.raf.writeChars("Committed Virtual Memory Size :"+ ((Long) (this.mbeanServer.getAttribute(this.osmxBean, "CommittedVirtualMemorySize"))).toString() + "\n");
						this.raf.writeChars("CPU Process Time :"+ ((Long) (this.mbeanServer.getAttribute(this.osmxBean, "ProcessCpuTime"))).toString() + "\n");
						this.raf.writeChars("Available Processors:"	+ String.valueOf((Integer) (this.mbeanServer.getAttribute(this.osmxBean, "AvailableProcessors"))) + "\n");

						// Promotion happens after the text is written, and the nested save through
						// fireStateChanged rewrites the text from offset 0 showing STARTED.
						if (cState == RunningStateRecorder.STATE_STARTING) {
							setCurrentState(RunningStateRecorder.STATE_STARTED);
						}
			
						// In text mode the error lines follow the metrics; the binary layout puts
						// them before the state.
						if (cState == RunningStateRecorder.STATE_ERROR) {
							int eCode = errorCode;
							String eInfo = errorInfo;

							this.raf.writeChars("Error Code :"+ String.valueOf(eCode)+ "\n");
							int len = eInfo == null ? 0 : eInfo.getBytes().length;

							// No line break follows the length, so the message text starts right
							// after the number.
							this.raf.writeChars("Error Message length :"+ String.valueOf(len));
							if (len > 0)
								this.raf.writeChars(eInfo+ "\r\n");
						}

					} catch (IOException e) {
						// Only I/O failures are caught here; MBean errors reach the outer catch.
						System.out.println("IOException : "+e);
					}
				}

			} catch (Throwable t) {
				
				error(null, t);
			}
		}

		@Override
		public void run() {
			// An interrupt that arrives during a save leaves the flag set, so the next sleep
			// throws at once and the loop ends.
			for (;;) {
				saveCurrentState();

				try {
					Thread.currentThread().sleep(recordInterval);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
	}
}
