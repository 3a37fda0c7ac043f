/*
 * Abstract Spannable text type that leaves all interface methods to subclasses.
 */
package unnamed;

import android.text.Spannable;

public abstract class StyledText implements Spannable {}
