/*
 * Builds randomized sample activity-feed events from the FeedEvent models, mixing Faker names and
 * addresses with the fixed tables of saved searches, badges, listing ids and photo groups declared
 * here. generateEvents picks one of twelve builders for each slot and hands it the shared
 * startTime, then moves startTime back by a random number of minutes, so events come out newest
 * first. Because startTime persists between calls, a second call carries on further into the past.
 * Listing events attach a preview from createListingPreview and search events a map preview from
 * createMapPreview. Group events nest several single events with their own, closer-spaced
 * timestamps.
 */
package app.feed.sample

import com.github.javafaker.Faker
import com.github.javafaker.Address
import com.aldevex.BaseApplication
import com.aldevex.activityfeed.models.FeedAction.Group
import com.aldevex.activityfeed.models.FeedAction.OpenContactDetail
import com.aldevex.activityfeed.models.FeedAction.OpenSavedSearch
import com.aldevex.activityfeed.models.FeedAction.OpenWeb
import com.aldevex.activityfeed.models.FeedAction.ViewListing
import com.aldevex.activityfeed.models.FeedAction.ViewListings
import com.aldevex.activityfeed.models.FeedBadge
import com.aldevex.activityfeed.models.FeedButton
import com.aldevex.activityfeed.models.FeedContact
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedListing
import com.aldevex.activityfeed.models.FeedListingPreview
import com.aldevex.activityfeed.models.FeedListingsList
import com.aldevex.activityfeed.models.FeedMapBounds
import com.aldevex.activityfeed.models.FeedSavedSearch
import com.aldevex.activityfeed.models.MapPreview
import java.util.UUID
import kotlin.random.Random
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneId

/**
 * One Faker instance shared by every builder; it supplies the random first and last names, street
 * addresses, cities and states.
 */
private val faker = Faker()
/**
 * Timestamp in epoch seconds for the next generated event, starting 1 to 29 minutes before now in
 * UTC; nextLong excludes its upper bound, so 30 is never drawn. It is mutable module state that
 * only generateEvents moves backwards.
 */
private var startTime: Long = OffsetDateTime.now(ZoneId.of("UTC"))
        .minusMinutes(Random.nextLong(1, 30))
        .toInstant().epochSecond

/**
 * Four saved-search actions; builders pick one at random for message text, for a map preview, or
 * as the event's own action.
 */
private val savedSearches = listOf(
        OpenSavedSearch(FeedSavedSearch("103620", "3+ beds")),
        OpenSavedSearch(FeedSavedSearch("3173947", "Casey Saved Search")),
        OpenSavedSearch(FeedSavedSearch("2937483", "Homes for Alex and Sam")),
        OpenSavedSearch(FeedSavedSearch("3178732", "Huge Search"))
)
/**
 * Six status badges, each with a label, a background colour and a text colour;
 * createListingPreview picks one per preview.
 */
private val badges = listOf(
        FeedBadge("Active", "#64B767", "#FFFFFF"),
        FeedBadge("Contingent", "#F5A623", "#FFFFFF"),
        FeedBadge("Pending", "#F48022", "#FFFFFF"),
        FeedBadge("New", "#64B767", "#FFFFFF"),
        FeedBadge("Sold", "#DC3131", "#FFFFFF"),
        FeedBadge("Reduced", "#64B767", "#FFFFFF")
)
/**
 * Listing ids passed to ViewListings by dailySavedSearchEvent, which takes a prefix of this list.
 * It holds 55 entries.
 */
private val listingIds = listOf("16042481", "16034269", "15903656", "15901355", "15899135", "15897959", "15893310", "15888408", "15890809", "15884852", "15882706", "15858895", "15855707", "15848942", "15264744", "15252502", "15251335", "15249842", "15248224", "15245079", "15230744", "15208433", "15206622", "15165341", "15161281", "15080967", "15078282", "15056297", "15055604", "15054196", "15045999", "15037473", "15020025", "14836854", "14814942", "14762569", "14744578", "14731366", "14701710", "14694800", "14691308", "14396331", "14390039", "14382640", "14380586", "14367687", "14362881", "14342497", "14293403", "7715010", "7598238", "7574187", "7485608", "7332322", "5570952")
/**
 * Photo sets for listing previews, picked whole at random. Sets range from 35 photos down to a
 * single photo and an empty list, so some previews carry one photo or none.
 */
