// Stand-in servers' messages and routes for rescue service, break rules and web pages (JOBS.md H).
package standin;

final class ServiceArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
