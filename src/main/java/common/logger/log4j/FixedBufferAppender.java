/*
 * A log4j appender that keeps recent formatted log output in memory for display. Every event goes
 * into one bounded list, and events at WARN or above also go into a second. Each formatted line
 * and each stack-trace line is cut to 300 characters before it is stored. The getLatent methods
 * join a list's entries into one string. close empties and drops both lists, so later reads return
 * empty.
 */
package common.logger.log4j;

import com.renvotro.env.JVM;

import java.util.Iterator;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

public class FixedBufferAppender extends AppenderSkeleton {
	private LimitTailSizeList allLog;
	private LimitTailSizeList warnLog;

	/**
	 * Creates a new instance of FixedBufferAppender
	 */
	public FixedBufferAppender(PatternLayout layOut, int size) {
		this.layout = layOut;
		allLog = new LimitTailSizeList(size);
		warnLog = new LimitTailSizeList(size);
	}

	protected void append(LoggingEvent event) {
		String log = this.layout.format(event);
		String truncLog = truncateForUIshow(log);
		this.allLog.add(truncLog);

		boolean greaterOrEqualWarn = event.getLevel().isGreaterOrEqual(Level.WARN);
		if (greaterOrEqualWarn)
			this.warnLog.add(truncLog);
		// throwableInformation != null: the throwableStrRep
		String[] s = event.getThrowableStrRep();
		// Stack-trace lines go into both lists whatever the event's level. Every line after the
		// first is prefixed with a line separator, and the last line also gets a trailing one, so
		// the trace reads as separate lines.
		if (s != null) {
			int len = s.length;
			for (int i = 0; i < len; i++) {
				String stackEle = s[i];
				if (i == len - 1)
					stackEle = stackEle + JVM.LINE_SEPERATOR;
				String errStackLine = (i != 0 ? JVM.LINE_SEPERATOR : "") + stackEle;
				String truncS = truncateForUIshow(errStackLine);
				this.allLog.add(truncS);
				this.warnLog.add(truncS);
			}
		}

	}

	private String truncateForUIshow(String longStr) {
		// Keeps only characters 0 to 299, so a 450-character line loses its last 150.
		return longStr.length() > 300 ? longStr.substring(0, 300) : longStr;
	}

	public synchronized String getLatentLog() {
		if (this.allLog == null)
			return "";
		StringBuffer sb = new StringBuffer(100000);
		for (Iterator iterator = this.allLog.iterator(); iterator.hasNext();) {
			String log = (String) iterator.next();
			sb.append(log);
		}
		return new String(sb);
	}

	public synchronized String getLatentWarnLog() {
		if (this.warnLog == null)
			return "";
		StringBuffer sb = new StringBuffer(100000);
		for (Iterator iterator = this.warnLog.iterator(); iterator.hasNext();) {
			String log = (String) iterator.next();
			sb.append(log);
		}
		return new String(sb);
	}

	public synchronized void close() {
		allLog.clear();
		warnLog.clear();
		// With the lists set to null, the getters return empty instead of failing.
		allLog = null;
		warnLog = null;
		closed = true;
	}

	public boolean requiresLayout() {
		return true;
	}

}
