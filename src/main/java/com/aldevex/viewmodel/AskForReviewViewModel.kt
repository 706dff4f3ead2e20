/*
 * Decides when to ask the user for a review and exposes the result as LiveData for the UI. Each
 * stored sentiment string is parsed to a UserLikesAppSentiment, and a fresh liveData block then
 * calls checkReview and applies local rules. That readiness is combined with the positive-action
 * timestamp, so askForReview is true only within one second of that action. reviewEligible
 * separately recomputes opinion-prompt eligibility from the launch count.
 */
package com.aldevex.viewmodel

import android.app.Application
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import com.aldevex.db.network.coroutines.checkReview
import dev.jaldalix.ktx.combineLatest
import event.Event
import prefs.ObservableValue

class AskForReviewViewModel(application: Application) : NetworkAwareViewModel(application) {
    private val sentimentState:ObservableValue<String> = AppUsageStore.getUserLikesAppFlow()
    private val lastLaunchTime:LiveData<Event<Long>> = AppUsageStore.getPositiveActionTakenFlow().map(LongEventMapper()::apply)

    val promptShown = AppUsageStore.getDontShowAgainFlow()
    private val sentimentReady:LiveData<Boolean> = sentimentState.switchMap {
        // Unknown keys fall back to matching by toString, then to the stored default sentiment
        val sentiment: UserLikesAppSentiment = it?.let { key ->
            try {
                // enumValueOf matches constant names only and throws when none matches, which
                // sends the key to the toString match below.
                enumValueOf<UserLikesAppSentiment>(key)
            } catch (ex:Exception) {
                UserLikesAppSentiment.values().firstOrNull { value ->
                    "$value"==key
                }
            }
        } ?: AppUsageStore.UserLikesAppHolder.getSentiment()

        liveData {
            val response = checkReview(networkService, sentiment)
            // A null response counts as the server declining.
            val serverSaysAsk = response?.askForReview ?: false

            val lastAsk = AppUsageStore.getLastReviewPromptDate()
            val diff = System.currentTimeMillis() - lastAsk
            // The cooldown is 86,400,000 ms, so a prompt 25 hours ago passes; a promptShown value
            // that is still null fails, since null is not false.
            val canTryReview = serverSaysAsk && diff > 24*60*60*1000 && promptShown.value == false && sentiment == UserLikesAppSentiment.TRUE
            this.emit(canTryReview)
        }
    }

    // We should only show it if things are ready, and they haven't specified not to, AND it's only now becoming triggered by user action
    val askForReview:MediatorLiveData<Event<Boolean>> = sentimentReady.combineLatest(lastLaunchTime) { ready, launch ->
        Event<Boolean>(ready == true && promptShown.value==false && (launch?.peekContent()?.let { System.currentTimeMillis() - it < 1000 } == true))
    }

    /**
     * Returns the same ObservableValue instance that drives sentimentReady.
     */
    val sentiment:ObservableValue<String>
        get() = sentimentState

    /**
     * Wraps each timestamp so lastLaunchTime emits Event values that askForReview can peek at.
     */
    class LongEventMapper() : Function<Long, Event<Long>> {
        override fun apply(input: Long): Event<Long> {
            return Event<Long>(input);
        }
    }

    val reviewEligible:LiveData<Event<Boolean>> = AppUsageStore.getAppLaunchCountFlow().map<Int, Event<Boolean>> {
        val lastAsk = AppUsageStore.getLastOpinionPromptDate()
        val diff = System.currentTimeMillis() - lastAsk
        // Needs at least 10 launches, a stored string equal to the holder's sentiment key, over 7
        // days (604,800,000 ms) since the last opinion prompt and over 14 days since first launch;
        // both products fit in Int.
        val canAsk = it >= 10 && sentiment.value == AppUsageStore.UserLikesAppHolder.getSentiment().key && diff > 7*24*60*60*1000 && System.currentTimeMillis() > AppUsageStore.getFirstLaunchDate() + 14*24*60*60*1000
        Event<Boolean>(canAsk)
    }
}
