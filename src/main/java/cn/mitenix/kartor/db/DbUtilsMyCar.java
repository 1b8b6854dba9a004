/*
 * Declares no members besides a private constructor, so it cannot be instantiated.
 */
package cn.mitenix.kartor.db;

/**
 * 车机的数据库操作
 */
public final class DbUtilsMyCar {

    private DbUtilsMyCar() {
    }
}
