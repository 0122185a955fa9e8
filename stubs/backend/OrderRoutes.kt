// The backend stand-in's ordering side: stores, catalogue, previews, orders, payments, delivery tasks, e-receipts and outlets.
package backend

import backend.Backend.Reply
import org.json.JSONArray
import org.json.JSONObject
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/** The stores' clock (Jakarta time) for opening hours and order times; a test may fix it. */
var storeClock: Clock = Clock.system(ZoneId.of("Asia/Jakarta"))

/** A test's payment: the order (by id) becomes paid; a delivery then gets its delivery task, an in-store order its e-receipt. */
fun Backend.markPaid(orderId: Int) = synchronized(this) {
    val order = orderById(orderId) ?: return@synchronized
    if (!isPaid(order)) earnReceiptVoucher(order)
    order.put("paymentStatus", PAID)
    if (order.getInt("type") == DELIVERY) order.getJSONObject("delivery_info").put("delivery_task_status", 1)
}

/**
 * A test's fleet event for a delivery order: the task status (1 searching .. 5 completed, 4 canceled) and the
 * driver who took it. A driver on the way dispatches the order; a completed task completes it.
 */
fun Backend.setDeliveryTask(orderId: Int, status: Int, driverName: String = "", driverPhone: String = "") = synchronized(this) {
    val order = orderById(orderId) ?: return@synchronized
    order.getJSONObject("delivery_info").put("delivery_task_status", status).put("driver_name", driverName).put("driver_phone", driverPhone)
    when (status) {
        2, 3 -> order.put("deliveryStatus", 10)
        5 -> order.put("deliveryStatus", 20).put("status", 20).put("statusText", "Completed")
    }
}

