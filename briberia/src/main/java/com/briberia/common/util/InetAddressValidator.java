package com.briberia.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

/**
 * <p><b>InetAddress</b> validation and conversion routines (<code>java.net.InetAddress</code>).</p>
 *
 * <p>This class provides methods to validate a candidate IP address.
 *
 * A shared instance can be retrieved via the <code>getInstance()</code> method.</p>
 */
public class InetAddressValidator {

    private static final InetAddressValidator VALIDATOR = new InetAddressValidator();

    /** IPv4 address pattern. */
    private static Pattern ipPattern = Pattern.compile("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b");


    /**
     * <p>Return the shared instance of this validator.</p>
     *
     * @return A shared instance of the InetAddressValidator.
     */
    public static InetAddressValidator getInstance() {
        return VALIDATOR;
    }

    /**
     * <p>Checks if the specified string is a valid IPV4 address.</p>
     * @param inetAddress The String value to validate.
     *
     * @return <code>true</code> if the string validates as a valid address, otherwise <code>false</code>.
     */
    public boolean isValid(String inetAddress) {
        if (inetAddress == null) {
            return false;
        }

        // matches() requires the whole string to be an address. Each octet must be 0-255 and may
        // carry leading zeros, such as 010.
        return ipPattern.matcher(inetAddress).matches();
    }

    /**
     * <p>Validates/converts an IPV4 address.  Returns the converted <code>InetAddress</code>
     * value if valid, or a <code>null</code> if invalid.</p>
     * @param inetAddress The String value to validate.
     *
     * @return The converted IPV4 address or <code>null</code> if invalid.
     */
    public InetAddress validate(String inetAddress) {
        // This stays null for null or non-matching input.
        InetAddress ip = null;
        if (isValid(inetAddress)) {
            try {
                // For a literal address, getByName parses it without a name lookup.
                ip =  InetAddress.getByName(inetAddress);
           } catch(UnknownHostException e) {
                 // isValid() check above prevents this.
            }
        }
        return ip;
    }

    /**
     * <p>Checks if the <code>InetAddress</code> is in the range specified by the max value.</p>
     *
     * @param value The <code>InetAddress</code> to check.
     * @param max The maximum value allowed for the address.
     * @return <code>true</code> if the value is less than or equal to the maximum, otherwise <code>false</code>.
     */
    public boolean maxValue(InetAddress value, InetAddress max) {
        return ipToLong(value) <= ipToLong(max);
    }

    /**
     * <p>Checks if the <code>InetAddress</code> is in the range specified by the min value.</p>
     *
     * @param value The <code>InetAddress</code> to check.
     * @param min The minimum value allowed for the address.
     * @return <code>true</code> if the value is greater than or equal to the minimum, otherwise <code>false</code>.
     */
    public boolean minValue(InetAddress value, InetAddress min) {
        return ipToLong(value) >= ipToLong(min);
    }

    /**
     * <p>Checks if the <code>InetAddress</code> is in the specified range.</p>
     *
     * @param value The <code>InetAddress</code> to check.
     * @param min The minimum value allowed for the address.
     * @param max The maximum value allowed for the address.
     * @return <code>true</code> if the value is within the bounds.
     */
    public boolean isInRange(InetAddress value, InetAddress min, InetAddress max) {
        // Both bounds are inclusive, and when min is above max the result is always false.
        return (minValue(value,min) && maxValue(value,max));
    }


    protected static long ipToLong(InetAddress inetAddress) {
        long result = 0;

        byte[] bytes = inetAddress.getAddress();

        // Masking stops sign extension, since byte 192 is stored as -64.
        long octet1 = bytes[0] & 0xFF;
        octet1 <<= 24;

        long octet2 = bytes[1] & 0xFF;
        octet2 <<= 16;

        long octet3 = bytes[2] & 0xFF;
        octet3 <<= 8;

        long octet4 = bytes[3] & 0xFF;

        result = octet1 | octet2 | octet3 | octet4;

        return result;
    }
}
