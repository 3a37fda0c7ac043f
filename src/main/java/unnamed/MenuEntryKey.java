/*
 * Value key whose equals and hashCode both use label, tag and entries, each compared null-safely,
 * so equal keys hash alike; changing a field while the key sits in a hash map or set changes its
 * hash.
 */
package unnamed;

import java.util.List;
import java.util.Objects;

public final class MenuEntryKey {
   public String label;
   public String tag;
   public List entries;

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (!(obj instanceof MenuEntryKey)) {
         return false;
      } else {
         MenuEntryKey other = (MenuEntryKey)obj;
         return Objects.equals(this.label, other.label) && Objects.equals(this.tag, other.tag) && Objects.equals(this.entries, other.entries);
      }
   }

   @Override
   public final int hashCode() {
      return Objects.hash(this.label, this.tag, this.entries);
   }
}
