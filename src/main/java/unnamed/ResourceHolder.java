/*
 * Base class for objects that own keyed and closeable resources. ResourceRegistry.closeAll marks
 * each holder closed, closes its resources and then calls onCleared.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * 资源容器基类：持有带键资源与可关闭资源，
 * 由 {@link ResourceRegistry} 清理时逐一关闭，随后调用 onCleared()。
 */
public abstract class ResourceHolder {
  public final HashMap keyedResources = new HashMap<>();
  public final LinkedHashSet closeableResources = new LinkedHashSet<>();
  /**
   * Set to true by ResourceRegistry.closeAll before any resource is closed.
   */
  public volatile boolean isClosed = false;

  /**
   * Objects that are not Closeable are skipped. An IOException from close is rethrown wrapped in a
   * RuntimeException.
   */
  public static void closeQuietly(Object object) {
    if (object instanceof Closeable) {
      try {
        ((Closeable) object).close();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /**
   * Hook run after all of this holder's resources are closed. It does nothing by default.
   */
  public void onCleared() {}
}
