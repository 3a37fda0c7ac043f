/*
 * Unchecked Android runtime exception that carries only a message.
 */
package unnamed;

import android.util.AndroidRuntimeException;

public final class HostRuntimeException extends AndroidRuntimeException {
  public HostRuntimeException(String message) {
    super(message);
  }
}
