/*
 * Anything that can hand out its ResourceRegistry through getProvider.
 */
package unnamed;

public interface ProviderHolder {
    ResourceRegistry getProvider();
}
