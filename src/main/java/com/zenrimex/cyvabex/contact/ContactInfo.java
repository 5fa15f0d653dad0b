package com.zenrimex.cyvabex.contact;

/**
 * One phone number of the system address book, as SystemContactReader reads it.
 */
public class ContactInfo {
    public long androidContactId;
    public String displayName;
    /** The number, formatted with the app's country code. */
    public String value;
}
