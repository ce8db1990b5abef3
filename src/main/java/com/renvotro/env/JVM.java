/*
 * Holds the platform line separator, read once from the system property when the class loads.
 */
package com.renvotro.env;

/**
 * 运行环境常量.
 */
public class JVM {
	public static final String LINE_SEPERATOR = System.getProperty("line.separator");
}
