package com.zalredex.android.platform.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers only; the private constructor blocks instances.
 */
public class AllenRegEx {

	private AllenRegEx() {}

	public static String getURLdecodeWithParam(String originalUrl, String paramName){
		// 파라미터에서 한글을 Decode 하고 싶지만, "%" 와 "&" 를 좋은 유저들이
		// 매개변수로 사용하도록 만들었다.
		if (originalUrl == null) return null;
		// A lone "%" before "%" or "&" becomes "%25" so decoding keeps it. For example "q=50%&x=1"
		// decodes q to "50%".
		String targetUrl = originalUrl.replace("%%", "%25%");
		targetUrl = targetUrl.replaceAll("%&", "%25&");
		String paramResult = null;

		// paramName is used as a regex as given. Only the first match counts, and the name must
		// start the URL or follow "?" or "&". The value stops at the next "&".
		final String regex = "(?:^|[?&])"+paramName+"=([^&]+)";
		final Pattern pattern = Pattern.compile(regex);
		final Matcher matcher = pattern.matcher(targetUrl);
		while (matcher.find()) {
			paramResult = matcher.group(1);
			break;
		}
		if (paramResult == null) return null;

		// A decode failure gives null, the same as a missing parameter.
		try { paramResult = URLDecoder.decode(paramResult, "UTF-8"); }
		catch (UnsupportedEncodingException e) { paramResult = null;
		} catch (IllegalStateException e) { paramResult = null;
		} catch (IllegalArgumentException e) { paramResult = null; }

		return paramResult;
	}
}
