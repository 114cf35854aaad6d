package com.torbedor.tv

import ad.cache.AdConfigManager
import ad.core2.SspAdManager
import ad.util.AdConfigStore
import ad.AdTestSupport.waitFor
import com.torbedor.tv.init.ColdLaunchInitTask
import com.torbedor.utils.db.SPHelperTemp
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.AdServer
import server.EvaServer

@RunWith(RobolectricTestRunner::class)
class AdLayerStartTest {
    private fun sources(pos: String) = AdConfigManager.getInstance().getAdSourceList(pos)?.map { it.adSource } ?: emptyList()

    @Test
    fun theColdLaunchAfterConsentStartsTheAdLayerWhichKeepsTheScheduleForALaunchWithTheServerDown() {
        val eva = EvaServer.start()
        val ads = AdServer.start()
        try {
            val app = RuntimeEnvironment.getApplication()
            runBlocking { ColdLaunchInitTask(app).run() }
            assertFalse("no ad layer before consent", SspAdManager.isInited())

            SPHelperTemp.getInstance().setBoolean("net_warn_key", true)
            runBlocking { ColdLaunchInitTask(app).run() }
            assertTrue(SspAdManager.isInited())
            assertTrue(waitFor { sources("SCREEN").isNotEmpty() })
            // One placement per priority group: the house SSP leads both (the app enables no other SDK).
            assertEquals(listOf("ssp", "ssp"), sources("SCREEN"))
            assertTrue(AdConfigStore.getInstance().getString("ad_source_strategy_pos: PAGES", "").contains("gdt_PAGES"))
        } finally {
            ads.stop()
            eva.stop()
        }
        // A later launch with the ad server down: the first page resets the layer, the schedule
        // request fails, and the positions come back from storage.
        SspAdManager.reset(true)
        SspAdManager.refresh()
        assertEquals(listOf("ssp", "ssp"), sources("SCREEN"))
        assertEquals(30, AdConfigManager.getInstance().getV2Config("SCREEN").maxPage)
    }
}
