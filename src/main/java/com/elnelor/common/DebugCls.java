/*
 * Empty class; MainActivity creates the one instance held in GlobalCache.debug.
 */
package com.elnelor.common;

public class DebugCls {
}
