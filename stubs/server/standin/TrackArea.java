// Stand-in servers' messages and routes for tracks, statistics and sharing (JOBS.md E).
package standin;

final class TrackArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