internal fun Backend.orderRoutes() {
    route("omni/stores") { Reply(200, JSONObject().put("stores", JSONArray(stores().map { storeJson(it) }))) }
    // The merchant's outlet list: the ordering stores and the outlets that only the outlet finder shows.
    route("api/merchants/1/stores") { Reply(200, JSONObject().put("stores", JSONArray((stores() + data.jsonObjects("outlets")).map { storeJson(it) }))) }
    route("omni/stores/nearby") { call ->
        val lat = call.params.getDouble("latitude")
        val lng = call.params.getDouble("longitude")
        val near = stores().map { it to distanceKm(it, lat, lng) }
            .filter { it.second <= settings().getDouble("nearby_km") }.sortedBy { it.second }
        Reply(200, JSONObject().put("stores", JSONArray(near.map { storeJson(it.first) })))
    }
    orderRoute("omni/v2/inventories/sync") { call -> inventorySync(call.params.optString("store", REFERENCE)) }
    orderRoute("omni/v2/orders/preview") { call -> preview(call, false) }
    orderRoute("omni/deliveries/preview") { call -> preview(call, true) }
    orderRoute("omni/promotions/search") { call ->
        val promo = promotion(call.params.getString("promotion"), call.user)
        JSONObject().put("code", promo.getString("code")).put("name", promo.getString("name")).put("end_date", promo.getString("end_date"))
    }
    route("omni/payments/store-settings") { call ->
        val all = data.getJSONObject("payment_settings")
        val flags = JSONObject(all.getJSONObject("default").toString())
        all.optJSONObject(call.params.optString("store"))?.let { store -> store.keys().forEach { flags.put(it, store.get(it)) } }
        Reply(200, JSONObject().put("payment_settings", flags))
    }
    orderRoute("omni/orders/add") { call -> addOrder(call, false) }
    orderRoute("omni/deliveries/add") { call -> addOrder(call, true) }
    route("omni/orders/sync") { call ->
        Reply(200, JSONObject().put("orders", JSONArray(ordersOf(call.user).sortedByDescending { it.getLong("created") })))
    }
    orderRoute("omni/orders/get-status") { call ->
        val order = orderByNumber(call.params.getString("number"))
        JSONObject().put("order", JSONObject().put("status", order.getInt("status"))
            .put("payment_status", order.getInt("paymentStatus")).put("payment_error_code", order.getString("payment_error_code")))
    }
    orderRoute("omni/payments/ovo/request-payment") { call -> JSONObject().put("order", orderByNumber(call.params.getString("number"))) }
    orderRoute("omni/payments/ovo/get-status") { call ->
        JSONObject().put("status", if (orderByNumber(call.params.getString("number")).getInt("paymentStatus") == PAID) 1 else 0)
    }
    orderRoute("omni/payments/dana/get-checkout-url") { call ->
        val order = orderByNumber(call.params.getString("number"))
        // DANA's page is on another host than the app's API, on which the app's web view closes.
        JSONObject().put("checkout_url", url.replace("127.0.0.1", "localhost") + "omni/payments/dana/checkout?number=" + order.getString("number"))
    }
    // The checkout page the URL above opens: what is due; paying is the test's markPaid.
    orderRoute("omni/payments/dana/checkout") { call ->
        val order = orderByNumber(call.params.getString("number"))
        JSONObject().put("number", order.getString("number")).put("grand_total", order.getDouble("grandTotal"))
            .put("paid", order.getInt("paymentStatus") == PAID)
    }
    orderRoute("fleet/delivery-tasks/by-order") { call ->
        val task = deliveryTask(call.params.getInt("order"))
        JSONObject().put("status", task.getInt("delivery_task_status"))
            .put("live_tracking_url", url + "fleet/tracking?order=" + call.params.getInt("order"))
            .put("driver_name", task.optString("driver_name")).put("driver_phone", task.optString("driver_phone")).put("driver_picture_url", "")
    }
    // The live tracking page the URL above opens.
    orderRoute("fleet/tracking") { call ->
        val task = deliveryTask(call.params.getInt("order"))
        JSONObject().put("status", task.getInt("delivery_task_status")).put("driver_name", task.optString("driver_name"))
    }
    orderRoute("fleet/delivery-tasks/retry") { call ->
        val task = deliveryTask(call.params.getInt("order"))
        if (task.getInt("delivery_task_status") != 4) refuse(400, "invalid_delivery_task_status", "The delivery is still running.")
        task.put("delivery_task_status", 1).put("driver_name", "").put("driver_phone", "")
        JSONObject().put("status", 1)
    }
    route("api/e-receipts/fetch") { call ->
        Reply(200, JSONObject().put("e_receipts", JSONArray(ordersOf(call.user).filter { it.getInt("type") != DELIVERY && isPaid(it) }.map { receiptJson(it) })))
    }
    orderRoute("api/e-receipts/details") { call ->
        val number = call.params.getString("invoice_number")
        val order = ordersOf(call.user).firstOrNull { it.getString("number") == number && it.getInt("type") != DELIVERY && isPaid(it) }
            ?: refuse(404, "receipt_not_found", "E-receipt $number is not found.")
        val voucher = data.jsonObjects("vouchers").firstOrNull { it.optString("order_number") == number }
        val template = voucher?.let { template(it.getInt("template_id")) }
        receiptJson(order).put("voucher", if (voucher == null) JSONObject.NULL else JSONObject(voucher.toString()).put("name", template!!.getString("name"))
            .put("landscape_picture_url", image(template.opt("landscape_picture_url")))).put("items", JSONArray(order.jsonObjects("items").map { item ->
            JSONObject().put("display_name", item.getJSONObject("variant").getString("displayName"))
                .put("quantity", item.getInt("quantity")).put("price", item.getDouble("subtotal") / item.getInt("quantity"))
        }))
    }
}

private const val REFERENCE = "reference"
private const val DELIVERY = 1
private const val TAKEOUT = 3
private const val UNPAID = 1
private const val PAID = 2
private const val NOT_REQUIRED = 20
private const val BCA_VA = 9
private const val MANDIRI_VA = 11

/** A request the server turns down, answered as Backend.error. */
private class Refusal(val code: Int, val errorCode: String, val detail: String) : Exception(detail)

private fun refuse(code: Int, errorCode: String, detail: String): Nothing = throw Refusal(code, errorCode, detail)

