package com.torbedor.router.api;

/**
 * The classes of one router module that carry a {@link com.torbedor.router.annotation.Route}.
 * Router.init loads the table of each module as com.torbedor.router.routes.Module_&lt;name&gt;.
 */
public interface IRouteTable {
    Class<?>[] routes();
}
