// Stand-in for the app's backend (see StubApiServer.kt): the help centre and notification inbox paths.
// Support tickets are messaging conversations of type "support" (StubFeatures.kt).
package stubs.server

import com.google.gson.JsonObject
import java.util.UUID

/** Publishes a help-centre article, as the backend's editors would (for tests); returns its id. */
fun StubApiServer.publishArticle(category: String, title: String, content: String): String = synchronized(lock) {
    val id = UUID.randomUUID().toString()
    articles += obj("id" to id, "slug" to title.lowercase().replace(Regex("[^a-z0-9]+"), "-"), "category_id" to category, "category_name" to category,
        "title" to title, "summary" to content.take(120), "content" to content, "content_type" to "markdown", "language" to "en",
        "view_count" to 0, "helpful_count" to 0, "not_helpful_count" to 0, "is_published" to true, "created_at" to now(), "updated_at" to now())
    id
}

/** Puts a notification in the account's inbox, as the backend does on an event (for tests); returns its id. */
fun StubApiServer.notify(email: String, type: String, title: String, body: String): String = synchronized(lock) {
    val id = UUID.randomUUID().toString()
    userByLogin(email)!!.inbox += obj("id" to id, "type" to type, "title" to title, "body" to body, "priority" to "normal",
        "is_read" to false, "is_dismissed" to false, "created_at" to now())
    id
}

