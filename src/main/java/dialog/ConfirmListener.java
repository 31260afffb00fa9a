/*
 * Callback interface that takes ConfirmDialog's answer as a plain string.
 */
package dialog;

/**
 * Receives ConfirmDialog's answer: "ok" when confirmed, "cancel" otherwise.
 */
public interface ConfirmListener {
    void onConfirm(String answer);
}
