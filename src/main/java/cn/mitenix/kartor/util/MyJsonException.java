/*
 * A checked exception for JSON handling that adds no fields or constructors.
 */
package cn.mitenix.kartor.util;

/**
 * Json处理异常类
 * 
 * 
 */
public final class MyJsonException extends Exception {

    private static final long serialVersionUID = -3057062563780549464L;

}