private fun Backend.orderRoute(path: String, handler: (Backend.Call) -> JSONObject) = route(path) { call ->
    try {
        Reply(200, handler(call))
    } catch (e: Refusal) {
        error(e.code, e.errorCode, e.detail)
    }
}

private fun JSONObject.ints(key: String): List<Int> = optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getInt(it) } } ?: emptyList()

private fun Backend.settings() = data.getJSONObject("order_settings")

private fun Backend.stores() = data.jsonObjects("stores")

private fun Backend.storeByCode(code: String) = stores().firstOrNull { it.getString("code") == code }

/** The store as the app's Store parser reads it, with the same hours for every day (0 = Monday). */
private fun storeJson(store: JSONObject): JSONObject {
    val hours = JSONArray((0..6).map { day ->
        JSONObject().put("day", day).put("opening_time", store.getString("opening_time")).put("closing_time", store.getString("closing_time"))
    })
    return JSONObject().put("id", store.getInt("id")).put("code", store.getString("code")).put("name", store.getString("name"))
        .put("address", store.getString("address")).put("phone", store.getString("phone"))
        .put("latitude", store.getDouble("latitude")).put("longitude", store.getDouble("longitude"))
        .put("area", store.getString("area")).put("province", store.getString("province"))
        .put("operating_hours", hours)
}

private fun distanceKm(store: JSONObject, lat: Double, lng: Double): Double {
    val dLat = Math.toRadians(store.getDouble("latitude") - lat)
    val dLng = Math.toRadians(store.getDouble("longitude") - lng)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat)) * cos(Math.toRadians(store.getDouble("latitude"))) * sin(dLng / 2) * sin(dLng / 2)
    return 6371 * 2 * atan2(sqrt(a), sqrt(1 - a))
}

private fun isOpen(store: JSONObject): Boolean {
    val now = LocalTime.now(storeClock)
    return !now.isBefore(LocalTime.parse(store.getString("opening_time"))) && !now.isAfter(LocalTime.parse(store.getString("closing_time")))
}

/** The nearest open store whose delivery area holds the point. */
private fun Backend.coveringStore(lat: Double, lng: Double): JSONObject {
    val covering = stores().filter { distanceKm(it, lat, lng) <= it.getDouble("coverage_km") }.sortedBy { distanceKm(it, lat, lng) }
    if (covering.isEmpty()) refuse(400, "out_of_coverage_area", "Sorry, your location is outside our delivery area.")
    return covering.firstOrNull { isOpen(it) } ?: covering.first().let {
        refuse(400, "invalid_operating_hours",
            "${it.getString("name")} delivers between ${it.getString("opening_time")} and ${it.getString("closing_time")}.")
    }
}

/** The store's inventory: the products it sells and its sold-out variant codes. */
private fun Backend.inventory(storeCode: String): JSONObject = data.getJSONObject("inventories").optJSONObject(storeCode)
    ?: refuse(404, "store_not_found", "Store $storeCode is not found.")

private fun Backend.soldOut(storeCode: String): Set<String> =
    inventory(storeCode).optJSONArray("out_of_stock")?.let { a -> (0 until a.length()).map { a.getString(it) }.toSet() } ?: emptySet()

private fun Backend.products(storeCode: String): List<JSONObject> {
    val sold = inventory(storeCode).ints("products")
    return data.jsonObjects("products").filter { it.getInt("id") in sold }
}

private fun Backend.modifiers() = data.jsonObjects("modifiers")

/** The modifiers of these ids, and the upsized drinks that an upsized meal swaps in. */
private fun Backend.offeredModifiers(ids: Collection<Int>) = modifiers().filter { it.getInt("id") in ids }
    .let { own -> own + modifiers().filter { m -> own.any { it.optInt("upsized_version") == m.getInt("id") } } }.distinct()

