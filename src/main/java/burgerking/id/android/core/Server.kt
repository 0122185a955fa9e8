package burgerking.id.android.core

import android.content.Context
import app.util.PreferenceStore

/**
 * A single app-wide holder of the current base URLs and environment. Both switch methods save the
 * choice under "serverType", which App.onCreate reads on the next launch, and then overwrite all
 * six URLs together with environmentType. Code that copies a URL, such as the payment SDK setup,
 * keeps the old value after a switch, so a switch affects only reads made afterwards.
 */
object Server {
    /**
     * value is the exact string stored in preferences and compared in App.onCreate, so renaming it
     * orphans saved choices.
     */
    enum class EnvironmentType(val value: String) {
        PRODUCTION("Production"),
        DEVELOPMENT("Development"),
    }

    var apiUrl = "https://staging.shop.example/api/"
    var omniUrl = "https://stagingomni.shop.example/api/mobile/"
    var crmUrl = "https://crmstaging.shop.example/mobile-api/"
    var fleetUrl = "https://fleet.shop.example/api/"
    var paymentsUrl = "https://stagingomni.shop.example/api/mobile/payments/"
    var resetPasswordUrl = "https://staging.shop.example/accounts/reset-password"

    var environmentType: EnvironmentType = EnvironmentType.PRODUCTION

    /**
     * The preference is written before the fields change, so the saved choice and the in-memory
     * URLs are updated in the same call.
     */
    fun useDevelopmentServer(context: Context) {
        PreferenceStore(context).putString("serverType", EnvironmentType.DEVELOPMENT.value)
        apiUrl = "https://staging.shop.example/api/"
        omniUrl = "https://stagingomni.shop.example/api/mobile/"
        crmUrl = "https://crmstaging.shop.example/mobile-api/"
        fleetUrl = "https://fleetstaging.shop.example/api/"
        paymentsUrl = "https://stagingomni.shop.example/api/mobile/payments/"
        resetPasswordUrl = "https://staging.shop.example/accounts/reset-password"
        environmentType = EnvironmentType.DEVELOPMENT
    }

    fun useProductionServer(context: Context) {
        PreferenceStore(context).putString("serverType", EnvironmentType.PRODUCTION.value)
        apiUrl = "https://shop.example/api/"
        crmUrl = "https://crm.shop.example/mobile-api/"
        omniUrl = "https://order.shop.example/api/mobile/"
        fleetUrl = "https://fleet.shop.example/api/"
        paymentsUrl = "https://order.shop.example/api/mobile/payments/"
        resetPasswordUrl = "https://shop.example/accounts/reset-password"
        environmentType = EnvironmentType.PRODUCTION
    }
}
