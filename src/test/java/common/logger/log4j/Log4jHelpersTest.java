/*
 * Tests the size-limited list, the fixed-size log buffer appender and its warning log, and message
 * lookup with named parameters.
 */
package common.logger.log4j;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.junit.Test;

public class Log4jHelpersTest {

	@Test
	public void limitTailSizeListKeepsTheNewest() {
		LimitTailSizeList list = new LimitTailSizeList(3);
		for (int i = 1; i <= 5; i++)
			list.add("aa" + i);
		// With capacity 3, adding five items drops the two oldest.
		assertEquals(Arrays.asList("aa3", "aa4", "aa5"), list);
	}

	@Test
	public void fixedBufferAppenderKeepsLastEntriesAndWarnings() {
		String n = System.getProperty("line.separator");
		// The buffer holds at most 3 entries, each formatted as level, message and line separator.
		FixedBufferAppender appender = new FixedBufferAppender(new PatternLayout("%p %m%n"), 3);
		Logger logger = Logger.getLogger("Log4jHelpersTest");
		logger.setAdditivity(false);
		logger.addAppender(appender);
		logger.info("one");
		logger.warn("two");
		assertEquals("INFO one" + n + "WARN two" + n, appender.getLatentLog());
		assertEquals("WARN two" + n, appender.getLatentWarnLog());

		// An INFO event with a throwable adds its stack trace to the warning log but not its
		// message.
		logger.info("three", new IllegalStateException("boom"));
		String warn = appender.getLatentWarnLog();
		assertFalse(warn.contains("three"));
		assertTrue(warn.contains("\tat "));
		assertTrue(warn.endsWith(n));

		logger.error(StringUtils.repeat("x", 400));
		logger.error("e1");
		logger.error("e2");
		// Only the last 3 entries remain. The 400-character error is cut to 300 characters in
		// total ("ERROR " plus 294 x's) and loses its line separator.
		assertEquals("ERROR " + StringUtils.repeat("x", 294) + "ERROR e1" + n + "ERROR e2" + n, appender.getLatentLog());

		// After close, both logs read empty and later events are not recorded.
		appender.close();
		logger.info("after close");
		assertEquals("", appender.getLatentLog());
		assertEquals("", appender.getLatentWarnLog());
	}

	@Test
	public void getMessageFillsParameters() {
		// The message for the key is filled in from the map by parameter name, and an unknown key
		// gives an empty string.
		assertEquals("order 7 not found",
				ExceptionUtils.getMessage("sys.error.notFound", Collections.singletonMap("name", "order 7")));
		assertEquals("", ExceptionUtils.getMessage("no.such.key"));
	}
}
