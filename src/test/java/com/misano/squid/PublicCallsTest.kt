/*
 * Checks the app's helper calls, one group of calls per test. The groups are encryption round
 * trips, Beijing day counting with its fallback, CIDR parsing, an intent's package name, UUID
 * serialization, parsing and storing subscription URLs, the stored update time and app
 * directories, network transport checks, DNS lookup, APK verification, content copying and the
 * product details API. Only the last test logs in and calls the backend.
 */
package com.misano.squid

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import com.misano.squid.common.constants.Entrypoints
import com.misano.squid.common.constants.SubscriptionStore
import com.misano.squid.model.response.ProductDetailsResponse
import com.misano.squid.networking.CustomDns
import com.misano.squid.networking.NetworkStatusChecker
import com.misano.squid.service.util.UUIDSerializer
import com.misano.squid.service.util.packageName
import com.misano.squid.service.util.parseCIDR
import com.misano.squid.store.AppStore
import com.misano.squid.util.Crypto
import com.misano.squid.util.clashDir
import com.misano.squid.util.copyContentTo
import com.misano.squid.util.logsDir
import com.misano.squid.util.remainingDaysBeijing
import com.misano.squid.util.verifyApk
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.net.InetAddress
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** J24: the public helper calls, one test per call group. */
class PublicCallsTest : AppTest() {

    @Test
    fun cryptoRoundTripsAndAWrongKeyDoesNotDecrypt() {
        val secret = "token-令牌-123"
        val a = Crypto.encrypt(secret, "key")
        assertNotEquals(a, Crypto.encrypt(secret, "key")) // random IV
        assertEquals(secret, Crypto.decrypt(a, "key"))
        // A wrong key fails (almost always a padding error; never the plain text).
        assertNotEquals(secret, runCatching { Crypto.decrypt(a, "other") }.getOrNull())
    }

    @Test
    fun remainingDaysCountsBeijingDaysAndFallsBackFor1984() {
        val today = LocalDate.now(ZoneId.of("Asia/Shanghai"))
        // A date 30 days ahead at noon counts as 30 days.
        assertEquals(30L, remainingDaysBeijing("${today.plusDays(30)} 12:00:00"))
        // A bare date with no time is accepted, and today gives 0.
        assertEquals(0L, remainingDaysBeijing(today.toString()))
        // The fallback is the day count from today to 1984-04-01, which is negative.
        val fallback = ChronoUnit.DAYS.between(today, LocalDate.of(1984, 4, 1))
        // null, an empty string, text, wrong separators and an impossible month and day must all
        // give that fallback.
        for (bad in listOf(null, "", "garbled", "2025/06/01", "2025-13-45")) {
            assertEquals("for $bad", fallback, remainingDaysBeijing(bad))
        }
    }

    @Test
    fun parseCidrSplitsAddressAndPrefixAndRejectsOthers() {
        val net = parseCIDR("10.0.0.0/8")
        assertEquals("10.0.0.0" to 8, net.ip to net.prefix)
        // Without a slash the call throws with the message Invalid address; a non-numeric prefix
        // or a third part throws NumberFormatException.
        assertEquals("Invalid address", assertThrows(IllegalArgumentException::class.java) { parseCIDR("10.0.0.0") }.message)
        assertThrows(NumberFormatException::class.java) { parseCIDR("10.0.0.0/x") }
        assertThrows(NumberFormatException::class.java) { parseCIDR("10.0.0.0/8/9") }
    }

