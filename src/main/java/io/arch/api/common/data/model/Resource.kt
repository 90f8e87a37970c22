package io.arch.api.common.data.model

/**
 * The state of a server call: loading, then its data or its error.
 */
class Resource<T>(val isLoading: Boolean, val data: T?, val error: Throwable?) {
    /**
     * Each factory sets at most one of data and error; loading sets neither.
     */
    companion object {
        fun <T> loading(): Resource<T> = Resource(true, null, null)
        fun <T> success(data: T): Resource<T> = Resource(false, data, null)
        fun <T> error(error: Throwable): Resource<T> = Resource(false, null, error)
    }
}
