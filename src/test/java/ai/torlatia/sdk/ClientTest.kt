/*
 * Tests the Kotlin client against a stub server started once for the class. Each test instance
 * writes to its own table named from nanoTime, so tests do not see each other's rows. Each test
 * runs in runBlocking and covers one area: token setup, catalogs, app creation, raw requests, row
 * changes, paging and schema caching.
 */
package ai.torlatia.sdk

import ai.torlatia.sdk.data.ListOptions
import ai.torlatia.sdk.data.Schema
import kotlin.test.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.*

class ClientTest {
  companion object {
    /**
     * Starts the stub and takes the first line it prints as the port. A shutdown hook stops the
     * process when the JVM exits.
     */
    val url = "http://127.0.0.1:" + ProcessBuilder("python3", "stubs/platform.py", "0").start()
      .also { Runtime.getRuntime().addShutdownHook(Thread(it::destroy)) }.inputStream.bufferedReader().readLine()
  }

  val client = TorlaTiaKotlinClient(url, "secret-1234", TokenType.API_KEY, "acme")
  val name = "t" + System.nanoTime()
  val data = client.tenant("acme").app("shop").data()
  val table = data.table(name)

  @Test fun configure() = runBlocking<Unit> {
    assertEquals("****1234", client.redactedToken())
    // A bearer-token client succeeds, while one with no token gets an error naming UNAUTHORIZED.
    TorlaTiaKotlinClient(url, "bearer", defaultTenantId = "acme").apps.create(mapOf())
    val anonymous = TorlaTiaKotlinClient(url, defaultTenantId = "acme")
    assertContains(assertFailsWith<IllegalStateException> { anonymous.apps.create(mapOf()) }.message!!, "UNAUTHORIZED")
  }

  @Test fun catalogs() = runBlocking<Unit> {
    assertEquals(client.getRoutes(), client.routeFlow().toList())
    assertEquals(client.getRoutes(), client.getContextRoutes().values.flatten())
    assertEquals(401, client.getErrorCodes()["UNAUTHORIZED"]!!.status)
  }

  @Test fun createApp() = runBlocking<Unit> {
    // No tenant is passed, so the default acme is used.
    assertEquals("acme", client.apps.create(mapOf("name" to "shop"))["tenant"])
    // They wait on IO, not here.
    val calls = listOf(async { client.apps.create(mapOf()) }, async { client.request("createApp") })
    yield()
    assertTrue(calls.all { it.isActive })
  }

  @Test fun request() = runBlocking<Unit> {
    // Only app and table are passed, and the tenant comes from the default.
    val id = client.request("insertRow", mapOf("app" to "shop", "table" to name), body = mapOf("n" to 1))["id"]
    assertEquals(1, table.get(id as String)["n"])
    assertFailsWith<IllegalArgumentException> { client.request("nope") }
  }

  @Test fun rows() = runBlocking<Unit> {
    val id = table.insert(mapOf("n" to 1, "s" to "a"))["id"] as String
    table.insertMany(listOf(mapOf("n" to 2), mapOf("n" to 2)))
    // There are three rows in all, and two of them have n equal to 2.
    assertEquals(listOf(3, 2), listOf(table.count(), table.count(mapOf("n" to 2))))
    assertEquals(mapOf("s" to "a"), table.get(id, listOf("s")))
    // Update answers with the whole merged row.
    assertEquals(mapOf("id" to id, "n" to 5, "s" to "a"), table.update(id, mapOf("n" to 5)))
    table.delete(id)
    assertContains(assertFailsWith<IllegalStateException> { table.get(id) }.message!!, "NOT_FOUND ErrorInfo(status=404")
  }

  @Test fun paging() = runBlocking<Unit> {
    table.insertMany((1..5).map { mapOf("n" to it) })
    assertEquals("4", table.list(ListOptions(2, "2")).nextCursor)
    // Pages are fetched as they run out, so a row added while page one is read comes last.
    val all = table.listAll(ListOptions(2)).buffer(0)
      .map { if (it.row["n"] == 1) table.insert(mapOf("n" to 6)); it.row["n"] }.toList()
    assertEquals((1..6).toList(), all)
  }

  @Test fun schemas() = runBlocking<Unit> {
    // Each call adds a column; a cached schema lacks it.
    suspend fun columns(fresh: Boolean? = null, ttlMs: Int? = null) = table.insert(mapOf("${System.nanoTime()}" to 1))
      .let { data.discover(name, fresh, ttlMs).schema()!!.columns.size }
    // The first call fetches and caches 2 columns, and the second reuses the cache. fresh true
    // refetches and sees 4, and ttlMs 0 refetches again and sees 5.
    assertEquals(listOf(2, 2, 4, 5), listOf(columns(), columns(), columns(true), columns(ttlMs = 0)))
    data.invalidateSchema(name)
    assertEquals(6, columns())
    data.invalidateSchema()
    assertEquals(7, columns())
    // Table clients made by name carry no schema.
    assertNull(table.schema())
    val schema = Schema.DataTableSchema(name, mapOf())
    assertSame(schema, data.table(schema).schema())
  }
}
