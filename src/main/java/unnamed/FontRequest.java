/*
 * Mutable description of a provider font query and its accepted certificate sets.
 */
package unnamed;

import java.util.List;

public final class FontRequest {
    public String providerAuthority;
    public String providerPackage;
    public String query;
    public List<List<byte[]>> certificates;
}
