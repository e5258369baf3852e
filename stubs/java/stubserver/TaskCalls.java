// Stand-in server calls (not the real service): tasks, downloads, completions, the task pages and files (issues: tasks).
package stubserver;

class TaskCalls {

	static void register(final StubServer s) {
	}
}
