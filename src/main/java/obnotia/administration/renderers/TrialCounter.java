/*
 * Counts down a 30-day evaluation period, with the start time kept in the user-root Preferences,
 * and exposes the whole days left through getDaysLeft. The first run stores the current time and
 * keeps 30 days. Later runs subtract the elapsed time and print the days remaining. Past the
 * period, or when the stored time is later than now, it sets daysLeft to 0 and exits with status
 * 1. Any exception is swallowed, leaving the default of 30.
 */
package obnotia.administration.renderers;

import java.util.prefs.Preferences;

public class TrialCounter {
    int daysLeft;
    public TrialCounter() {
        final boolean aFlag = RenderFlags.flag;
        daysLeft = 30;
        try {
            // One day is 86,400,000 ms, so the 30-day period is 2,592,000,000 ms.
            final long aDay = 1000L * 60L * 60L * 24L;
            final long aInstallTime = 30L * aDay;
            final Preferences prefRoot = Preferences.userRoot();
            final String aInstallDateProp = decode("");
            final long aCurrentTime = System.currentTimeMillis();

            long aDate;
            long aTimeDiff;
            String aDaysLeft;

            // A stored value of 0 is the default when nothing is stored, and the code takes it as
            // a first run.
            aDate = prefRoot.getLong(aInstallDateProp, 0);

            int compare = aDate<0 ? -1 : (aDate==0 ? 0 : 1);
            // With RenderFlags.flag set, the JVM exits at once with -1, 0 or 1, by the sign of the
            // stored time.
            if (aFlag) {
                System.exit(compare);
                return;
            }
            if (compare == 0) {
                // first run: store the install date and grant the full period
                prefRoot.putLong(aInstallDateProp, aCurrentTime);
                final int i = (int) (aInstallTime / aDay);
                daysLeft = i;
                aDaysLeft = decode("") + aInstallTime / aDay + decode("");
                System.out.println(aDaysLeft);
                return;
            }

            // Milliseconds since the stored start time; negative if the clock is now earlier than
            // that time.
            aTimeDiff = aCurrentTime - aDate;

            // period exceeded, or the stored date lies in the future
            if (aTimeDiff > aInstallTime || aDate > aCurrentTime) {
                aDaysLeft = decode("");
                System.out.println(aDaysLeft);
                daysLeft = 0;
                System.exit(1);
                return;
            }

            // Integer division rounds down: after 29.2 days, 0.8 days remain and daysLeft becomes
            // 0 without exiting.
            daysLeft = (int)((aInstallTime - aTimeDiff) / aDay);
            System.out.println(decode("")+(aInstallTime - aTimeDiff) / aDay + decode(""));
        } catch (Throwable ignored) {
        }
    }
    public int getDaysLeft() {
        return daysLeft;
    }

    // XOR-decodes an embedded string constant
    private static String decode(String aEncoded) {
        char[] chars = aEncoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            chars[i] = (char) (chars[i] ^ aDecodeOffsets2[i % 5]);
            i++;
        }
        return new String(chars);
    }

    private static final int[] aDecodeOffsets2 = {92, 56, 90, 12, 41};
}
