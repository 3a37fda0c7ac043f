/*
 * Decides whether a native binary bundled in the app's native library directory runs and reports
 * success on this device, caching the answer in memory and in shared preferences.
 * isNativeLibraryValid keys both caches by the hash from computeFingerprint, so a change in device
 * build, SDK level, primary ABI, page size, app update time or the binary's size and timestamp
 * forces a fresh run. The static fields cachedFingerprint and verified hold the last result, and
 * the method is synchronized so only one caller at a time runs the binary or updates them.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;
import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

public abstract class NativeLibraryChecker {

    static{
        StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Fingerprint of the last check in this process; verified holds that check's result.
     */
    public static String cachedFingerprint;
    public static boolean verified;

    public static synchronized boolean isNativeLibraryValid(Context context) {
        // Runs only on Android 11 (API R) or later and when the package manager reports the
        // decoded system feature at version 4198400 or higher; otherwise the result is false and
        // the caches are left untouched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && context.getPackageManager().hasSystemFeature(StringDecoder.decode(new byte[]{}, ""), 4198400)) {
            Process process = null;
            File outputFile = null;

            try {
                File binary = new File(context.getApplicationInfo().nativeLibraryDir, StringDecoder.decode(new byte[]{}, ""));
                if (!binary.isFile()) {
                    return false;
                }

                String fingerprint = computeFingerprint(context, binary);
                if (fingerprint.equals(cachedFingerprint)) {
                    return verified;
                }

                // The fingerprint is recorded with verified false before the run, so a timeout,
                // bad exit, missing marker or exception stays cached and later calls with the same
                // fingerprint return false at once without running the binary again.
                cachedFingerprint = fingerprint;
                verified = false;
                SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
                // A fingerprint already accepted earlier needs no new run of the binary
                if (fingerprint.equals(preferences.getString(StringDecoder.decode(new byte[]{}, ""), (String) null))) {
                    verified = true;
                    return true;
                }

                outputFile = File.createTempFile(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), context.getCacheDir());
                // Run the bundled binary and collect its combined output in the temp file
                ProcessBuilder builder = new ProcessBuilder(new String[]{binary.getAbsolutePath()});
                builder.environment().put(StringDecoder.decode(new byte[]{}, ""), binary.getParent());
                builder.redirectErrorStream(true).redirectOutput(outputFile);
                process = builder.start();
                // The binary gets 8 seconds to finish; on timeout the finally block kills it.
                if(!process.waitFor(8L, TimeUnit.SECONDS)) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    return false;
                }

                // A non-zero exit or more than 8192 bytes of output fails the check, and the size
                // limit is tested before the file is read into memory.
                if(process.exitValue() != 0 || outputFile.length() > 8192L) {
                    Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + process.exitValue());
                    return false;
                }

                // Success needs the decoded marker string somewhere in the output read as UTF-8.
                if(!new String(Files.readAllBytes(outputFile.toPath()), StandardCharsets.UTF_8).contains(StringDecoder.decode(new byte[]{}, ""))) {
                    return false;
                }

                // Persisting the fingerprint lets later processes pass through the
                // shared-preferences lookup without running the binary.
                preferences.edit().putString(StringDecoder.decode(new byte[]{}, ""), fingerprint).apply();
                verified = true;
                return true;
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers up the stack still see the
                // interruption.
                Thread.currentThread().interrupt();
                return false;
            } catch (Exception e) {
                Log.w(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), e);
                return false;
            } finally {
                // Cleanup runs on every exit path: a still-running process is force-killed, its
                // three streams are closed with errors ignored, and the temp output file is
                // deleted.
                if(process != null) {
                    if(process.isAlive()) {
                        process.destroyForcibly();
                    }

                    try {
                        process.getInputStream().close();
                    } catch (Exception ignored) {
                        // Ignore
                    }
                    try {
                        process.getErrorStream().close();
                    } catch (Exception ignored) {
                        // Ignore
                    }
                    try {
                        process.getOutputStream().close();
                    } catch (Exception ignored) {
                        // Ignore
                    }
                }

                if(outputFile != null) {
                    outputFile.delete();
                }
            }
        }
        return false;
    }

    /**
     * Builds a colon-separated string of a decoded prefix, the device build fingerprint, SDK
     * level, primary ABI, page size, the app's last update time, and the file's length and
     * modification time, hashes its UTF-8 bytes with the digest algorithm named by a decoded
     * string, and returns the hash as lowercase hex; it throws if the package is not found or the
     * algorithm is unavailable.
     */
    public static String computeFingerprint(Context context, File file) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        long lastUpdateTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime;
        StringBuilder builder = new StringBuilder(StringDecoder.decode(new byte[]{}, ""));
        builder.append(Build.FINGERPRINT);
        builder.append(':');
        builder.append(Build.VERSION.SDK_INT);
        builder.append(':');
        builder.append(Build.SUPPORTED_ABIS[0]);
        builder.append(':');
        builder.append(Os.sysconf(OsConstants._SC_PAGESIZE));
        builder.append(':');
        builder.append(lastUpdateTime);
        builder.append(':');
        builder.append(file.length());
        builder.append(':');
        builder.append(file.lastModified());
        byte[] digest = MessageDigest.getInstance(StringDecoder.decode(new byte[]{}, "")).digest(builder.toString().getBytes(StandardCharsets.UTF_8));
        builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Each byte gives two hex digits, high nibble first; masking with 15 after the
            // unsigned shift drops the sign extension, so byte -1 (0xFF) yields "ff" and 0x3A
            // yields "3a".
            builder.append(Character.forDigit(b >>> 4 & 15, 16));
            builder.append(Character.forDigit(b & 15, 16));
        }

        return builder.toString();
    }
}
