/*
 * Narrows a client step by step from tenant to app to data factory, each step adding to the path
 * params, until table gives a DataTableClient. The factory also caches schemas read by discover,
 * keyed by table name together with the time they were fetched.
 */
package ai.torlatia.sdk.data

import ai.torlatia.sdk.TorlaTiaClient

class TenantScope(private val client: TorlaTiaClient, private val tenantSlug: String) {
  fun app(appSlug: String) = AppScope(client, mapOf("tenant" to tenantSlug, "app" to appSlug))
}

class AppScope(private val client: TorlaTiaClient, private val pathParams: Map<String, String>) {
  fun data() = AppDataFactory(client, pathParams)
}

class AppDataFactory(private val client: TorlaTiaClient, private val pathParams: Map<String, String>) {
  private val schemas = HashMap<String, Pair<Long, Schema.DataTableSchema>>()

  fun table(name: String) = DataTableClient(client, pathParams + ("table" to name), null)

  fun table(schema: Schema.DataTableSchema) = DataTableClient(client, pathParams + ("table" to schema.name), schema)

  fun discover(table: String) = discover(table, null, null)

  fun discover(table: String, fresh: Boolean?, ttlMs: Int?): DataTableClient {
    val now = System.currentTimeMillis()
    // A cached schema is reused unless fresh is true or it is at least ttlMs old, with 60000 as
    // the default. A schema fetched at 1000 and asked for at 30000 is reused, while ttlMs 0 always
    // refetches.
    val cached = schemas[table]?.takeIf { fresh != true && now - it.first < (ttlMs ?: 60_000) }
    return table(cached?.second ?: table(table).readSchema().also { schemas[table] = now to it })
  }

  fun invalidateSchema() = schemas.clear()

  fun invalidateSchema(table: String) {
    schemas.remove(table)
  }
}

data class ListOptions(val limit: Int? = null, val cursor: String? = null)

object Pagination {
  data class PaginatedList(val items: List<Map<String, Any?>>, val nextCursor: String?)

  data class ListAllItem(val row: Map<String, Any?>)
}

object Schema {
  data class DataTableSchema(val name: String, val columns: Map<String, String>)
}
