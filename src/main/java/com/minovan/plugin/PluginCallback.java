/*
 * An empty type passed to Plugin.start; it declares no methods.
 */
package com.minovan.plugin;

public interface PluginCallback {
}
