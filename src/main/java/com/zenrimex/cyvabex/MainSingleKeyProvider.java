/*
 * A stateless UidMapper, shared through getInstance, that maps a model to its uid by reading
 * RecommendContact.getUid.
 */
package com.zenrimex.cyvabex;

import com.zenrimex.cyvabex.data2.RecommendContact;
import com.zenrimex.cyvabex.friend.UidMapper;

final class MainSingleKeyProvider implements UidMapper {
    
    private static final MainSingleKeyProvider INSTANCE = new MainSingleKeyProvider();

    @Override
    public final String toUid(Object model) {
        // The cast throws ClassCastException for any model that is not a RecommendContact.
        return ((RecommendContact) model).getUid();
    }

    private MainSingleKeyProvider() {
    }

    public static UidMapper getInstance() {
        return INSTANCE;
    }
}
