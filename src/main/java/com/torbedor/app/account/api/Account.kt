package com.torbedor.app.account.api

import com.torbedor.router.api.Router

/** Router path of the app's IAccount. */
const val ACCOUNT_PATH = "/main/account"

/**
 * The app's account, as registered with the router. Throws when no account is registered.
 */
fun account(): IAccount = Router.getInstance().getProvider(ACCOUNT_PATH) as IAccount
