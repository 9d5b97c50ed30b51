package text2barcode.modules.http;

/**
 * Answers a request of a route.
 */
public interface Handle {

    /**
     * Any exception thrown here passes on to whoever calls call.
     */
    HttpResponseIO call(HttpRequestIO request) throws Exception;

}
