package text2barcode.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Reflection helpers for APIs that are looked up by name at run time.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The public method of clazz with that name whose single parameter is the named class.
     *
     * @throws Exception when the class or the method does not exist.
     */
    public static Method getMethod(Class<?> clazz, String name, String parameterClassName) throws Exception {
        // The parameter type must match exactly; a method taking a supertype is not found.
        return clazz.getMethod(name, Class.forName(parameterClassName));
    }

    /**
     * A proxy of the named interface whose calls go to handler.
     *
     * @throws Exception when the interface does not exist.
     */
    public static Object newInstance(String interfaceName, InvocationHandler handler) throws Exception {
        Class<?> type = Class.forName(interfaceName);
        // The proxy is defined in the interface's own class loader so it can be cast to that
        // interface. equals, hashCode and toString also go to handler.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

}
