// Stand-in server calls (not the real service): the Laya plugin's version info and zip.
package stubserver;

class PluginCalls {

	static void register(final StubServer s) {
	}
}
