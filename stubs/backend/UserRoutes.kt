// Stand-in for the app's account, home, game and loyalty endpoints (api/ and crm/ prefixes), served from Backend's state.
package backend

import backend.Backend.Reply
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate
import kotlin.random.Random

/** The OTP last sent to a number, for tests (the app's user reads it from the server log). */
fun Backend.otpFor(mobileNumber: String): String? = otps().optJSONObject(mobileNumber)?.optString("code")

internal fun Backend.userRoutes() {
    route("api/auth/login") { call ->
        val key = login(call.params.optString("mobile_number"), call.params.optString("password"))
            ?: return@route error(400, "invalid_credentials", "Wrong mobile number or password.")
        Reply(200, JSONObject().put("user", userJson(sessions[key]!!)), mapOf("session_key" to key))
    }
    route("api/auth/validate-phone-registration") { call ->
        val mobile = call.params.optString("mobile_number")
        if (!Regex("\\+628\\d{7,11}").matches(mobile)) return@route error(400, "invalid_mobile_number", "Invalid mobile number.")
        val code = Random.nextInt(100000, 1000000).toString()
        otps().put(mobile, JSONObject().put("code", code).put("verified", false))
        println("[backend] OTP for $mobile: $code")
        Reply(200, JSONObject().put("mobile_number", mobile))
    }
    route("api/auth/validate-registration-otp") { call ->
        val mobile = call.params.optString("mobile_number")
        val otp = otps().optJSONObject(mobile)
        if (otp == null || otp.getString("code").isEmpty() || otp.getString("code") != call.params.optString("otp")) {
            return@route error(400, "invalid_otp", "The verification code is wrong.")
        }
        otp.put("code", "").put("verified", true)
        val user = users().firstOrNull { it.getString("mobile_number") == mobile }
            ?: return@route Reply(200, JSONObject().put("mobile_number", mobile).put("user", JSONObject.NULL))
        Reply(200, JSONObject().put("user", userJson(user)), mapOf("session_key" to newSession(user)))
    }
    route("api/auth/register-with-password") { call ->
        val p = call.params
        val mobile = p.optString("mobile_number")
        when {
            otps().optJSONObject(mobile)?.optBoolean("verified") != true ->
                return@route error(400, "unverified_mobile_number", "Please verify your mobile number first.")
            users().any { it.getString("mobile_number") == mobile } ->
                return@route error(400, "mobile_number_registered", "This mobile number is already registered.")
            users().any { it.getString("email").equals(p.optString("email"), true) } ->
                return@route error(400, "email_registered", "This email is already registered.")
            !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(p.optString("email")) ->
                return@route error(400, "invalid_email", "Please fill a valid Email.")
            LocalDate.parse(p.optString("birthday")).plusYears(12).isAfter(LocalDate.now()) ->
                return@route error(400, "invalid_birthday", "Minimum age must be 12 years old.")
            p.optString("password").length < 8 ->
                return@route error(400, "invalid_password", "Password must be at least 8 characters.")
        }
        val user = JSONObject().put("id", nextId(users())).put("mobile_number", mobile).put("password", p.getString("password"))
            .put("name", p.getString("name")).put("email", p.getString("email")).put("gender", p.optInt("gender"))
            .put("birthday", p.getString("birthday")).put("stamps", 0)
        data.getJSONArray("users").put(user)
        otps().remove(mobile)
        Reply(200, JSONObject().put("user", userJson(user)), mapOf("session_key" to newSession(user)))
    }
    route("api/auth/update-profile") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        if (call.params.optString("name").isBlank()) return@route error(400, "invalid_name", "Please fill your Full Name.")
        user.put("name", call.params.getString("name"))
        call.params.optString("birthday").takeIf { it.isNotEmpty() }?.let { user.put("birthday", LocalDate.parse(it).toString()) }
        call.params.optString("gender").toIntOrNull()?.let { user.put("gender", it) }
        Reply(200, JSONObject().put("user", userJson(user)))
    }
    route("api/auth/password/change") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val p = call.params
        when {
            p.optString("old_password") != user.getString("password") ->
                return@route error(400, "invalid_password", "Your old password is wrong.")
            p.optString("new_password1") != p.optString("new_password2") ->
                return@route error(400, "password_mismatch", "The new passwords do not match.")
            p.optString("new_password1").length < 8 ->
                return@route error(400, "invalid_password", "Password must be at least 8 characters.")
        }
        user.put("password", p.getString("new_password1"))
        sessions.values.removeAll { it === user }
        Reply(200, JSONObject().put("status", "ok"), mapOf("session_key" to newSession(user)))
    }
    route("api/auth/logout") { call ->
        sessions.remove((call.headers["Authorization"] ?: "").removePrefix("session ").trim())
        Reply(200, JSONObject().put("status", "ok"))
    }
    route("api/home") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val banners = JSONArray()
        data.jsonObjects("banners").forEach { b -> banners.put(JSONObject(b.toString()).put("image_url", image(b.opt("image_url")))) }
        val game = activeGame()?.let { game ->
            val left = playsLeft(user, game)
            JSONObject().put("can_participate", left > 0).put("available_participation", left)
                .put("daily_participation_limit", game.getInt("daily_participation_limit"))
        }
        Reply(200, JSONObject().put("user", userJson(user)).put("min_transaction_value", data.getInt("min_transaction_value"))
            .put("banners", banners).put("game", game ?: JSONObject.NULL))
    }
    route("api/games/play") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val game = activeGame() ?: return@route error(404, "no_active_game", "There is no game today.")
        if (playsLeft(user, game) == 0) return@route error(400, "participation_limit_reached", "You have no shakes left today.")
        user.put("game_plays", user.getInt("game_plays") + 1)
        val prizes = game.getJSONArray("prizes")
        val prize = if (prizes.length() > 0 && Random.nextDouble() < game.getDouble("win_chance")) {
            template(prizes.getInt(Random.nextInt(prizes.length())))
        } else null
        user.put("game_prize", prize?.getInt("id") ?: JSONObject.NULL)
        Reply(200, JSONObject().put("can_claim_reward", prize != null)
            .put("name", prize?.getString("name") ?: game.getString("lose_name"))
            .put("landscape_picture_url", image(if (prize != null) prize.opt("landscape_picture_url") else game.opt("lose_picture_url")))
            .put("available_participation", playsLeft(user, game)))
    }
    route("api/games/claim") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val game = activeGame() ?: return@route error(404, "no_active_game", "There is no game today.")
        playsLeft(user, game) // a prize won on an earlier day has lapsed
        if (user.isNull("game_prize")) return@route error(400, "no_reward", "There is no reward to claim.")
        val template = template(user.getInt("game_prize"))
        val voucher = issueVoucher(user, template)
        user.put("game_prize", JSONObject.NULL).put("game_claimed", true)
        Reply(200, JSONObject()
            .put("voucher", JSONObject().put("id", voucher.getInt("id")).put("name", template.getString("name"))
                .put("code", voucher.getString("code")).put("quantity", voucher.getInt("quantity"))
                .put("start_date", voucher.getString("start_date")).put("end_date", voucher.getString("end_date")))
            .put("template", JSONObject().put("html_terms_and_conditions", template.getString("html_terms_and_conditions"))
                .put("instruction", template.getString("instructions")).put("terms_and_conditions", template.getString("terms_and_conditions"))
                .put("landscape_image", image(template.opt("landscape_picture_url"))).put("image", image(template.opt("picture_url")))))
    }
    route("api/vouchers/issue") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val template = data.jsonObjects("voucher_templates").firstOrNull { it.optString("claim_code").equals(call.params.optString("code").trim(), true) }
            ?: return@route error(404, "invalid_code", "The voucher code is not valid.")
        if (data.jsonObjects("vouchers").any { it.getInt("user_id") == user.getInt("id") && it.getInt("template_id") == template.getInt("id") }) {
            return@route error(400, "already_claimed", "You have already claimed this voucher.")
        }
        val voucher = issueVoucher(user, template)
        Reply(200, JSONObject().put("id", voucher.getInt("id")).put("code", voucher.getString("code"))
            .put("quantity", voucher.getInt("quantity")).put("start_date", voucher.getString("start_date"))
            .put("end_date", voucher.getString("end_date")).put("template", templateJson(template)))
    }
    route("crm/pop-ups/get") { call ->
        call.user ?: return@route error(401, "invalid_session", "Session expired")
        val popUps = JSONArray()
        data.jsonObjects("popups").filter { it.getBoolean("is_active") && it.getString("end_date") >= today() }
            .forEach { popUps.put(JSONObject(it.toString()).put("image_url", image(it.opt("image_url")))) }
        Reply(200, JSONObject().put("pop_ups", popUps))
    }
    route("crm/rewards") { call ->
        call.user ?: return@route error(401, "invalid_session", "Session expired")
        val rewards = JSONArray()
        data.jsonObjects("rewards").forEach { rewards.put(rewardJson(it)) }
        val reply = JSONObject().put("rewards", rewards)
        if (call.params.optBoolean("include_reward_groups")) reply.put("reward_groups", data.getJSONArray("reward_groups"))
        Reply(200, reply)
    }
    route("crm/v2/vouchers") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val birthdayTemplate = data.jsonObjects("voucher_templates").firstOrNull { it.getInt("type") == BIRTHDAY_TYPE }
        val birthday = LocalDate.parse(user.getString("birthday"))
        if (birthdayTemplate != null && birthday.month == LocalDate.now().month && mine(user).none {
                it.getInt("template_id") == birthdayTemplate.getInt("id") && it.getString("start_date").startsWith(today().take(4)) }) {
            issueVoucher(user, birthdayTemplate)
        }
        val assigned = JSONArray()
        val birthdays = JSONArray()
        mine(user).forEach { v ->
            val template = template(v.getInt("template_id"))
            (if (template.getInt("type") == BIRTHDAY_TYPE) birthdays else assigned).put(JSONObject()
                .put("id", v.getInt("id")).put("code", v.getString("code")).put("is_active", v.getBoolean("is_active"))
                .put("start_date", v.getString("start_date")).put("end_date", v.getString("end_date"))
                .put("quantity", v.getInt("quantity")).put("html_terms_and_conditions", template.getString("html_terms_and_conditions"))
                .put("template", templateJson(template)))
        }
        Reply(200, JSONObject().put("assigned", assigned).put("birthday", birthdays))
    }
    route("crm/redemptions/redeem-reward") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val reward = data.jsonObjects("rewards").firstOrNull { it.getInt("id") == call.params.optInt("reward") && it.has("voucher_template") }
            ?: return@route error(404, "invalid_reward", "This reward can't be redeemed.")
        val cost = reward.getInt("stamps_to_redeem")
        if (user.getInt("stamps") < cost) return@route error(400, "insufficient_stamps", "You don't have enough stamps.")
        user.put("stamps", user.getInt("stamps") - cost)
        val template = template(reward.getInt("voucher_template"))
        val voucher = issueVoucher(user, template)
        data.getJSONArray("stamp_activities").put(JSONObject().put("id", nextId(data.jsonObjects("stamp_activities")))
            .put("user_id", user.getInt("id")).put("type", 1).put("status", 1).put("name", "Redeem " + reward.getString("name"))
            .put("created_timestamp", System.currentTimeMillis() / 1000).put("stamps", -cost)
            .put("store_display_name", "Aplikasi").put("merchantName", "Restoran").put("merchantID", "1"))
        Reply(200, JSONObject().put("membership", JSONObject().put("stamps", user.getInt("stamps")))
            .put("voucher", JSONObject().put("voucher_id", voucher.getInt("id")).put("code", voucher.getString("code"))
                .put("is_active", true).put("start_date", voucher.getString("start_date")).put("end_date", voucher.getString("end_date"))
                .put("quantity", voucher.getInt("quantity")).put("html_terms_and_conditions", template.getString("html_terms_and_conditions"))
                .put("template", templateJson(template))))
    }
    route("crm/devices/register-notification-key") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        user.put("push_notification_key", call.params.getString("push_notification_key"))
        Reply(200, JSONObject().put("status", "ok"))
    }
    route("crm/activities") { call ->
        val user = call.user ?: return@route error(401, "invalid_session", "Session expired")
        val activities = JSONArray()
        data.jsonObjects("stamp_activities").filter { it.getInt("user_id") == user.getInt("id") }
            .sortedByDescending { it.getLong("created_timestamp") }.forEach { activities.put(it) }
        Reply(200, JSONObject().put("activities", activities))
    }
}