    @Test
    fun intentPackageNameOnlyForPackageUris() {
        assertEquals("com.example", Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example")).packageName)
        // Only a package: URI gives a name; a web URI or an intent without data gives null.
        assertNull(Intent(Intent.ACTION_VIEW, Uri.parse("https://com.example")).packageName)
        assertNull(Intent(Intent.ACTION_PACKAGE_ADDED).packageName)
    }

    @Test
    fun uuidSerializerRoundTripsAndRejectsMalformed() {
        val uuid = UUID.randomUUID()
        val text = Json.encodeToString(UUIDSerializer(), uuid)
        // The UUID is encoded as a JSON string of its standard text form.
        assertEquals("\"$uuid\"", text)
        assertEquals(uuid, Json.decodeFromString(UUIDSerializer(), text))
        assertThrows(IllegalArgumentException::class.java) { Json.decodeFromString(UUIDSerializer(), "\"not-a-uuid\"") }
    }

    @Test
    fun subCodeIsExtractedFromSubscriptionUrlsOnly() {
        assertEquals("abc", Entrypoints.extractSubCode("https://h.example/api/client/v1/s/abc?flag=clash"))
        // Text that is not a URL, another API path and an empty code must all give null.
        for (url in listOf("not a url", "https://h.example/api/client/v1/goods/1", "https://h.example/api/client/v1/s/")) {
            assertNull(url, Entrypoints.extractSubCode(url))
        }
        // The base URL's trailing slash is not doubled in the built URL.
        assertEquals("https://h.example/api/client/v1/s/abc", Entrypoints.buildSubscriptionUrl("https://h.example/", "abc"))
    }

    @Test
    fun subscriptionStoreDefaultsForMissingOrBlankFiles() {
        // Deleting the file first makes the default case independent of anything written earlier.
        app.filesDir.resolve("subscription_entrypoints.txt").delete()
        assertEquals(Entrypoints.DEFAULT_ENTRYPOINTS, SubscriptionStore.readEntrypoints(app))
        // A list holding only blank entries counts as missing and falls back to the defaults.
        SubscriptionStore.writeEntrypoints(app, listOf(" ", ""))
        assertEquals(Entrypoints.DEFAULT_ENTRYPOINTS, SubscriptionStore.readEntrypoints(app))
        SubscriptionStore.writeEntrypoints(app, listOf("https://a.example", "https://b.example"))
        assertEquals(listOf("https://a.example", "https://b.example"), SubscriptionStore.readEntrypoints(app))

        assertNull(SubscriptionStore.readSubLink(app))
        SubscriptionStore.writeSubLink(app, "  \n")
        assertNull(SubscriptionStore.readSubLink(app))
        // The sub link is trimmed on read, and a link that is only whitespace reads as null.
        SubscriptionStore.writeSubLink(app, " https://a.example/api/client/v1/s/x\n")
        assertEquals("https://a.example/api/client/v1/s/x", SubscriptionStore.readSubLink(app))
    }

    @Test
    fun appStoreKeepsUpdatedAtAndAppDirsAreUnderFilesAndCache() {
        // -1 is the value when nothing is stored; each new AppStore instance reads the stored
        // value.
        assertEquals(-1L, AppStore(app).updatedAt)
        AppStore(app).updatedAt = 1234L
        assertEquals(1234L, AppStore(app).updatedAt)
        assertEquals(File(app.filesDir, "clash"), app.clashDir)
        assertEquals(File(app.cacheDir, "logs"), app.logsDir)
    }

    @Test
    fun networkCountsOnlyWifiCellularOrVpn() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        fun online(transport: Int): Boolean {
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(transport)
            // Each call replaces the active network's capabilities with a single transport.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
            return NetworkStatusChecker(cm).hasInternetConnection()
        }
        assertTrue(online(NetworkCapabilities.TRANSPORT_CELLULAR))
        assertTrue(online(NetworkCapabilities.TRANSPORT_VPN))
        // Ethernet alone must not count as connected.
        assertFalse(online(NetworkCapabilities.TRANSPORT_ETHERNET))
        var ran = false
        // With a null ConnectivityManager the block must not run.
        NetworkStatusChecker(null).performIfConnectedToInternet { ran = true }
        assertFalse(ran)
        // The result is ignored; the call only makes wifi the active transport for the next check.
        online(NetworkCapabilities.TRANSPORT_WIFI)
        NetworkStatusChecker(cm).performIfConnectedToInternet { ran = true }
        assertTrue(ran)
    }

    @Test
    fun customDnsResolvesAndReturnsEmptyOnFailure() {
        assertEquals(listOf(InetAddress.getByName("127.0.0.1")), CustomDns().lookup("127.0.0.1"))
        // A malformed IPv6 literal must give an empty list instead of throwing.
        assertEquals(emptyList<InetAddress>(), CustomDns().lookup("[::1"))
    }

    @Test
    fun verifyApkNeedsLibclashForASupportedAbi() {
        // Builds a temporary APK zip that holds only lib/<abi>/libclash.so.
        fun apkWith(abi: String) = File.createTempFile("app", ".apk").apply {
            deleteOnExit()
            ZipOutputStream(outputStream()).use { it.putNextEntry(ZipEntry("lib/$abi/libclash.so")); it.closeEntry() }
        }
        val info = app.applicationInfo
        // Pointing sourceDir at each file makes verifyApk read that archive: the first supported
        // ABI passes, while an unknown ABI or a missing file fails.
        info.sourceDir = apkWith(Build.SUPPORTED_ABIS[0]).path
        assertTrue(app.verifyApk())
        info.sourceDir = apkWith("no-such-abi").path
        assertFalse(app.verifyApk())
        info.sourceDir = File(app.cacheDir, "missing.apk").path
        assertFalse(app.verifyApk())
    }

    @Test
    fun copyContentToCopiesAndFailsForAMissingSource() = runBlocking {
        // Content URIs: file URIs need ParcelFileDescriptor, which this JVM (no --add-opens) can't close.
        val source = Uri.parse("content://com.misano.squid.test/source")
        val target = Uri.parse("content://com.misano.squid.test/target")
        val copied = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerInputStream(source, "节点 config".byteInputStream())
        shadowOf(app.contentResolver).registerOutputStream(target, copied)
        app.contentResolver.copyContentTo(source, target)
        assertEquals("节点 config", copied.toString("UTF-8"))
        // A file URI to a missing file must throw FileNotFoundException.
        val missing = Uri.fromFile(File(app.cacheDir, "missing.txt"))
        assertThrows(FileNotFoundException::class.java) { runBlocking { app.contentResolver.copyContentTo(missing, target) } }
        // The body of runBlocking ends with Unit so the test method returns Unit rather than the
        // last assertion's result.
        Unit
    }

    @Test
    fun productDetailsForAKnownAndAnUnknownGoodsId() {
        logIn()
        var known: ProductDetailsResponse? = null
        var unknownError: Throwable? = null
        MainApplication.remoteApi.getProductDetails(101) { r, _ -> known = r }
        // Goods 999 is unknown, so the callback must get a null reply and an error.
        MainApplication.remoteApi.getProductDetails(999) { r, e -> assertNull(r); unknownError = e }
        // Both callbacks must have run before the known reply is checked.
        waitFor("product replies") { known != null && unknownError != null }
        assertEquals(101 to "基础套餐(月付)", known!!.data.id to known!!.data.name)
        assertEquals(30, known!!.data.days)
    }
}
