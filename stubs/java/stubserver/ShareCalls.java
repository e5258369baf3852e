// Stand-in server calls (not the real service): high-price, upload, survey and share tasks.
package stubserver;

class ShareCalls {

	static void register(final StubServer s) {
	}
}
