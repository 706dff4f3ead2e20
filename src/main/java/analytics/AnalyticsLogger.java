/*
 * Logger that writes to Android Log under a fixed tag and drops any message above its configured
 * LogLevel. The message is formatted with String.format only after the level check passes, so
 * disabled calls cost no formatting.
 */
package analytics;

import android.util.Log;

import com.segment.analytics.Analytics.LogLevel;

public final class AnalyticsLogger
{
    private final String tag;
    public final LogLevel level;

    public AnalyticsLogger(String tag, LogLevel level)
    {
        this.tag = tag;
        this.level = level;
    }

    private boolean isEnabled(LogLevel level)
    {
        // A message passes when the configured level's ordinal is at or above the message level's
        // ordinal, so a level declared later in the enum includes every earlier one.
        return this.level.ordinal() >= level.ordinal();
    }

    public static AnalyticsLogger forTag(LogLevel level)
    {
        return new AnalyticsLogger("Analytics", level);
    }

    public void debug(String message, Object... params)
    {
        if(isEnabled(LogLevel.DEBUG))
        {
            Log.d(tag, String.format(message, params));
        }
    }

    public void error(Throwable e, String message, Object... params)
    {
        // Errors are gated by INFO, not by a separate error level, so any logger that prints info
        // also prints errors with their stack trace.
        if(isEnabled(LogLevel.INFO))
        {
            Log.e(tag, String.format(message, params), e);
        }
    }

    public void info(String message, Object... params)
    {
        if(isEnabled(LogLevel.INFO))
        {
            Log.i(tag, String.format(message, params));
        }
    }

    public AnalyticsLogger subTag(String tag)
    {
        // The prefix is always "Analytics-" plus the argument and ignores this logger's own tag,
        // so subTag("Cart") gives "Analytics-Cart" even when called on a sub-tagged logger.
        return new AnalyticsLogger("Analytics-" + tag, level);
    }

    public void verbose(String message, Object... params)
    {
        if(isEnabled(LogLevel.VERBOSE))
        {
            Log.v(tag, String.format(message, params));
        }
    }
}
