// Stand-in servers' messages and routes for security (JOBS.md G).
package standin;

final class SecurityArea {

	static void register(CmsServer cms, WebServer web, Store store, String host) {
	}
}
