/*
 * Assigns an Apollo GraphQL client to the view model's client field from outside its class.
 */
package com.aldevex.activityfeed.vm;

public final class ActivityFeedViewModelUpdater {
  public static void setClient(ActivityFeedViewModel activityFeedViewModel, com.apollographql.apollo3.ApolloClient value) {
    activityFeedViewModel.client = value;
  }
}
