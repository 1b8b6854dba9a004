// Stand-in servers' messages and routes for friends, circles, merchants and chat (JOBS.md F).
package standin;

final class FriendsArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
