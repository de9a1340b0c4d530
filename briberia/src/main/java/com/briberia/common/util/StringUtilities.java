package com.briberia.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * String utility methods.
 * 
 * 
 */
public class StringUtilities {

    private static final Logger log = Logger.getLogger( StringUtilities.class );

    /**
     * Replaces bash-style variables with values in a Map; e.g;<br />
     * 
     * <pre>
     *   $(itemDisplayLabel) --> avm23Port10
     * </pre>
     * 
     * The keys are "itemDisplayLabel" and the values are replacement values.
     * 
     * @param uri a URI
     * @param properties the replacement values
     * @param utf8Encode true to use UTF-8 encoding
     * @return a URI with variables replaced
     */
    public static String replaceDollarVariables(String uri, Map properties, boolean utf8Encode) {

        // Matches $(name), where the name runs up to the first ')'. Text without a closing ')' is
        // left as it is.
        final Pattern PATTERN = Pattern.compile("\\$\\(([^\\)]*)\\)");
        final Matcher MATCHER = PATTERN.matcher(uri);
        final StringBuffer PATCHED_URI = new StringBuffer();
        
        while (MATCHER.find()) {
            String propertyName = MATCHER.group(1);
            Object propertyValue = properties.get(propertyName);
            // A key missing from properties, or mapped to null, is replaced by nothing rather than
            // left in place.
            String replacement = (propertyValue == null) ? "" : propertyValue.toString();
            if (utf8Encode && replacement != null) {
                try {
                    // Form-style encoding, so a space becomes '+' and '/' becomes "%2F".
                    replacement = URLEncoder.encode(replacement, "UTF-8");
                } catch (UnsupportedEncodingException xcpt) {
                    // If encoding fails, the raw value is substituted.
                    log.error("replaceDollarVariables - UTF-8 encoding not found!", xcpt);
                }
            }
            // quoteReplacement keeps '$' and '\' in values literal; otherwise appendReplacement
            // would read them as group references.
            MATCHER.appendReplacement(PATCHED_URI, Matcher.quoteReplacement(replacement));
        }
        MATCHER.appendTail(PATCHED_URI);
        
        return PATCHED_URI.toString();
    }
    
