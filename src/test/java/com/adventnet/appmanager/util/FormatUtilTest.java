package com.adventnet.appmanager.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.NumberFormat;
import org.junit.jupiter.api.Test;

/**
 * The text rules of alert messages (the summary an action sends, names cut for display) and the
 * number forms of reports, which share one formatter.
 */
class FormatUtilTest {

    @Test
    void alertSummaryDropsMarkupAndStopsAtTheFirstSentence() {
        assertEquals("Health of db1 is critical",
                FormatUtil.getTruncatedAlertMessage("Health of db1 is critical.<br> Root cause: <ol><li>CPU 95%</li></ol>"));
        // a sentence end past the limit does not count: the text is cut at the limit
        assertEquals("x".repeat(55), FormatUtil.getTruncatedAlertMessage("x".repeat(60) + ". rest"));
        assertEquals("Disk C: full", FormatUtil.getTruncatedAlertMessage("Disk C: full"));
    }

    @Test
    void replacementStartsAtTheGivenIndexAndNeverOverlaps() {
        assertEquals("a-b+c", FormatUtil.replaceStringBySpecifiedString("a-b-c", "-", "+", 2));
        assertEquals("ba", FormatUtil.replaceStringBySpecifiedString("aaa", "aa", "b", 0));
        assertEquals("abc", FormatUtil.replaceStringBySpecifiedString("abc", "<br>", "", 0));
    }

    @Test
    void trimmedTextKeepsTheLimitWithTheEllipsis() {
        assertEquals("abc...", FormatUtil.getTrimmedText("abcdefghij", 6));
        assertEquals("abc", FormatUtil.getTrimmedText("abc", 6));
        assertEquals("abcd...jkl", FormatUtil.getformatedText("abcdefghijkl", 8, 3));
    }

    @Test
    void byteConversionsLeaveWholeNumbersToFormatNumber() {
        NumberFormat twoPlaces = NumberFormat.getInstance();
        twoPlaces.setMinimumFractionDigits(1);
        twoPlaces.setMaximumFractionDigits(2);
        String whole = NumberFormat.getInstance().format(1234567L);

        assertEquals(twoPlaces.format(1.5), FormatUtil.formatBytesToKB("1536"));
        assertEquals(whole, FormatUtil.formatNumber(1234567L));
        // a value that is no number comes back as it is and leaves the formatter as it was
        assertEquals("N/A", FormatUtil.formatBytesToMB("N/A"));
        assertEquals(whole, FormatUtil.formatNumber(1234567L));
    }

    @Test
    void wholeNumbersStayWholeWhileAnotherThreadConvertsBytes() throws Exception {
        String whole = NumberFormat.getInstance().format(1234567L);
        Thread other = new Thread(() -> {
            for (int i = 0; i < 20000; i++) {
                FormatUtil.formatBytesToKB("1536");
            }
        });
        other.start();
        try {
            while (other.isAlive()) {
                assertEquals(whole, FormatUtil.formatNumber(1234567L));
            }
        } finally {
            other.join();
        }
    }
}
