package unnamed;

import androidx.activity.LL1ll1L1IL1LlII;

import java.util.ListIterator;

public final class SelectionUpdater extends FunctionBase implements Transform {
    public final byte mode;
    public final LL1ll1L1IL1LlII owner;

    public SelectionUpdater(LL1ll1L1IL1LlII owner, byte mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final Object apply(Object event) {
        byte currentMode = this.mode;
        Object found = null;
        LL1ll1L1IL1LlII dispatcher = this.owner;
        switch (currentMode) {
            case 0: {
                ((BackGestureEvent) event).getClass();
                DequeList callbacks = dispatcher.LlIIlIliLlL1IiL;
                ListIterator iterator = callbacks.listIterator(callbacks.size);

                // Last entry with the flag set, searched from the end
                while (iterator.hasPrevious()) {
                    Object candidate = iterator.previous();
                    if (((PendingAction) candidate).retained) {
                        found = candidate;
                        break;
                    }
                }

                PendingAction action = (PendingAction) found;
                if (dispatcher.L1IlILiL1l11Ll != null) {
                    dispatcher.LlIIlIliLlL1IiL();
                }

                dispatcher.L1IlILiL1l11Ll = action;
                return VoidResult.INSTANCE;
            }
            default: {
                ((BackGestureEvent) event).getClass();
                if (dispatcher.L1IlILiL1l11Ll == null) {
                    DequeList callbacks = dispatcher.LlIIlIliLlL1IiL;
                    ListIterator iterator = callbacks.listIterator(callbacks.size);

                    while (iterator.hasPrevious()) {
                        Object candidate = iterator.previous();
                        if (((PendingAction) candidate).retained) {
                            found = candidate;
                            break;
                        }
                    }

                    PendingAction action = (PendingAction) found;
                }

                return VoidResult.INSTANCE;
            }
        }
    }
}
