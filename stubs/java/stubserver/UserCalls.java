// Stand-in server calls (not the real service): exchange, account, invites, records, messages, help, feedback and the lucky draw.
package stubserver;

class UserCalls {

	static void register(final StubServer s) {
	}
}
