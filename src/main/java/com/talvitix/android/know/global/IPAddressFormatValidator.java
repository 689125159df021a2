package com.talvitix.android.know.global;

import java.util.regex.Pattern;

/**
 * Checks an IPv4 address typed by the user: four dot-separated decimal parts, each 0-255, written
 * without leading zeros.
 */
public class IPAddressFormatValidator {

    private static final String PART = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";
    private static final Pattern IPADDRESS_PATTERN = Pattern.compile("^" + PART + "(\\." + PART + "){3}$");

    public boolean isValidIP(String ip) {
        return IPADDRESS_PATTERN.matcher(ip).matches();
    }
}
