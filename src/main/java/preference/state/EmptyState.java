package preference.state;

/** The marker for "no parent state" (SavedState.EMPTY_STATE). */
public final class EmptyState extends SavedState {
}
