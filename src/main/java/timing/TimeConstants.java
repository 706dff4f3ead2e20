/*
 * Holds DEFAULT_UNIT, a shared TimeUnit constant set to hours.
 */
package timing;

import java.util.concurrent.TimeUnit;

public class TimeConstants
{
    public static final TimeUnit DEFAULT_UNIT = TimeUnit.HOURS;
}
