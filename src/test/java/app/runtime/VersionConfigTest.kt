package app.runtime

import ad.platform.SplashAdHelper
import org.junit.Assert.assertEquals
import org.junit.Test

/** VersionConfig's table for the host's version, looked up in the host's history (newest first) through SdkDelegate. */
class VersionConfigTest {

    private class Host(var version: String) : SplashAdHelper() {
        val tables = listOf(730L, 720L, 700L).map { v -> mapOf(v to hashMapOf("table" to v)) }
        override fun getProjectVersion() = version
        override fun getHistory() = ArrayList(tables)
    }

    @Test
    fun theNewestEntryNotAboveTheVersionIsUsedAndAnOlderVersionGetsTheLast() {
        val host = Host("6.9.0")
        SdkDelegate.getInstance().setDelegate(host)
        assertEquals(700L, VersionConfig.getCurrentTable()!!["table"])
        host.version = "7.2.5"
        assertEquals(720L, VersionConfig.getCurrentTable()!!["table"])
        // Once matched, the table stays for the run.
        host.version = "7.3.1"
        assertEquals(720L, VersionConfig.getCurrentTable()!!["table"])
    }
}
