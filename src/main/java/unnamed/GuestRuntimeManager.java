/*
 * Coordinates one guest runtime for the whole app: a lazily created instance queues launch and
 * stop work on a single-thread executor, tracks the pending launch and the active launch, and
 * pushes UI refreshes through a debounced main-thread tick. The generation counter acts as the
 * launch id; requestStart and stopRuntime increment it, and callbacks compare their own id against
 * it so outdated work returns without effect. prepareRuntime optionally runs a native probe,
 * installs assets, writes render parameters and marker files, starts helper services and the
 * display bridge, then spawns the guest process with a watcher thread. Cleanup steps wrapped by
 * runCollectingErrors keep running after an earlier one throws, and output goes to a bounded
 * memory buffer plus a size-rotated log file.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.util.Log;

import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestControl;
import com.dalbelix.app.hardware.HardwareManager;
import com.dalbelix.app.hardware.camera.HostCameraManager;
import com.dalbelix.app.runtime.DisplayBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.SeekableByteChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;

public final class GuestRuntimeManager {
	/**
	 * Byte cap for the on-disk log, 8 MiB = 8,388,608 bytes, compared against logFileSize plus the
	 * UTF-8 size of each new entry.
	 */
	private static final long LOG_LIMIT = 8 * 1024 * 1024;
	/**
	 * Cap for the in-memory buffer, counted in UTF-16 chars rather than bytes.
	 */
	private static final int LOG_TANK_LIMIT = 32 * 1024;
	public static GuestRuntimeManager instance;
	/**
	 * A single worker thread, so launch preparation, stops and cache tasks run one at a time in
	 * submission order.
	 */
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public final Context appContext;
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();
	/**
	 * Launch id counter; any task whose captured id no longer equals this value treats itself as
	 * outdated.
	 */
	public final AtomicLong generation = new AtomicLong();
	public final StringBuilder logBuffer = new StringBuilder();
	/**
	 * Guarded by the instance lock in scheduleTick; while true, further calls post nothing.
	 */
	public boolean refreshScheduled;
	/**
	 * Set after any log-file failure and cleared only by switchRuntime.
	 */
	public boolean logDisabled;
	public FileOutputStream logStream;
	/**
	 * Tracked size of the open log file, seeded from the file length when the stream is opened.
	 */
	public long logFileSize;
	public volatile Process guestProcess;
	/**
	 * Cleared before each launch; handleGraphicsFailure retries in software only while it is still
	 * false.
	 */
	public volatile boolean ready;
	/**
	 * Set only after the display bridge starts; postRuntimeInfo and handleGraphicsFailure require
	 * it.
	 */
	public volatile ProcessRecord activeLaunch;
	public volatile Thread workerThread;
	/**
	 * Last launch id postRuntimeInfo scheduled work for, so each id is posted at most once.
	 */
	public long lastSyncId;
	public volatile DeviceProfile currentRuntime;
	public volatile PendingLaunch pendingLaunch;
	public volatile GpuServiceConnection graphicsHost;
	/**
	 * A string resource id; isStopping and the status logic compare against it directly.
	 */
	public volatile int runtimeStatus = R.string.runtime_not_started;
	public volatile String statusMessage = StringDecoder.decode(new byte[] {}, "");
	/**
	 * True while a launch is being prepared; requestStart returns early and logStartFailure keeps
	 * the status unchanged.
	 */
	public volatile boolean preparing;

	public GuestRuntimeManager(Context context) {
		// Only the application context is kept, since the instance outlives any single screen.
		appContext = context.getApplicationContext();
		executor.execute(new TaskRunnable(this, (byte) 2));
	}

	/**
	 * Linear scan with an exact, case-sensitive match on the display name.
	 */
	public static boolean containsRuntime(VmManager manager, String displayName) {
		for (DeviceProfile profile : manager.listVms()) {
			if (profile.displayName.equals(displayName)) return true;
		}
		return false;
	}

	public static String truncateWithSuffix(String names, String suffix) {
		// Output is capped at 40 code points including the suffix; the suffix must be at most 40
		// code points, or a negative count reaches offsetByCodePoints and it throws.
		int missing = 40 - suffix.codePointCount(0, suffix.length());
		// Counting in code points keeps surrogate pairs whole. Example: a 4-code-point suffix
		// leaves 36, so a 50-code-point name keeps its first 36, is trimmed, and the suffix is
		// appended.
		int keepLength = names.offsetByCodePoints(0, Math.min(missing, names.codePointCount(0, names.length())));
		return names.substring(0, keepLength).trim() + suffix;
	}

	public static synchronized GuestRuntimeManager getInstance(Context context) {
		// The context of the first call creates the instance; contexts passed later are ignored.
		if (instance == null) instance = new GuestRuntimeManager(context);
		return instance;
	}

	public final synchronized void scheduleTick() {
		// Debounces bursts of status changes into a single main-thread post 100 ms later.
		if (refreshScheduled) return;
		refreshScheduled = true;
		mainHandler.postDelayed(new TaskRunnable(this, (byte) 0), 100L);
	}

	/**
	 * The first RuntimeException becomes the primary failure and later ones are attached as
	 * suppressed. Example: A succeeds, B throws X, C throws Y, giving X with Y suppressed. Errors
	 * that are not RuntimeExceptions propagate at once.
	 */
	public final RuntimeException runCollectingErrors(String label, Runnable task, RuntimeException failures) {
		try {
			task.run();
		} catch (RuntimeException thrown) {
			appendLog(new StringBuilder(StringDecoder.decode(new byte[] {}, "")).append(label)
					.append(StringDecoder.decode(new byte[] {}, ""))
					.append(thrown).append(StringDecoder.decode(new byte[] {}, "")).toString());
			if (failures == null) return thrown;
			failures.addSuppressed(thrown);
		}
		return failures;
	}

	public final void refreshLaunch(long launchId) {
		PendingLaunch launch = pendingLaunch;
		if (launch == null || launch.launchId != launchId) return;
		// Re-sends the current progress with mode REFRESH; updateConfig re-checks the generation
		// and refreshes the status.
		updateConfig(launchId, new PlaybackProgress(launch.progress.item, LaunchMode.REFRESH, launch.progress.position,
				launch.progress.duration, launch.progress.index));
	}

	public final void releaseActiveLaunch() {
		// Runs four cleanup steps in a fixed order, each one even if an earlier step failed,
		// without touching the guest process.
		RuntimeException failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 17),
				null);
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 18), failures);
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 16), failures);
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new TaskRunnable(this, (byte) 1), failures);
		// The record is dropped before rethrowing, so a failing cleanup still leaves no active
		// launch.
		activeLaunch = null;
		if (failures != null) throw failures;
	}

	public final void setStatus(int resId, boolean busy) {
		runtimeStatus = resId;
		preparing = busy;
		// Once work is no longer busy and no guest is alive, the selected VM id is cleared.
		if (!busy && !isGuestRunning()) VmManager.getInstance(appContext).setSelectedId(null);
		scheduleTick();
	}

	/**
	 * Extracts runtime assets, launches the guest, and starts monitoring its display readiness.
	 */
	public final void prepareRuntime(File runtimePart, DeviceProfile profile, long launchId, boolean softwareRendering)
			throws ErrnoException, IOException, InterruptedException, JSONException, ReportException {
		// Abandons the launch before any work if a newer start or a stop changed the generation or
		// the worker was interrupted.
		if (generation.get() != launchId || Thread.currentThread().isInterrupted()) return;
		// The native probe runs only on the hardware-rendering path.
		if (!softwareRendering) {
			statusMessage = "";
			CopyProgressListener probeOutput = new CopyProgressListener(this, (byte) 0);
			// Runs a native probe with a 5 s timeout and forwards its output to the listener.
			File probeLog = File.createTempFile(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""),
					appContext.getCacheDir());
			Process probe = null;
			try {
				File probeBinary = new File(appContext.getApplicationInfo().nativeLibraryDir,
						StringDecoder.decode(new byte[] {}, ""));
				probe = new ProcessBuilder(probeBinary.toString(), StringDecoder.decode(new byte[] {}, ""))
						.redirectErrorStream(true).redirectOutput(probeLog).start();
				// Polls every 20 ms until the 5000 ms deadline; a probe still alive then is logged
				// and fails the launch with an IOException.
				long deadline = SystemClock.elapsedRealtime() + 5000L;
				while (!probe.waitFor(20L, TimeUnit.MILLISECONDS)) {
					if (SystemClock.elapsedRealtime() >= deadline && probe.isAlive()) {
						probeOutput.accept(StringDecoder.decode(new byte[] {}, ""));
						throw new IOException(StringDecoder.decode(new byte[] {}, ""));
					}
				}
				int exitValue = probe.exitValue();
				probeOutput.accept(StringDecoder.decode(new byte[] {}, "") + exitValue + StringDecoder.decode(new byte[] {}, ""));
				// A nonzero exit aborts the launch after the code has been logged.
				if (exitValue != 0) throw new IOException(StringDecoder.decode(new byte[] {}, "") + exitValue);
			} finally {
				// Kills a probe still running and closes its three streams, each close isolated so
				// one failure does not skip the others.
				if (probe != null) {
					if (probe.isAlive()) probe.destroyForcibly();
					try {
						probe.getOutputStream().close();
					} catch (IOException ignored) {
					}
					try {
						probe.getInputStream().close();
					} catch (IOException ignored) {
					}
					try {
						probe.getErrorStream().close();
					} catch (IOException ignored) {
					}
				}
				try (RandomAccessFile reader = new RandomAccessFile(probeLog, StringDecoder.decode(new byte[] {}, ""))) {
					// At most 16384 bytes of probe output are read; longer output is cut at 16 KiB
					// before UTF-8 decoding.
					byte[] output = new byte[(int) Math.min(reader.length(), 16384L)];
					reader.readFully(output);
					probeOutput.accept(new String(output, StandardCharsets.UTF_8));
				} catch (IOException exception) {
					probeOutput.accept(StringDecoder.decode(new byte[] {}, ""));
				} finally {
					// Falls back to deletion at VM exit when the temp file cannot be removed now.
					if (!probeLog.delete()) probeLog.deleteOnExit();
				}
			}
		}
		// Re-checks for an outdated launch, since the probe can take up to five seconds.
		if (generation.get() != launchId || Thread.currentThread().isInterrupted()) return;
		AssetBundleInstaller.installAssets(appContext, runtimePart, new CopyProgressListener(this, (byte) 1));
		try {
			// A relocation failure is only logged and the launch continues.
			PortLockFiles.relocateFiles(runtimePart);
		} catch (Exception exception) {
			appendLog(new StringBuilder(StringDecoder.decode(new byte[] {}, "")).append(exception)
					.append(StringDecoder.decode(new byte[] {}, "")).toString());
		}
		if (softwareRendering) setStatus(R.string.gpu_fallback_cpu, true);

		// Builds display settings from the profile and saves render parameters into the runtime
		// directory; the returned record drives the rest of the launch.
		ProcessRecord launch = new DisplayConfig(profile.resolutionPreset, profile.orientation, profile.width,
				profile.height, profile.densityDpi, profile.frameRate)
				.createRenderParams(appContext, profile.layoutMode, softwareRendering).saveTo(runtimePart);
		BuildInfo buildState = BuildInfo.forContext(appContext);
		buildState.writeTo(runtimePart);
		// Uses the same renderMode == 1 test that later decides whether a graphics host is
		// connected.
		boolean recordCorruption = launch.renderMode == 1;
		String verifiedHash = AssetCacheInstaller.verifiedHash;
		java.nio.file.Path runtimeRoot = runtimePart.toPath();
		java.nio.file.Path objectsDirectory = runtimeRoot.resolve(StringDecoder.decode(new byte[] {}, ""));
		// NOFOLLOW_LINKS makes the checks apply to the path itself, so a symlink in its place
		// fails the isDirectory test below.
		if (!java.nio.file.Files.exists(objectsDirectory, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			java.nio.file.Files.createDirectory(objectsDirectory);
		}
		if (!java.nio.file.Files.isDirectory(objectsDirectory, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
			WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[] {}, ""));
		} else {
			AssetCacheInstaller.recordEntry(runtimeRoot, objectsDirectory, 0755);
			// The probe file must be absent or a regular file; it is rewritten as exactly one zero
			// byte.
			java.nio.file.Path corruptionProbe = objectsDirectory.resolve(StringDecoder.decode(new byte[] {}, ""));
			if (java.nio.file.Files.exists(corruptionProbe, java.nio.file.LinkOption.NOFOLLOW_LINKS)
					&& !java.nio.file.Files.isRegularFile(corruptionProbe, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
				WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[] {}, ""));
			} else {
				try (SeekableByteChannel channel = java.nio.file.Files.newByteChannel(corruptionProbe,
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.WRITE,
						java.nio.file.StandardOpenOption.TRUNCATE_EXISTING,
						java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
					// Anything other than a 1-byte write is treated as an I/O failure.
					if (channel.write(ByteBuffer.wrap(new byte[] { 0 })) != 1) {
						throw new IOException(StringDecoder.decode(new byte[] {}, ""));
					}
				}
				AssetCacheInstaller.recordEntry(runtimeRoot, corruptionProbe, 0666);
				// The record file is replaced atomically: content goes to a temp file in the same
				// directory, is synced, then renamed over the target, so readers see old or new
				// content, never a partial file.
				java.nio.file.Path recordPath = objectsDirectory.resolve(StringDecoder.decode(new byte[] {}, ""));
				if (java.nio.file.Files.exists(recordPath, java.nio.file.LinkOption.NOFOLLOW_LINKS)
						&& !java.nio.file.Files.isRegularFile(recordPath, java.nio.file.LinkOption.NOFOLLOW_LINKS)) {
					WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[] {}, ""));
				} else {
					// When a record already exists, its inode path is resolved now so it can be
					// deleted after a successful replace.
					java.nio.file.Path existingInode = java.nio.file.Files.exists(recordPath,
							java.nio.file.LinkOption.NOFOLLOW_LINKS) ? AssetCacheInstaller.resolveInodePath(runtimeRoot,
							android.system.Os.lstat(recordPath.toString())) : null;
					java.nio.file.Path recordTemp = java.nio.file.Files.createTempFile(objectsDirectory,
							StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
					java.nio.file.Path tempInode = AssetCacheInstaller.resolveInodePath(runtimeRoot,
							android.system.Os.lstat(recordTemp.toString()));
					boolean installed = false;
					try {
						try (FileOutputStream stream = new FileOutputStream(recordTemp.toFile())) {
							String markerContent = recordCorruption ? StringDecoder.decode(new byte[] {}, "")
									: StringDecoder.decode(new byte[] {}, "");
							stream.write(markerContent.getBytes(StandardCharsets.US_ASCII));
							stream.getFD().sync();
						}
						AssetCacheInstaller.recordEntry(runtimeRoot, recordTemp, 0644);
						java.nio.file.Files.move(recordTemp, recordPath,
								java.nio.file.StandardCopyOption.ATOMIC_MOVE,
								java.nio.file.StandardCopyOption.REPLACE_EXISTING);
						installed = true;
						if (existingInode != null) java.nio.file.Files.deleteIfExists(existingInode);
						AssetCacheInstaller.syncDirectory(objectsDirectory);
					} finally {
						// After a successful move the temp file is gone and this is a no-op; the
						// temp inode path is deleted only when the install failed.
						java.nio.file.Files.deleteIfExists(recordTemp);
						if (!installed) java.nio.file.Files.deleteIfExists(tempInode);
					}
					AssetCacheInstaller.writeInfoFile(runtimePart, launch, profile.hdcPort, buildState,
							profile.enabledFlag);

					ready = false;
					// GPU path: a connection failure is wrapped in ReportException, and an
					// interrupt is re-flagged so later checks on this thread still see it.
					if (launch.renderMode == 1) {
						try {
							graphicsHost = GpuServiceConnection.connect(appContext, runtimePart, launch,
									new FailureConsumer(this, runtimePart, profile, launchId, launch));
						} catch (Exception exception) {
							if (exception instanceof InterruptedException) Thread.currentThread().interrupt();
							throw new ReportException(StringDecoder.decode(new byte[] {}, ""), exception);
						}
					}
					GuestControl.start(appContext, runtimePart, launch.launchToken);
					HardwareManager.start(appContext, runtimePart, profile, executor);
					// The int array passes width, height, density, frame rate, orientation and
					// this app's pid to the bridge, in that order.
					if (!DisplayBridge.start(runtimePart.toString(), new int[] {
							launch.width, launch.height, launch.densityDpi,
							launch.frameRate, launch.orientation, android.os.Process.myPid()
					}, launch.launchToken, graphicsHost)) {
						WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[] {}, ""));
						return;
					}
					// Published only after the bridge started, so failure callbacks for earlier
					// launches find no match.
					activeLaunch = launch;

					appendLog(new StringBuilder(StringDecoder.decode(new byte[] {},
							"")).append(launch.width).append(StringDecoder.decode(new byte[] {}, "")).append(launch.height)
							.append(StringDecoder.decode(new byte[] {}, "")).append(launch.densityDpi)
							.append(StringDecoder.decode(new byte[] {}, "")).append(launch.frameRate)
							.append(StringDecoder.decode(new byte[] {}, ""))
							.append(StringDecoder.decode(new byte[] {}, "")).append(launch.renderMode)
							.append(StringDecoder.decode(new byte[] {}, "")).toString());
					appendLog(new StringBuilder(StringDecoder.decode(new byte[] {},
							"")).append(launch.snapshot.describe()).append(StringDecoder.decode(new byte[] {}, ""))
							.toString());
					String nativeLibraryDir = appContext.getApplicationInfo().nativeLibraryDir;
					// guestProcess is assigned before the generation check, so the stop below can
					// find the freshly started process; stdout and stderr are merged into one
					// stream.
					Process process = guestProcess = new ProcessBuilder(
							new File(nativeLibraryDir, StringDecoder.decode(new byte[] {}, "")).toString(),
							runtimePart
							.toString(),
							nativeLibraryDir,
							StringDecoder.decode(new byte[] {}, ""))
							.redirectErrorStream(true)
							.start();
					// A stop or restart raced in during process start, so the new guest is stopped
					// at once.
					if (generation.get() != launchId) {
						stopGuestProcess(false);
						return;
					}
					setStatus(softwareRendering ? R.string.runtime_running_cpu : R.string.runtime_running, false);
					// The watcher runs on its own thread and carries the launch id and record it
					// was started for.
					new Thread(new ProcessWatcher(this, process, launchId, launch),
							StringDecoder.decode(new byte[] {}, "")).start();
					if (graphicsHost != null) {
						// Readiness polling starts 500 ms after launch, with a deadline of 180000
						// ms = 3 minutes.
						long timeoutAt = SystemClock.elapsedRealtime() + 180000L;
						mainHandler.postDelayed(
								new LaunchWhenReadyTask(this, launchId, launch.launchToken, timeoutAt, runtimePart,
										profile),
								500L);
					}
				}
			}
		}
	}

	/**
	 * Replaces the pending launch with a fresh one and marks the runtime busy.
	 */
	public final void beginLaunch(DeviceProfile profile, long launchId, int statusResId, boolean softwareRendering) {
		// Starts with UNKNOWN/DEFAULT progress, zero position, duration and index, and both
		// trailing flags false.
		pendingLaunch = new PendingLaunch(launchId, profile.uniqueId, profile.displayName, statusResId,
				new PlaybackProgress(CacheStatus.UNKNOWN, LaunchMode.DEFAULT, 0L, 0L, 0), softwareRendering, false,
				false);
		setStatus(statusResId, true);
	}

	/**
	 * Stops the guest runtime on a background executor and marks the UI as busy.
	 */
	public final synchronized void stopRuntime(StartTask stopStartTask) {
		// Incrementing first invalidates every queued or running task that carries the old launch
		// id.
		generation.incrementAndGet();
		pendingLaunch = null;
		Thread worker = workerThread;
		// Interrupting the worker breaks blocking waits, such as the probe poll, in the launch
		// being abandoned.
		if (worker != null) worker.interrupt();
		setStatus(R.string.runtime_stopping, true);
		// The stop itself runs on the executor, after any work already queued there.
		executor.execute(new DispatchRunnable(this, stopStartTask, (byte) 12));
	}

	/** Returns the id of the current runtime, or null if there is none. */
	public final String getCurrentRuntimeId() {
		return currentRuntime == null ? null : currentRuntime.uniqueId;
	}

	/** Returns whether the runtime is currently stopping. */
	public final boolean isStopping() {
		return runtimeStatus == R.string.runtime_stopping ||
				runtimeStatus == R.string.runtime_stopping_graphics;
	}

	/**
	 * Stores recent runtime output in memory and appends it to the on-disk guest log.
	 */
	public final synchronized void appendLog(String text) {
		logBuffer.append(text);
		// Trims from the front so the newest 32768 chars survive. Example: 32,760 chars plus 20
		// gives 32,780, and the first 12 are removed.
		if (logBuffer.length() > LOG_TANK_LIMIT) logBuffer.delete(0, logBuffer.length() - LOG_TANK_LIMIT);
		Log.i(StringDecoder.decode(new byte[] {}, ""), text.trim());
		if (!logDisabled) {
			try {
				// Writes to a file in the app files directory until a runtime is selected, then to
				// that VM's data file.
				File logFile = currentRuntime == null
						? new File(appContext.getFilesDir(), StringDecoder.decode(new byte[] {}, ""))
						: VmManager.getInstance(appContext).getVmDataFile(currentRuntime.uniqueId);
				// Opened lazily in append mode, with the size seeded from the existing file.
				if (logStream == null) {
					logFileSize = logFile.length();
					logStream = new FileOutputStream(logFile, true);
				}
				byte[] textBytes = text.getBytes(StandardCharsets.UTF_8);
				// Rotates when the write would pass 8 MiB. Example: 8,388,600 bytes plus a 10-byte
				// entry closes the file, renames it to the rotated name and starts an empty file.
				if (logFileSize + textBytes.length > LOG_LIMIT) {
					logStream.close();
					logStream = null;
					File rotatedLog = new File(logFile.getParentFile(), StringDecoder.decode(new byte[] {}, ""));
					// A failed delete of the old rotated file or a failed rename raises
					// IOException, which disables file logging.
					if ((rotatedLog.exists() && !rotatedLog.delete()) || !logFile.renameTo(rotatedLog)) {
						throw new IOException(StringDecoder.decode(new byte[] {}, ""));
					}
					logStream = new FileOutputStream(logFile);
					logFileSize = 0;
				}
				logStream.write(textBytes);
				logFileSize += textBytes.length;
			} catch (Exception exception) {
				// File logging stays off until switchRuntime; the memory buffer and logcat keep
				// receiving entries.
				logDisabled = true;
				if (logStream != null) {
					try {
						logStream.close();
					} catch (IOException ignored) {
					}
				}
				logStream = null;
				Log.e(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {},
						""), exception);
			}
		}
		scheduleTick();
	}

	/** Records a launch failure and reports it unless a guest is running or a launch is being prepared. */
	public final void logStartFailure(String phase, RuntimeException exception) {
		appendLog(new StringBuilder(StringDecoder.decode(new byte[] {}, "")).append(phase)
				.append(StringDecoder.decode(new byte[] {}, "")).append(Log.getStackTraceString(exception))
				.append(StringDecoder.decode(new byte[] {}, "")).toString());
		// The failed status is set only when no guest is alive and no launch is being prepared, so
		// a concurrent launch's status stays.
		if (!isGuestRunning() && !preparing) setStatus(R.string.runtime_start_failed, false);
	}

	/** Terminates the current guest process, closes auxiliary handles, and clears process state. */
	public final void stopGuestProcess(boolean closeCameraFirst) {
		if (isGuestRunning()) {
			SecureRandom random = HardwareManager.secureRandom;
			// With closeCameraFirst false, a host camera that is not closed raises an
			// illegal-state error; with true it is logged and the stop continues.
			if (!HostCameraManager.awaitClosed()) {
				if (!closeCameraFirst) {
					WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[] {}, ""));
					return;
				}
				appendLog(StringDecoder.decode(new byte[] {}, ""));
			}
		}
		RuntimeException failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 17),
				null);
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 18), failures);
		// Cleared before the process is touched, so launch callbacks stop matching this launch.
		activeLaunch = null;
		Process currentProcess = guestProcess;
		// With no process, only the remaining cleanup steps run and failures are rethrown
		// together.
		if (currentProcess == null) {
			failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 16), failures);
			failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new TaskRunnable(this, (byte) 1),
					failures);
			if (failures != null) throw failures;
			return;
		}
		if (currentProcess.isAlive()) {
			try {
				// Asks the guest to exit by writing a command to its stdin and closing it; if that
				// write fails, the process is destroyed instead.
				currentProcess.getOutputStream().write(
						StringDecoder.decode(new byte[] {}, "").getBytes(
								StandardCharsets.US_ASCII));
				currentProcess.getOutputStream().flush();
				currentProcess.getOutputStream().close();
			} catch (IOException exception) {
				if (currentProcess.isAlive()) currentProcess.destroy();
			}
		}
		boolean exited;
		try {
			// Waits up to 8 seconds; an interrupt is rethrown as the checked InterruptedException
			// through sneakyThrow.
			exited = currentProcess.waitFor(8, TimeUnit.SECONDS);
		} catch (InterruptedException exception) {
			throw sneakyThrow(exception);
		}
		// On timeout the earlier failures become the cause and guestProcess is left set.
		if (!exited)
			throw new IllegalStateException(StringDecoder.decode(new byte[] {}, ""),
					failures);
		// Cleared only if no newer process replaced it in the meantime.
		if (guestProcess == currentProcess) guestProcess = null;
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new ConfigHolder((byte) 16), failures);
		failures = runCollectingErrors(StringDecoder.decode(new byte[] {}, ""), new TaskRunnable(this, (byte) 1), failures);
		if (failures != null) throw failures;
	}

	/**
	 * Applies a progress update when the target launch is still current.
	 */
	public final synchronized void updateConfig(long launchId, PlaybackProgress config) {
		PendingLaunch launch = pendingLaunch;
		// Ignores updates for any launch other than the current generation's pending launch.
		if (generation.get() != launchId || launch == null || launch.launchId != launchId) return;
		// Passes false for the two flags that setLaunchFlags sets.
		pendingLaunch = launch.withProgress(config, false, false);
		// Logs only when the timeline or item changes, not on plain position updates.
		if (launch.progress.timeline != config.timeline || launch.progress.item != config.item) {
			appendLog(StringDecoder.decode(new byte[] {}, "") + config.timeline + StringDecoder.decode(new byte[] {}, "")
					+ config.item + StringDecoder.decode(new byte[] {}, "") + config.position
					+ StringDecoder.decode(new byte[] {}, "") + config.duration + StringDecoder.decode(new byte[] {}, "")
					+ config.index + StringDecoder.decode(new byte[] {}, ""));
		}
		setStatus(pendingLaunch.statusResId, true);
	}

	/**
	 * Closes the current log and switches to the given runtime.
	 */
	public final synchronized void switchRuntime(DeviceProfile profile) throws IOException {
		// Closing the stream makes the next appendLog reopen at the new runtime's log file.
		if (logStream != null) logStream.close();
		logStream = null;
		logFileSize = 0;
		logDisabled = false;
		logBuffer.setLength(0);
		this.currentRuntime = profile.copy();
	}

	/** Returns true if the guest process is currently alive. */
	public final boolean isGuestRunning() {
		// Reads the volatile once, so the null check and isAlive apply to the same object.
		Process process = guestProcess;
		return process != null && process.isAlive();
	}

	/** Reports whether this runtime is the guest or accepted target of a non-stopping runtime. */
	public final boolean isRuntimeActive(String runtimeId) {
		// Active means the current runtime has a live guest, or a pending launch for this id is
		// accepted and not failed.
		if (isStopping()) return false;
		PendingLaunch pending = pendingLaunch;
		return runtimeId.equals(getCurrentRuntimeId()) && isGuestRunning() ||
				pending != null && runtimeId.equals(pending.uniqueId) &&
						pending.accepted && !pending.failed;
	}

	/** Schedules a task for the active launch once per launch id while the guest is running. */
	public final void postRuntimeInfo(long launchId) {
		// The lock makes the lastSyncId check and update one step; the generation and runtime id
		// are captured at scheduling time for the task.
		synchronized (this) {
			ProcessRecord launch = activeLaunch;
			if (launch == null || launch.launchToken != launchId || !isGuestRunning() ||
					lastSyncId == launchId) return;
			lastSyncId = launchId;
			long snapshotGeneration = generation.get();
			String runtimeId = getCurrentRuntimeId();
			executor.execute(new CacheTask(this, snapshotGeneration, launchId, runtimeId));
		}
	}

	/** Stops the guest after a graphics failure and retries with software rendering when allowed. */
	public final void handleGraphicsFailure(
			File runtimePart, DeviceProfile profile,
			long launchId,
			long rendererLaunchId, Throwable cause) {
		ProcessRecord activeProcessRecord = activeLaunch;
		// Ignores reports from an outdated generation, from another renderer launch or when no
		// graphics host exists.
		if (generation.get() != launchId || activeProcessRecord == null ||
				activeProcessRecord.launchToken != rendererLaunchId || graphicsHost == null) return;
		// Decided before stopping: retry only when layoutMode is 0 and the guest never became
		// ready.
		boolean shouldRetryInSoftware = profile.layoutMode == 0 && !ready;
		try {
			setStatus(R.string.runtime_stopping_graphics, true);
			appendLog(StringDecoder.decode(new byte[] {},
					"") + rendererLaunchId + StringDecoder.decode(new byte[] {}, "") + cause +
					StringDecoder.decode(new byte[] {}, ""));
			// Passing true lets the stop proceed even if the host camera is still open.
			stopGuestProcess(true);
			// A user stop during the shutdown changes the generation, and then no retry or status
			// change follows.
			if (generation.get() != launchId) return;
			if (shouldRetryInSoftware) {
				appendLog(StringDecoder.decode(new byte[] {},
						""));
				// Re-runs preparation under the same launch id with software rendering, which
				// skips the native probe.
				prepareRuntime(runtimePart, profile, launchId, true);
			} else {
				setStatus(R.string.runtime_graphics_exited, false);
			}
		} catch (Exception exception) {
			appendLog(new StringBuilder(StringDecoder.decode(new byte[] {},
					"")).append(exception).append(StringDecoder.decode(new byte[] {}, ""))
					.toString());
			setStatus(R.string.runtime_graphics_stop_failed, false);
		}
	}

	/**
	 * Marks the pending launch as accepted and schedules a state refresh.
	 */
	public final synchronized void setLaunchFlags(long launchId, boolean failed) {
		PendingLaunch launch = pendingLaunch;
		// Same gating as updateConfig: only the current generation's pending launch is updated.
		if (generation.get() != launchId || launch == null || launch.launchId != launchId) return;
		pendingLaunch = launch.withProgress(launch.progress, true, failed);
		scheduleTick();
	}

	/**
	 * Starts the given runtime unless a launch is already being prepared.
	 */
	public final void requestStart(String runtimeId, boolean switchAfter, boolean force) {
		if (preparing) return;
		// With switchAfter set, a live guest and no force, the same id only refreshes the UI and a
		// different id raises an illegal-state error.
		if (switchAfter && isGuestRunning() && !force) {
			if (runtimeId.equals(getCurrentRuntimeId())) {
				scheduleTick();
			} else {
				WindowInsetsApplier.throwIllegalState(StringDecoder.decode(new byte[] {}, ""));
			}
			return;
		}
		DeviceProfile profile = VmManager.getInstance(appContext).getVm(runtimeId);
		// An unknown runtime id raises an illegal-argument error.
		if (profile == null) {
			WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[] {}, ""));
			return;
		}
		preparing = true;
		// A new generation invalidates anything the previous launch still has queued.
		long launchId = generation.incrementAndGet();
		pendingLaunch = null;
		beginLaunch(profile, launchId, R.string.preparation_extract_title, switchAfter);
		if (switchAfter) VmManager.getInstance(appContext).setSelectedId(runtimeId);
		// Preparation runs on the executor; the caller returns after a UI tick is scheduled.
		executor.execute(new RuntimeLoadTask(this, launchId, profile, runtimeId, switchAfter));
		scheduleTick();
	}

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic erasure lets a checked exception escape undeclared; the RuntimeException return
		// type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

}
