/*
 * Keeps a routing table of resources keyed by URI, each holding its method handlers in the order
 * they were registered. add reuses the resource for a path or creates and appends one, then
 * appends a method entry to it. Lookups scan the lists in order and return the first match or
 * null.
 */
package text2barcode.modules.http;

import java.util.ArrayList;
import java.util.List;

public class HttpRoutes {

    final List<Resource> resources = new ArrayList<>();

    public Resource get(String uri) {
        for (int i = 0; i < resources.size(); i++) {
            Resource resource = resources.get(i);
            // Exact, case-sensitive match, so "/api" and "/api/" are separate routes.
            if (resource.uri.equals(uri)) {
                return resource;
            }
        }
        return null;
    }

    public void addAll(List<Resource> resources) {
        // Appends without merging, so a URI already present ends up twice and get returns the
        // earlier resource.
        this.resources.addAll(resources);
    }

    public void addAll(HttpRoutes routes) {
        addAll(routes.resources);
    }

    public Resource add(String method, String path, Handle handle) {
        Resource resource = get(path);
        if (resource == null) {
            resource = new Resource(path);
            resources.add(resource);
        }
        // A method added twice for one path is appended again; getMethod returns the first
        // registration.
        resource.methods.add(new HttpMethod(method, handle));
        return resource;
    }

    public <V> Resource add(String method, String path, Class<V> controller, String func) {
        return add(method, path, new Controller(controller, func));
    }

    public static final class Resource {
        public final String uri;
        public final List<HttpMethod> methods;

        public Resource(String uri, List<HttpMethod> methods) {
            this.uri = uri;
            this.methods = methods;
        }

        public Resource(String uri) {
            this(uri, new ArrayList<>());
        }

        public HttpMethod getMethod(String type) {
            for (int i = 0; i < methods.size(); i++) {
                HttpMethod method = methods.get(i);
                // Method names compare ignoring case, so "get" matches a "GET" entry.
                if (method.type.equalsIgnoreCase(type)) {
                    return method;
                }
            }
            return null;
        }
    }

}
