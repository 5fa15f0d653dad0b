// Stand-in for the cloud and media SDK (not served, native only); see README.
package com.cyvabex.cloud.lemon;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** User ids and URIs. A URI is "type:id"; uids are made by the service as 9999_ and ten digits. */
public final class MtcUser {
    private static final List<String> TYPES = Arrays.asList("", "username", "email", "phone", "uid", "facebook");
    private static final Pattern UID = Pattern.compile("9999_\\d{10}");

    static String typeName(int idType) {
        return idType > 0 && idType < TYPES.size() ? TYPES.get(idType) : null;
    }

    public static String Mtc_UserFormUri(int idType, String id) {
        return idType > 0 && idType < TYPES.size() && id != null ? TYPES.get(idType) + ":" + id : null;
    }

    public static String Mtc_UserFormUriX(String type, String id) {
        return Mtc_UserFormUri(type == null ? 0 : TYPES.indexOf(type), id);
    }

    /** The id of a URI; anything that is not a URI is its own id. */
    public static String Mtc_UserGetId(String uri) {
        return Mtc_UserIsValidUri(uri) ? uri.substring(uri.indexOf(':') + 1) : uri;
    }

    /** The id type of a URI, 0 when it is none. */
    public static int Mtc_UserGetIdType(String uri) {
        if (uri == null || uri.indexOf(':') <= 0 || uri.indexOf(':') == uri.length() - 1) {
            return 0;
        }
        return Math.max(TYPES.indexOf(uri.substring(0, uri.indexOf(':'))), 0);
    }

    public static String Mtc_UserGetIdTypeX(String uri) {
        int type = Mtc_UserGetIdType(uri);
        return type > 0 ? TYPES.get(type) : null;
    }

    public static boolean Mtc_UserIsValidUri(String uri) {
        return Mtc_UserGetIdType(uri) > 0;
    }

    public static boolean Mtc_UserIsValidUid(String uid) {
        return uid != null && UID.matcher(uid).matches();
    }
}
