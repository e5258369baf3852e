// Stand-in server calls (not the real service): the game pay call.
package stubserver;

class GameCalls {

	static void register(final StubServer s) {
	}
}
