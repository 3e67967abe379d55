/*
 * Tests expecting that the holder keeps a case-insensitive copy of the headers, prefers
 * X-Forwarded-For over remote_address for the remote address, treats a blank value as absent, and
 * shares headers with child threads in both directions.
 */
package br.com.ralronex.multitenant.context;

import static br.com.ralronex.multitenant.context.HeaderContextHolder.*;
import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class HeaderContextHolderTest {

    @After
    public void reset() {
        // Clears the headers so one test's state does not leak into the next test on the same
        // thread.
        resetHeaders();
    }

    @Test
    public void setHeadersKeepsCaseInsensitiveCopy() {
        Map<String, String> headers = new HashMap<>(Map.of("X-Forwarded-Host", "a"));
        setHeaders(headers);
        // This change happens after setHeaders, so the assertion below expects it to be invisible.
        headers.put("Late", "b");
        assertEquals("a", getHeaders().get(X_FORWARDED_HOST));
        assertNull(getHeaders().get("late"));
    }

    @Test
    public void remoteAddressAndReset() {
        setHeaders(Map.of("x-forwarded-for", "1", "remote_address", "2"));
        assertEquals("1", getRemoteAddress());
        // A blank " " forwarded value counts as absent, so the fallback "2" is expected.
        setHeaders(Map.of("X-Forwarded-For", " ", "Remote_Address", "2"));
        assertEquals("2", getRemoteAddress());
        resetHeaders();
        assertNull(getHeaders());
        assertEquals("", getRemoteAddress());
    }

    @Test
    public void childThreadSeesAndAddsToHeaders() throws InterruptedException {
        setHeaders(Map.of(REMOTE_ADDRESS, "2"));
        String[] seen = new String[1];
        Thread child = new Thread(() -> {
            seen[0] = getRemoteAddress();
            addHeader(X_FORWARDED_FOR, "1");
        });
        child.start();
        child.join();
        assertEquals("2", seen[0]);
        // The header added in the child is expected to show here, so parent and child share one
        // map.
        assertEquals("1", getRemoteAddress());
    }

}
