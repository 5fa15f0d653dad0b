/*
 * Uid mapper passed to UidManager.findUids during sync. It returns each input unchanged, so the
 * lookup keys are the phone URIs exactly as Contact.getPhoneUri builds them.
 */
package com.zenrimex.cyvabex.contact;

import com.zenrimex.cyvabex.friend.UidMapper;

/*
 * Identity mapping: the value is used as is.
 */
final class ContactNormalizer implements UidMapper<String> {

    private static final ContactNormalizer INSTANCE = new ContactNormalizer();

    public static UidMapper<String> getInstance() {
        return INSTANCE;
    }

    private ContactNormalizer() {
    }

    @Override
    public final String toUid(String t) {
        return t;
    }

}