    /**
     * Creates a binary string of a long value in groups.
     * 
     * @param value
     * @param run
     *            the number of characters in each group
     * @param len
     *            the minimum width of the string
     * @return
     */
    public static String toBinaryString(long value, int run, int len) {
        // Get string, leftpad with zeros
        final String BITS = Long.toBinaryString(value);
        final StringBuffer bin = new StringBuffer();
        // Falls back to the plain bits, unpadded and ungrouped, when they are wider than len or
        // when run or len is not positive. A negative value always yields 64 bits.
        if (BITS.length() > len || run <= 0 || len <= 0)
            return BITS;

        final String ZERO64 = "0000000000000000000000000000000000000000000000000000000000000000";
        // Takes len - BITS.length() zeros from the front. For example, value 5 ("101") with len 8
        // gives "00000101". A len above 64 makes the substring index negative and throws.
        final String buf = ZERO64.substring(64 - len + BITS.length()) + BITS;

        // Get run-size substrings, separated by spaces
        final int BUFLEN = buf.length();
        bin.append(buf.substring(0, Math.min(run, BUFLEN)));
        // Groups are cut from the left, so a short group can only be the last one. For example,
        // "00000101" with run 4 gives "0000 0101", and "000101" with run 4 gives "0001 01".
        for (int i = run; i < BUFLEN; i += run) {
            bin.append(' ');
            bin.append(buf.substring(i, Math.min(i + run, BUFLEN)));
        }
        return bin.toString();
    }
    
    
    /**
     * Natural ordering: when both strings share the same text before their first digit, the
     * numbers are compared by value, so "item2" sorts before "item10". Otherwise the
     * default-locale collator decides.
     */
    public static Comparator SMART_COMPARATOR = new Comparator() {

        public Collator collator = Collator.getInstance();

        /**
         * Returns the index of the first digit in the String, or String.length() if none is found.
         */
        public int findPrefix(String s) {
            int length = s.length();
            for (int i = 0; i < length; i++) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    return i;
                }
            }
            return length;
        }

        /**
         * Reads an integer from the given position of the String.
         */
        public long readNumber(String s, int offset) {
            long value = 0;
            do {
                char c = s.charAt(offset);
                if (Character.isDigit(c)) {
                    value *= 10;
                    value += (c - '0');
                    offset++;
                } else {
                    break;
                }
            } while (offset < s.length());
            return value;
        }

        public int compare(String s1, String s2) {
            int prefix1 = findPrefix(s1);
            int prefix2 = findPrefix(s2);
            // The numeric path needs both strings to contain a digit and to have identical text
            // before it. Anything else is collated whole.
            if (prefix1 < s1.length() && prefix2 < s2.length() && s1.substring(0, prefix1).equals(s2.substring(0, prefix2))
                    && Character.isDigit(s1.charAt(prefix1)) && Character.isDigit(s2.charAt(prefix2))) {
                long i = readNumber(s1, prefix1);
                long j = readNumber(s2, prefix2);
                if (i != j) {
                    return (i < j) ? -1 : +1;
                }
                int numberLength = String.valueOf(i).length();
                // prefix1 serves for both strings, because equal prefixes mean prefix1 == prefix2.
                int offset = prefix1 + numberLength;
                // The rest is compared the same way. For example, "v1.10" vs "v1.9" ties on 1,
                // then ".10" vs ".9" compares 10 > 9.
                return compare(s1.substring(offset), s2.substring(offset));
            } else {
                return collator.compare(s1, s2);
            }
        }

        public int compare(Object o1, Object o2) {
            // Nulls sort after all non-null values.
            if (o1 == null) {
                if (o2 == null) {
                    return 0;
                } else {
                    return +1;
                }
            } else if (o2 == null) {
                return -1;
            } else {
                return compare(o1.toString(), o2.toString());
            }
        }

    };

    /**
     * Convenience method for converting an integer into a hex string beginning with "0x".
     * 
     * @param num
     * @return
     */
    public static String toHexStringX(int num) {
        // Uppercase, padded to at least 4 digits. For example, 255 gives "0x00FF". Larger values
        // are never cut, and a negative int gives 8 digits.
        String x = Integer.toHexString(num).toUpperCase();
        int len = x.length();
        if (len == 1) {
            x = "000" + x;
        }
        else if (len ==2) {
            x = "00" + x;
        }
        else if (len == 3) {
            x = "0" + x;
        }
        return "0x" + x;
    }
    
    /**
     * Convenience method for converting an integer into a hex string appended with "H".
     * 
     * @param num
     * @return
     */
    public static String toHexStringH(int num) {
        // Same padding as toHexStringX, with a suffix instead. For example, 255 gives "00FFH".
        String x = Integer.toHexString(num).toUpperCase();
        int len = x.length();
        if (len == 1) {
            x = "000" + x;
        }
        else if (len ==2) {
            x = "00" + x;
        }
        else if (len == 3) {
            x = "0" + x;
        }
        return x + "H";
    }

    /**
     * Derives a field name from an accessor method name.
     * 
     * @param methodName - the method name
     * @return an uncapitalized field name without "get", "set", "is"
     */
    public static String getFieldNameFromMethodName(String methodName) {
        
        String fieldName = null;
        
        if (methodName != null) {
            // "is" is tested before "get"/"set". A name that is exactly the prefix yields null.
            // For example, "isActive" gives "active", and "getURL" gives "uRL", since only the
            // first character is lowered.
            if (methodName.startsWith("is") && methodName.length() > 2) {
                fieldName = StringUtils.uncapitalize(methodName.substring(2));
            } else  if ((methodName.startsWith("set") || methodName.startsWith("get")) && methodName.length() > 3) {
                fieldName = StringUtils.uncapitalize(methodName.substring(3));
            }
        }
        
        // Null for a null name or one with no accessor prefix.
        return fieldName;
        
    }
}
