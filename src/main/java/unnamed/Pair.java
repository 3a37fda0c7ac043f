/*
 * Immutable holder of two objects whose equality and hash depend on both, in order.
 */
package unnamed;

import java.io.Serializable;

public final class Pair implements Serializable {
   public final Object first;

   public final Object second;

   public Pair(Object first, Object second) {
      this.first = first;
      this.second = second;
   }

   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof Pair)) {
         return false;
      } else {
         Pair pair = (Pair) other;
          // Both components must match under WidgetUtils.areEqual, first and then second.
          if (!WidgetUtils.areEqual(this.first, pair.first)) {
            return false;
         } else {
             return WidgetUtils.areEqual(this.second, pair.second);
         }
      }
   }

   @Override
   public final int hashCode() {
      Object value = this.first;
      int secondHash;
      secondHash = 0;
      int firstHash;
      if (value == null) {
         firstHash = 0;
      } else {
         firstHash = value.hashCode();
      }

      value = this.second;
      if (value != null) {
         secondHash = value.hashCode();
      }

      // Null components count as 0, so (null, null) hashes to 0, and parts hashing to 1 and 2 give
      // 1 * 31 + 2 = 33 while swapping them gives 2 * 31 + 1 = 63.
      return firstHash * 31 + secondHash;
   }

   public final String toString() {
      // String concatenation prints null components as "null", e.g. "(a, null)".
      return "(" + this.first + ", " + this.second + ")";
   }
}
