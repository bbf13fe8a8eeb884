/*
 * Process-wide registry held in static Hashtables: boolean flags, string values and aliases, plus
 * a global enabled switch. All state is static, so every caller shares it. Flag lookups try the
 * exact key first and then a case-insensitive match, found by scanning the flag keys. isDisabled
 * lets a stored string value override the flag, and otherwise, while the registry is enabled,
 * treats a key as disabled when its flag is not true.
 */
package obnotia.administration.renderers;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertyRegistry {
    public final static String EMPTY_C = "";
    public final static String EMPTY_B = "";
    public final static String EMPTY_A = "";
    static Hashtable flags = new Hashtable();
    static Hashtable aliases = new Hashtable();
    static Hashtable stringValues = new Hashtable();
    static boolean enabled = false;

    public static boolean getEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean aEnabled) {
        enabled = aEnabled;
    }

    /**
     * Returns the first flag key that equals aName ignoring case, or aName itself when nothing
     * matches or the scan throws. With RenderFlags.flag set, it returns the first key enumerated
     * without comparing. Example: with "Bold" stored, findKeyIgnoreCase("BOLD") returns "Bold".
     */
    public static String findKeyIgnoreCase(String aName) {
        final boolean aFlag = RenderFlags.flag;
        String key;
        try {
            final Enumeration keys = flags.keys();
            do {
                if (!keys.hasMoreElements()) {
                    // No key matched, so the name passed in is returned unchanged.
                    return aName;
                }

                key = (String) keys.nextElement();
                if (aFlag) return key;
                if (key.equalsIgnoreCase(aName)) {
                    break;
                }
            } while (!aFlag);
        } catch (Throwable err) {
            return aName;
        }
        return key;
    }

    /**
     * Reports whether any flag is stored under the key, checking the exact key first and then the
     * case-insensitive match. The stored value is not checked, so a flag put as false still
     * counts.
     */
    public static boolean hasFlag(String aKey) {
        final boolean aFlag2 = RenderFlags.flag;
        try {
            Boolean aRes = (Boolean) flags.get(aKey);
            if (aRes != null) {
                return true;
            }
            final String sKey = findKeyIgnoreCase(aKey);
            if (!aFlag2) {
                // With RenderFlags.flag set, the case-insensitive lookup is skipped and only the
                // exact key counts.
                aRes = sKey != null ? (Boolean) flags.get(sKey) : aRes;
            }

            if (aRes != null) {
                return true;
            }
        } catch (Throwable err) {
            // Any exception, such as Hashtable.get rejecting a null key, reports false.
            return false;
        }
        return false;
    }

    /**
     * Returns the stored flag value, trying the exact key first and then the case-insensitive
     * match. Returns false when neither key has a stored value.
     */
    public static boolean getFlag(String aKey) {
        final boolean aFlag = RenderFlags.flag;
        Boolean aRes = (Boolean) flags.get(aKey);
        final String sKey = findKeyIgnoreCase(aKey);
        if (!aFlag) {
            if (aRes == null && sKey != null) {
                aRes = (Boolean) flags.get(sKey);
            }
            if (aRes == null) {
                return false;
            }
        }
        return aRes;
    }

    /**
     * Decides whether a key is disabled. A stored string value equal to one of two fixed constants
     * forces true or false. Otherwise the answer is the inverse of getFlag while the registry is
     * enabled, and false while it is not.
     */
    public static boolean isDisabled(String aKey) {
        final boolean aFlag = RenderFlags.flag;
        final String aValue = (String) stringValues.get(aKey);
        if (aFlag) {
            return aValue.equals(decode(""));
        }
        if (aValue != null) {
            if (aValue.equals(decode(""))) {
                return true;
            }
            if (aValue.equals(decode(""))) {
                return false;
            }
        }
        // Example: with setEnabled(true), putFlag("x", false) and no string value stored for "x",
        // isDisabled("x") returns true. With the registry not enabled, it returns false.
        if (getEnabled()) {
            return !getFlag(aKey);
        }
        return false;
    }

    public static void putFlag(String aKey, boolean aVal) {
        // The boolean is boxed before storing, and a later put under the same key replaces the
        // earlier value.
        flags.put(aKey, new Boolean(aVal));
    }

    public static void putStringValue(String aKey, String aVal) {
        stringValues.put(aKey, aVal);
    }

    public static void putAlias(String aKey, String aVal) {
        aliases.put(aKey, aVal);
    }

    public static Hashtable getFlags() {
        // The live table itself is returned, so changes made through it are seen by every lookup
        // in this class.
        return flags;
    }

    public static Hashtable getStringValues() {
        return stringValues;
    }

    static Hashtable getAliases() {
        return aliases;
    }

    // XOR-decodes an embedded string constant
    private static String decode(String aEncoded) {
        char[] chars = aEncoded.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            // Each char is XORed with the key entry at index i mod 5, so the five-entry key
            // repeats along the string.
            chars[i] = (char) (chars[i] ^ aDecodeOffsets2[i % 5]);
            i++;
        }
        return new String(chars);
    }

    private static final int[] aDecodeOffsets2 = {63, 110, 39, 1, 73};
}