private val photoGroups = listOf(
        listOf(
                "https://photos.example/1/l/15886/15886767-1.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-2.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-3.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-4.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-5.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-6.jpg?ts=1589696437",
                "https://photos.example/1/l/15886/15886767-7.jpg?ts=1589696437"),
        listOf(
                "https://photos.example/1/l/15832/15832446-1.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-2.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-3.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-4.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-5.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-6.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-7.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-8.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-9.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-10.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-11.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-12.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-13.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-14.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-15.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-16.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-17.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-18.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-19.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-20.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-21.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-22.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-23.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-24.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-25.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-26.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-27.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-28.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-29.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-30.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-31.jpg?ts=1585444811",
                "https://photos.example/1/l/15832/15832446-32.jpg?ts=1585444811"),
        listOf(
                "https://photos.example/1/l/15874/15874545-1.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-2.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-3.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-4.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-5.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-6.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-7.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-8.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-9.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-10.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-11.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-12.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-13.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-14.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-15.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-16.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-17.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-18.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-19.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-20.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-21.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-22.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-23.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-24.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-25.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-26.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-27.jpg?ts=1588636603",
                "https://photos.example/1/l/15874/15874545-28.jpg?ts=1588636603"),
        listOf(
                "https://photos.example/1/l/15072/15072298-1.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-2.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-3.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-4.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-5.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-6.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-7.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-8.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-9.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-10.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-11.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-12.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-13.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-14.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-15.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-16.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-17.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-18.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-19.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-20.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-21.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-22.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-23.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-24.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-25.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-26.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-27.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-28.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-29.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-30.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-31.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-32.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-33.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-34.jpg?ts=1590182633",
                "https://photos.example/1/l/15072/15072298-35.jpg?ts=1590182633"),
        listOf(
                "https://photos.example/1/l/15892/15892335-1.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-2.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-3.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-4.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-5.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-6.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-7.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-8.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-9.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-10.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-11.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-12.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-13.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-14.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-15.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-16.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-17.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-18.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-19.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-20.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-21.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-22.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-23.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-24.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-25.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-26.jpg?ts=1590135626",
                "https://photos.example/1/l/15892/15892335-27.jpg?ts=1590135626"),
        listOf(
                "https://photos.example/1/l/15893/15893093-1.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-2.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-3.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-4.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-5.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-6.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-7.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-8.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-9.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-10.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-11.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-12.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-13.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-14.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-15.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-16.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-17.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-18.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-19.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-20.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-21.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-22.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-23.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-24.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-25.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-26.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-27.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-28.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-29.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-30.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-31.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-32.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-33.jpg?ts=1590178829",
                "https://photos.example/1/l/15893/15893093-34.jpg?ts=1590178829"),
        listOf(
                "https://photos.example/1/l/15893/15893093-34.jpg?ts=1590178829"),
        emptyList()
)

/**
 * Builds [qty] random sample feed events, each one older than the one before.
 */
fun generateEvents(qty: Int): List<FeedEvent> {
    // Events are appended in generation order, so index 0 holds the newest timestamp.
    val list = mutableListOf<FeedEvent>()
    // With a qty of zero or below, repeat runs no iterations and an empty list is returned.
    repeat(qty) {
        // The bound of 12 is exclusive, so num falls in 0..11. Values 0 to 10 map to explicit
        // branches and 11 falls through to else.
        val num = Random.nextInt(0, 12) // If you change the amount of available event types, update this value;
        // Every builder reads the current startTime before it is moved back, so each event is
        // stamped with the time reached after the previous one.
        list.add(
                when (num) {
                    0 -> newContactEvent(startTime)
                    1 -> favoritedListingEvent(startTime)
                    2 -> hiddenListingEvent(startTime)
                    3 -> priceReductionEvent(startTime)
                    4 -> statusChangeEvent(startTime)
                    5 -> savedListingsGroupEvent(startTime)
                    6 -> hiddenListingsGroupEvent(startTime)
                    7 -> savedSearchCreatedEvent(startTime)
                    8 -> boostListingEvent(startTime)
                    9 -> savedSearchNewListingsEvent(startTime)
                    10 -> dailySavedSearchEvent(startTime)
                    else -> congratsNewListingEvent(startTime)
                }
        )
        // Steps back 1 to 479 whole minutes, that is 60 to 28,740 seconds. For example, a draw of
        // 90 moves startTime back by 5,400 seconds (an hour and a half), so the next event is that
        // much older.
        startTime -= 60 * Random.nextLong(1, 480)
    }
    // The returned list is newest first, and startTime keeps its moved-back value for the next
    // call.
    return list
}

