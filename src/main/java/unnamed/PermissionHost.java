/*
 * Launches an activity-result request through a registry, using the request code registered under
 * key. The key is marked as launched before the registry call.
 */
package unnamed;

public final class PermissionHost {
    public final FragmentHost registry;
    public final String key;
    public final ColorResolver contract;

    public PermissionHost(FragmentHost registry, String key, ColorResolver contract) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
    }

    public final void launch(Object input) {
        Integer requestCode = (Integer) registry.keyToRc.get(key);
        // The registry has no request code for this key; the message describes launching before
        // registration.
        if (requestCode == null) {
            WindowInsetsApplier.throwIllegalState("Attempting to launch an unregistered ActivityResultLauncher with contract " + contract + " and input " + input + ". You must ensure the ActivityResultLauncher is registered before calling launch().");
        }
        registry.launchedKeys.add(key);
        try {
            registry.onLaunch(requestCode, contract, input);
        } catch (RuntimeException e) {
            // If the launch throws, the launched mark is removed before the exception is rethrown,
            // so a failed launch does not stay marked as launched.
            registry.launchedKeys.remove(key);
            throw e;
        }
    }
}
