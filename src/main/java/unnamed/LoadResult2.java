/*
 * Mutable holder pairing an error with an untyped item list; both fields start null.
 */
package unnamed;

import java.util.ArrayList;

public final class LoadResult2 {
  public Exception error;
  public ArrayList items;
}
