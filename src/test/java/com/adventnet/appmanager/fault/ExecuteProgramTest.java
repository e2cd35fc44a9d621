/*
 * Tests the program filter action by calling runAction on a fresh alert, with the action set up
 * through the same properties its configuration supplies. The first test shows the alert's entity
 * reaching the command and the command's stdout and stderr being appended to the message. The
 * other tests cover an empty command, a timeout, a timeout while a child process keeps the output
 * open, two alerts sharing one action, and a timeout value that is not a number.
 */
package com.adventnet.appmanager.fault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adventnet.nms.alertdb.Alert;
import java.util.Properties;
import org.junit.jupiter.api.Test;

/**
 * The program filter action on an alert: the alert's values in the command, its output and
 * errors appended to the alert's message when asked, a command stopped at its timeout.
 */
class ExecuteProgramTest {

    /**
     * Each test builds its own alert, so changes that runAction makes to one message cannot leak
     * into another test. "Queue too long" is the base text that any appended output must follow.
     */
    private static Alert alert() {
        Alert a = new Alert();
        a.setEntity("10000500_900001");
        a.setSeverity(1);
        a.setMessage("Queue too long");
        return a;
    }

    /**
     * Every setting is passed as a string: the booleans become "true" or "false", and the timeout
     * stays text so that a value like "soon" can be tried.
     */
    private static ExecuteProgram action(String command, String timeout, boolean append, boolean errappend) {
        ExecuteProgram p = new ExecuteProgram();
        Properties props = new Properties();
        props.setProperty("name", "test");
        props.setProperty("command", command);
        props.setProperty("timeout", timeout);
        props.setProperty("append", String.valueOf(append));
        props.setProperty("errappend", String.valueOf(errappend));
        p.setProperties(props);
        return p;
    }

    @Test
    void outputAndErrorsOfTheCommandAreAppendedToTheMessage() throws Exception {
        java.nio.file.Path script = java.nio.file.Files.createTempFile("filteraction", ".sh");
        // The script prints its first argument after "for-" on stdout and "bad" on stderr, so both
        // streams can be told apart in the message.
        java.nio.file.Files.write(script, "echo for-$1\necho bad >&2\n".getBytes());
        Alert a = alert();
        // The same alert object comes back, changed in place, so the later checks read its
        // message.
        assertSame(a, action("sh " + script + " $entity", "10", true, true).runAction(a));
        assertTrue(a.getMessage().startsWith("Queue too long"), a.getMessage());
        assertTrue(a.getMessage().contains("for-10000500_900001"), a.getMessage());
        assertTrue(a.getMessage().contains("error --> bad"), a.getMessage());
    }

    @Test
    void emptyCommandAndTimeoutAreReportedInTheMessage() {
        Alert empty = alert();
        // A command of only a space counts as empty.
        action(" ", "10", true, false).runAction(empty);
        assertTrue(empty.getMessage().contains("Empty command specified"), empty.getMessage());

        Alert slow = alert();
        long start = System.currentTimeMillis();
        action("sleep 30", "1", true, false).runAction(slow);
        // The 20-second bound is well under the 30-second sleep, so passing shows the one-second
        // timeout stopped the command.
        assertTrue(System.currentTimeMillis() - start < 20000, "stopped at its timeout");
        assertTrue(slow.getMessage().contains("Timed out after1"), slow.getMessage());
    }

    @Test
    void timeoutIsReportedOnceWhileAChildStillHoldsTheOutput() throws Exception {
        java.nio.file.Path script = java.nio.file.Files.createTempFile("filteraction", ".sh");
        // The background sleep inherits the shell's output, and exec replaces the shell, so output
        // stays open after the timed-out process is stopped.
        java.nio.file.Files.write(script, "sleep 3 &\nexec sleep 30\n".getBytes());
        Alert a = alert();
        action("sh " + script, "1", true, false).runAction(a);
        // With limit -1, split keeps trailing empty pieces, so the piece count minus one is the
        // number of matches: one note gives two pieces, so 2 - 1 = 1.
        assertEquals(1, a.getMessage().split("Timed out after", -1).length - 1, a.getMessage());
    }

    @Test
    void eachAlertOfAnActionRunInTheBackgroundGetsItsOwnTimeout() throws Exception {
        // Append is false, yet the loop still waits for the timeout notes. It polls every 100 ms
        // for up to 10 seconds because runAction returns before the command ends.
        ExecuteProgram p = action("sleep 30", "1", false, false);
        Alert first = alert();
        Alert second = alert();
        p.runAction(first);
        p.runAction(second);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(first.getMessage().contains("Timed out") && second.getMessage().contains("Timed out"))) {
            Thread.sleep(100);
        }
        assertTrue(first.getMessage().contains("Timed out after1"), first.getMessage());
        // The second alert must carry exactly one note, not a second one from the first alert's
        // timer.
        assertEquals(1, second.getMessage().split("Timed out after", -1).length - 1, second.getMessage());
    }

    @Test
    void timeoutThatIsNoNumberLeavesTheAlertAsItWas() {
        Alert a = alert();
        // A timeout that is not a number leaves the message exactly as it was, with no command
        // output appended.
        action("touch /nonexistent-dir/x", "soon", true, true).runAction(a);
        assertEquals("Queue too long", a.getMessage());
    }
}
