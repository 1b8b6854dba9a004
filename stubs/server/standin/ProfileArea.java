// Stand-in servers' messages and routes for profile, settings and messages (JOBS.md B).
package standin;

final class ProfileArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
