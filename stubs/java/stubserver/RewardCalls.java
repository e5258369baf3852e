// Stand-in server calls (not the real service): daily rewards and events.
package stubserver;

class RewardCalls {

	static void register(final StubServer s) {
	}
}
