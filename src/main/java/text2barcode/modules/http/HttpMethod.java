package text2barcode.modules.http;

/**
 * An HTTP method of a route and the handle that answers it.
 */
public class HttpMethod {

    public final String type;
    public final Handle handle;

    public HttpMethod(String type, Handle handle) {
        this.type = type;
        this.handle = handle;
    }

    @Override
    public String toString() {
        // Just the method name, e.g. "GET".
        return type;
    }

}
