package com.torbedor.router.routes;

import com.torbedor.router.api.IRouteTable;

import reader.ReaderEngineTest;

/**
 * Routes of the test module "readertest": the reader settings ReaderEngineTest controls.
 */
public final class Module_readertest implements IRouteTable {
    @Override
    public Class<?>[] routes() {
        return new Class<?>[]{ReaderEngineTest.TestReadConfig.class};
    }
}
