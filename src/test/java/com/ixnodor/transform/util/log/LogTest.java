/*
 * Checks that the level set on a Log wrapper decides which calls reach the log4j logger of the
 * same name. A collecting appender on that logger records each event that gets through, and the
 * test compares the whole list at the end.
 */
package com.ixnodor.transform.util.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class LogTest {

    /**
     * Appender that keeps one string per event, made of level, rendered message and " +trace" when
     * a throwable is attached; requiresLayout returns false so log4j runs it without a layout.
     */
    static class Collector extends AppenderSkeleton {
        final List<String> lines = new ArrayList<String>();

        protected void append(LoggingEvent event) {
            lines.add(event.getLevel() + " " + event.getRenderedMessage()
                    + (event.getThrowableInformation() != null ? " +trace" : ""));
        }

        public void close() {
        }

        public boolean requiresLayout() {
            return false;
        }
    }

    @Test
    public void levelSetOnTheLogFiltersWhatReachesLog4j() {
        Collector collector = new Collector();
        Logger.getLogger("test.log.levels").addAppender(collector);
        Log log = LogFactory.getLog("test.log.levels");
        // At WARN, the info and debug calls below are dropped while the error-level ones pass.
        log.setLevel(Log.WARN);

        log.info("dropped");
        log.debugFormatted("dropped {0}", new Object[] { "too" });
        // The level is looked up from its lower-case name; the expected output shows it maps to
        // ERROR.
        log.log("by level", Log.LogLevel.toLogLevel("error"), null);
        // Expected at ERROR with the exception's toString after "Unexpected error: ", and with the
        // throwable attached, which gives the +trace marker.
        log.unexpectedError(new IllegalStateException("boom"));
        log.setLevel(Log.INFO);
        // Back at INFO the formatted call passes, with {0} and {1} filled from the array in order.
        log.infoFormatted("{0} of {1}", new Object[] { "one", "two" });

        assertEquals("[ERROR by level, ERROR Unexpected error: java.lang.IllegalStateException: boom +trace, INFO one of two]",
                collector.lines.toString());
    }
}
