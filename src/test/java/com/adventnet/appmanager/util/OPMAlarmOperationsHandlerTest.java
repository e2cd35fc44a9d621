/*
 * Starts the back end once for the class, subscribes an Observer to the MGActionNotifier
 * singleton, and sends two alarm changes from requests of different users while holding the
 * notifier's monitor. It then polls until two user names have arrived and checks that each change
 * carried its own user.
 */
package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.adventnet.nms.startnms.BackEnd;
import java.lang.reflect.Proxy;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Alarm changes forwarded to the listeners of MGActionNotifier, on the running back end.
 */
class OPMAlarmOperationsHandlerTest {

    @BeforeAll
    static void start() throws Exception {
        BackEnd.start();
    }

    @AfterAll
    static void stop() throws Exception {
        BackEnd.stop();
    }

    /**
     * A request proxy that answers getUserPrincipal with the given user and getCookies with an
     * empty array; every other method returns null.
     */
    private static HttpServletRequest request(String user) {
        Principal principal = () -> user;
        return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class<?>[] {HttpServletRequest.class},
                (proxy, method, args) -> method.getName().equals("getUserPrincipal") ? principal
                        : method.getName().equals("getCookies") ? new Cookie[0] : null);
    }

    @Test
    void twoChangesHandledTogetherEachReachTheListenersWithTheirOwnUser() throws Exception {
        MGActionNotifier notifier = MGActionNotifier.getInstance();
        List<Object> users = Collections.synchronizedList(new ArrayList<>());
        Observer listener = (o, arg) -> users.add(((Hashtable<?, ?>) arg).get("userName"));
        notifier.addObserver(listener);
        try {
            // while a notification is under way, both changes come in
            synchronized (notifier) {
                // Both calls run while this thread holds the notifier's monitor, so any code
                // synchronized on the notifier has to wait until both changes are in.
                new OPMAlarmOperationsHandler().doAlertChangesInOPM(request("opmfirst"), "10009700_1", "Updated");
                new OPMAlarmOperationsHandler().doAlertChangesInOPM(request("opmsecond"), "10009700_1", "Updated");
            }
            // Waits at most 100 rounds of 100 ms, about ten seconds, for both deliveries;
            // comparing as a set ignores their order.
            for (int i = 0; i < 100 && users.size() < 2; i++) {
                Thread.sleep(100);
            }
            assertEquals(Set.of("opmfirst", "opmsecond"), new TreeSet<Object>(users));
        } finally {
            // Removing the listener in finally keeps it off the shared singleton for the tests
            // after this one.
            notifier.deleteObserver(listener);
        }
    }
}
