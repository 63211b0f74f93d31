package ai.torlatia.sdk

import ai.torlatia.sdk.data.DataTableClient
import ai.torlatia.sdk.data.ListOptions
import ai.torlatia.sdk.data.Pagination
import ai.torlatia.sdk.data.Schema
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 * 数据表客户端的 Kotlin 协程包装类。
 * 分页列举返回 [Pagination.PaginatedList]，[listAll] 返回 [Flow]。
 *
 * 所有 suspend 方法内部切换到 `Dispatchers.IO` 执行。
 */
public class KotlinDataTable(private val delegate: DataTableClient) {

  /**
   * This method is not suspend, so it calls the delegate directly on the caller's thread with no
   * switch to IO.
   */
  public fun schema(): Schema.DataTableSchema? = delegate.schema()

  /**
   * `list` 方法，返回 [Pagination.PaginatedList]。
   */
  public suspend fun list(opts: ListOptions): Pagination.PaginatedList = withContext(Dispatchers.IO) { delegate.list(opts) }

  /**
   * `list` 方法，返回 [Pagination.PaginatedList]。
   */
  public suspend fun list(): Pagination.PaginatedList = withContext(Dispatchers.IO) { delegate.list() }

  /**
   * `listAll` 方法，返回 [Flow]<[Pagination.ListAllItem]>。
   */
  public fun listAll(opts: ListOptions? = null): Flow<Pagination.ListAllItem> = flow {
    // The iterator is created inside the flow builder, so each collection starts a fresh
    // delegate.listAll call and nothing is fetched until collection. Because of flowOn, the
    // iterator's creation, hasNext and next all run on Dispatchers.IO.
    val it = delegate.listAll(opts)
    // The collector runs in its own context, not on IO. If the collector is cancelled, emit
    // throws, which stops the loop.
    while (it.hasNext()) emit(it.next())
  }.flowOn(Dispatchers.IO)

  /**
   * `count` 方法，返回 [Int]。
   */
  public suspend fun count(): Int = withContext(Dispatchers.IO) { delegate.count() }

  /**
   * `count` 方法，返回 [Int]。
   */
  public suspend fun count(where: Map<String, Any?>): Int = withContext(Dispatchers.IO) { delegate.count(where) }

  /**
   * `get` 方法，返回 [Map]<[String], [Any]>。
   */
  public suspend fun get(id: String): Map<String, Any?> = withContext(Dispatchers.IO) { delegate.get(id) }

  /**
   * `get` 方法，返回 [Map]<[String], [Any]>。
   */
  public suspend fun get(id: String, select: List<String>?): Map<String, Any?> = withContext(Dispatchers.IO) { delegate.get(id, select) }

  /**
   * `insert` 方法，返回 [Map]<[String], [Any]>。
   */
  public suspend fun insert(row: Map<String, Any?>): Map<String, Any?> = withContext(Dispatchers.IO) { delegate.insert(row) }

  /**
   * `insertMany` 方法，返回 [Map]<[String], [Any]>。
   */
  public suspend fun insertMany(rows: List<Map<String, Any?>>): Map<String, Any?> = withContext(Dispatchers.IO) { delegate.insertMany(rows) }

  /**
   * `update` 方法，返回 [Map]<[String], [Any]>。
   */
  public suspend fun update(id: String, patch: Map<String, Any?>): Map<String, Any?> = withContext(Dispatchers.IO) { delegate.update(id, patch) }

  /**
   * `delete` 方法。
   */
  public suspend fun delete(id: String): Unit = withContext(Dispatchers.IO) { delegate.delete(id) }

}
