/*
 * Prefixes the given text with "audio_", e.g. "rec" gives "audio_rec" and null gives "audio_null".
 */
package cn.mitenix.kartor;

public class LogFactory {
	public static String getLog(String str){
		return "audio_"+str;
	}
}
