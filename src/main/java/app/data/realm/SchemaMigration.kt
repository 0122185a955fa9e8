/*
 * Upgrades an existing Realm schema one version at a time until it matches the current model
 * classes. Each block handles exactly one stored version and then increments the local counter, so
 * later blocks also run; a file at version 5, for example, passes through every block from 5 to 31
 * in order. Steps create classes, add or rename fields, change nullability, and in one case
 * rewrite existing rows. A new step has to go at the end and follow the same pattern, and the
 * current last block must gain its own increment so the new one is reached.
 */
package app.data.realm

import burgerking.id.android.models.Order
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class SchemaMigration : RealmMigration {
    override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
        val schema = realm.schema
        // A mutable copy is needed because the parameter is read-only and each block advances it
        // so the next block's condition matches.
        var oldVersion = oldVersion

        // These locals shadow the Kotlin type names. Primitive classes make a column non-nullable,
        // so existing rows get 0 or false, while the String and Date classes give nullable columns
        // unless REQUIRED is passed.
        val String = kotlin.String::class.java
        val Date = java.util.Date::class.java
        val Int = kotlin.Int::class.javaPrimitiveType
        val Boolean = kotlin.Boolean::class.javaPrimitiveType
        val Double = kotlin.Double::class.javaPrimitiveType
        val Float = kotlin.Float::class.javaPrimitiveType

        // Version 0 to 1 adds StoreHours, linked to the existing Store class, and keyed by a
        // required string code.
        if (oldVersion == 0L) {
            schema.create("StoreHours")!!
                .addField("code", String, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("day", Int)
                .addField("openingTime", Date)
                .addField("closingTime", Date)
                .addRealmObjectField("store", schema.get("Store"))
            oldVersion++
        }

        if (oldVersion == 1L) {
            schema.create("StampsActivity")!!
                .addField("id", Int, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("typeValue", Int)
                .addField("stamps", Int)
                .addField("status", Int)
                .addField("name", String)
                .addField("storeName", String)
                .addField("merchantName", String)
                .addField("merchantId", String)
                .addField("created", Date)
                .addField("isActive", Boolean)
            oldVersion++
        }

        if (oldVersion == 2L) {
            schema.create("InboxMessage")!!
                .addField("uuid", String, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                .addField("body", String)
                .addField("title", String)
                .addField("notificationID", String)
                .addField("imageURL", String)
                .addField("created", Date)
            oldVersion++
        }

        // isRead is a primitive boolean, so every message already stored reads as false after this
        // step.
        if (oldVersion == 3L) {
            schema.get("InboxMessage")!!
                .addField("isRead", Boolean)
            oldVersion++
        }

        // PopUp uses an Int primary key, and it requires a title and both dates, so only the
        // remaining strings may be null.
        if (oldVersion == 4L) {
            schema.create("PopUp")
                .addField("id", Int, FieldAttribute.PRIMARY_KEY)
                .addField("title", String, FieldAttribute.REQUIRED)
                .addField("content", String)
                .addField("imageUrl", String)
                .addField("startDate", Date, FieldAttribute.REQUIRED)
                .addField("endDate", Date, FieldAttribute.REQUIRED)
                .addField("lastDisplayTime", Date)
                .addField("type", Int)
                .addField("displayFrequency", Int)
                .addField("actionType", Int)
                .addField("actionTarget", String)
                .addField("isActive", Boolean, FieldAttribute.REQUIRED)
            oldVersion++
        }

        if (oldVersion == 5L) {
            // deliveryFee is added as a primitive double, so orders stored earlier get 0.0 rather
            // than null.
            schema.get("Order")!!.addField("deliveryFee", Double)
            oldVersion++
        }

        if (oldVersion == 6L) {
            schema.get("Order")!!.addField("discountValue", Double)
            schema.get("Order")!!.addField("promotionCode", String)
            oldVersion++
        }

        // One step touches both Voucher and Reward, adding redemptionChannelValue to each so the
        // two stay in step.
        if (oldVersion == 7L) {
            schema.get("Voucher")!!
                .addField("templateId", Int)
                .addField("redemptionChannelValue", Int)
            schema.get("Reward")!!.addField("redemptionChannelValue", Int)
            oldVersion++
        }

        if (oldVersion == 8L) {
            schema.get("Reward")!!.addField("variantCode", String)
            oldVersion++
        }

        if (oldVersion == 9L) {
            schema.get("Order")!!.addField("promotionName", String)
            oldVersion++
        }

        if (oldVersion == 10L) {
            // REQUIRED makes description non-nullable, so existing variants receive Realm's
            // default for a required string instead of null.
            schema.get("ProductVariant")!!.addField("description", String, FieldAttribute.REQUIRED)
            schema.get("OrderModifier")!!.addField("code", String)
            oldVersion++
        }

        if (oldVersion == 11L) {
            schema.get("Voucher")!!.addField("variantCode", String)
            oldVersion++
        }

        if (oldVersion == 12L) {
            schema.get("Order")!!.addField("storePhone", String)

            schema.get("PopUp")!!.addField("aspectRatio", Float)

            schema.get("Reward")!!.addField("extraDataVariantCode", String)
            oldVersion++
        }

        if (oldVersion == 13L) {
            schema.get("Voucher")!!.addField("htmlTnc", String)
            oldVersion++
        }

        // Without the transform every existing order would hold 0 for typeValue; instead each one
        // is set to the value of Order.Type.DELIVERY.
        if (oldVersion == 14L) {
            schema.get("Order")!!
                .addField("typeValue", Int)
                .transform { obj -> obj.setInt("typeValue", Order.Type.DELIVERY.value) }

            oldVersion++
        }

        // A primitive Int field starts as non-nullable; setNullable switches it so existing orders
        // and new ones can hold null.
        if (oldVersion == 15L) {
            schema.get("Order")!!
                .addField("deliveryTaskStatusValue", Int)
                .setNullable("deliveryTaskStatusValue", true)

            oldVersion++
        }
        if (oldVersion == 16L) {
            schema.get("Order")!!
                .addField("liveTrackingURL", String)
            oldVersion++
        }
        if (oldVersion == 17L) {
            // storeCode is required, so orders stored earlier get a non-null default value rather
            // than null.
            schema.get("Order")!!
                .addField("storeCode", String, FieldAttribute.REQUIRED)
            oldVersion++
        }
        if (oldVersion == 18L) {
            schema.get("Order")!!
                .addField("driverName", String)
                .addField("driverPhone", String)
                .addField("driverPhotoURL", String)
            oldVersion++
        }
        if (oldVersion == 19L) {
            schema.get("Order")!!
                .addField("virtualAccountNumber", String)
                .addField("vaExpirationTime", Date)
            oldVersion++
        }
        if (oldVersion == 20L) {
            schema.get("Order")!!.addField("deliverySurcharge", Double)
            oldVersion++
        }
        if (oldVersion == 21L) {
            schema.get("Order")!!.addField("virtualAccountBillerCode", String)
            oldVersion++
        }
        // Receipt is created with an Int primary key; its money, tax and enum-value columns are
        // required, while the text details may be null.
        if (oldVersion == 22L) {
            schema.create("Receipt")!!
                .addField("id", Int, FieldAttribute.PRIMARY_KEY)
                .addField("orderNumber", String)
                .addField("value", Double, FieldAttribute.REQUIRED)
                .addField("subTotal", Double, FieldAttribute.REQUIRED)
                .addField("tax", Double, FieldAttribute.REQUIRED)
                .addField("invoiceNumber", String)
                .addField("created", Date)
                .addField("statusValue", Int, FieldAttribute.REQUIRED)
                .addField("channelValue", Int, FieldAttribute.REQUIRED)
                .addField("typeValue", Int, FieldAttribute.REQUIRED)
                .addField("employeeCode", String)
                .addField("employeeName", String)
                .addField("storeNPWP", String)
                .addField("storeAddress", String)
                .addField("footerDescription", String, FieldAttribute.REQUIRED)
                .addField("surveyNumber", String)
                .addField("validationNumber", String)
                .addField("revenue", String)
                .addField("taxPercentage", Double, FieldAttribute.REQUIRED)
                .addField("paymentMethodValue", Int, FieldAttribute.REQUIRED)
                .addField("additionalFee", Double, FieldAttribute.REQUIRED)
                .addField("deliveryFee", Double, FieldAttribute.REQUIRED)
                .addField("promotionCode", String)
                .addField("promotionName", String)
                .addField("promotionValue", Double, FieldAttribute.REQUIRED)
            oldVersion++
        }
        if (oldVersion == 23L) {
            schema.get("Receipt")!!
                .addField("orderStoreName", String)
                .addField("orderStoreAddress", String)
                .addField("orderStorePhone", String)
            oldVersion++
        }
        if (oldVersion == 24L) {
            schema.get("Receipt")!!
                .addField("paymentMethodDisplay", String, FieldAttribute.REQUIRED)
            oldVersion++
        }
        // takeawayFee is added to Order and Receipt in the same step as nullable Double columns.
        if (oldVersion == 25L) {
            schema.get("Order")!!
                .addField("takeawayFee", Double)
            schema.get("Receipt")!!
                .addField("takeawayFee", Double)
            oldVersion++
        }
        // renameField keeps the stored data under the new name modifierIds, which
        // Modifier.fromJsonArray reads when it picks which variants to index.
        if (oldVersion == 26L) {
            schema.get("ProductVariant")!!
                .renameField("modifiers", "modifierIds")
            oldVersion++
        }
        if (oldVersion == 27L) {
            schema.get("ProductVariant")!!
                .addField("discountedPrice", Double)
            oldVersion++
        }
        // RewardGroup is a new class; Reward only stores the group's id in groupId, so the link is
        // kept by value rather than as a Realm link.
        if (oldVersion == 28L) {
            schema.create("RewardGroup")
                .addField("id", Int, FieldAttribute.PRIMARY_KEY)
                .addField("name", String)
                .addField("isActive", Boolean)
                .addField("imageUrl", String)
                .addField("landscapeImageUrl", String)
                .addField("description", String)
                .addField("position", Int)
            schema.get("Reward")!!
                .addField("groupId", Int)
            oldVersion++
        }
        if (oldVersion == 29L) {
            schema.get("Banner")!!
                .addField("placementTypeValue", Int)
            oldVersion++
        }
        // minQuantity and maxQuantity are added as primitive ints, then setRequired(false) makes
        // them nullable, while typeValue, displayTypeValue, position and required stay
        // non-nullable.
        if (oldVersion == 30L) {
            schema.get("ModifierGroup")!!
                .addField("typeValue", Int)
                .addField("displayTypeValue", Int)
                .addField("position", Int)
                .addField("minQuantity", Int)
                .addField("maxQuantity", Int)
                .addField("required", Boolean)
                .setRequired("minQuantity", false)
                .setRequired("maxQuantity", false)
            oldVersion++
        }
        // Store gains nullable code and province fields; no increment follows because no later
        // block needs to match.
        if (oldVersion == 31L) {
            schema.get("Store")!!
                .addField("code", String)
                .addField("province", String)
        }
    }
}
