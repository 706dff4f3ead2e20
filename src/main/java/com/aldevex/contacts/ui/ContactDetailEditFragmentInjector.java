/*
 * Assigns the given ApolloClient straight into a ContactDetailEditFragment's apolloClient field.
 */
package com.aldevex.contacts.ui;

import com.apollographql.apollo3.ApolloClient;

public final class ContactDetailEditFragmentInjector
{
  public static void injectApolloClient(ContactDetailEditFragment fragment, ApolloClient apolloClient)
  {
    fragment.apolloClient = apolloClient;
  }
}
