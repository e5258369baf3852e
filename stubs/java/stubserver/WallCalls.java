// Stand-in server calls (not the real service): the Talrozo offer-wall server.
package stubserver;

class WallCalls {

	static void register(final StubServer s) {
	}
}
