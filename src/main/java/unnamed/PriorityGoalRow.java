/*
 * Goal row whose terms are variables, each carrying a nine-slot float vector, tempVector; in
 * comparisons a higher slot outranks every lower one. Live terms sit in variables[0, size), and
 * addVariable and removeVariable keep that range and each variable's inUse flag in step.
 * updateFrom folds another row into this goal by scaling the pivot variable's vector, and
 * pickEnteringVariable then chooses the most negative term. A shared cursor is pointed at each
 * variable a method visits, so its current field holds whatever was visited last.
 */
package unnamed;

import java.util.Arrays;

public final class PriorityGoalRow extends ClientRow {

    /**
     * Live terms occupy indices below size; no method reads slots at or beyond size.
     */
    public SortableValue[] variables;
    /**
     * Scratch array for reordering terms; addVariable resizes it together with variables.
     */
    public SortableValue[] sortBuffer;
    /**
     * Shared cursor: each method sets current to the variable it is about to read, and toString
     * relies on it to format each term.
     */
    public PreflightResult cursor;
    /**
     * Number of live terms; isEmpty is true exactly when it is 0.
     */
    public int size;

    /**
     * Removes the first term identical (==) to variable by shifting later terms left one place,
     * then clears its inUse flag; [a, b, c] minus b leaves a, c with size 2. Nothing changes if
     * the variable is absent.
     */
    public final void removeVariable(final SortableValue variable) {
        for (int i = 0; i < size; i++) {
            if (variables[i] == variable) {
                for (int j = i; j < size - 1; j++) {
                    variables[j] = variables[j + 1];
                }
                size--;
                variable.inUse = false;
                return;
            }
        }
    }

    /**
     * Appends variable as a new term, marks it inUse and registers this row with it through
     * addClientRow. There is no duplicate check, so adding a present variable stores it twice.
     */
    public final void addVariable(final SortableValue variable) {
        // A full array doubles before the append: length 8 with 8 live terms grows to 16.
        if (size + 1 > variables.length) {
            variables = Arrays.copyOf(variables, variables.length * 2);
            sortBuffer = Arrays.copyOf(variables, variables.length * 2);
        }
        variables[size] = variable;
        size++;
        if (size > 1) {
            if (variables[size - 1].ordinal > variable.ordinal) {
                for (int i = 0; i < size; i++) {
                    sortBuffer[i] = variables[i];
                }
                Arrays.sort(sortBuffer, 0, size, new SolverVariableComparator((byte) 2));
                for (int i = 0; i < size; i++) {
                    variables[i] = sortBuffer[i];
                }
            }
        }
        variable.inUse = true;
        variable.addClientRow(this);
    }

