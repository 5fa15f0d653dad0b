/*
 * Sends a create-or-edit request through the shared cloud API, filling in the own account's user
 * name, uid and dial code. Callers supply only the target number, uid, package, and boomerang type
 * and data.
 */
package com.zenrimex.cyvabex.net;

import com.zenrimex.cyvabex.UserIdHelper;
import com.zenrimex.cyvabex.db.WebCall;
import com.zenrimex.cyvabex.call2.CountryCodeUtil;
import com.cyvabex.cloud.lemon.MtcUeDb;

import io.reactivex.Flowable;

public class CyvaBexCloudUtils {

    public static Flowable<WebCall> createOrEditBoomerang(String phoneNumber, String uid, String appPackageName, String boomerangType, String boomerangData) {
        // The request runs only when the returned Flowable is subscribed, on Schedulers.io()
        // unless another scheduler is chosen.
        return CyvaBexCloudFactory.getApiSingleton().createOrEditBoomerang(
                MtcUeDb.Mtc_UeDbGetUserName(),
                UserIdHelper.getUid(),
                phoneNumber,
                uid,
                1,
                appPackageName,
                boomerangType,
                -1L,
                CountryCodeUtil.getDialCodeForNumber(MtcUeDb.Mtc_UeDbGetUserName()),
                boomerangData);
    }
}