private fun Backend.inventorySync(storeCode: String): JSONObject {
    val soldOut = soldOut(storeCode)
    val products = products(storeCode)
    val variants = products.flatMap { product -> product.jsonObjects("variants").map { it to product } }
    val modifiers = offeredModifiers(variants.flatMap { it.first.ints("modifiers") }.toSet())
    val groupIds = products.flatMap { it.ints("groups") }.toSet()
    val modifierGroupIds = modifiers.map { it.getInt("group_id") }.toSet()
    return JSONObject()
        .put("groups", JSONArray(data.jsonObjects("categories").filter { it.getInt("id") in groupIds }))
        .put("products", JSONArray(products.map { product ->
            val prices = product.jsonObjects("variants").map { it.getDouble("price") }
            JSONObject(product.toString()).apply { remove("variants"); remove("groups") }
                .put("min_price", prices.min()).put("max_price", prices.max())
        }))
        .put("variants", JSONArray(variants.map { (variant, product) ->
            JSONObject(variant.toString()).put("product_id", product.getInt("id")).put("groups", product.getJSONArray("groups"))
                .put("sku", variant.getString("code")).put("description", product.getString("description"))
                .put("out_of_stock", variant.getString("code") in soldOut)
        }))
        .put("modifier_groups", JSONArray(data.jsonObjects("modifier_groups").filter { it.getInt("id") in modifierGroupIds }))
        .put("modifiers", JSONArray(modifiers.map { JSONObject(it.toString()).put("photo", JSONObject.NULL) }))
}

/**
 * What a code gives: a promotion of the seed, or an online voucher or reward of the user side (their template's
 * discount, and a free item where ordering_system names a variant_code). Unknown or expired codes are refused.
 */
private fun Backend.promotion(code: String, user: JSONObject?): JSONObject {
    val invalid = Refusal(400, "invalid_promotion_code", "Promotion code $code is not valid.")
    data.jsonObjects("promotions").firstOrNull { it.getString("code").equals(code, true) }?.let { promo ->
        if (LocalDate.parse(promo.getString("end_date")).isBefore(LocalDate.now(storeClock))) throw invalid
        return promo
    }
    val voucher = data.jsonObjects("vouchers").firstOrNull {
        it.getString("code").equals(code, true) && it.optBoolean("is_active", true) && it.optInt("user_id") == user?.optInt("id")
    }
    val template = voucher?.let { template(it.getInt("template_id")) }
    val offer = template ?: data.jsonObjects("rewards").firstOrNull { it.optString("code").equals(code, true) } ?: throw invalid
    val online = offer.optJSONObject("extra_data")?.optJSONObject("ordering_system") ?: throw invalid
    // A monthly reward runs to the end of the month, as the user side lists it.
    val endDate = if (offer.optBoolean("monthly")) LocalDate.now(storeClock).withDayOfMonth(1).plusMonths(1).minusDays(1).toString()
        else (voucher ?: offer).optString("end_date").ifEmpty { "2099-12-31" }
    if (LocalDate.parse(endDate.take(10)).isBefore(LocalDate.now(storeClock))) throw invalid
    return JSONObject().put("code", (voucher ?: offer).getString("code")).put("name", offer.getString("name")).put("end_date", endDate)
        .put("discount_amount", offer.optDouble("discount", 0.0)).put("promo_variant", online.optString("variant_code"))
}

private fun Backend.variantByCode(code: String): Pair<JSONObject, JSONObject>? = data.jsonObjects("products")
    .flatMap { product -> product.jsonObjects("variants").map { it to product } }.firstOrNull { it.first.getString("code") == code }

private fun variantJson(variant: JSONObject) = JSONObject().put("id", variant.getInt("id")).put("code", variant.getString("code"))
    .put("displayName", variant.getString("display_name"))

/**
 * The priced cart: each item at the variant's price (the discounted one if any) plus its modifiers, the promotion,
 * PB1 tax, the order type's fees and the grand total. A delivery with a point is served by the store covering it.
 */
