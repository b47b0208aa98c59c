/*
 * Shared data directory prefix ending in '/', set by MainActivity before anything builds paths
 * from it.
 */
package com.elnelor.common;

public class BaseDB {
    public static String dataPath = "";
}
