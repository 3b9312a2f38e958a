package unnamed;

/** The leave prompt of the Turbo board: PromptDialogFragment with its listener told byTimeOut. */
public class RetryDialogFragment extends PromptDialogFragment {
    /** Told when the user chose to leave; byTimeOut is false, the prompt has no time limit. */
    public interface RetryListener {
        void onRetry(boolean byTimeOut);
    }

    public void setRetryListener(RetryListener listener) {
        setPromptListener(requestCode -> listener.onRetry(false));
    }
}