private fun Backend.preview(call: Backend.Call, delivery: Boolean): JSONObject {
    val params = call.params
    val type = if (delivery) DELIVERY else params.optInt("type", 2)
    val store = if (delivery && params.has("latitude")) coveringStore(params.getDouble("latitude"), params.getDouble("longitude"))
        else params.optString("store", REFERENCE).ifEmpty { REFERENCE }.let { code ->
            if (code == REFERENCE) null else storeByCode(code) ?: refuse(404, "store_not_found", "Store $code is not found.")
        }
    val storeCode = store?.getString("code") ?: REFERENCE
    val soldOut = soldOut(storeCode)
    val sold = products(storeCode)
    val items = params.jsonObjects("items").map { line ->
        val code = line.getString("code")
        val (variant, product) = variantByCode(code)?.takeIf { it.second in sold && code !in soldOut }
            ?: refuse(400, "item_unavailable", "$code is not available at this store.")
        val offered = offeredModifiers(variant.ints("modifiers"))
        val modifiers = line.jsonObjects("modifiers").map { chosen ->
            val modifier = offered.firstOrNull { it.getString("code") == chosen.getString("code") }
                ?: refuse(400, "item_unavailable", "${chosen.getString("code")} is not available for ${product.getString("display_name")}.")
            JSONObject().put("modifier", JSONObject().put("code", modifier.getString("code")).put("name", modifier.getString("name"))
                .put("price", modifier.getDouble("price"))).put("value", chosen.getInt("value"))
        }
        val unit = (variant.optDouble("discounted_price", 0.0).takeIf { it != 0.0 } ?: variant.getDouble("price")) +
            modifiers.sumOf { it.getJSONObject("modifier").getDouble("price") * it.getInt("value") }
        JSONObject().put("variant", variantJson(variant)).put("quantity", line.getInt("quantity")).put("subtotal", unit * line.getInt("quantity"))
            .put("notes", line.optString("notes")).put("modifiers", JSONArray(modifiers)).put("from_promotion", false)
    }.toMutableList()
    val total = items.sumOf { it.getDouble("subtotal") }
    val settings = settings()
    var discount = 0.0
    val freeItems = JSONArray()
    val promoCode = params.optString("promotion")
    val promo = if (promoCode.isBlank()) null else promotion(promoCode, call.user)
    if (promo != null) {
        val invalid = { reason: String -> refuse(400, "invalid_promotion_code", "Promotion code $promoCode $reason") }
        if (total < promo.optDouble("min_total", 0.0)) invalid("needs an order of Rp ${promo.getDouble("min_total").toLong()} at least.")
        promo.optJSONArray("order_types")?.let { if (type !in promo.ints("order_types")) invalid("is not valid for this order type.") }
        discount = min(total, promo.optDouble("discount_amount", 0.0) +
            min(total * promo.optDouble("discount_percent", 0.0) / 100, promo.optDouble("max_discount", Double.MAX_VALUE)))
        promo.optString("free_variant").takeIf { it.isNotEmpty() }?.let { code ->
            val variant = variantByCode(code) ?: invalid("is not available.")
            freeItems.put(JSONObject().put("quantity", 1).put("variant", variantJson(variant.first)))
        }
        promo.optString("promo_variant").takeIf { it.isNotEmpty() }?.let { code ->
            val variant = variantByCode(code) ?: invalid("is not available.")
            items.add(JSONObject().put("variant", variantJson(variant.first)).put("quantity", 1).put("subtotal", 0.0).put("notes", "")
                .put("modifiers", JSONArray()).put("from_promotion", true))
        }
    }
    val tax = floor((total - discount) * settings.getDouble("tax_rate"))
    val deliveryFee = if (delivery && total < settings.getDouble("free_delivery_tier")) settings.getDouble("delivery_fee") else 0.0
    val surcharge = if (delivery) settings.getDouble("delivery_surcharge") else 0.0
    val takeawayFee = if (type == TAKEOUT) settings.getDouble("takeaway_fee") else 0.0
    return JSONObject().put("store", storeCode).apply { if (store != null) put("store_name", store.getString("name")) }
        .put("type", type).put("total", total).put("discount_value", discount).put("tax", JSONObject().put("name", "PB1").put("value", tax))
        .put("delivery_fee", deliveryFee).put("delivery_surcharge", surcharge).put("takeaway_fee", takeawayFee)
        .put("free_delivery_tier", if (delivery) settings.getDouble("free_delivery_tier") else JSONObject.NULL)
        .put("grand_total", total - discount + tax + deliveryFee + surcharge + takeawayFee)
        .put("items", JSONArray(items)).put("free_items", freeItems)
        .put("promotion", promo?.let { JSONObject().put("code", it.getString("code")).put("name", it.getString("name")) } ?: JSONObject.NULL)
}

