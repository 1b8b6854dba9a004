/*
 * Serializes a string-keyed map into a JSON object and returns its text as bytes in the platform
 * default charset. It returns null when the map is null, or when building the JSON throws, after
 * printing the stack trace.
 */
package cn.mitenix.kartor.util;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONStringer;

public class JsonRequestUtil {

	/**
	 * json格式转化为byte数组
	 */
	@SuppressWarnings("unchecked")
	public static byte[] getRequestBytes(Map<String, Object> param) {

		byte[] RequestBytes = null;
		if (param != null) {

			JSONStringer js = new JSONStringer();
			// 取出map中所有的key值的列表，逐个取出列表中的值
			Set set = param.keySet();
			Iterator it = set.iterator();
			String requestParam = null;
			try {
				js.object();
				while (it.hasNext()) {
					// Each key is written through toString(), and its value goes to
					// JSONStringer.value unchanged.
					String key = it.next().toString();
					js.key(key);

					js.value(param.get(key));
				}
				js.endObject();
				requestParam = js.toString();
				// The length comes from the default-charset encoding, so a multibyte character
				// counts as several bytes.
				int length = requestParam.getBytes().length;

				RequestBytes = new byte[length];
				Arrays.fill(RequestBytes, (byte) 0);
				byte[] temp = requestParam.getBytes();
				System.arraycopy(temp, 0, RequestBytes, 0, length);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return RequestBytes;
	}

}