/**
 * Builds a single text-link event for a contact with a fixed id, with a freshly generated full
 * name in the message.
 */
private fun newContactEvent(time: Long): FeedEvent {
    return FeedEvent(
            action = OpenContactDetail(FeedContact(id = "1230923", email = "matrix")),
            eventType = "consumer_download",
            header = "New Contact",
            subHeader = "Based on your contacts",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            text = "${faker.name().firstName()} ${faker.name().lastName()} downloaded your branded app and was added to your contacts"
    )
}

/**
 * The name parameter defaults to a new random first name. savedListingsGroupEvent passes one name
 * in so every item in its group shows the same person.
 */
private fun favoritedListingEvent(time: Long, name: String = faker.name().firstName()): FeedEvent {
    // A single random address is used for both the preview and the message, so the two always show
    // the same text.
    val address = randomAddress()
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "Listing favorited",
            subHeader = "Based on your contacts",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            timestamp = time,
            text = "$name favorited a listing at $address"
    )
}

/**
 * Builds a group event wrapping several favorited-listing events by one person. Its header counts
 * the nested events.
 */
private fun savedListingsGroupEvent(time: Long): FeedEvent {
    val name = faker.name().firstName()
    val groupEvent = mutableListOf<FeedEvent>()
    var itemTime = time
    // nextInt(5, 50) gives 5..49, and adding 1 gives 6 to 50 nested events. For example, a draw of
    // 12 produces 13 items and the header "13 saved listings".
    repeat(Random.nextInt(5, 50) + 1) {
        groupEvent.add(favoritedListingEvent(itemTime, name))
        // Each nested item is 1 to 239 seconds older than the one before it. These gaps are
        // seconds, unlike the minute-scale steps in generateEvents, so the group spans at most a
        // few hours before the outer time.
        itemTime -= Random.nextLong(1, 240)
    }

    // The group carries the time of its newest item, which equals the time passed in, and the text
    // names the same person used for every item.
    return FeedEvent(
            action = Group(groupEvent),
            eventType = "consumer_favorite",
            header = "${groupEvent.size} saved listings",
            subHeader = "Based on your contacts",
            type = "group",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            text = "$name saved multiple listings."
    )
}

/**
 * Single hidden-listing event with no listing preview. Its address is generated inline for the
 * message only.
 */
private fun hiddenListingEvent(time: Long, name: String = faker.name().firstName()): FeedEvent {
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "Listing hidden",
            subHeader = "Based on your contacts",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            text = "$name hid a listing at ${randomAddress()}"
    )
}

/**
 * Same grouping scheme as savedListingsGroupEvent, but wrapping hidden-listing events: 6 to 50
 * items, each 1 to 239 seconds older than the previous one.
 */
private fun hiddenListingsGroupEvent(time: Long): FeedEvent {
    val name = faker.name().firstName()
    val groupEvent = mutableListOf<FeedEvent>()
    var itemTime = time
    // The shared name is passed to every item so the whole group refers to one person.
    repeat(Random.nextInt(5, 50) + 1) {
        groupEvent.add(hiddenListingEvent(itemTime, name))
        itemTime -= Random.nextLong(1, 240)
    }

    // The header is built from the actual list size, so it always matches the number of nested
    // events.
    return FeedEvent(
            action = Group(groupEvent),
            eventType = "consumer_favorite",
            header = "${groupEvent.size} listings hidden",
            subHeader = "Based on your contacts",
            type = "group",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            text = "$name hid multiple listings."
    )
}

/**
 * Formats a Faker address as street, city and state, separated by commas, with no postal code.
 */