private fun Backend.orders(): JSONArray = data.getJSONArray("orders")

private fun Backend.orderById(id: Int) = data.jsonObjects("orders").firstOrNull { it.getInt("id") == id }

private fun Backend.orderByNumber(number: String) = data.jsonObjects("orders").firstOrNull { it.getString("number") == number }
    ?: refuse(404, "order_not_found", "Order $number is not found.")

private fun Backend.ordersOf(user: JSONObject?) = data.jsonObjects("orders").filter { it.optInt("user_id") == (user?.optInt("id") ?: 0) }

private fun Backend.deliveryTask(orderId: Int): JSONObject = orderById(orderId)?.optJSONObject("delivery_info")
    ?.takeIf { !it.isNull("delivery_task_status") } ?: refuse(404, "delivery_task_not_found", "Order $orderId has no delivery task.")

/** Places the previewed cart as an order of the caller, in the shape of the app's Order parser; it stays unpaid. */
private fun Backend.addOrder(call: Backend.Call, delivery: Boolean): JSONObject {
    val params = call.params
    val preview = preview(call, delivery)
    val method = params.getInt("payment_method")
    val grandTotal = preview.getDouble("grand_total")
    if (delivery && preview.getDouble("total") < data.optDouble("min_transaction_value", 0.0))
        refuse(400, "minimum_order", "The minimum delivery order is Rp ${data.optDouble("min_transaction_value").toLong()}.")
    if (method == NOT_REQUIRED && grandTotal > 0) refuse(400, "payment_required", "This order has to be paid.")
    val store = storeByCode(preview.getString("store")) ?: refuse(404, "store_not_found", "Choose a store first.")
    val id = 1001 + orders().length()
    var lineId = id * 100
    val items = preview.jsonObjects("items").map { item ->
        JSONObject(item.toString()).put("id", ++lineId)
            .put("modifiers", JSONArray(item.jsonObjects("modifiers").map { JSONObject(it.toString()).put("id", ++lineId) }))
    }
    val cash = method == 1
    val order = JSONObject().put("id", id).put("number", "${store.getString("code")}-$id").put("user_id", call.user?.optInt("id") ?: 0)
        .put("total", preview.getDouble("total")).put("tax", preview.getJSONObject("tax").getDouble("value")).put("serviceCharge", 0.0)
        .put("tax_rate", settings().getDouble("tax_rate"))
        .put("tableNumber", "").put("grandTotal", grandTotal).put("notes", params.optString("notes")).put("stamps_earned", 0)
        .put("status", 1).put("statusText", "Received").put("storeName", store.getString("name")).put("store_code", store.getString("code"))
        .put("store_phone", store.getString("phone")).put("created", Instant.now(storeClock).epochSecond)
        .put("paymentStatus", if (method == NOT_REQUIRED) 0 else UNPAID).put("paymentMethod", method).put("payment_error_code", "")
        .put("type", preview.getInt("type")).put("deliveryStatus", if (delivery) 50 else 0)
        .put("delivery_surcharge", preview.getDouble("delivery_surcharge")).put("delivery_fee", preview.getDouble("delivery_fee"))
        .put("takeaway_fee", preview.getDouble("takeaway_fee")).put("discount_value", preview.getDouble("discount_value"))
        .put("expected_tender_amount", params.optString("expected_tender_amount").toDoubleOrNull() ?: JSONObject.NULL)
        .put("delivery_info", if (!delivery) JSONObject.NULL else JSONObject().put("address", params.optString("address"))
            .put("latitude", params.getDouble("latitude")).put("longitude", params.getDouble("longitude"))
            .put("delivery_task_status", if (cash) 1 else JSONObject.NULL))
        .put("items", JSONArray(items))
        .put("promotions", JSONArray(listOfNotNull(preview.optJSONObject("promotion")?.let { JSONObject().put("promotion", it) })))
    // A virtual account order gets its account number (the bank's company code and the order id), valid for a day.
    if (method == BCA_VA || method == MANDIRI_VA) order.put("receipt_number", (if (method == BCA_VA) "39358" else "88908") + "$id".padStart(8, '0'))
        .put("scheduled_at", order.getLong("created") + 24 * 3600)
    if (isPaid(order)) earnReceiptVoucher(order)
    orders().put(order)
    return order
}

