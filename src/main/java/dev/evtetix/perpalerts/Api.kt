/*
 * Holds the subscription entitlement record that Session caches and restores.
 */
package dev.evtetix.perpalerts

object Api {

    /** Stav předplatného účtu. */
    data class Entitlement(
        val active: Boolean,
        val state: String,
        val accessUntilMs: Long?,
        val source: String?,
    )
}
