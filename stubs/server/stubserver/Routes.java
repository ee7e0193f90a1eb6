/*
 * The stand-in server's list of endpoint groups, one class per area of the app (see StubServer).
 */
package stubserver;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) throws Exception {
        ItemRoutes.register(s);
        SearchRoutes.register(s);
    }
}
