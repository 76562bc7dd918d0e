/*
 * Stand-in for the venue's server, which can't be had here: a small HTTP server on this machine that keeps one
 * venue's members, tiers, offers, games, about links, config and messages from seed.json beside this file, and
 * does the server's work on them. Start it on its own with the port of the app's venue_server_url setting:
 *   java -cp <the test classpath> venueserver.VenueServerKt 8089
 */
package venueserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.io.File
import java.net.InetSocketAddress

class VenueServer(port: Int, private val dir: File = File("stubs/venueserver")) {
    private class Refused(val status: Int, message: String) : Exception(message)

    private val seed = JsonParser().parse(File(dir, "seed.json").readText()).asJsonObject
    private val startedAt = System.currentTimeMillis()
    // When each member may next play each game, keyed by "userId/gameId".
    private val playableAt = mutableMapOf<String, Long>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    init {
        server.createContext("/") { exchange -> exchange.use { respond(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun list(name: String) = seed.getAsJsonArray(name).map { it.asJsonObject }

    private fun ofMember(name: String, member: JsonObject) = list(name).filter { it["userId"] == member["userId"] }

    private fun respond(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/').split('/')
        val (status, body) = try {
            200 to synchronized(this) { route(path, exchange.requestMethod == "POST") }
        } catch (refused: Refused) {
            refused.status to mapOf("error" to refused.message)
        }
        val bytes = if (body is File) body.readBytes() else
            Gson().toJson(body).replace("{base}", "http://" + exchange.requestHeaders.getFirst("Host")).toByteArray()
        exchange.responseHeaders.add("Content-Type", if (body is File) "image/png" else "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(path: List<String>, post: Boolean): Any {
        val image = File(dir, "img/" + path.last())
        if (path.size == 2 && path[0] == "img" && image.isFile) {
            return image
        }
        if (path == listOf("venues", seed["venueId"].asString, "config")) {
            return seed.getAsJsonObject("config").deepCopy().apply { add("aboutLinks", seed["aboutLinks"]) }
        }
        val member = list("members").firstOrNull { path[0] == "members" && it["userId"].asString == path.getOrNull(1) }
            ?: throw Refused(404, "No such member or path: $path")
        val action = path.drop(2).joinToString("/")
        return when {
            action == "" -> profile(member)
            action == "offers" -> ofMember("offers", member)
            action == "messages" -> ofMember("messages", member)
            action == "games" -> list("games").map { game(member, it) }
            post && action.matches(Regex("offers/\\d+/redeem")) -> redeem(member, path[3])
            post && action.matches(Regex("games/\\d+/play")) -> play(member, path[3])
            else -> throw Refused(404, "No such path: $path")
        }
    }

    // Tier, next tier, credits to qualify and balance all follow from the member's stored points.
    private fun profile(member: JsonObject): JsonObject {
        val points = member["points"].asInt
        val tiers = list("tiers")
        val next = tiers.firstOrNull { it["credits"].asInt > points }
        return JsonObject().apply {
            add("firstName", member["firstName"])
            add("cmsplayerId", member["cmsplayerId"])
            add("tierLevelText", tiers.last { it["credits"].asInt <= points }["name"])
            addProperty("nextTierLevelText", next?.get("name")?.asString ?: "N/A")
            addProperty("pointsToQualify", if (next == null) 0 else next["credits"].asInt - points)
            addProperty("totalPoints", points)
            addProperty("currentPointBalanceDollars", points / seed["pointsPerDollar"].asDouble)
        }
    }

    private fun redeem(member: JsonObject, playerOfferId: String): JsonObject {
        val offer = ofMember("offers", member).firstOrNull { it["playerOfferId"].asString == playerOfferId }
            ?: throw Refused(404, "No offer $playerOfferId")
        if (offer["redeemed"].asBoolean) {
            throw Refused(409, "Offer $playerOfferId is already redeemed")
        }
        offer.addProperty("redeemed", true)
        return offer
    }

    private fun game(member: JsonObject, game: JsonObject) = game.deepCopy().apply {
        addProperty("prizeText", "${game["prizePoints"].asInt} bonus points")
        addProperty("epochTimePlayableAt", playableAt(member, game))
    }

    private fun playableAt(member: JsonObject, game: JsonObject) = playableAt["${member["userId"].asString}/${game["gameId"]}"]
        ?: (startedAt + game["firstPlayableInMinutes"].asLong * 60000)

    private fun play(member: JsonObject, gameId: String): Map<String, List<String>> {
        val game = list("games").firstOrNull { it["gameId"].asString == gameId } ?: throw Refused(404, "No game $gameId")
        val now = System.currentTimeMillis()
        if (now < playableAt(member, game)) {
            throw Refused(409, "Game $gameId is not playable yet")
        }
        val prize = game["prizePoints"].asInt
        member.addProperty("points", member["points"].asInt + prize)
        playableAt["${member["userId"].asString}/$gameId"] = now + game["replayMinutes"].asLong * 60000
        return mapOf("response" to listOf(
            "You won $prize bonus points in ${game["name"].asString}!",
            "Play again in ${game["replayMinutes"].asLong} minutes."
        ))
    }
}

fun main(args: Array<String>) {
    VenueServer(args[0].toInt())
}
