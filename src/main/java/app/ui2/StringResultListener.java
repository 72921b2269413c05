package app.ui2;

/**
 * Callback for a string result. onDismiss has a no-op default, so implementers need only onValue.
 */
public interface StringResultListener {
    void onValue(String value);
    
    default void onDismiss() {
        // Default implementation does nothing
    }
}