private fun randomAddress(): String {
    val fakeAddress: Address = faker.address()
    // Reading one Address object three times keeps the street, city and state in a single call,
    // though each accessor still draws its own random value.
    return "${fakeAddress.streetAddress()}, ${fakeAddress.city()}, ${fakeAddress.state()}"
}

/**
 * Assembles a random listing card for the given address. It is public, unlike most builders here,
 * so code outside this file can reuse it.
 */
fun createListingPreview(address: String): FeedListingPreview {
    // One of the six badges is chosen for each preview.
    val badge = badges.random()
    // The photo set may be the single-photo or empty group, so callers must tolerate previews with
    // one image or none.
    val photos = photoGroups.random()
    // nextInt(100, 900) yields 100..899. For example, 425 renders as "$425,000", so prices run
    // from "$100,000" to "$899,000".
    val price = "$${Random.nextInt(100, 900)},000"
    // Bedrooms are 1 to 5 and baths 1 to 3. Square footage joins a thousands figure of 1 to 4 to a
    // second number of 0 to 999 with a comma, so a draw of 3 and 250 gives "3,250 sqft".
    val details = listOf("${Random.nextInt(1, 6)} bds",
            "${Random.nextInt(1, 4)} ba",
            "${Random.nextInt(1, 5)},${Random.nextInt(0, 1000)} sqft")

    // The constructor arguments are positional: photos, price, address, details and badge.
    // Reordering them would put values into the wrong fields.
    return FeedListingPreview(
            photos,
            price,
            address,
            details,
            FeedBadge(badge.text, badge.backgroundColor, badge.textColor)
    )
}

/**
 * The reduction amount in the text is 1 to 49 thousand, drawn independently of the preview's
 * price. The escaped dollar sign keeps the template from reading $ as an interpolation.
 */
private fun priceReductionEvent(time: Long): FeedEvent {
    val address = randomAddress()
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "Price reduction",
            subHeader = "Based on your saved listings",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            timestamp = time,
            text = "Your favorite listing $address reduced its price \$${Random.nextInt(1, 50)}k"
    )
}

/**
 * The status is picked separately from the preview's badge, so the header text and the badge can
 * name different states.
 */
private fun statusChangeEvent(time: Long): FeedEvent {
    val address = randomAddress()
    // Lower-case status words are inserted as-is into both the header and the message.
    val status = listOf("active", "sold", "pending", "contingent").random()
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "Status changed to $status",
            subHeader = "Based on your saved listings",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            timestamp = time,
            text = "Your favorite listing $address changed its status to $status"
    )
}

/**
 * Builds a small square map region around a random point, with a label showing qty and a randomly
 * chosen saved search. Latitude is drawn from 32 to 49 and longitude from -116 to -82, and the
 * side length from 0.005 to 0.01 degrees.
 */
private fun createMapPreview(qty: Int): MapPreview {
    // The bounds are exclusive at the upper end, per kotlin.random.
    val lat = Random.nextDouble(32.00, 49.00)
    val long = Random.nextDouble(-116.00, -82.00)
    // The full width of the box; half of it is added to or subtracted from each coordinate below.
    val distance = Random.nextDouble(0.005, 0.01)

    // Each max and min pair sits half the distance either side of the centre. For example, lat
    // 40.0 and distance 0.008 give ltmx 40.004 and ltmn 39.996, and longitude is offset by the
    // same amount.
    val bounds = FeedMapBounds(
            ltmx = lat + (distance / 2.0),
            lnmx = long + (distance / 2.0),
            ltmn = lat - (distance / 2.0),
            lnmn = long - (distance / 2.0)
    )
    // The saved search is drawn independently here, so it need not match any search the calling
    // event picked for its own action or text.
    return MapPreview(bounds, "$qty LISTINGS", savedSearches.random())
}

/**
 * Builds an event with a button, listing qty ids under the fixed "1+ Bed" title and naming a
 * randomly picked saved search in its text.
 */
