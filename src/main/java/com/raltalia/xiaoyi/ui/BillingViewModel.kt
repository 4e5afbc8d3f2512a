package com.raltalia.xiaoyi.ui

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.raltalia.xiaoyi.AngApplication
import com.raltalia.xiaoyi.AppConfig
import com.raltalia.xiaoyi.Userinfo

/**
 * View Model that exposes the current Purchases and SkuDetails of the Google Play Billing Client
 * repository
 */

class BillingViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The same LiveData instance as the application's billingClientLifecycle, so updates made
     * there show here; the cast throws ClassCastException if the Application is not an
     * AngApplication.
     */
    val purchases: MutableLiveData<MutableList<Purchase>> =
        (application as AngApplication).billingClientLifecycle.purchases

    val skusWithSkuDetails: MutableLiveData<Map<String, SkuDetails>> =
        (application as AngApplication).billingClientLifecycle.skusWithSkuDetails

    // Observable event to inform the UI that a billing flow should be launched.
    val buyEvent = SingleLiveEvent<BillingFlowParams>()

    /**
     * Carries the plan SKU the UI should open in the Play Store subscriptions page instead of
     * starting a new purchase.
     */
    val openPlayStoreSubscriptionsEvent = SingleLiveEvent<String>()

    /**
     * Example: week flag set with month and year clear posts "1_week"; week clear and month set
     * calls buy("1_week"); mixed cases such as week and month set with year clear fall to the
     * final else and also call buy.
     */
    fun buyWeek() {
        val hasWeek = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_week")
        val hasMonth = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_month")
        val hasYear = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_year")
        if (hasWeek && hasMonth && hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_week")
        } else if (hasWeek && !hasMonth && !hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_week")
        } else if (!hasWeek && hasMonth && !hasYear) {
            buy("1_week")
        } else if (!hasWeek && !hasMonth && hasYear) {
            buy("1_week")
        } else {
            buy("1_week")
        }
    }

    /**
     * Same decision table as buyWeek, keyed on the month flag: all three set or only month set
     * opens the subscriptions page, every other combination calls buy("1_month").
     */
    fun buyMonth() {
        val hasWeek = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_week")
        val hasMonth = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_month")
        val hasYear = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_year")
        if (hasWeek && hasMonth && hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_month")
        } else if (!hasWeek && hasMonth && !hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_month")
        } else if (hasWeek && !hasMonth && !hasYear) {
            buy("1_month")
        } else if (!hasWeek && !hasMonth && hasYear) {
            buy("1_month")
        } else {
            buy("1_month")
        }
    }

    /**
     * Opens the subscriptions page only when all three flags are set or the year flag alone is
     * set; any other combination calls buy("1_year").
     */
    fun buyYear() {
        val hasWeek = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_week")
        val hasMonth = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_month")
        val hasYear = R.id.deviceHasGooglePlaySubscription(purchases.value, "1_year")

        if (hasWeek && hasMonth && hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_year")
        } else if (!hasWeek && !hasMonth && hasYear) {
            openPlayStoreSubscriptionsEvent.postValue("1_year")
        } else if (hasWeek && !hasMonth && !hasYear) {
            buy("1_year")
        } else if (!hasWeek && hasMonth && !hasYear) {
            buy("1_year")
        } else {
            buy("1_year")
        }
    }

    fun donate_001() {
        val hasYear = R.id.deviceHasGooglePlaySubscription(purchases.value, "donate_001")

        "hasYear: ".plus(hasYear)

        buy("donate_001")
    }

    /**
     * Continues only when the flag for this SKU is clear and Userinfo.label is not "1"; the three
     * early returns cover the other three combinations.
     */
    fun buy(sku: String) {
        val isPremium = Userinfo.label == "1"
        val hasYear = R.id.deviceHasGooglePlaySubscription(purchases.value, sku)

        if (hasYear && isPremium) {
            return
        } else if (hasYear && !isPremium) {
            return
        } else if (!hasYear && isPremium) {
            return
        }
        // Returns silently when no SkuDetails has been loaded for this SKU, so nothing is posted.
        val skuDetails = skusWithSkuDetails.value?.get(sku) ?: return
        // Throws NullPointerException if AppConfig.app has not been set; reads the "username"
        // entry from the private "app" preferences.
        val sp: SharedPreferences = AppConfig.app!!.getSharedPreferences("app", Context.MODE_PRIVATE)
        val mUserName = sp.getString("username", "") as String
        val builder = BillingFlowParams.newBuilder()
        builder.setSkuDetails(skuDetails)

        val skuDetailsParamsList = arrayListOf(skuDetails)
        if (skuDetailsParamsList.isEmpty()) {
            throw IllegalArgumentException("SkuDetails must be provided.")
        }
        for (current in skuDetailsParamsList) {
            if (current == null) {
                throw IllegalArgumentException("SKU cannot be null.")
            }
        }
        if (skuDetailsParamsList.size > 1) {
            val skuDetailsParams = skuDetailsParamsList[0]
            val skuType: String = skuDetailsParams.type
            for (current in skuDetailsParamsList) {
                if (skuType != "play_pass_subs" && current.type != "play_pass_subs" && skuType != current.type) {
                    throw IllegalArgumentException("SKUs should have the same type.")
                }
            }

            val oldSkuPackageName: String = skuDetailsParams.zzc()
            for (current in skuDetailsParamsList) {
                if (skuType != "play_pass_subs" && current.type != "play_pass_subs" && oldSkuPackageName != current.zzc()) {
                    throw IllegalArgumentException("All SKUs must have the same package name.")
                }
            }
        }

        // The account id is the stored user name.
        builder.setObfuscatedAccountId(mUserName)
        // build() can throw if the builder's parameters are invalid, in which case no event is
        // posted.
        val bp: BillingFlowParams = builder.build()
        // postValue hands the value to the main thread, so buy may be called from any thread.
        buyEvent.postValue(bp)
    }
}
