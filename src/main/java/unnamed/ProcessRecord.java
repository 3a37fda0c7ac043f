package unnamed;

import android.system.ErrnoException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.Arrays;

public final class ProcessRecord {
    public final int width;
    public final int height;
    public final int densityDpi;
    public final int frameRate;
    public final int graphicsMode;
    public final long launchToken;
    public final int orientation;
    public final int renderMode;
    public final DisplayInsetsUtils snapshot;

    public ProcessRecord(int width, int height, int densityDpi, int frameRate, int orientation, long launchToken, int graphicsMode, int renderMode, final DisplayInsetsUtils snapshot) {
        new DisplayConfig(0, orientation, width, height, densityDpi, frameRate);
        this.width = width;
        this.height = height;
        this.densityDpi = densityDpi;
        this.frameRate = frameRate;
        this.orientation = orientation;
        this.launchToken = launchToken;
        this.graphicsMode = graphicsMode;
        this.renderMode = renderMode;
        this.snapshot = snapshot;
    }

    public final String serialize() {
        StringBuilder metaBlock = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(this.width).append(StringDecoder.decode(new byte[]{}, "")).append(this.height).append(StringDecoder.decode(new byte[]{}, "")).append(this.densityDpi).append(StringDecoder.decode(new byte[]{}, "")).append(this.frameRate).append(StringDecoder.decode(new byte[]{}, ""));
        metaBlock.append(this.orientation).append(StringDecoder.decode(new byte[]{}, ""));
        metaBlock.append(android.os.Process.myPid()).append(StringDecoder.decode(new byte[]{}, ""));
        metaBlock.append(this.launchToken).append(StringDecoder.decode(new byte[]{}, ""));
        metaBlock.append(this.renderMode == 1 ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")).append(StringDecoder.decode(new byte[]{}, ""));
        DisplayInsetsUtils cachedInsets = this.snapshot;
        int[] insetsSnapshot = cachedInsets.insets;
        String insetsText;
        if (cachedInsets.hasInsets) {
            StringBuilder insetsBuilder = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(insetsSnapshot[0]).append(StringDecoder.decode(new byte[]{}, "")).append(insetsSnapshot[1]).append(StringDecoder.decode(new byte[]{}, "")).append(insetsSnapshot[2]).append(StringDecoder.decode(new byte[]{}, "")).append(insetsSnapshot[3]);
            insetsText = ByteStrings.appendDecoded(new byte[]{62}, "", insetsBuilder);
        } else {
            insetsText = "";
        }
        return metaBlock.append(insetsText).toString();
    }

    public final ProcessRecord saveTo(final File baseDir) throws ErrnoException, IOException {
        final Path basePath = baseDir.toPath();
        final DisplayInsetsUtils nextSnapshot;
        final Path persistencePath = basePath.resolve(StringDecoder.decode(new byte[]{}, ""));
        if (Files.exists(persistencePath, LinkOption.NOFOLLOW_LINKS)) {
            if (!Files.isRegularFile(persistencePath, LinkOption.NOFOLLOW_LINKS) || Files.size(persistencePath) > 16384) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            final String template = new String(Files.readAllBytes(persistencePath), StandardCharsets.UTF_8);
            final DisplayInsetsUtils current = this.snapshot;
            final int[] runtimeFrameBuffer = current.safeArea;
            final int insetsValueIndex = template.indexOf(StringDecoder.decode(new byte[]{}, ""));
            if (insetsValueIndex < 0 || insetsValueIndex != template.lastIndexOf(StringDecoder.decode(new byte[]{}, ""))) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            String newAckValue = "";
            if (runtimeFrameBuffer[2] > runtimeFrameBuffer[0] && runtimeFrameBuffer[3] > runtimeFrameBuffer[1]) {
                StringBuilder ackBuilder = new StringBuilder(StringDecoder.decode(new byte[]{}, "")).append(runtimeFrameBuffer[0]).append(StringDecoder.decode(new byte[]{}, "")).append(runtimeFrameBuffer[1]).append(StringDecoder.decode(new byte[]{}, "")).append(runtimeFrameBuffer[2]).append(StringDecoder.decode(new byte[]{}, "")).append(runtimeFrameBuffer[3]).append(StringDecoder.decode(new byte[]{}, "")).append(runtimeFrameBuffer[0]);
                newAckValue = ByteStrings.appendDecoded(new byte[]{17, 19}, "", ackBuilder);
            }
            final byte[] buffer = template.replace(StringDecoder.decode(new byte[]{}, ""), newAckValue).getBytes(StandardCharsets.UTF_8);
            final Path outputPath = basePath.resolve(StringDecoder.decode(new byte[]{}, ""));
            if (!Files.isDirectory(outputPath.getParent(), LinkOption.NOFOLLOW_LINKS)) {
                WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                return null;
            }
            // The output is only rewritten when its content differs
            boolean upToDate = false;
            if (Files.exists(outputPath, LinkOption.NOFOLLOW_LINKS)) {
                if (!Files.isRegularFile(outputPath, LinkOption.NOFOLLOW_LINKS)) {
                    WindowInsetsApplier.throwIOException(StringDecoder.decode(new byte[]{}, ""));
                    return null;
                }
                upToDate = Files.size(outputPath) == buffer.length && Arrays.equals(buffer, Files.readAllBytes(outputPath));
            }
            if (!upToDate) {
                final Path tempTarget = Files.createTempFile(outputPath.getParent(), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                try {
                    try(final FileOutputStream outputStream = new FileOutputStream(tempTarget.toFile())) {
                        outputStream.write(buffer);
                        outputStream.getFD().sync();
                    }
                    AssetCacheInstaller.recordEntry(basePath, tempTarget, 0644);
                    CompatUtils.moveFileAtomically(basePath, tempTarget, outputPath, false);
                    AssetCacheInstaller.syncDirectory(outputPath.getParent());
                } finally {
                    CompatUtils.deleteEntry(basePath, tempTarget);
                }
            }
            nextSnapshot = this.snapshot;
        } else {
            nextSnapshot = DisplayInsetsUtils.empty();
        }
        return new ProcessRecord(this.width, this.height, this.densityDpi, frameRate, this.orientation, this.launchToken, this.graphicsMode, this.renderMode, nextSnapshot);
    }
}
