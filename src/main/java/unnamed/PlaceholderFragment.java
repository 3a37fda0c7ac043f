/*
 * Declares a final subclass of the AndroidX FragmentManager that adds no members.
 */
package unnamed;

public final class PlaceholderFragment extends androidx.fragment.app.FragmentManager {
}