private const val BIRTHDAY_TYPE = 5

private fun today() = LocalDate.now().toString()

internal fun nextId(items: List<JSONObject>) = (items.maxOfOrNull { it.getInt("id") } ?: 0) + 1

private fun Backend.otps(): JSONObject = data.getJSONObject("otps")

/** Seed images are paths on this server, so that no image load leaves the machine. */
internal fun Backend.image(path: Any?): Any = if (path is String) url + path else JSONObject.NULL

/** The user as the app reads it (UserSessionHelper.saveUserData, HomeFragment): no password or game state. */
private fun userJson(user: JSONObject) = JSONObject().apply {
    for (key in listOf("id", "name", "email", "mobile_number", "gender", "birthday", "stamps")) put(key, user.get(key))
}

internal fun Backend.template(id: Int) = data.jsonObjects("voucher_templates").first { it.getInt("id") == id }

private fun Backend.templateJson(template: JSONObject) = JSONObject().apply {
    for (key in listOf("id", "name", "type", "description", "instructions", "terms_and_conditions", "extra_data")) put(key, template.opt(key))
    put("picture_url", image(template.opt("picture_url"))).put("landscape_picture_url", image(template.opt("landscape_picture_url")))
}

private fun Backend.mine(user: JSONObject) = data.jsonObjects("vouchers").filter { it.getInt("user_id") == user.getInt("id") }

