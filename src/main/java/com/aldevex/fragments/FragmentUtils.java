/*
 * Static helpers that place fragments through a FragmentManager, either as dialogs or in layout
 * containers. They keep the toolbar title in step with the back stack by posting TitleChangeEvent
 * on the EventBus. showFragment picks the dialog path or a container replacement from the
 * fragment's dialog id, alert mode and back-press setting. Back-stack entries carry the title
 * resource as their breadcrumb title, which popToTag reads back after popping. The map helpers add
 * a list and a map fragment to their containers and, on phone layouts, hide one of the two.
 */
package com.aldevex.fragments;

import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aldevex.BaseApplication;
import com.aldevex.R;

import events.EventBus;
import events.TitleChangeEvent;
import logging.Logger;

public class FragmentUtils {

	public static final int CONTAINER_ID = R.id.fragment_container;
	public static final int DEFAULT_CONTAINER_ID = CONTAINER_ID;

	public static void show(FragmentManager fm, BaseDialogFragment fragment) {
		FragmentUtils.showWithTitle(fm, fragment, fragment.getToolbarTitle());
	}

	private static void showWithTitle(FragmentManager fm, BaseDialogFragment fragment, int breadCrumbTitleRes) {
		if(fm != null && fragment != null) {
			// A title resource of 0 means no title, so the dialog's title is left as it is.
			if(breadCrumbTitleRes != 0) {
				fragment.setDialogTitle(BaseApplication.getAppResources().getString(breadCrumbTitleRes));
			}

			// Alert mode is set before showing, so a later showFragment call for the same fragment
			// takes the dialog path.
			fragment.setAlertMode(true);
			fragment.show(fm, fragment.getScreenName());
		}
	}

	@SafeVarargs
	private static void replaceWithTransitions(FragmentManager fm, Fragment fragment, String tag, int containerId, int breadCrumbTitleRes, boolean addToBackStack, Pair<View, String> ... transitions) {
		// A container id of -1 means there is nowhere to place the fragment, so no transaction is
		// started.
		if(containerId == -1) { return; }

		FragmentTransaction ft = fm.beginTransaction();

		// Only back-stack entries get animations, a breadcrumb title and a title event; otherwise
		// the fragment is added on top of the container's content instead of replacing it.
		if(addToBackStack) {
			// Shared-element pairs take the place of the default animators; with none given, the
			// custom animators cover enter, exit and both pop directions.
			if(transitions != null && transitions.length > 0) {
				for(Pair<View, String> fragmentTransition : transitions) {
					ft.addSharedElement(fragmentTransition.first, fragmentTransition.second);
				}
			} else {
				ft.setCustomAnimations(R.animator.fragment_open, R.animator.fragment_close, R.animator.fragment_open, R.animator.fragment_close);
			}

			ft.addToBackStack(tag).setBreadCrumbTitle(breadCrumbTitleRes).replace(containerId, fragment, tag);

			EventBus.post(new TitleChangeEvent(breadCrumbTitleRes));
		} else {
			ft.add(containerId, fragment, tag);
		}

		ft.commit();

		// Runs the commit at once so the count logged below includes it; failures are logged, not
		// thrown.
		try {
			fm.executePendingTransactions();
		} catch(Exception ex) {
			Logger.e(ex);
		}

		Logger.log("BackStack entry count = " + fm.getBackStackEntryCount());
	}

	@SafeVarargs
	public static void showFragment(FragmentManager fm, BaseDialogFragment fragment, Pair<View, String> ... transitions) {
		int breadCrumbTitleRes = fragment.getToolbarTitle();

		// A dialog id of -9999 means no container, which is shown as a dialog just like alert
		// mode; otherwise the back-press setting decides whether the entry goes onto the back
		// stack.
		if(fragment.resolveDialogId() != -9999 && !fragment.isAlertMode()) {
			FragmentUtils.replaceWithTransitions(fm, fragment, fragment.getScreenName(), fragment.resolveDialogId(), breadCrumbTitleRes, fragment.isBackPressDismissible(), transitions);
		} else {
			FragmentUtils.showWithTitle(fm, fragment, breadCrumbTitleRes);
		}
	}

	public static <T extends Fragment> T findFragment(FragmentManager fm, String tag) {
		if(fm != null) {
			Fragment f = fm.findFragmentByTag(tag);
			// Unchecked cast: if a fragment with this tag has another type, the ClassCastException
			// surfaces at the caller's assignment.
			return (T)f;
		}
		return null;
	}

