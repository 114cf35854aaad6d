package com.torbedor.router.api;

/**
 * A service that other modules look up through Router.getProvider by its path.
 */
public interface IProvider {
}
