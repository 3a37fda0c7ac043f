/*
 * Rejects a device id that is null, or unknown to the device manager, by calling
 * throwIllegalArgument.
 */
package unnamed;

public final class SourceValidator {
    public static void validate(String vmId) {
        if (vmId == null || VmManager.getInstance(CompatUtils.primaryContext).getVm(vmId) == null) {
            WindowInsetsApplier.throwIllegalArgument(StringDecoder.decode(new byte[]{}, ""));
        }
    }
}
