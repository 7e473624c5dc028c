/*
 * Keeps the account session token, email, last known entitlement and FCM device token in one
 * private SharedPreferences file. The token, email and FCM getters return null for a missing or
 * empty string. save and saveEntitlement both write the entitlement through putEntitlement, and
 * cachedEntitlement reverses its null encodings. Every write uses apply(), so it is committed
 * asynchronously.
 */
package dev.evtetix.perpalerts

import android.content.Context
import android.content.SharedPreferences

/**
 * Lokální úložiště [SharedPreferences]: session token účtu + cache posledního stavu entitlementu
 * + FCM device token.
 */
object Session {

    private const val PREFS = "perp_alerts_session"
    private const val KEY_TOKEN = "token"
    private const val KEY_EMAIL = "email"
    private const val KEY_ENT_STATE = "ent_state"
    private const val KEY_ENT_UNTIL = "ent_until_ms"
    private const val KEY_ENT_SOURCE = "ent_source"

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun token(context: Context): String? =
        prefs(context).getString(KEY_TOKEN, null)?.takeIf { it.isNotEmpty() }

    fun email(context: Context): String? =
        prefs(context).getString(KEY_EMAIL, null)?.takeIf { it.isNotEmpty() }

    /** Uloží přihlášení (token, volitelně email + entitlement). */
    fun save(context: Context, token: String, email: String?, ent: Api.Entitlement?) {
        // The token is always written, but email and entitlement only when non-null, so otherwise
        // the earlier stored values stay.
        prefs(context).edit().apply {
            putString(KEY_TOKEN, token)
            email?.let { putString(KEY_EMAIL, it) }
            ent?.let { putEntitlement(this, it) }
        }.apply()
    }

    /** Obnoví cache entitlementu. */
    fun saveEntitlement(context: Context, ent: Api.Entitlement) {
        prefs(context).edit().apply { putEntitlement(this, ent) }.apply()
    }

    private fun putEntitlement(e: SharedPreferences.Editor, ent: Api.Entitlement) {
        e.putString(KEY_ENT_STATE, ent.state)
        // A stored -1 and an empty source string stand for null, and cachedEntitlement maps them
        // back.
        e.putLong(KEY_ENT_UNTIL, ent.accessUntilMs ?: -1L)
        e.putString(KEY_ENT_SOURCE, ent.source ?: "")
    }

    /**
     * Poslední známý entitlement jako objekt [Api.Entitlement], nebo null pokud nikdy nic.
     */
    fun cachedEntitlement(context: Context): Api.Entitlement? {
        val p = prefs(context)
        // The state key is written with every entitlement, so its absence means none was ever
        // cached.
        if (!p.contains(KEY_ENT_STATE)) return null
        val until = p.getLong(KEY_ENT_UNTIL, -1L)
        // The cached copy always has active = false, and any negative stored deadline reads back
        // as null.
        return Api.Entitlement(
            active = false,
            state = p.getString(KEY_ENT_STATE, "") ?: "",
            accessUntilMs = if (until >= 0) until else null,
            source = p.getString(KEY_ENT_SOURCE, "")?.takeIf { it.isNotEmpty() },
        )
    }

    /** Smaže přihlášení i cache. */
    fun clear(context: Context) {
        // Clears the whole file, including the FCM token.
        prefs(context).edit().clear().apply()
    }

    // FCM device token.

    fun saveFcmToken(context: Context, token: String) {
        prefs(context).edit().putString("fcm_token", token).apply()
    }

    fun fcmToken(context: Context): String? =
        prefs(context).getString("fcm_token", null)?.takeIf { it.isNotEmpty() }

}
