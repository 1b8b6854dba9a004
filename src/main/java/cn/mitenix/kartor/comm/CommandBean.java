/*
 * Contract for message beans that convert to and from byte arrays and give a debug string.
 */
package cn.mitenix.kartor.comm;

public interface CommandBean {

	public byte[] toBytes();

	public CommandBean toObject(byte[] b);
	
	public String debug();
}
