/*
 * Holds a case-insensitive copy of one request's headers in an inheritable thread-local, so
 * threads started while a map is set see the same map. Callers set the headers, read or add to
 * them, and reset them when done. The client address prefers X-FORWARDED-FOR and falls back to
 * REMOTE_ADDRESS.
 */
package br.com.ralronex.multitenant.context;

import java.util.Map;
import java.util.Objects;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.NamedInheritableThreadLocal;
import org.springframework.util.LinkedCaseInsensitiveMap;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class HeaderContextHolder {

    /**
     * Child threads started while a map is set share that same map object, so later additions show
     * in both.
     */
    private static final ThreadLocal<Map<String, String>> INHERITABLE_HEADER_HOLDER =
            new NamedInheritableThreadLocal<>("Header Context Holder");
    public static final String X_FORWARDED_HOST = "x-forwarded-host";
    public static final String X_FORWARDED_FOR = "X-FORWARDED-FOR";
    public static final String REMOTE_ADDRESS = "REMOTE_ADDRESS";

    public static void resetHeaders() {
        INHERITABLE_HEADER_HOLDER.remove();
    }

    public static void setHeaders(Map<String, String> headers) {
        // Copying into a case-insensitive map lets the constant keys match however the header was
        // cased; headers must be non-null.
        Map<String, String> map = new LinkedCaseInsensitiveMap<>();
        map.putAll(headers);
        INHERITABLE_HEADER_HOLDER.set(map);
    }

    public static void addHeader(String key, String value) {
        // Throws if no map was set on this thread or inherited from a parent, since get() then
        // returns null.
        INHERITABLE_HEADER_HOLDER.get().put(key, value);
    }

    public static Map<String, String> getHeaders() {
        return INHERITABLE_HEADER_HOLDER.get();
    }

    public static String getRemoteAddress() {
        Map<String, String> headers = getHeaders();
        if (Objects.nonNull(headers)) {
            // A blank forwarded value falls back to REMOTE_ADDRESS, which may be null; an empty
            // string comes only when no map is set.
            String remoteAddr = headers.get(X_FORWARDED_FOR);
            if (StringUtils.isNotBlank(remoteAddr)) {
                return remoteAddr;
            } else {
                return headers.get(REMOTE_ADDRESS);
            }
        }
        return "";
    }

}
