/*
 * Computes a streaming checksum whose algorithm is fixed at construction: update feeds bytes into
 * the CRC32 or MessageDigest held in state, and finish returns the result and resets that object,
 * so one instance can hash several inputs in turn.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 * Streaming checksum: CRC-32, or SHA-256 through a {@link MessageDigest}.
 */
public final class DigestChecksum extends BaseBehavior2 {

  private static final byte ZIP_CRC32 = (byte) 0;
  private static final byte SHA_256 = 1;

  public final byte algorithm;
  public final Object state;

  public DigestChecksum(byte algorithm) throws NoSuchAlgorithmException {
    this.algorithm = algorithm;
    // Only the SHA-256 path can throw NoSuchAlgorithmException; size records the output length in
    // bytes, 32 here and 4 for CRC-32.
    switch (algorithm) {
      case SHA_256:
        this.state = MessageDigest.getInstance("SHA-256");
        this.size = 32;
        this.algorithmName="SHA-256";
        break;
      default:
        // Any other value selects CRC-32.
        this.state = new CRC32();
        this.size = 4;
        this.algorithmName="CRC32";
        break;
    }
  }

  @Override
  public final byte[] finish() {
    switch (algorithm) {
      default: {
        byte[] out = new byte[4];
        CRC32 crc = (CRC32) state;
        // getValue returns the 32-bit CRC in a long, and the int cast keeps exactly those 32 bits
        // for the 4-byte output.
        ByteArrayUtil.putInt(out, 0, (int) crc.getValue());
        crc.reset();
        return out;
      }
      case SHA_256: {
        MessageDigest md = (MessageDigest) state;
        byte[] out = md.digest();
        md.reset();
        return out;
      }
    }
  }

  @Override
  public final void update(byte[] buffer, int off, int len) {
    switch (algorithm) {
      default:
        ((CRC32) state).update(buffer, off, len);
        break;
      case SHA_256:
        ((MessageDigest) state).update(buffer, off, len);
        break;
    }
  }
}
