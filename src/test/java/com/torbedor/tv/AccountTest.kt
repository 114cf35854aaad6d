/*
 * Drives the account through a visitor registration, a login and a logout against a local
 * EvaServer. After each step it checks the status, the name and the URL parameters the http module
 * sends. register suspends, so runBlocking runs it on the test thread. The server is stopped in
 * finally, so a failing assertion does not leave it running.
 */
package com.torbedor.tv

import com.torbedor.app.account.api.IAccount
import com.torbedor.app.account.api.account
import com.torbedor.app.net.api.http
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    @Test
    fun aVisitorRegistersOnceThenLogsInAndOutAndTheUrlParamsFollow() {
        val server = EvaServer.start()
        try {
            assertEquals(IAccount.AccountStatus.NONE, account().status)
            runBlocking { account().register() }
            assertEquals(IAccount.AccountStatus.VISIT, account().status)
            assertEquals("100001", account().name)
            assertEquals("100001", http().getUrlParam("usr"))
            // A second register while already a visitor does not register again: the server counts
            // one visitor.
            runBlocking { account().register() }
            assertEquals(1, server.visitorCount())

            // The login data is passed as a JSON object built from a map of the fields it reads.
            account().onLogin(JSONObject(mapOf("user_id" to "u42", "zyeid" to "e42", "zysid" to "s42",
                "name" to "reader", "isPhoneLogin" to true)))
            assertEquals(IAccount.AccountStatus.LOGIN, account().status)
            // The name follows user_id, not the name field of the login data.
            assertEquals("u42", account().name)
            assertEquals("s42", http().getUrlParam("zysid"))

            account().onLogout(false)
            assertEquals(IAccount.AccountStatus.LOGOUT, account().status)
            // After a logout without the true flag, both URL parameters read as empty strings, not
            // as null.
            assertEquals("", http().getUrlParam("usr"))
            assertEquals("", http().getUrlParam("zysid"))
        } finally {
            server.stop()
        }
    }
}