/** A new voucher of the template for the user, with its own code, valid from today for the template's days. */
private fun Backend.issueVoucher(user: JSONObject, template: JSONObject): JSONObject {
    val chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    var code: String
    do {
        code = template.getString("code_prefix") + "-" + (1..6).map { chars[Random.nextInt(chars.length)] }.joinToString("")
    } while (data.jsonObjects("vouchers").any { it.getString("code") == code })
    val voucher = JSONObject().put("id", nextId(data.jsonObjects("vouchers"))).put("template_id", template.getInt("id"))
        .put("user_id", user.getInt("id")).put("code", code).put("quantity", 1).put("is_active", true)
        .put("start_date", today()).put("end_date", LocalDate.now().plusDays(template.getLong("valid_days")).toString())
    data.getJSONArray("vouchers").put(voucher)
    return voucher
}

/** Monthly product rewards run over the current month. */
private fun Backend.rewardJson(reward: JSONObject) = JSONObject(reward.toString()).apply {
    remove("voucher_template")
    if (optBoolean("monthly")) {
        val first = LocalDate.now().withDayOfMonth(1)
        put("start_date", first.toString()).put("end_date", first.plusMonths(1).minusDays(1).toString())
    }
    remove("monthly")
    put("image_url", image(reward.opt("image_url"))).put("landscape_url", image(reward.opt("landscape_url")))
}

private fun Backend.activeGame() = data.jsonObjects("games").firstOrNull { it.getBoolean("is_active") }

/** Plays left today; the day's count starts over on a new date, and a claimed prize ends the day's plays. */
private fun playsLeft(user: JSONObject, game: JSONObject): Int {
    if (user.optString("game_date") != today()) {
        user.put("game_date", today()).put("game_plays", 0).put("game_claimed", false).put("game_prize", JSONObject.NULL)
    }
    return if (user.getBoolean("game_claimed")) 0 else maxOf(0, game.getInt("daily_participation_limit") - user.getInt("game_plays"))
}
