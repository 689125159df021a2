package com.talvitix.android.know.global;

/**
 * Only the type of an unused field in MainActivity; nothing constructs it.
 */
public class ImportMacAddressEmbedded {
}
