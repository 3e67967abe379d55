/*
 * Reads "name=value" arguments into a header map, installs it with setHeaders, then prints the
 * remote address from the main thread, from a child thread, and after resetHeaders.
 */
package br.com.ralronex.multitenant.context;

import static br.com.ralronex.multitenant.context.HeaderContextHolder.*;

import java.util.HashMap;
import java.util.Map;

public class HeaderContextExample {

    public static void main(String[] args) throws InterruptedException {
        Map<String, String> headers = new HashMap<>();
        for (String arg : args) {
            // The split limit of 2 keeps any later '=' inside the value.
            String[] pair = arg.split("=", 2);
            headers.put(pair[0], pair[1]);
        }
        setHeaders(headers);
        System.out.println("main: " + getRemoteAddress());
        Thread child = new Thread(() -> System.out.println("child: " + getRemoteAddress()));
        child.start();
        // Joining first makes the child print before resetHeaders clears the headers.
        child.join();
        resetHeaders();
        System.out.println("reset: \"" + getRemoteAddress() + "\"");
    }

}
