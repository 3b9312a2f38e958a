package unnamed;

/**
 * The state of data being loaded: Loading, Success (with the data) or Error (with a message).
 * Held in LiveData for the daily challenge.
 */
public abstract class Resource<T> {
    private Resource() {
    }

    /** The data arrived. */
    public static final class Success<T> extends Resource<T> {
        private final T data;

        public Success(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /** Loading failed. */
    public static final class Error<T> extends Resource<T> {
        private final String message;

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /** Still loading. */
    public static final class Loading<T> extends Resource<T> {
    }
}
