/*
 * Lets app code load classes through a DexClassLoader under Robolectric by reading them from a
 * plain jar. The shadow's constructor opens a URLClassLoader on the dex path with the same parent.
 * findClass then answers from that jar.
 */
package com.elnera;

import dalvik.system.BaseDexClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * The host's part (not the app's): the device's dex loader. Under Robolectric a DexClassLoader finds no class
 * in a plain jar; this shadow loads the classes its parent lacks from the jar at dexPath, as the device would
 * from the dex. Used by PluginTest and PluginExample through @Config(shadows = ...).
 */
@Implements(BaseDexClassLoader.class)
public class PluginDexShadow {
	/**
	 * One jar loader for each shadowed class-loader instance, set up by the shadowed constructor.
	 */
	private URLClassLoader jar;

	@Implementation
	protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
			ClassLoader parent) throws Exception {
		// The jar loader delegates to the given parent first, so the parent's classes win over the
		// jar's copies.
		jar = new URLClassLoader(new URL[] { new File(dexPath).toURI().toURL() }, parent);
	}

	@Implementation
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// ClassLoader.loadClass asks the parent first, so this is reached only for classes the
		// parent lacks. An unknown name throws ClassNotFoundException from the jar loader.
		return jar.loadClass(name);
	}
}