private fun dailySavedSearchEvent(time: Long): FeedEvent {
    val search = savedSearches.random()
    // The value falls in 6..54. Since listingIds holds 55 entries, take(qty) below always returns
    // exactly qty ids.
    val qty = Random.nextInt(6, 55)
    // The event's action and its button each get their own ViewListings built from the same
    // prefix. For example, qty 10 makes both open the first ten ids.
    return FeedEvent(
            action = ViewListings(FeedListingsList("1+ Bed", listingIds.take(qty))),
            eventType = "consumer_favorite",
            header = "Daily saved search updates",
            subHeader = "Based on your saved search",
            type = "button",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            button = FeedButton(
                    "View new listings", ViewListings(FeedListingsList("1+ Bed", listingIds.take(qty)))
            ),
            text = "Your saved search \"${search.savedSearch?.name}\" added $qty listings"
    )
}

/**
 * The action is the picked saved search itself rather than a listing view, so tapping the event
 * opens that search.
 */
private fun savedSearchCreatedEvent(time: Long, name: String = faker.name().firstName()): FeedEvent {
    val search = savedSearches.random()
    // The value 0..99 is used only for the map label, for example "37 LISTINGS", and does not
    // affect any listing list.
    val qty = Random.nextInt(0, 100)
    return FeedEvent(
            action = search,
            eventType = "new_listing",
            header = "Saved search created",
            subHeader = "Based on your contacts",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            mapPreview = createMapPreview(qty),
            text = "$name saved a new search in ${faker.address().city()}"
    )
}

/**
 * Builds one new-listing entry whose message is just the address. It is called only by
 * savedSearchNewListingsEvent to fill its group.
 */
private fun newListingAddedEvent(time: Long): FeedEvent {
    val address = randomAddress()
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "New listing added",
            subHeader = "Based on your saved search",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            timestamp = time,
            text = address
    )
}

/**
 * Builds a group of new-listing entries along with a map preview. The text names a saved search
 * picked after the items are built.
 */
private fun savedSearchNewListingsEvent(time: Long): FeedEvent {
    val groupEvent = mutableListOf<FeedEvent>()
    var itemTime = time
    // The draw gives 2..4, which feeds the map label below.
    val qty = Random.nextInt(2, 5)
    // The loop runs qty + 1 times, so the group holds 3 to 5 entries, each 1 to 239 seconds older
    // than the one before.
    repeat(qty + 1) {
        groupEvent.add(newListingAddedEvent(itemTime))
        itemTime -= Random.nextLong(1, 240)
    }
    // The search is picked only for the message text. createMapPreview draws its own saved search
    // independently.
    val search = savedSearches.random()
    return FeedEvent(
            action = Group(groupEvent),
            eventType = "consumer_favorite",
            header = "Your saved search has new listings",
            subHeader = "Based on your saved search",
            type = "group",
            analyticsEventId = UUID.randomUUID().toString(),
            timestamp = time,
            text = "${search.savedSearch?.name} added new listings",
            mapPreview = createMapPreview(qty)
    )
}

/**
 * The event's button opens a web page whose URL is BaseApplication.baseUrl plus a fixed path and
 * query. Its header matches congratsNewListingEvent, but it uses the "button" type instead of a
 * text link.
 */
private fun boostListingEvent(time: Long): FeedEvent {
    val address = randomAddress()
    // The listing action is built once and stored so it can be passed as the event's action.
    val listing = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311"))
    return FeedEvent(
            action = listing,
            eventType = "consumer_favorite",
            header = "Congrats on your new listing",
            subHeader = "Based on your listings",
            type = "button",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            button = FeedButton(
                    "Create Boost listing ad",
                    OpenWeb("${BaseApplication.baseUrl}/dashboard/integration/campaign/homespotter?partner=connect&zip=55901&mls_number=5544311")

            ),
            timestamp = time,
            text = "Advertise your new listing to thousands of potential buyers across the web"
    )
}

/**
 * Same layout as newListingAddedEvent but with the congratulations header and "Based on your
 * listings". It is the else branch in generateEvents, reached when num is 11.
 */
private fun congratsNewListingEvent(time: Long): FeedEvent {
    val address = randomAddress()
    return FeedEvent(
            action = ViewListing(FeedListing(addr = "100 Sample Avenue, Lakeview, MN 55901", mlsID = 1, mlsNumber = "5544311")),
            eventType = "consumer_favorite",
            header = "Congrats on your new listing",
            subHeader = "Based on your listings",
            type = "textLink",
            analyticsEventId = UUID.randomUUID().toString(),
            listingPreview = createListingPreview(address),
            timestamp = time,
            text = address
    )
}
