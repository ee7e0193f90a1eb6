/*
 * The stand-in server's list of endpoint groups, one class per area of the app (see StubServer).
 */
package stubserver;

final class Routes {
    private Routes() {
    }

    static void registerAll(StubServer s) throws Exception {
        AuthRoutes.register(s);
        MessageRoutes.register(s);
        AccountRoutes.register(s);
        AddressRoutes.register(s);
        AppRoutes.register(s);
        CartRoutes.register(s);
        PPOBRoutes.register(s);
        OrderRoutes.register(s);
        OrderSellRoutes.register(s);
        PartnerRoutes.register(s);
        ListingRoutes.register(s);
        DriverRoutes.register(s);
        AdminRoutes.register(s);
        ItemRoutes.register(s);
        SearchRoutes.register(s);
        FormRoutes.register(s);
    }
}
