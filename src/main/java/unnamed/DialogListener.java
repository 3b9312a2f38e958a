package unnamed;

/**
 * The two buttons of the app's small dialogs (ConnectivityDialog, LoadingDialog,
 * InsufficientBalanceDialog, ReferralPromptDialog): positive and negative.
 *
 * Screens implement the pair under one of four names (onPositiveClick / onNegativeClick,
 * onConfirm / onCancel, onPositive / onNegative, onPositiveAction / onNegativeAction). Dialogs call
 * onPositiveClick() and onNegativeClick(); each name hands on to the next, so the pair a screen
 * implements is the one that runs. A listener that implements none does nothing.
 */
public interface DialogListener {
    default void onPositiveClick() {
        onConfirm();
    }

    default void onNegativeClick() {
        onCancel();
    }

    default void onConfirm() {
        onPositive();
    }

    default void onCancel() {
        onNegative();
    }

    default void onPositive() {
        onPositiveAction();
    }

    default void onNegative() {
        onNegativeAction();
    }

    default void onPositiveAction() {
    }

    default void onNegativeAction() {
    }
}