    @Override
    public final void updateFrom(final SolverContext context, final ClientRow row, final boolean delete) {
        final SortableValue pivotCandidate = row.variable;
        if (pivotCandidate == null) {
            return;
        }
        final float[] pivotVector = pivotCandidate.tempVector;
        float amount;
        final RowEntries entries = row.entries;
        final int pivotSize = entries.getSize();
        for (int i = 0; i < pivotSize; i++) {
            SortableValue v = entries.getVariable(i);
            amount = entries.getAmount(i);
            cursor.current = v;
            // addVariable sets inUse and removeVariable clears it, so here it tells whether v
            // already has a vector to accumulate into or needs a fresh one.
            if (v.inUse) {
                boolean zeroVector = true;
                ((SortableValue) cursor.current).tempVector[0] += (float) (pivotVector[0] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[0]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[0] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[1] += (float) (pivotVector[1] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[1]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[1] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[2] += (float) (pivotVector[2] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[2]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[2] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[3] += (float) (pivotVector[3] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[3]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[3] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[4] += (float) (pivotVector[4] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[4]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[4] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[5] += (float) (pivotVector[5] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[5]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[5] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[6] += (float) (pivotVector[6] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[6]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[6] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[7] += (float) (pivotVector[7] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[7]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[7] = 0;
                } else {
                    zeroVector = false;
                }
                ((SortableValue) cursor.current).tempVector[8] += (float) (pivotVector[8] * amount);
                if (Math.abs(((SortableValue) cursor.current).tempVector[8]) < 0.0001f) {
                    ((SortableValue) cursor.current).tempVector[8] = 0;
                } else {
                    zeroVector = false;
                }
                // A term whose nine slots all snapped to 0 no longer contributes and is dropped
                // from the row that cursor.goalRow refers to.
                if (zeroVector) {
                    ((PriorityGoalRow) cursor.goalRow).removeVariable((SortableValue) cursor.current);
                }
            } else {
                // A new term's vector is overwritten, not accumulated, so values left from earlier
                // use are discarded; zero pivot slots are written as 0 without multiplying.
                if (pivotVector[0] != 0) {
                    ((SortableValue) cursor.current).tempVector[0] = (float) (pivotVector[0] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[0]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[0] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[0] = 0;
                }
                if (pivotVector[1] != 0) {
                    ((SortableValue) cursor.current).tempVector[1] = (float) (pivotVector[1] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[1]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[1] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[1] = 0;
                }
                if (pivotVector[2] != 0) {
                    ((SortableValue) cursor.current).tempVector[2] = (float) (pivotVector[2] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[2]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[2] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[2] = 0;
                }
                if (pivotVector[3] != 0) {
                    ((SortableValue) cursor.current).tempVector[3] = (float) (pivotVector[3] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[3]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[3] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[3] = 0;
                }
                if (pivotVector[4] != 0) {
                    ((SortableValue) cursor.current).tempVector[4] = (float) (pivotVector[4] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[4]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[4] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[4] = 0;
                }
                if (pivotVector[5] != 0) {
                    ((SortableValue) cursor.current).tempVector[5] = (float) (pivotVector[5] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[5]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[5] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[5] = 0;
                }
                if (pivotVector[6] != 0) {
                    ((SortableValue) cursor.current).tempVector[6] = (float) (pivotVector[6] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[6]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[6] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[6] = 0;
                }
                if (pivotVector[7] != 0) {
                    ((SortableValue) cursor.current).tempVector[7] = (float) (pivotVector[7] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[7]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[7] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[7] = 0;
                }
                if (pivotVector[8] != 0) {
                    ((SortableValue) cursor.current).tempVector[8] = (float) (pivotVector[8] * amount);
                    if (Math.abs(((SortableValue) cursor.current).tempVector[8]) < 0.0001f) {
                        ((SortableValue) cursor.current).tempVector[8] = 0;
                    }
                } else {
                    ((SortableValue) cursor.current).tempVector[8] = 0;
                }
                // Unlike the in-use branch, a new term is kept even if all nine slots came out 0.
                addVariable(v);
            }
            // Applies to every entry, in use or not: a row constant of 4 with amount -0.5 lowers
            // this constant by 2.
            constant += row.constant * amount;
        }
        // The pivot leaves the goal once its contribution is spread; if it is not a term here,
        // this changes nothing.
        removeVariable(pivotCandidate);
    }

    @Override
    public final SortableValue pickEnteringVariable(final boolean[] cannotBeInvalid) {
        int w = -1;

        for (int i = 0; i < size; i++) {
            SortableValue v = variables[i];
            if (cannotBeInvalid[v.ordinal]) {
                continue;
            }
            cursor.current = v;
            if (w == -1) {
                // Until a candidate exists, the first nonzero slot from the top decides: positive
                // skips the term, negative makes it the candidate, and an all-zero vector is
                // skipped. Slots 8 down to 0 of 0,0,-1,… make a candidate; 0,2,-5,… do not.
                if (((SortableValue) cursor.current).tempVector[8] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[8] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[7] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[7] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[6] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[6] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[5] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[5] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[4] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[4] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[3] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[3] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[2] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[2] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[1] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[1] < 0) {
                    w = i;
                    continue;
                }
                if (((SortableValue) cursor.current).tempVector[0] > 0) {
                    continue;
                } else if (((SortableValue) cursor.current).tempVector[0] < 0) {
                    w = i;
                    continue;
                }
            } else {

                // Once a candidate exists, the first differing slot from the top decides and the
                // smaller value wins; a candidate with slot 8 = -1 loses to a term with slot 8 =
                // -3. Any term that beats a negative-leading candidate is itself negative-leading,
                // so no sign check is needed here.
                SortableValue current = variables[w];

                if (current.tempVector[8] > ((SortableValue) cursor.current).tempVector[8]) {
                    w = i;
                    continue;
                } else if (current.tempVector[8] == ((SortableValue) cursor.current).tempVector[8]) {

                } else {
                    continue;
                }

                if (current.tempVector[7] > ((SortableValue) cursor.current).tempVector[7]) {
                    w = i;
                    continue;
                } else if (current.tempVector[7] == ((SortableValue) cursor.current).tempVector[7]) {

                } else {
                    continue;
                }

                if (current.tempVector[6] > ((SortableValue) cursor.current).tempVector[6]) {
                    w = i;
                    continue;
                } else if (current.tempVector[6] == ((SortableValue) cursor.current).tempVector[6]) {

                } else {
                    continue;
                }

                if (current.tempVector[5] > ((SortableValue) cursor.current).tempVector[5]) {
                    w = i;
                    continue;
                } else if (current.tempVector[5] == ((SortableValue) cursor.current).tempVector[5]) {

                } else {
                    continue;
                }

                if (current.tempVector[4] > ((SortableValue) cursor.current).tempVector[4]) {
                    w = i;
                    continue;
                } else if (current.tempVector[4] == ((SortableValue) cursor.current).tempVector[4]) {

                } else {
                    continue;
                }

                if (current.tempVector[3] > ((SortableValue) cursor.current).tempVector[3]) {
                    w = i;
                    continue;
                } else if (current.tempVector[3] == ((SortableValue) cursor.current).tempVector[3]) {

                } else {
                    continue;
                }

                if (current.tempVector[2] > ((SortableValue) cursor.current).tempVector[2]) {
                    w = i;
                    continue;
                } else if (current.tempVector[2] == ((SortableValue) cursor.current).tempVector[2]) {

                } else {
                    continue;
                }

                if (current.tempVector[1] > ((SortableValue) cursor.current).tempVector[1]) {
                    w = i;
                    continue;
                } else if (current.tempVector[1] == ((SortableValue) cursor.current).tempVector[1]) {

                } else {
                    continue;
                }

                if (current.tempVector[0] > ((SortableValue) cursor.current).tempVector[0]) {
                    w = i;
                    continue;
                } else if (current.tempVector[0] == ((SortableValue) cursor.current).tempVector[0]) {

                } else {
                    continue;
                }
            }
        }
        // w stays -1 when no term qualified, including when the row is empty.
        if (w == -1) {
            return null;
        } else {
            return variables[w];
        }
    }

    @Override
    public final boolean isEmpty() {
        return size == 0;
    }

    @Override
    public final String toString() {
        // Moves the shared cursor over each term, so after printing, current points at the last
        // term.
        PreflightResult prescientCursor = cursor;
        // Prints the constant first, then each term as the cursor formats it, each followed by a
        // space.
        String result = " goal -> (" + this.constant + ") : ";
        for (int i = 0; i < size; i++) {
            SortableValue v = variables[i];
            prescientCursor.current = v;
            result += prescientCursor + " ";
        }
        return result;
    }

    /**
     * The adapter goes to ClientRow; variables, sortBuffer and cursor are not set here and must be
     * assigned before addVariable or updateFrom is used.
     */
    public PriorityGoalRow(final ChannelAdapter adapter) {
        super(adapter);
    }

}
