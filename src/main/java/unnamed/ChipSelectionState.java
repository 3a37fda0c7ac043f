/*
 * Tracks which chips in a group are checked, keyed by view id. In single-selection mode, checking
 * a chip unchecks the previous one. With selectionRequired, the last checked chip resists a plain
 * uncheck. add and remove run onStateChanged when the checked set changes.
 */
package unnamed;

import android.view.View;

import com.google.android.material.chip.Chip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public final class ChipSelectionState {
    public final HashMap<Integer, Chip> chips = new HashMap<>();
    public final HashSet<Integer> checkedIds = new HashSet<>();
    public boolean singleSelection = true;
    public boolean selectionRequired;
    public Runnable onStateChanged;

    public final void add(Chip chip) {
        this.chips.put(chip.getId(), chip);
        // A chip added already checked goes through check, so single selection still holds.
        if (chip.isChecked() && check(chip)) {
            notifyCheckedChanged();
        }
    }

    public final void remove(Chip chip) {
        this.chips.remove(chip.getId());
        if (this.checkedIds.remove(chip.getId())) {
            notifyCheckedChanged();
        }
    }

    public final boolean check(Chip chip) {
        int id = chip.getId();
        if (this.checkedIds.contains(id)) {
            return false;
        }
        if (this.singleSelection) {
            // With nothing checked, getCheckedId gives NO_ID, the lookup finds no chip, and
            // nothing is unchecked.
            Chip previous = this.chips.get(getCheckedId());
            if (previous != null) {
                uncheck(previous, true);
            }
        }
        boolean changed = this.checkedIds.add(id);
        if (!chip.isChecked()) {
            chip.setChecked(true);
        }
        return changed;
    }

    public final boolean uncheck(Chip chip, boolean allowUncheck) {
        int id = chip.getId();
        if (!this.checkedIds.contains(id)) {
            return false;
        }
        // Example: with selectionRequired and only chip 5 checked, uncheck(chip5, false) re-checks
        // it and returns false. Passing true, as check does when switching chips, skips this rule.
        if (!allowUncheck && this.selectionRequired && this.checkedIds.size() == 1) {
            chip.setChecked(true);
            return false;
        }
        this.checkedIds.remove(id);
        if (chip.isChecked()) {
            chip.setChecked(false);
        }
        return true;
    }

    public final void notifyCheckedChanged() {
        if (this.onStateChanged != null) {
            this.onStateChanged.run();
        }
    }

    public final int getCheckedId() {
        // A HashSet has no order, but single selection holds at most one id, so iterator().next()
        // is that id.
        return this.singleSelection && !this.checkedIds.isEmpty() ? this.checkedIds.iterator().next() : View.NO_ID;
    }

    public final ArrayList<Integer> getCheckedIds() {
        return new ArrayList<>(this.checkedIds);
    }
}
