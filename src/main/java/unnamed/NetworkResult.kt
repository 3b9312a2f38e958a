package unnamed

/** A load's state: loading, done with its data, or failed with a message. */
sealed class NetworkResult<T> {
    class Loading<T> : NetworkResult<T>()

    class Success<T>(val data: T) : NetworkResult<T>()

    class Error<T>(val message: String?) : NetworkResult<T>()
}
