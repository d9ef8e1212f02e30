/*
 * Static helpers that read the network country ISO code from the telephony service and the
 * three-letter ISO language code of the current configuration locale. Each one returns an empty
 * string when the context is null.
 */
package com.zalredex.android.platform.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class BzCommonUtil {

    /* 국가 코드 얻어오기 */
    public static String getCountryCode(Context context) {
        String str = "";

        //=============
        // 국가 코드
        //=============
        if (context == null)
            return str;


        TelephonyManager tm =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        // With no telephony service the result stays an empty string.
        if (tm != null)
            str = tm.getNetworkCountryIso();

        return str;
    }

    /* 언어 코드 얻어오기 */
    public static String getLanguageCode(Context context) {
        String str = "";

        //=============
        // 언어 코드
        //=============
        if (context == null)
            return str;

        str = context.getResources().getConfiguration().locale.getISO3Language();

        return str;
    }
}
