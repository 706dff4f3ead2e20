/*
 * Loads pages of feed events for the Paging library from the network feed API, keyed by event id
 * strings. Each load first sets the "feed" loading flag on the shared ViewModelBase on the main
 * thread. It then runs the blocking request on the IO dispatcher and reshapes the returned events.
 * Finally it clears the flag, or sets an ErrorState if anything threw. Appends page toward older
 * events and prepends toward newer ones, using the ids of the page's last and first items as the
 * next and previous keys.
 */
package com.aldevex.activityfeed.network

import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import androidx.paging.PagingState
import com.aldevex.activityfeed.models.FeedAction
import com.aldevex.activityfeed.models.FeedEvent
import com.aldevex.activityfeed.models.FeedRequest
import com.aldevex.activityfeed.vm.ActivityFeedViewModel
import com.aldevex.db.network.NetworkService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import app.feed.sample.generateEvents
import state.ErrorState
import state.LoadingFlagStatus
import com.aldevex.viewmodel.ViewModelBase

class ActivityFeedPagingSource (val networkService: NetworkService,
                                val loading: ViewModelBase,
                                private val debugMode: Boolean,
                                private val initialLoadInfo: MutableLiveData<ActivityFeedViewModel.LoadInfo>,
                                private val notificationEvent: FeedEvent?,
                                val newActivityVisibility: MutableLiveData<Int>) : PagingSource<String, FeedEvent>() {

    enum class Direction(val key: String) {
        OLDER("older"),
        MIDDLE("middle"),
        NEWER("newer")
    }


    private var firstPage: Boolean = true


    /**
     * Refresh restarts from the id of the item nearest the anchor. When there is no anchor or
     * item, the null key makes load fall back to the notification or initial event id.
     */
    override fun getRefreshKey(state: PagingState<String, FeedEvent>): String? {
        val position = state.anchorPosition ?: return null
        val anchor = state.closestItemToPosition(position) ?: return null
        return anchor.id
    }

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedEvent> {
        withContext(Dispatchers.Main) {
            loading.setState("feed", LoadingFlagStatus(true))
        }

        return try {
            val direction = when (params) {
                is LoadParams.Append -> Direction.OLDER
                is LoadParams.Prepend -> Direction.NEWER
                is LoadParams.Refresh -> Direction.OLDER
            }

            // The cursor comes from the paging key first, then the notification event id, then the
            // id in initialLoadInfo. It may be null when none of these is set.
            val cursor = params.key ?: notificationEvent?.id ?: initialLoadInfo.value?.eventId
            val request = FeedRequest(limit = params.loadSize, eventIdCursor = cursor, direction = direction.key)

            val response = withContext(Dispatchers.IO) {
                networkService.feedApi.loadFeed(request).execute()
            }

            // An error body becomes an exception, so the catch block reports the ErrorState and
            // returns LoadResult.Error instead of a page.
            if (response.errorBody() != null) {
                val errorString = response.errorBody()?.string()
                if (errorString != null) {
                    Logger.d(errorString)
                    Logger.log(response.raw().request.toString())
                    Logger.log(response.raw().code.toString())
                }
                throw Exception("Feed request failed with status ${response.raw().code}")
            }

            val feedResponse = response.body()
            val data = feedResponse?.data

            val feedEvents = data?.events?.toMutableList() ?: mutableListOf()
            val groupActions = data?.groupActions

            if (params is LoadParams.Prepend) {
                // Drop the last record on reverse paging.
                val firstEvent = feedEvents.lastOrNull()
                firstEvent?.let {
                    feedEvents.remove(firstEvent)
                }
            }

            // Counted after the prepend trim but before debug replacement and group insertion, so
            // it reflects only real events from the response.
            val numResults = feedEvents.size

            // Special case when restoring at a specific activity.
            var activityToExpand = feedEvents.firstOrNull()
            // Expansion applies only when the first event's id equals the notification event id
            // and its action is a Group.
            if (activityToExpand != null) {
                if (activityToExpand.id != notificationEvent?.id) {
                    activityToExpand = null
                }
            }
            activityToExpand?.let {
                if (it.action is FeedAction.Group) {
                    (it.action as FeedAction.Group).expanded = true
                }
            }

            // Debug mode discards the response events and fills the page with generated ones.
            // Together with the nextKey rule below, this keeps appends going without end.
            if (debugMode) {
                feedEvents.clear()
                feedEvents.addAll(generateEvents(params.loadSize))
            }

            if (params is LoadParams.Refresh && groupActions != null) {
                for (action in groupActions!!) {
                    if (action.position == null) {
                        continue
                    }
                    // Positions index into the list as already changed by earlier insertions. For
                    // example, position 3 in a 5-item list inserts at index 3 with index 2's
                    // timestamp. Position 0 gets a null timestamp, since getOrNull(-1) returns
                    // null.
                    val missingGroupIndex = action.position!!
                    if (feedEvents.size > missingGroupIndex) {
                        val precedingActivity = feedEvents.getOrNull(missingGroupIndex - 1)
                        val newGroupAction = action.copy(timestamp = precedingActivity?.timestamp)
                        feedEvents.add(missingGroupIndex, newGroupAction)
                    } else {
                        // A position past the end appends the action with the last item's
                        // timestamp. On an empty page the action is dropped.
                        if (!feedEvents.isEmpty()) {
                            val lastFeedItem = feedEvents.lastOrNull()
                            feedEvents.add(action.copy(timestamp = lastFeedItem?.timestamp))
                        }
                    }
                }
            }

            val hasMore = data?.hasMore ?: false

            // Ensure compliance with not passing currentNextKey / currentBackKey at boundaries.

            val currentNextKey: String? = if (debugMode || (hasMore &&
                            (direction == Direction.OLDER || direction == Direction.MIDDLE)))
                // A next key is produced only when the server reports more results and the
                // direction is older or middle, or in debug mode. A null key ends appending.
                feedEvents.lastOrNull()?.id else null

            // Refresh always offers a previous key, so newer items above the starting event can be
            // prepended. A prepend keeps one only while hasMore is true.
            val currentBackKey: String? = if (params is LoadParams.Refresh ||
                    (hasMore && (direction == Direction.NEWER || direction == Direction.MIDDLE)))
                feedEvents.firstOrNull()?.id else null

            // The new-activity indicator is made visible whenever a page returns at least one real
            // event.
            if (firstPage && numResults > 0) {
                Logger.log("PreviousPageKey: $currentBackKey")
                withContext(Dispatchers.Main) {
                    newActivityVisibility.postValue(View.VISIBLE)
                }
            }
            withContext(Dispatchers.Main) {
                loading.setState("feed", LoadingFlagStatus(false))
            }

            LoadResult.Page(data = feedEvents, prevKey = currentBackKey, nextKey = currentNextKey)

        } catch (e: Exception) {
            Logger.e(e)
            withContext(Dispatchers.Main) {
                loading.setState("feed", ErrorState(e))
            }
            LoadResult.Error(e)
        }
    }
}
