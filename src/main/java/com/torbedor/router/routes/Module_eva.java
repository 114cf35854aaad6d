/*
 * Supplies, through routes(), the route table of the app module: three classes, in a new array on
 * each call.
 */
package com.torbedor.router.routes;

import com.torbedor.router.api.IRouteTable;
import com.torbedor.tv.fragment.CoinTaskBottomSheetDialog;
import com.torbedor.tv.provider.Account;
import com.torbedor.tv.provider.MainProviderObj;

/**
 * Routes of the app module "eva".
 */
public final class Module_eva implements IRouteTable {
    @Override
    public Class<?>[] routes() {
        return new Class<?>[]{CoinTaskBottomSheetDialog.class, Account.class, MainProviderObj.class};
    }
}
