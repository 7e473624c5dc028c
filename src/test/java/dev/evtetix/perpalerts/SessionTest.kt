/*
 * Checks that Session keeps the sign-in token, email, cached entitlement and FCM token across
 * calls on the Robolectric application context. The tests rely on Robolectric giving each test a
 * fresh application, so nothing saved in one test leaks into another.
 */
package dev.evtetix.perpalerts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val context = RuntimeEnvironment.getApplication()
    private val ent = Api.Entitlement(true, "trial", 1234L, "play")

    @Test
    fun signInKeepsTokenEmailAndEntitlement() {
        Session.save(context, "tok", "a@b.cz", ent)
        assertEquals("tok", Session.token(context))
        assertEquals("a@b.cz", Session.email(context))
        // The entitlement comes back with active false even though true was saved.
        assertEquals(ent.copy(active = false), Session.cachedEntitlement(context))

        // Null email and entitlement keep the earlier values instead of erasing them.
        Session.save(context, "tok2", null, null)
        assertEquals("a@b.cz", Session.email(context))
        assertEquals("trial", Session.cachedEntitlement(context)?.state)

        // Empty strings, unlike null, clear the stored token and email.
        Session.save(context, "", "", null)
        assertNull(Session.token(context))
        assertNull(Session.email(context))
    }

    @Test
    fun entitlementCacheRoundTrip() {
        assertNull(Session.cachedEntitlement(context))
        val bare = Api.Entitlement(true, "none", null, null)
        Session.saveEntitlement(context, bare)
        assertEquals(bare.copy(active = false), Session.cachedEntitlement(context))
    }

    @Test
    fun signOutClearsEverything() {
        Session.save(context, "tok", "a@b.cz", ent)
        Session.saveFcmToken(context, "fcm")
        Session.clear(context)
        assertNull(Session.token(context))
        assertNull(Session.email(context))
        assertNull(Session.cachedEntitlement(context))
        assertNull(Session.fcmToken(context))
    }

    @Test
    fun fcmTokenRoundTrip() {
        Session.saveFcmToken(context, "fcm")
        assertEquals("fcm", Session.fcmToken(context))
        // An empty FCM token likewise reads back as null.
        Session.saveFcmToken(context, "")
        assertNull(Session.fcmToken(context))
    }
}
