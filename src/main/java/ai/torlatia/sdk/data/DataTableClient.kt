/*
 * Runs row operations on one table, holding its tenant, app and table path params. Every call goes
 * through TorlaTiaClient.request, and most read the answer as a map. The schema is only what the
 * caller or discover passed in.
 */
package ai.torlatia.sdk.data

import ai.torlatia.sdk.TorlaTiaClient

class DataTableClient(
  private val client: TorlaTiaClient,
  private val pathParams: Map<String, String>,
  private val schema: Schema.DataTableSchema?,
) {
  fun schema() = schema

  internal fun readSchema() = call("getTableSchema", null)
    .let { Schema.DataTableSchema(it["name"] as String, it["columns"] as Map<String, String>) }

  fun list() = list(ListOptions())

  fun list(opts: ListOptions?): Pagination.PaginatedList {
    // Only options that are set become query params, so limit 2 with no cursor sends just limit=2.
    val query = listOfNotNull(opts?.limit?.let { "limit" to "$it" }, opts?.cursor?.let { "cursor" to it }).toMap()
    val page = call("listRows", null, query = query)
    return Pagination.PaginatedList(page["items"] as List<Map<String, Any?>>, page["nextCursor"] as String?)
  }

  /** Walks the pages by nextCursor, fetching a page only when the one before runs out. */
  fun listAll(opts: ListOptions?): Iterator<Pagination.ListAllItem> = iterator {
    // Stops after the first page whose nextCursor is null, so an empty first page yields nothing.
    var cursor = opts?.cursor
    do {
      val page = list(ListOptions(opts?.limit, cursor))
      page.items.forEach { yield(Pagination.ListAllItem(it)) }
      cursor = page.nextCursor
    } while (cursor != null)
  }

  fun count() = count(emptyMap())

  fun count(where: Map<String, Any?>) = (call("countRows", where)["count"] as Number).toInt()

  fun get(id: String) = get(id, null)

  fun get(id: String, select: List<String>?) =
    call("getRow", null, id, select?.let { mapOf("select" to it.joinToString(",")) } ?: emptyMap())

  fun insert(row: Map<String, Any?>) = call("insertRow", row)

  fun insertMany(rows: List<Map<String, Any?>>) = call("insertRows", rows)

  fun update(id: String, patch: Map<String, Any?>) = call("updateRow", patch, id)

  fun delete(id: String) {
    // Calls request directly, so a null answer is never cast to a map.
    client.request("deleteRow", pathParams + ("id" to id), emptyMap(), null)
  }

  /**
   * An empty id is added when none is given, and routes without {id} leave it unused.
   */
  private fun call(operationId: String, body: Any?, id: String = "", query: Map<String, String> = emptyMap()) =
    client.request(operationId, pathParams + ("id" to id), query, body) as Map<String, Any?>
}
