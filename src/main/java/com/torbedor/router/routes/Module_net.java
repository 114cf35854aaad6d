package com.torbedor.router.routes;

import com.torbedor.app.net.HttpFetcher;
import com.torbedor.router.api.IRouteTable;

/**
 * Routes of the network module "net".
 */
public final class Module_net implements IRouteTable {
    @Override
    public Class<?>[] routes() {
        return new Class<?>[]{HttpFetcher.class};
    }
}
