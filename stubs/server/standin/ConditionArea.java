// Stand-in servers' messages and routes for car condition and the live car (JOBS.md D).
package standin;

final class ConditionArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
