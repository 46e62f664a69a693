/*
 * Stand-in (replacement) for the app's backend servers; not a real server. One process on 127.0.0.1 stands for the
 * app backend (RetroClient.BASE_URL, every RequestInterface call) under /api/, the directory "me" call (NetworkClient)
 * under /graph/, the player statistics service (RetroClient.CRICAPI_BASE_URL) under /cricapi/, the picture download
 * address under /files/ and, on its own port, the live-score socket (SocketBaseFragment.SOCKET_URL).
 * Every answer is computed from the seed (resource server/seed.json, i.e. stubs/server/seed.json) and from what the app
 * stored while the server runs: sessions, predictions, uploaded pictures, profile updates and fed scores live in
 * memory only, so a restart ends them.
 * - Times: a match's "startsInHours" counts from the server's start. Seed "finished" = a result; otherwise a match that
 *   has started is live, else it is a fixture. Dates are written as yyyy-MM-dd'T'HH:mm:ss.SSSZ (UTC), as DateUtil reads.
 * - Version: mobile-version answers the seed's "versions" list; the app compares the entry of its type
 *   (UIConstants.ANDROID_TYPE, "Android-Playit") with its installed versionName. The seed lists "1.0", the manifest's
 *   version, so 1.0 is current; any other installed versionName (e.g. a test setting "0.9") is outdated.
 * - Score feed: POST /feed/score {"matchId","runs","wickets","overs"[,"teamId"]} sets the score of the live match's
 *   current innings (the last one, or teamId's, created when missing) and pushes the live-score map to every socket.
 */
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Period
import java.time.ZoneOffset
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

class StubServer @JvmOverloads constructor(httpPort: Int = 0, wsPort: Int = 0) {

    private class Reply(val code: Int, val body: Any, val headers: Map<String, String> = emptyMap())

    private val gson = Gson()
    private val seed: JsonObject = StubServer::class.java.classLoader.getResourceAsStream("server/seed.json")!!
        .reader(Charsets.UTF_8).use { JsonParser().parse(it).asJsonObject }
    private val t0 = System.currentTimeMillis() / 60000 * 60000
    private val hour = 3600000L
    private val users = seed.arr("users").map { it.asJsonObject }
    private val teams = seed.arr("teams").map { it.asJsonObject }.associateBy { it.str("id") }
    /** Player id -> [id, name, batting style, bowling style, born] and the team id. */
    private val players = teams.values.flatMap { t -> t.arr("players").map { it.asJsonArray to t.str("id") } }
        .associateBy { it.first[0].asString }
    private val matches = seed.arr("matches").map { it.asJsonObject }
    private val files = HashMap<String, ByteArray>()
    private val sessions = HashMap<String, JsonObject>()
    /** matchId -> userId -> picks in CATS order (team id, then player ids); null where nothing was picked. */
    private val picks = HashMap<String, LinkedHashMap<String, List<String?>>>()
    private val lock = Any()
    private val pool = Executors.newCachedThreadPool { r -> Thread(r, "stub-http").apply { isDaemon = true } }
    private val http: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", httpPort), 0)
    private val ws: WebSocketServer

    /** API paths (as "cricket/live-score/1") answered 204 No Content, an answer with no body, for as long as they are listed. */
    val noContent: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    val httpPort: Int get() = http.address.port
    val wsPort: Int get() = ws.port

    init {
        seed.obj("files")?.entrySet()?.forEach { files[it.key] = Base64.getDecoder().decode(it.value.asString) }
        seed.arr("predictions").map { it.asJsonObject }.forEach {
            picks.getOrPut(it.str("match")) { LinkedHashMap() }[it.str("user")] = it.arr("picks").map { p -> p.asString }
        }
        http.createContext("/") { ex -> synchronized(lock) { send(ex, try { route(ex) } catch (e: Exception) { fail(500, e.toString()) }) } }
        http.executor = pool
        http.start()
        val started = CountDownLatch(1)
        ws = object : WebSocketServer(InetSocketAddress("127.0.0.1", wsPort)) {
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
            override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
            override fun onMessage(conn: WebSocket, message: String?) {}
            override fun onError(conn: WebSocket?, ex: Exception) { if (conn == null) started.countDown() }
            override fun onStart() { started.countDown() }
        }
        ws.isReuseAddr = true
        ws.start()
        started.await()
    }