internal fun StubApiServer.supportRoutes() {
    fun summary(a: JsonObject) = a.deepCopy().apply { remove("content") }

    // ---- help centre ----
    on("GET", "api/v1/support/categories") {
        Reply(200, obj("categories" to arr(articles.groupBy { it["category_id"].asString }.map { (k, list) ->
            obj("key" to k, "id" to k, "slug" to k, "name" to list[0]["category_name"], "article_count" to list.size)
        })))
    }
    on("GET", "api/v1/support/articles") { r ->
        val all = articles.filter { a -> r.q["category"]?.let { a["category_id"].asString == it } ?: true }
        val lim = r.q["limit"]?.toIntOrNull() ?: 20; val page = r.q["page"]?.toIntOrNull() ?: 1
        Reply(200, obj("articles" to arr(all.drop((page - 1) * lim).take(lim).map(::summary)), "total" to all.size, "page" to page,
            "total_pages" to (all.size + lim - 1) / lim))
    }
    on("GET", "api/v1/support/articles/search") { r ->
        val q = r.q["q"]?.trim().orEmpty()
        val hits = articles.filter { a -> q.isNotEmpty() && listOf("title", "content").any { a[it].asString.contains(q, true) } }
        Reply(200, obj("articles" to arr(hits.take(r.q["limit"]?.toIntOrNull() ?: 10).map(::summary)), "total" to hits.size))
    }
    on("GET", "api/v1/support/articles/{id}") { r ->
        val a = articles.firstOrNull { it["id"].asString == r.p["id"] } ?: return@on err(404, "article_not_found", "Unknown article")
        a.addProperty("view_count", a["view_count"].asInt + 1)
        Reply(200, a.deepCopy().apply {
            add("related_articles", arr(articles.filter { it !== a && it["category_id"] == a["category_id"] }.map(::summary)))
        })
    }
    on("POST", "api/v1/support/articles/{id}/feedback") { r ->
        val a = articles.firstOrNull { it["id"].asString == r.p["id"] } ?: return@on err(404, "article_not_found", "Unknown article")
        val k = if (r.body.get("is_helpful")?.asBoolean == true) "helpful_count" else "not_helpful_count"
        a.addProperty(k, a[k].asInt + 1); Reply(204)
    }

    // ---- support hub: no live agents here (answers are automated); the context sums up the user's own tickets ----
    fun open(u: User?) = conversations.values.filter { it.type == "support" && it.status != "closed" && (u == null || u.id in it.members) }
    on("GET", "api/v1/support/info") {
        Reply(200, obj("is_available" to true, "working_hours" to obj("timezone" to "UTC", "weekday_start" to "00:00", "weekday_end" to "23:59", "is_24_7" to true),
            "current_queue_size" to open(null).size))
    }
    on("GET", "api/v1/context/support") { r ->
        val mine = open(r.me); val waiting = mine.count { c -> c.messages.lastOrNull()?.get("sender_id")?.asString == r.me.id }
        fun section(id: String, vararg payload: Pair<String, Any?>) = obj("section_id" to id, "source_type" to "live", "confidence" to "high",
            "is_stale" to false, "updated_at" to now(), "payload" to obj(*payload))
        val top = articles.sortedByDescending { it["helpful_count"].asInt }.take(3)
        Reply(200, obj("context_version" to "1", "surface" to "support", "subject" to obj("user_id" to r.me.id), "generated_at" to now(),
            "freshness" to obj("is_fully_fresh" to true, "max_age_seconds" to 300),
            "sections" to arr(listOf(section("response_mode", "mode" to "automated"), section("support_summary", "summary" to "${mine.size} open tickets, $waiting awaiting a reply")) +
                top.map { section("article_${it["id"].asString}", "id" to it["id"], "title" to it["title"]) })))
    }

    // ---- notification inbox ----
    fun shown(r: Req) = r.me.inbox.filter { !it["is_dismissed"].asBoolean }
    fun item(r: Req) = r.me.inbox.firstOrNull { it["id"].asString == r.p["id"] }
    on("GET", "api/v1/inbox") { r ->
        val all = shown(r).filter { m -> r.q["type"]?.let { m["type"].asString == it } ?: true }.reversed()
        val off = r.q["offset"]?.toIntOrNull() ?: 0; val lim = r.q["limit"]?.toIntOrNull() ?: 50
        Reply(200, obj("messages" to arr(all.drop(off).take(lim)), "total" to all.size, "unread" to all.count { !it["is_read"].asBoolean },
            "limit" to lim, "offset" to off))
    }
    on("GET", "api/v1/inbox/unread-count") { r ->
        Reply(200, obj("unread_count" to shown(r).count { !it["is_read"].asBoolean }, "total_count" to shown(r).size))
    }
    on("POST", "api/v1/inbox/{id}/read") { r ->
        val m = item(r) ?: return@on err(404, "message_not_found", "Unknown notification")
        m.addProperty("is_read", true); m.addProperty("read_at", now()); Reply(204)
    }
    on("POST", "api/v1/inbox/{id}/dismiss") { r ->
        (item(r) ?: return@on err(404, "message_not_found", "Unknown notification")).addProperty("is_dismissed", true); Reply(204)
    }
    // "Mark all read" (NotificationCenterViewModel.markAllRead) sends this and keeps its items, read.
    on("DELETE", "api/v1/inbox") { r ->
        r.me.inbox.filter { !it["is_read"].asBoolean }.forEach { it.addProperty("is_read", true); it.addProperty("read_at", now()) }; Reply(204)
    }
    // Tickets are messaging conversations of type support: close and reopen set their status.
    fun ticket(r: Req, status: String): Reply {
        val c = conversations[r.p["id"]]?.takeIf { it.type == "support" && r.me.id in it.members } ?: return err(404, "not_found", "Ticket not found")
        c.status = status; c.updatedAt = now()
        return Reply(200, obj("id" to c.id, "user_id" to r.me.id, "category" to "support", "priority" to "normal", "status" to c.status,
            "subject" to (c.subject ?: ""), "language" to "en", "message_count" to c.messages.size, "created_at" to c.createdAt, "updated_at" to c.updatedAt,
            "closed_at" to c.updatedAt.takeIf { status == "closed" }))
    }
    on("POST", "api/v1/support/tickets/{id}/close") { r -> ticket(r, "closed") }
    on("POST", "api/v1/support/tickets/{id}/reopen") { r -> ticket(r, "open") }
    on("POST", "api/v1/support/tickets/{id}/feedback") { r ->
        if (conversations[r.p["id"]]?.takeIf { it.type == "support" && r.me.id in it.members } == null) err(404, "not_found", "Ticket not found") else Reply(204)
    }
}
