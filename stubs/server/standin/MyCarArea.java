// Stand-in servers' messages and routes for my cars (JOBS.md C).
package standin;

final class MyCarArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
