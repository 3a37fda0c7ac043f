/*
 * Brings up a running guest for a profile so runtime tests can inspect and stop it. The
 * constructor installs the VM managers and registers the profile, switches a fresh
 * GuestRuntimeManager to it and builds render parameters. It then starts a GuestAgent socket in a
 * temporary directory, a GuestControl session, the DisplayBridge and finally the guest process,
 * which a ProcessWatcher thread follows. close() stops the session, process, watcher, bridge and
 * agent, then clears both singletons so the next test builds its own.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dalbelix.app.R;
import com.dalbelix.app.apps.GuestAgent;
import com.dalbelix.app.apps.GuestControl;
import com.dalbelix.app.runtime.DisplayBridge;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A guest launched with the stand-ins, entered just below the hidden-key cuts of prepareRuntime
 * (the asset manifest, the display template, the marker files): the steps after them run as
 * prepareRuntime runs them, with the stand-in executable as nativeLibraryDir and the stand-in
 * agent on a socket of its own.
 */
public final class GuestLaunch implements AutoCloseable {
    public final GuestRuntimeManager runtime;
    public final DeviceProfile profile;
    public final File runtimeDir;
    public final Path agentDir;
    public final GuestAgent agent;
    public final ProcessRecord launch;
    public final long launchId;
    public final Process process;
    public final Thread watcher;

    public GuestLaunch(Context context) throws Exception {
        Context app = context.getApplicationContext();
        // Clearing the singleton makes getInstance below build a new runtime instead of returning
        // one from an earlier test.
        GuestRuntimeManager.instance = null;
        VmManager manager = VmManagers.install(app);
        // Set before the runtime is created; it is read back below to locate the executable and to
        // pass as an argument.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/guest.sh").getAbsolutePath();
        profile = new DeviceProfile(StringDecoder.decode(new byte[]{}, ""), "Guest");
        profile.layoutMode = 2;
        ((Map<String, DeviceProfile>) manager.vms).put(profile.uniqueId, profile);
        runtime = GuestRuntimeManager.getInstance(app);
        runtimeDir = manager.getVmConfigFile(profile.uniqueId);
        // The generation is taken before the switch, and the watcher receives it along with the
        // launch.
        launchId = runtime.generation.incrementAndGet();
        runtime.switchRuntime(profile);
        launch = new DisplayConfig(0, 0, 720, 1280, 320, 60).createRenderParams(app, profile.layoutMode, true);
        agentDir = Files.createTempDirectory("agent");
        agent = new GuestAgent(agentDir.resolve("s"));
        // GuestControl.session is static, so any earlier session is stopped before this one
        // replaces it.
        GuestControl.stop();
        GuestControl control = new GuestControl(app, agent.path.toFile(), launch.launchToken);
        GuestControl.session = control;
        control.thread.start();
        // The bridge gets width, height, density, frame rate, orientation and this process's pid
        // in that order. A failed start aborts the constructor before any guest process exists.
        if (!DisplayBridge.start(runtimeDir.toString(), new int[]{launch.width, launch.height, launch.densityDpi,
                launch.frameRate, launch.orientation, android.os.Process.myPid()}, launch.launchToken, null)) {
            throw new IllegalStateException("display bridge did not start");
        }
        runtime.activeLaunch = launch;
        String nativeLibraryDir = app.getApplicationInfo().nativeLibraryDir;
        // Stored on the runtime as well, so stopRuntime can reach it. Stderr is merged into
        // stdout, so a single stream carries all output.
        process = runtime.guestProcess = new ProcessBuilder(
                new File(nativeLibraryDir, StringDecoder.decode(new byte[]{}, "")).toString(),
                runtimeDir.toString(), nativeLibraryDir, StringDecoder.decode(new byte[]{}, ""))
                .redirectErrorStream(true).start();
        runtime.setStatus(R.string.runtime_running_cpu, false);
        watcher = new Thread(new ProcessWatcher(runtime, process, launchId, launch));
        watcher.start();
    }

    /**
     * Polls up to 1000 times, sleeping 10 ms of real time and advancing the main looper 10 ms each
     * round so posted work runs. That gives about 10 seconds before the final assertion fails.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }

    public void awaitConnected() throws InterruptedException {
        // Waits up to about 5 seconds for both the connection and the agent's client. It throws
        // only if GuestControl is not connected, so a missing client alone does not fail here.
        for (int i = 0; i < 500 && (!GuestControl.connected || agent.client == null); i++) Thread.sleep(10);
        if (!GuestControl.connected) throw new IllegalStateException("GuestControl did not connect");
    }

    @Override
    public void close() throws Exception {
        GuestControl.stop();
        process.destroy();
        process.waitFor(5, TimeUnit.SECONDS);
        watcher.join(5000);
        DisplayBridge.stop();
        agent.close();
        // deleteIfExists removes the directory only once it is empty.
        Files.deleteIfExists(agentDir);
        runtime.executor.shutdownNow();
        GuestRuntimeManager.instance = null;
        VmManager.instance = null;
    }
}
