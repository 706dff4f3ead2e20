/*
 * Binds a feed group row. A FeedGroupItem and an ItemClickHandler arrive through setters that mark
 * dirty bits, and executeBindings turns those bits into updates of the included header binding and
 * of the divider's animated visibility. The parent's collapsedVisibility LiveData is observed as
 * local field 0, so its changes mark bit 0x1 and schedule another pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.activityfeed.vm.FeedUIItem;

import app.ui.images.ViewBindingsKt;
import ui.ItemClickHandler;

public class FeedGroupBindingImpl extends FeedGroupBindingBase {

	@Nullable
	private static final IncludedLayouts sIncludes = new IncludedLayouts(4);
	/**
	 * mapBindings finds slot 2 through the feed_group_peek id; the root is slot 0 and the included
	 * header lands in slot 3.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes.setIncludes(
				0,
				new String[]{"component_feed_event"},
				new int[]{3},
				new int[]{R.layout.component_feed_event});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.feed_group_peek, 2);
	}

	// Structure that holds the dirty flags of the bindings.
	private long mDirtyFlags = -1L;

	public FeedGroupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	private FeedGroupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slot 2 is optional: when no such view exists, the progress binding argument is null.
		super(bindingComponent, root, 2
				, (ConstraintLayout) bindings[0]
				, (FeedEventBinding) bindings[3]
				, bindings[2] != null ? ProgressBarBinding.bind((View) bindings[2]) : null
				, (View) bindings[1]
		);

		// Registering the header as contained makes its rebind requests go through this binding.
		this.constraintRoot.setTag(null);
		setContainedBinding(this.headerBinding);
		this.divider.setTag(null);

		setRootTag(root);
		invalidateAll();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		if (headerBinding.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 0x10 is in every mask tested in executeBindings, so all values are re-read and
			// re-applied.
			mDirtyFlags = 16L;
		}
		headerBinding.invalidateAll();
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeFeedPeekData((LiveData<Integer>) object, fieldId);
			case 1:
				return onChangeIncludedFeedEvent((FeedEventBinding) object, fieldId);
		}
		return false;
	}

	private boolean onChangeFeedPeekData(LiveData<Integer> FeedPeekData, int fieldId) {
		// Other field ids are ignored and return false, so no rebind is requested for them.
		if (fieldId == BR._all) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeIncludedFeedEvent(FeedEventBinding IncludedFeedEvent, int fieldId) {
		if (fieldId == BR._all) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		// Forwarded so that the header's LiveData observers follow the same owner.
		super.setLifecycleOwner(lifecycleOwner);
		this.headerBinding.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		if (BR.eventCallback == variableId) {
			setEventCallback((ItemClickHandler<FeedUIItem>) variable);
		} else if (BR.item == variableId) {
			setFeedViewModel((FeedUIItem.FeedGroupItem) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setEventCallback(@Nullable ItemClickHandler<FeedUIItem> eventCallback) {
		// Stores the handler in the viewModel field; bit 0x4 only re-runs setFeedItems.
		this.viewModel = eventCallback;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		notifyPropertyChanged(BR.eventCallback);
		super.requestRebind();
	}

	public void setFeedViewModel(@Nullable FeedUIItem.FeedGroupItem feedViewModel) {
		this.item = feedViewModel;
		synchronized (this) {
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(BR.item);
		super.requestRebind();
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		// viewModel
		ItemClickHandler<FeedUIItem> viewModel = this.viewModel;
		// feedViewModelParentCollapsedVisibility
		LiveData<Integer> feedViewModelParentCollapsedVisibility = null;
		// feedViewModel
		FeedUIItem.FeedGroupItem feedViewModel = this.item;
		// feedViewModelParent
		FeedUIItem.FeedEventItem feedViewModelParent = null;
		// feedViewModelParentCollapsedVisibilityValue
		Integer feedViewModelParentCollapsedVisibilityValue = null;
		// Stays 0 unless a non-null Integer is read, because safeUnbox maps null to 0.
		int feedViewModelParentCollapsedVisibilityValueUnboxed = 0;

		if ((dirtyFlags & 0x1dL) != 0) {


			// This checks bits 0x10, 0x8 and 0x1. A pass with only 0x4 skips it and leaves the
			// parent null, which does not matter because setEventItem also needs 0x10 or 0x8.
			if ((dirtyFlags & 0x19L) != 0) {


				if (feedViewModel != null) {
					// read feedViewModel.parent
					feedViewModelParent = feedViewModel.getParent();
				}

				if (feedViewModelParent != null) {
					// read feedViewModel.parent.collapsedVisibility
					feedViewModelParentCollapsedVisibility = feedViewModelParent.getCollapsedVisibility();
				}
				// Passing null unregisters the previous observer, so an item without a parent
				// stops observing the old visibility.
				updateLiveDataRegistration(0, feedViewModelParentCollapsedVisibility);

				if (feedViewModelParentCollapsedVisibility != null) {
					// read feedViewModel.parent.collapsedVisibility.getValue()
					feedViewModelParentCollapsedVisibilityValue = feedViewModelParentCollapsedVisibility.getValue();
				}


				// read feedViewModel.parent.collapsedVisibility.getValue()
				feedViewModelParentCollapsedVisibilityValueUnboxed = ViewDataBinding.safeUnbox(feedViewModelParentCollapsedVisibilityValue);
			}
		}
		// For example, invalidateAll's 0x10 passes all three checks below, so the header gets both
		// values and the divider is updated.
		if ((dirtyFlags & 0x18L) != 0) {

			this.headerBinding.setEventItem(feedViewModelParent);
		}
		if ((dirtyFlags & 0x14L) != 0) {

			this.headerBinding.setFeedItems(viewModel);
		}
		if ((dirtyFlags & 0x19L) != 0) {

			ViewBindingsKt.setVisibilityAnimated((Space) this.divider, feedViewModelParentCollapsedVisibilityValueUnboxed, false);
		}
		// Runs unconditionally, so the header binds its own pending changes in the same pass.
		executeBindingsOn(headerBinding);
	}
}