	public static void popToTag(FragmentManager fm, String tag) {
		// Pops the entry with this tag as well as everything above it.
		fm.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		// Runs the pop at once so the entry count below reflects it.
		fm.executePendingTransactions();

		int remaining = fm.getBackStackEntryCount();
		// An empty stack clears the title; otherwise the new top entry's breadcrumb title is
		// posted.
		if(remaining == 0) {
			EventBus.post(new TitleChangeEvent(null));
		} else {
			EventBus.post(new TitleChangeEvent(fm.getBackStackEntryAt(remaining - 1).getBreadCrumbTitleRes()));
		}
	}

	public static boolean handleBackPress(FragmentManager fm) {
		int entryCount = fm.getBackStackEntryCount();
		if(entryCount > 0) {
			// An entry's name is the tag it was added with, so the fragment shown for it can be
			// found and given the first chance to consume the back press.
			FragmentManager.BackStackEntry topEntry = fm.getBackStackEntryAt(entryCount - 1);
			if(topEntry != null) {
				Fragment f = FragmentUtils.findFragment(fm, topEntry.getName());
				if(f != null) {
					if((f instanceof BaseDialogFragment && ((BaseDialogFragment) f).onBackPressed()) || (f instanceof BaseListFragment && ((BaseListFragment)f).onBackPressed())) {
						return true;
					}
				}
			}
		}

		updateBreadCrumb(fm);

		// Returns false when there was nothing to pop, so the caller handles back itself.
		return fm.popBackStackImmediate();
	}

	public static boolean isShowing(FragmentManager fm, String tag) {
		Fragment f = findFragment(fm, tag);
		return f != null;
	}

	public static void showMapFragment(FragmentManager fm, MraMapFragment mapFrag, PropertyListFragment listFrag, Boolean hideListFrag) {
		// Both fragments are added in one transaction under their fixed tags.
		fm.beginTransaction()
			.add(listFrag.getContainerId(), listFrag, PropertyListFragment.TAG)
			.add(mapFrag.getContainerId(), mapFrag, MraMapFragment.tag)
			.commit();

		if(isPhoneLayout()) {
			FragmentTransaction ft = fm.beginTransaction();
			// On phones only one of the two stays visible: true hides the list, false hides the
			// map.
			if(hideListFrag) {
				ft.hide(listFrag).commit();
			} else {
				ft.hide(mapFrag).commit();
			}
		}
	}

	/**
	 * Returns true once a removal is queued; the commit is asynchronous, so the fragment may still
	 * be attached when this returns.
	 */
	private static boolean removeFragment(FragmentManager fm, Fragment fragment) {
		if(fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment);
			ft.commit();
			return true;
		}

		return false;
	}

	public static boolean removeByTag(FragmentManager fm, String tag) {
		Fragment f = findFragment(fm, tag);
		return removeFragment(fm, f);
	}

	public static boolean isPhoneLayout() {
		return !BaseApplication.isTablet();
	}

	public static void popAllFragments(FragmentManager fm) {
		try {
			// A null name with INCLUSIVE pops every entry.
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			EventBus.post(new TitleChangeEvent(null));
		} catch(Exception ex) {
			Logger.e(ex);
		}
	}

	private static void updateBreadCrumb(FragmentManager fm) {
		int entryIndex = fm.getBackStackEntryCount() - 1;

		Logger.log("BackStack entry count = " + entryIndex);

		if(entryIndex == 0) {
			EventBus.post(new TitleChangeEvent(null));
		} else if(entryIndex > 0) {
			FragmentManager.BackStackEntry fbTopEntry = fm.getBackStackEntryAt(entryIndex - 1);
			EventBus.post(new TitleChangeEvent(fbTopEntry.getBreadCrumbTitleRes()));
		}
	}

	public static void replaceWithMap(FragmentManager fm, MraMapFragment mapFrag, PropertyListFragment propListFrag) {
		fm .beginTransaction()
			.remove(propListFrag)
			.remove(mapFrag)
			.commit();

		// Executed at once so both fragments are gone before showMapFragment adds them again under
		// the same tags, with the list hidden on phones.
		fm.executePendingTransactions();

		showMapFragment(fm, mapFrag, propListFrag, true);
	}

}