    /** Points the app's address settings (system properties) at this server. */
    fun pointApp() {
        val h = "http://127.0.0.1:$httpPort"
        System.setProperty("sports.api.url", "$h/api/")
        System.setProperty("sports.graph.url", "$h/graph/")
        System.setProperty("sports.cricapi.url", "$h/cricapi/")
        System.setProperty("sports.files.url", "$h/files/")
        System.setProperty("sports.socket.url", "ws://127.0.0.1:$wsPort/ws")
    }

    fun stop() {
        http.stop(0)
        ws.stop(1000)
        pool.shutdownNow()
    }

    // ---- HTTP plumbing ----

    private fun send(ex: HttpExchange, r: Reply) {
        val bytes = r.body as? ByteArray ?: gson.toJson(r.body as JsonElement).toByteArray(Charsets.UTF_8)
        val type = if (r.body !is ByteArray) "application/json; charset=utf-8"
        else if (ex.requestURI.path.endsWith(".png")) "image/png" else "image/jpeg"
        ex.responseHeaders.add("Content-Type", type)
        r.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.sendResponseHeaders(r.code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun ok(body: JsonElement) = Reply(200, body)
    private fun fail(code: Int, message: String) = Reply(code, o("error" to o("message" to message)))
    private fun notFound() = fail(404, "Not found")
    private fun text(ex: HttpExchange) = ex.requestBody.readBytes().toString(Charsets.UTF_8)
    private fun body(ex: HttpExchange) = text(ex).let { if (it.isBlank()) JsonObject() else JsonParser().parse(it).asJsonObject }
    private fun pairs(s: String?) = (s ?: "").split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun route(ex: HttpExchange): Reply {
        val s = ex.requestURI.path.trim('/').split('/')
        val get = ex.requestMethod == "GET"
        return when (s[0]) {
            "api" -> api(ex, s.drop(1), pairs(ex.requestURI.rawQuery))
            "graph" -> if (s.getOrNull(1) == "me" && get) me(ex) else notFound()
            "cricapi" -> if (s.getOrNull(1) == "playerStats" && get) playerStats(pairs(ex.requestURI.rawQuery)) else notFound()
            "files" -> files[s.drop(1).joinToString("/")]?.let { Reply(200, it) } ?: notFound()
            "feed" -> if (s.getOrNull(1) == "score" && ex.requestMethod == "POST") feed(body(ex)) else notFound()
            else -> notFound()
        }
    }

    private fun api(ex: HttpExchange, s: List<String>, q: Map<String, String>): Reply {
        val path = s.joinToString("/")
        val m = ex.requestMethod
        if (path in noContent) return Reply(204, ByteArray(0))
        if (path == "mobile-version" && m == "GET") return ok(o("message" to "Versions", "status" to true, "entityList" to seed.arr("versions")))
        if (path == "session" && m == "POST") return session(pairs(text(ex)))
        val user = sessionUser(ex) ?: return fail(401, "Session expired")
        return when {
            path == "file" && m == "POST" -> upload(ex)
            path == "user/updateProfile" && m == "PUT" -> updateProfile(user, body(ex))
            path == "prediction/user-prediction" && m == "POST" -> predict(user, body(ex))
            m != "GET" -> notFound()
            s.size == 2 && s[0] == "user" -> users.firstOrNull { it.str("id") == s[1] }?.let { profile(it) } ?: notFound()
            path == "prediction/upcoming-predictions" -> upcoming(user)
            path == "prediction/leaderboard" -> leaderboard(q["name"] ?: "")
            s.size == 3 && s[0] == "prediction" && s[1] == "user-prediction" -> match(s[2])
                ?.let { ok(o("message" to "Prediction result", "status" to true, "entity" to result(it, user.str("id")))) } ?: notFound()
            s.size == 3 && s[0] == "prediction" && s[1] == "user-partial-prediction" -> match(s[2])?.let { partial(it, user) } ?: notFound()
            s.size == 2 && s[0] == "prediction" -> match(s[1])?.let { choices(it) } ?: notFound()
            s.size == 1 -> seriesOf(s[0]).let {
                ok(o("message" to "Series", "status" to true, "entityList" to it.map(::seriesJson), "responseCode" to 200, "totalCount" to it.size))
            }
            path == "${s[0]}/sports/key" -> ok(o("message" to "Key", "entity" to seed.str("statsKey")))
            s.size == 3 && s[1] == "scorecard" -> match(s[2])?.let { scorecard(it, user) } ?: notFound()
            s.size == 3 -> matchList(s[0], s[1], s[2], q, user)
            else -> notFound()
        }
    }

    // ---- sign-in, directory, session, profile, files ----

    private fun me(ex: HttpExchange): Reply {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val u = users.firstOrNull { it.str("account") == token } ?: return fail(401, "Unknown access token")
        // When a seed user has no "mail", userPrincipalName is built from the account string plus
        // a fixed domain. Microsoft Graph reports the directory's own userPrincipalName for the
        // signed-in account.
        return ok(o("displayName" to u.str("name"), "givenName" to u.str("givenName"), "id" to u.str("id"), "mail" to u.opt("mail"),
            "userPrincipalName" to (u.opt("mail") ?: "${u.str("account")}@directory.example")))
    }

    private fun session(form: Map<String, String>): Reply {
        val u = users.firstOrNull { it.str("account") == form["password"] }
        if (u == null || u.opt("mail") == null || !u.str("mail").equals(form["username"], ignoreCase = true))
            return fail(401, "Invalid username or password")
        val sid = UUID.randomUUID().toString()
        sessions[sid] = u
        return Reply(200, userJson(u), mapOf("Set-Cookie" to "SESSION=$sid; Path=/; HttpOnly"))
    }

    private fun sessionUser(ex: HttpExchange): JsonObject? = ex.requestHeaders["Cookie"].orEmpty()
        .flatMap { it.split(';') }.map { it.trim() }.filter { it.startsWith("SESSION=") }
        .firstNotNullOfOrNull { sessions[it.removePrefix("SESSION=")] }

    private fun employee(u: JsonObject) = o("displayName" to u.str("name"), "designation" to o("description" to u.opt("designation")),
        "isVendor" to "false", "id" to u.str("id"), "projectRoleId" to u.str("role"), "email" to (u.opt("mail") ?: ""),
        "doj" to u.opt("joined"), "phoneNumber" to u.opt("phone"), "company" to o("description" to seed.str("company")))

    private fun userJson(u: JsonObject) = o("id" to u.str("id"), "userName" to (u.opt("mail") ?: ""), "employee" to employee(u),
        "imageUrl" to u.opt("picture"), "deviceType" to u.opt("deviceType"), "sportsDeviceToken" to u.opt("sportsDeviceToken"))

    private fun profile(u: JsonObject) = ok(o("message" to "Profile", "status" to true, "entity" to o("employee" to employee(u),
        "location" to o("country" to o("name" to u.str("country"))), "imageUrl" to u.opt("picture"))))

    private fun updateProfile(u: JsonObject, b: JsonObject): Reply {
        if (b.has("imageUrl")) {
            u.addProperty("picture", b.str("imageUrl"))
            return ok(o("message" to "Profile updated", "status" to true, "entity" to userJson(u)))
        }
        u.addProperty("sportsDeviceToken", b.opt("sportsDeviceToken"))
        u.addProperty("deviceType", b.opt("deviceType"))
        return ok(userJson(u))
    }

    /** Multipart upload: keeps the bytes of the part named resume_file under a new file name. */
    private fun upload(ex: HttpExchange): Reply {
        val boundary = (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").trim('"')
        val raw = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
        val part = raw.split("--$boundary").firstOrNull { it.substringBefore("\r\n\r\n").contains("name=\"resume_file\"") }
            ?: return fail(400, "Part resume_file is missing")
        val ext = Regex("filename=\"[^\"]*\\.(\\w+)\"").find(part.substringBefore("\r\n\r\n"))?.groupValues?.get(1) ?: "png"
        val name = "pic-${files.size + 1}-${UUID.randomUUID().toString().take(8)}.$ext"
        files[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        return ok(o("message" to "File uploaded", "entity" to o("fileName" to name), "status" to "true"))
    }

    // ---- series and matches ----

    private fun seriesOf(type: String) = seed.arr("series").map { it.asJsonObject }.filter { it.str("type").equals(type, true) }

    private fun seriesJson(s: JsonObject) = o("id" to s.str("id"), "name" to s.str("name"), "apiId" to s.str("id"), "type" to s.str("type"),
        "shortName" to s.str("shortName"), "venue" to s.str("venue"), "startDate" to date(start(s)))

    private fun match(id: String?) = matches.firstOrNull { it.str("id") == id }
    private fun start(m: JsonObject) = t0 + (m.get("startsInHours").asDouble * hour).toLong()
    private fun finished(m: JsonObject) = m.get("finished")?.asBoolean == true
    private fun live(m: JsonObject) = !finished(m) && start(m) <= System.currentTimeMillis()
    private fun fixture(m: JsonObject) = !finished(m) && start(m) > System.currentTimeMillis()
    private fun date(ms: Long) = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(ms))

    private fun innings(m: JsonObject) = m.arr("innings").map { it.asJsonObject }
    private fun inningsOf(m: JsonObject, team: String) = innings(m).firstOrNull { it.str("team") == team }
    /** The match's two team ids, the side that batted first leading. */
    private fun order(m: JsonObject): List<String> {
        val t = m.arr("teams").map { it.asString }
        return if (innings(m).firstOrNull()?.str("team") == t[1]) t.reversed() else t
    }
    private fun squad(team: String) = teams[team]!!.arr("players").map { it.asJsonArray }
    private fun teamName(team: String) = teams[team]!!.str("name")
    private fun shortName(team: String) = teams[team]!!.str("shortName")

    private fun matchList(type: String, kind: String, series: String, q: Map<String, String>, user: JsonObject): Reply {
        val size = seed.get("pageSize").asInt
        val page = maxOf(1, q["pageNumber"]?.toIntOrNull() ?: 1)
        val inSeries = if (seriesOf(type).any { it.str("id") == series }) matches.filter { it.str("series") == series } else emptyList()
        val list = when (kind) {
            "fixtures" -> inSeries.filter(::fixture).sortedBy(::start).drop((page - 1) * size).take(size)
            "results" -> inSeries.filter(::finished).sortedByDescending(::start).drop((page - 1) * size).take(size)
            "upcoming-matches-series" -> inSeries.filter(::fixture).sortedBy(::start).take(size)
            "live-score" -> inSeries.filter(::live)
            else -> return notFound()
        }
        return ok(generic(matchMap(list, user)))
    }

    private fun generic(entity: JsonElement) = o("message" to "Success", "entity" to entity, "status" to true, "responseCode" to 200)

    /** The map the lists, the live score and the socket carry: match id -> both teams' entries, batting-first side first. */
    private fun matchMap(list: List<JsonObject>, user: JsonObject?) =
        JsonObject().apply { list.forEach { m -> add(m.str("id"), j(order(m).map { teamEntry(m, it, user) })) } }

    private fun teamEntry(m: JsonObject, team: String, user: JsonObject?): JsonObject {
        val inn = inningsOf(m, team)
        val all = picks[m.str("id")].orEmpty()
        val mine = user?.let { all[it.str("id")] }
        val sides = order(m)
        return o("teamName" to teamName(team), "teamId" to team, "shortTeamName" to shortName(team), "matchId" to m.str("id"),
            "matchNumber" to m.opt("number"), "matchType" to m.str("type"), "venue" to m.str("venue"), "startDate" to date(start(m)),
            "totalOvers" to m.get("overs").asDouble, "runs" to (inn?.str("runs") ?: "0"), "wickets" to (inn?.str("wickets") ?: "0"),
            "overs" to (inn?.str("overs")?.toDouble() ?: 0.0), "tossWinner" to m.opt("toss")?.let { it == team },
            "predictionInfo" to (if (all.isEmpty()) null else o("teamA" to pct(all.values.count { it[0] == sides[0] }, all.size).toDouble(),
                "teamB" to pct(all.values.count { it[0] == sides[1] }, all.size).toDouble())),
            "winnerInfo" to (if (finished(m)) winnerInfo(m) else null),
            "isPredicted" to user?.let { mine != null },
            "winningTeamShortName" to mine?.get(0)?.let { shortName(it) },
            "predictionResult" to (if (finished(m) && mine != null) result(m, user.str("id")) else null))
    }

    private fun winner(m: JsonObject): String? {
        val (a, b) = innings(m)
        val ra = a.get("runs").asInt
        val rb = b.get("runs").asInt
        return if (ra == rb) null else if (ra > rb) a.str("team") else b.str("team")
    }

    private fun winnerInfo(m: JsonObject): String {
        val (a, b) = innings(m)
        return when (winner(m)) {
            null -> "Match tied"
            a.str("team") -> "${teamName(a.str("team"))} won by ${a.get("runs").asInt - b.get("runs").asInt} runs"
            else -> "${teamName(b.str("team"))} won by ${10 - b.get("wickets").asInt} wickets"
        }
    }

    private fun scorecard(m: JsonObject, user: JsonObject): Reply {
        val order = order(m)
        return ok(generic(o("matchDetails" to matchMap(listOf(m), user),
            "scoreCard" to order.map { t -> teamCard(m, t, order.first { it != t }) },
            "teams" to order.map { t ->
                o("teamName" to teamName(t), "players" to squad(t).map { o("player_id" to it[0].asString, "player_name" to it[1].asString, "is_playing_xi" to true) })
            })))
    }

    private fun playerRef(id: String) = o("id" to id.toInt(), "name" to players[id]!!.first[1].asString, "imageUrl" to "")

    /** One team's card: its batting (the batted rows, then the rest of the squad) and its bowlers in the other innings. */
    private fun teamCard(m: JsonObject, team: String, other: String): JsonObject {
        val inn = inningsOf(m, team)
        val batted = inn?.arr("bat")?.map { it.asJsonArray }.orEmpty()
        val rest = squad(team).filter { p -> batted.none { it[0].asString == p[0].asString } }
        val batting = batted.mapIndexed { i, r ->
            o("playerDetails" to playerRef(r[0].asString), "battingorder" to i + 1, "runs" to r[1].asInt, "balls" to r[2].asInt,
                "fours" to r[3].asInt, "sixes" to r[4].asInt, "strikeRate" to r[1].asInt * 100 / maxOf(1, r[2].asInt),
                "isBatted" to true, "dismissalInfo" to r[5].asString)
        } + rest.mapIndexed { i, p ->
            o("playerDetails" to playerRef(p[0].asString), "battingorder" to batted.size + i + 1, "runs" to 0, "balls" to 0,
                "fours" to 0, "sixes" to 0, "strikeRate" to 0, "isBatted" to false, "dismissalInfo" to "")
        }
        val bowling = inningsOf(m, other)?.arr("bowl")?.map { it.asJsonArray }.orEmpty().map { r ->
            val ov = r[1].asString.split('.')
            val balls = ov[0].toInt() * 6 + (ov.getOrNull(1)?.toInt() ?: 0)
            o("playerDetails" to playerRef(r[0].asString), "overs" to r[1].asString.toDouble(), "maiden" to r[2].asInt,
                "runs" to r[3].asInt, "wickets" to r[4].asInt, "dotsBowled" to r[5].asInt,
                "economyRate" to Math.round(r[3].asInt * 600.0 / maxOf(1, balls)) / 100.0)
        }
        return o("teamName" to teamName(team), "shortTeamName" to shortName(team), "team_id" to team.toInt(),
            "isTeamBatFirst" to (innings(m).firstOrNull()?.str("team") == team), "batting" to batting, "bowling" to bowling,
            "players" to squad(team).map { o("playerDetails" to playerRef(it[0].asString)) },
            "yetToBat" to rest.joinToString(", ") { it[1].asString })
    }

    // ---- predictions and leaderboard ----

    private val cats = listOf("winning_team", "man_of_the_match", "max_score", "max_wickets", "max_sixes")

    /** The right answers per category of a finished match: winner by the innings, the seed's man of the match, and the
     *  top run scorer(s), wicket taker(s) and six hitter(s) of the scorecard. */
    private fun outcome(m: JsonObject): List<Set<String>> {
        val bat = innings(m).flatMap { it.arr("bat").map { r -> r.asJsonArray } }
        val bowl = innings(m).flatMap { it.arr("bowl").map { r -> r.asJsonArray } }
        fun top(rows: List<JsonArray>, i: Int) = rows.maxOfOrNull { it[i].asInt }.let { mx -> rows.filter { it[i].asInt == mx }.map { it[0].asString }.toSet() }
        return listOf(setOfNotNull(winner(m)), setOfNotNull(m.opt("motm")), top(bat, 1), top(bowl, 4), top(bat, 4))
    }

    /** Correct picks and the points they earn by the seed's points rule. */
    private fun score(out: List<Set<String>>, p: List<String?>): Pair<Int, Int> {
        val right = cats.indices.filter { p[it] != null && p[it] in out[it] }
        return right.size to right.sumOf { seed.obj("points")!!.get(cats[it]).asInt }
    }

    private fun pct(n: Int, total: Int): String {
        val v = if (total == 0) 0.0 else Math.round(n * 1000.0 / total) / 10.0
        return if (v % 1.0 == 0.0) v.toLong().toString() else v.toString()
    }

    private fun label(cat: Int, id: String) = if (cat == 0) teamName(id) else players[id]!!.first[1].asString

    private fun result(m: JsonObject, uid: String): JsonObject {
        val all = picks[m.str("id")].orEmpty()
        val mine = all[uid] ?: return JsonObject()
        val out = if (finished(m)) outcome(m) else null
        val e = JsonObject()
        cats.forEachIndexed { i, c ->
            val p = mine[i] ?: return@forEachIndexed
            val n = all.values.count { it[i] == p }
            e.add(c, o("userPrediction" to label(i, p), "totalPrediction" to "$n", "totalPercentage" to pct(n, all.size),
                "is_winner" to out?.let { p in it[i] }, "team" to (if (i > 0) shortName(players[p]!!.second) else null)))
        }
        if (out != null) score(out, mine).let { (c, pts) -> e.add("predictionPoint", o("totalCorrect" to c, "totalPoints" to pts)) }
        return e
    }

    private fun partial(m: JsonObject, user: JsonObject): Reply {
        val e = JsonObject()
        picks[m.str("id")]?.get(user.str("id"))?.forEachIndexed { i, p -> if (p != null) e.add(cats[i], o("id" to p, "name" to label(i, p))) }
        return ok(generic(e))
    }

    private fun choices(m: JsonObject) = ok(generic(o(
        "teamName" to order(m).map { o("teamId" to it, "teamName" to teamName(it), "shortTeamName" to shortName(it)) },
        "players" to order(m).flatMap { t ->
            squad(t).map { o("player_id" to it[0].asString, "player_name" to it[1].asString, "is_playing_xi" to true, "teamId" to t) }
        })))

    private fun predict(user: JsonObject, b: JsonObject): Reply {
        val m = match(b.obj("sportsMatch")?.opt("id")) ?: return fail(404, "Unknown match")
        val window = seed.get("predictionWindowHours").asLong
        val now = System.currentTimeMillis()
        if (finished(m) || now >= start(m) || now < start(m) - window * hour)
            return fail(400, "Predictions for this match are open only from $window hours before its start until the start")
        val p = listOf("sportsMatchTeam", "manOfTheMatch", "maxScore", "maxWickets", "maxSix").map { b.obj(it)?.opt("id") }
        val ts = m.arr("teams").map { it.asString }
        if (p[0] != null && p[0] !in ts || p.drop(1).any { it != null && players[it]?.second !in ts })
            return fail(400, "A pick is not part of this match")
        picks.getOrPut(m.str("id")) { LinkedHashMap() }[user.str("id")] = p
        return ok(o("message" to "Prediction saved", "status" to true, "responseCode" to 200))
    }

    private fun upcoming(user: JsonObject): Reply {
        val list = matches.filter(::fixture).sortedBy(::start)
        val open = list.count { picks[it.str("id")]?.containsKey(user.str("id")) != true }
        return ok(o("message" to "Upcoming predictions", "entity" to o("totalPredictionCount" to "$open", "matches" to matchMap(list, user)),
            "status" to "true", "responseCode" to "200", "totalCount" to "${list.size}"))
    }

    /** Points summed over finished matches; daily = matches started in the last 24 hours; five = matches with all five right. */
    private fun leaderboard(name: String): Reply {
        val done = matches.filter(::finished)
        val now = System.currentTimeMillis()
        val rows = users.map { u ->
            var total = 0; var daily = 0; var five = 0
            done.forEach { m ->
                val p = picks[m.str("id")]?.get(u.str("id")) ?: return@forEach
                val (c, pts) = score(outcome(m), p)
                total += pts
                if (start(m) >= now - 24 * hour) daily += pts
                if (c == cats.size) five += pts
            }
            Triple(u, total, daily to five)
        }.sortedWith(compareBy({ -it.second }, { it.first.str("name") }))
        val list = rows.filter { it.first.str("name").contains(name.trim(), ignoreCase = true) }.map { (u, total, df) ->
            o("name" to u.str("name"), "country" to u.str("country"), "imageUrl" to u.opt("picture"), "totalPoints" to "$total",
                "rank" to "${1 + rows.count { it.second > total }}", "dailyPredictPoints" to "${df.first}", "continuosFivePoints" to "${df.second}")
        }
        return ok(o("message" to "Leaderboard", "status" to true, "entityList" to list))
    }

    // ---- statistics service and score feed ----

    private fun playerStats(q: Map<String, String>): Reply {
        if (q["apikey"] != seed.str("statsKey")) return fail(401, "Invalid API key")
        val pid = q["pid"] ?: ""
        val p = players[pid]?.first ?: return fail(404, "Unknown player")
        val st = seed.obj("stats")?.obj(pid)
        fun block(kind: String, keys: List<String>) = JsonObject().apply {
            st?.obj(kind)?.entrySet()?.forEach { (f, v) -> add(f, o(*keys.mapIndexed { i, k -> k to v.asJsonArray[i].asString }.toTypedArray())) }
        }
        val age = Period.between(LocalDate.parse(p[4].asString), LocalDate.now(ZoneOffset.UTC)).years
        return ok(o("pid" to pid, "imageURL" to "", "fullName" to p[1].asString, "battingStyle" to p[2].asString,
            "bowlingStyle" to p[3].asString, "currentAge" to "$age years",
            "data" to o("batting" to block("bat", listOf("Mat", "Runs", "50", "100")), "bowling" to block("bowl", listOf("Mat", "Balls", "Wkts", "Econ")))))
    }

    private fun feed(b: JsonObject): Reply {
        val m = match(b.opt("matchId")) ?: return fail(404, "Unknown match")
        if (!live(m)) return fail(409, "Match is not in progress")
        val team = b.opt("teamId") ?: innings(m).lastOrNull()?.str("team") ?: order(m)[0]
        if (team !in m.arr("teams").map { it.asString }) return fail(400, "Team is not part of this match")
        val inn = inningsOf(m, team) ?: o("team" to team, "bat" to JsonArray(), "bowl" to JsonArray())
            .also { if (!m.has("innings")) m.add("innings", JsonArray()); m.arr("innings").add(it) }
        inn.addProperty("runs", b.get("runs").asInt)
        inn.addProperty("wickets", b.get("wickets").asInt)
        inn.addProperty("overs", b.get("overs").asString)
        val map = matchMap(matches.filter(::live), null)
        ws.broadcast(gson.toJson(map))
        return ok(generic(map))
    }

    // ---- JSON helpers ----

    private fun j(v: Any?): JsonElement = when (v) {
        null -> JsonNull.INSTANCE
        is JsonElement -> v
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Iterable<*> -> JsonArray().apply { v.forEach { add(j(it)) } }
        else -> throw IllegalArgumentException("Not JSON: $v")
    }

    /** A JSON object of the given members; null members are left out. */
    private fun o(vararg kv: Pair<String, Any?>) = JsonObject().apply { kv.forEach { (k, v) -> if (v != null) add(k, j(v)) } }

    companion object {
        /** Starts the stand-in on fixed ports (args: http port, socket port; defaults 8080 and 8081) and blocks. */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StubServer(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.toInt() ?: 8081)
            server.pointApp()
            listOf("sports.api.url", "sports.graph.url", "sports.cricapi.url", "sports.files.url", "sports.socket.url")
                .forEach { println("$it=${System.getProperty(it)}") }
            Thread.currentThread().join()
        }
    }
}

private fun JsonObject.str(k: String): String = get(k).asString
private fun JsonObject.opt(k: String): String? = get(k)?.takeUnless { it.isJsonNull }?.asString
private fun JsonObject.arr(k: String): JsonArray = getAsJsonArray(k) ?: JsonArray()
private fun JsonObject.obj(k: String): JsonObject? = get(k)?.takeIf { it.isJsonObject }?.asJsonObject
