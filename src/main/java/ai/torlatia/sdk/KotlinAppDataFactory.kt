/*
 * Wraps a data factory so that every table handle comes back as a KotlinDataTable. table and
 * invalidateSchema call the delegate directly on the caller's thread. discover runs the delegate
 * on the IO dispatcher.
 */
package ai.torlatia.sdk

import ai.torlatia.sdk.data.AppDataFactory
import ai.torlatia.sdk.data.Schema

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class KotlinAppDataFactory internal constructor(private val delegate: AppDataFactory) {

    fun table(table: String): KotlinDataTable = KotlinDataTable(delegate.table(table))

    fun table(schema: Schema.DataTableSchema): KotlinDataTable = KotlinDataTable(delegate.table(schema))

    suspend fun discover(table: String): KotlinDataTable =
        withContext(Dispatchers.IO) { KotlinDataTable(delegate.discover(table)) }

    /**
     * fresh and ttlMs pass through unchanged, including null, so the delegate decides what a
     * missing value means.
     */
    suspend fun discover(table: String, fresh: Boolean?, ttlMs: Int?): KotlinDataTable =
        withContext(Dispatchers.IO) { KotlinDataTable(delegate.discover(table, fresh, ttlMs)) }

    fun invalidateSchema() = delegate.invalidateSchema()

    fun invalidateSchema(table: String) = delegate.invalidateSchema(table)
}
