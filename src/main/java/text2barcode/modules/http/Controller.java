package text2barcode.modules.http;

/**
 * A handle that calls the method func(HttpRequestIO) on a new instance of a class; an exception
 * inside arrives wrapped in an InvocationTargetException.
 */
public class Controller implements Handle {

    private final Class<?> type;
    private final String func;

    public Controller(Class<?> type, String func) {
        this.type = type;
        this.func = func;
    }

    @Override
    public HttpResponseIO call(HttpRequestIO request) throws Exception {
        // A new instance is made per request, so the class needs an accessible no-argument
        // constructor.
        Object instance = type.getDeclaredConstructor().newInstance();
        // Only public methods are found; the method must return an HttpResponseIO.
        return (HttpResponseIO) type.getMethod(func, HttpRequestIO.class).invoke(instance, request);
    }

}
