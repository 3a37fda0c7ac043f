/*
 * Tests decoding of xz-compressed tar archives built in memory with XzTar, and the installer
 * helpers used around them. The decode test pipes bytes through DecompressingInputStream into
 * ArchiveReader and writes each entry under a staging root. It then applies the entry's metadata
 * with AssetCacheInstaller.applyMetadata. Other tests damage the xz stream or the tar data and
 * expect IOException. They also check that entry paths cannot leave the root, and that directory
 * recovery refuses a plain file where a directory belongs without touching it.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.system.ShadowOs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowOs.class})
public class AssetCacheInstallerTest {
    // Repeated text, so the compressor has matches to encode.
    private static final byte[] TOOL = "#!/bin/sh\necho tool\necho tool\necho tool tool tool\n".getBytes(StandardCharsets.UTF_8);

    // Builds 40000 bytes where, in each 3500-byte period, the first 1500 bytes repeat one seeded
    // random block and the rest are i/50 cast to a byte. For example, i=3600 gives block[100] and
    // i=2000 gives (byte) 40. The fixed seed 7 makes every call return the same bytes, so a second
    // call serves as the expected value.
    private static byte[] image() {
        byte[] block = new byte[1500];
        new Random(7).nextBytes(block);
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = i % 3500 < 1500 ? block[i % 3500] : (byte) (i / 50);
        return data;
    }

    // A directory entry of type '5' followed by two regular-file entries of type '0'.
    private static byte[] archive() {
        return XzTar.xz(new XzTar().entry("bin/", '5', "", new byte[0]).entry("bin/tool", '0', "", TOOL)
                .entry("image", '0', "", image()).tar());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads until read returns -1; a 0-byte read writes nothing and loops.
        for (int n; (n = in.read(buffer, 0, buffer.length)) >= 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void decodesAnXzTarAndInstallsItsFiles() throws Exception {
        Path root = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("staging");
        Files.createDirectories(root);
        try (ArchiveReader reader = new ArchiveReader(new DecompressingInputStream(new ByteArrayInputStream(archive())))) {
            byte[] buffer = new byte[4096];
            for (ArchiveEntry entry; (entry = reader.next()) != null; ) {
                Path target = root.resolve(entry.name);
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                } else {
                    try (var out = Files.newOutputStream(target)) {
                        for (int n; (n = reader.read(buffer)) >= 0; ) out.write(buffer, 0, n);
                    }
                }
                // Metadata is applied after the output stream is closed, so the modification time
                // set here is not changed by the write.
                AssetCacheInstaller.applyMetadata(root, target, entry);
            }
        }
        assertArrayEquals(TOOL, Files.readAllBytes(root.resolve("bin/tool")));
        assertArrayEquals(image(), Files.readAllBytes(root.resolve("image")));
        // 1700000000000 ms is the modification time the test expects the archive headers to carry.
        assertEquals(1700000000000L, Files.getLastModifiedTime(root.resolve("image")).toMillis());
        assertTrue(Files.isDirectory(root.resolve("bin")));
    }

    @Test
    public void corruptTruncatedOrForeignXzIsRefused() throws Exception {
        byte[] good = archive();
        byte[] flipped = good.clone();
        // Flips one bit inside the compressed data.
        flipped[200] ^= 0x10;
        byte[] truncated = Arrays.copyOf(good, good.length - 40);
        byte[] foreign = good.clone();
        // Changes the second header byte, so the stream no longer has the xz magic.
        foreign[1] = 'X';
        byte[] badCheck = good.clone();
        // Counts back over a 12-byte stream footer, a 16-byte index and 4 more bytes, so for a
        // stream of length L the flipped byte is at L-32, inside the block's check value.
        int check = good.length - 12 - 16 - 4;
        badCheck[check] ^= 1;
        for (byte[] bad : new byte[][]{flipped, truncated, foreign, badCheck}) {
            try {
                readAll(new DecompressingInputStream(new ByteArrayInputStream(bad)));
                fail();
            } catch (IOException refused) {
            }
        }
        // A tar with no entries still decodes to its full length, so an empty archive is not
        // refused.
        assertEquals(new XzTar().tar().length, readAll(new DecompressingInputStream(
                new ByteArrayInputStream(XzTar.xz(new XzTar().tar())))).length);
    }

    @Test
    public void tarWithBadChecksumOrShortDataIsRefused() throws Exception {
        byte[] tar = new XzTar().entry("a", '0', "", TOOL).tar();
        byte[] badSum = tar.clone();
        // Changing a name byte without updating the header checksum must make next() fail.
        badSum[0] = 'b';
        try {
            new ArchiveReader(new ByteArrayInputStream(badSum)).next();
            fail();
        } catch (IOException refused) {
        }
        // 520 bytes keep the 512-byte header but only 8 of TOOL's 50 data bytes. The first read
        // can return those 8, and the second must hit the early end and throw.
        ArchiveReader shortData = new ArchiveReader(new ByteArrayInputStream(Arrays.copyOf(tar, 520)));
        assertEquals("a", shortData.next().name);
        try {
            shortData.read(new byte[64]);
            shortData.read(new byte[64]);
            fail();
        } catch (IOException refused) {
        }
    }

    @Test
    public void entryPathsMayNotLeaveTheRoot() {
        Path root = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        // A parent escape, a nested escape, an absolute path and an embedded NUL must each be
        // refused, and with IOException rather than any other exception.
        for (String name : new String[]{"../x", "a/../../x", "/etc/passwd", "a\0b"}) {
            try {
                AssetCacheInstaller.resolveEntryPath(root, name);
                fail(name);
            } catch (Exception refused) {
                assertTrue(refused instanceof IOException);
            }
        }
    }

    @Test
    public void swapRefusesAFileInPlaceOfADirectory() throws Exception {
        Path dir = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        // rollback exists as a regular file. recoverDirectories must refuse it and leave its bytes
        // unchanged.
        Path rollback = dir.resolve("rollback");
        Files.write(rollback, TOOL);
        try {
            AssetCacheInstaller.recoverDirectories(dir.resolve("live"), rollback, dir.resolve("staging"));
            fail();
        } catch (IOException refused) {
            assertArrayEquals(TOOL, Files.readAllBytes(rollback));
        }
    }
}