/** Paid, or nothing to pay: only then has an in-store order its e-receipt. */
private fun isPaid(order: JSONObject) = order.getInt("paymentStatus") == PAID || order.getInt("paymentMethod") == NOT_REQUIRED

/** A paid in-store order of the settings' minimum earns its user a voucher, which its e-receipt shows. */
private fun Backend.earnReceiptVoucher(order: JSONObject) {
    val rule = settings().optJSONObject("receipt_voucher")
        ?.takeIf { order.getInt("type") != DELIVERY && order.getInt("user_id") != 0 && order.getDouble("total") >= it.getDouble("min_total") } ?: return
    val template = template(rule.getInt("template_id"))
    val today = LocalDate.now(storeClock)
    data.getJSONArray("vouchers").put(JSONObject().put("id", nextId(data.jsonObjects("vouchers")))
        .put("template_id", template.getInt("id")).put("user_id", order.getInt("user_id")).put("code", template.getString("code_prefix") + "-" + order.getInt("id"))
        .put("quantity", 1).put("is_active", true).put("order_number", order.getString("number"))
        .put("start_date", today.toString()).put("end_date", today.plusDays(template.getLong("valid_days")).toString()))
}

private val receiptMethods = mapOf(1 to 10, 2 to 41, 3 to 30, 4 to 20, 5 to 42, 6 to 43, 7 to 50, 8 to 44, 9 to 45, 0 to 46)
private val methodNames = mapOf(1 to "Tunai", 2 to "Go-Pay", 5 to "Dana", 6 to "OVO", 9 to "BCA Virtual Account",
    11 to "Mandiri Virtual Account", 0 to "ShopeePay", 20 to "Not Required")

/** The store's e-receipt of an in-store order, in the shape of the app's Receipt parser. */
private fun Backend.receiptJson(order: JSONObject): JSONObject {
    val store = storeByCode(order.getString("store_code"))!!
    val promotion = order.getJSONArray("promotions").optJSONObject(0)?.getJSONObject("promotion")
    return JSONObject().put("id", order.getInt("id")).put("status", 1).put("value", order.getDouble("grandTotal"))
        .put("subtotal", order.getDouble("total")).put("tax", order.getDouble("tax"))
        .put("invoice_number", order.getString("number")).put("order_number", order.getString("number"))
        .put("created", order.getLong("created")).put("revenue", if (order.getInt("type") == TAKEOUT) "Take Away" else "Dine In")
        .put("additional_fee", order.getDouble("serviceCharge")).put("delivery_fee", 0.0).put("takeaway_fee", order.getDouble("takeaway_fee"))
        .put("discount", order.getDouble("discount_value"))
        // The receipt's footer carries the PB1 rate charged, in percent, and the store's survey invitation.
        .put("footer", JSONObject(settings().getJSONObject("receipt_footer").toString()).put("discount", order.getDouble("tax_rate") * 100)
            .put("survey_number", "S" + order.getInt("id")))
        .put("promotion_code", promotion?.getString("code") ?: JSONObject.NULL).put("promotion_name", promotion?.getString("name") ?: JSONObject.NULL)
        .put("payment_method", receiptMethods[order.getInt("paymentMethod")] ?: 60)
        .put("payment_method_displays", JSONArray(listOf(methodNames[order.getInt("paymentMethod")] ?: "-")))
        .put("metadata", JSONObject().put("channel", 2).put("type", order.getInt("type")))
        .put("store", JSONObject().put("npwp", store.optString("npwp")).put("address", store.getString("address")))
        .put("transaction_store", JSONObject().put("name", store.getString("name")).put("phone", store.getString("phone"))
            .put("address", store.getString("address")))
}
