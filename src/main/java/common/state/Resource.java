package common.state;

/**
 * The state of a server call, untyped: loading, then its data or its error.
 */
public class Resource {

    private final boolean loading;
    private final Object data;
    private final Throwable error;

    /**
     * Each factory sets at most one of data and error; success with null data has neither.
     */
    private Resource(boolean loading, Object data, Throwable error) {
        this.loading = loading;
        this.data = data;
        this.error = error;
    }

    public static Resource loading() {
        return new Resource(true, null, null);
    }

    public static Resource success(Object data) {
        return new Resource(false, data, null);
    }

    public static Resource error(Throwable error) {
        return new Resource(false, null, error);
    }

    public boolean isLoading() {
        return loading;
    }

    public Throwable getError() {
        return error;
    }

    /** The data, as the type the caller expects of this call. */
    @SuppressWarnings("unchecked")
    public <T> T getData() {
        // The cast is unchecked: asking for the wrong type throws ClassCastException where the
        // value is used, not here.
        return (T) data;
    }
}
