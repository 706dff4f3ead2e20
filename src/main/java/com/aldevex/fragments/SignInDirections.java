/*
 * Builds navigation directions for the action from the sign-in dialog to the web login screen,
 * with no arguments.
 */
package com.aldevex.fragments;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.aldevex.R;

public class SignInDirections {
	public static NavDirections toLoginWebFragment(){
		return new ActionOnlyNavDirections(R.id.action_signInDialogFragment_to_loginWebFragment);
	}
}
