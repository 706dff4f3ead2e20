/*
 * Binds the search suggestions screen. setViewModel marks a dirty bit and requests a rebind, and
 * executeBindings hands the view model's loading LiveData to the included progress bar binding
 * while observing it as local field 0. A change in loading sets bit 0x1 through onFieldChange and
 * schedules another pass. The included binding shares lifecycle owner, invalidation and pending
 * state with this one.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.aldevex.BR;
import com.aldevex.R;
import com.aldevex.viewmodel.SearchSuggestionsViewModel;

public class SearchSuggestionsFragmentBindingImpl extends SearchSuggestionsFragmentBinding {

	/**
	 * View 0 holds the component_progress_bar include, bound into slot 1; the RecyclerView is
	 * found by id in slot 2.
	 */
	@Nullable
	private static final IncludedLayouts sIncludes = new IncludedLayouts(3);
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes.setIncludes(
				0,
				new String[]{"component_progress_bar"},
				new int[]{1},
				new int[]{R.layout.component_progress_bar});
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.search_suggestions_recycler_view, 2);
	}

	// views
	@NonNull
	private final RelativeLayout container;
	private final ProgressBindingBase progressBarBinding;

	// Structure that holds the dirty flags of the bindings.
	private long mDirtyFlags = -1L;

	public SearchSuggestionsFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
	}

	private SearchSuggestionsFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// One local field id, 0, is reserved for the loading LiveData.
		super(bindingComponent, root, 1
				, (RecyclerView) bindings[2]
		);

		// Registered as contained, so the progress bar binding's rebind requests go through this
		// binding.
		this.progressBarBinding = (ProgressBindingBase) bindings[1];
		setContainedBinding(this.progressBarBinding);
		this.container = (RelativeLayout) bindings[0];
		this.container.setTag(null);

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
		if (progressBarBinding.hasPendingBindings()) {
			return true;
		}
		return false;
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Bit 0x4 marks everything stale; bit 0x1 is the loading LiveData and bit 0x2 the view
			// model.
			mDirtyFlags = 4L;
		}
		progressBarBinding.invalidateAll();
		requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeProgressVisibleData((MutableLiveData<Boolean>) object, fieldId);
		}
		return false;
	}

	private boolean onChangeProgressVisibleData(MutableLiveData<Boolean> ProgressVisibleData, int fieldId) {
		if (fieldId == BR._all) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
		super.setLifecycleOwner(lifecycleOwner);
		this.progressBarBinding.setLifecycleOwner(lifecycleOwner);
	}

	@Override
	public boolean setVariable(int variableId, @Nullable Object variable) {
		boolean variableSet = true;
		if (BR.viewModel == variableId) {
			setViewModel((SearchSuggestionsViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(@Nullable SearchSuggestionsViewModel viewModel) {
		this.viewModel = viewModel;
		synchronized (this) {
			mDirtyFlags |= 0x2L;
		}
		notifyPropertyChanged(BR.viewModel);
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
		SearchSuggestionsViewModel viewModel = this.viewModel;
		// viewModel.loading
		LiveData<Boolean> viewModelLoading = null;
		// viewModel.loading.getValue()
		Boolean viewModelLoadingGetValue = null;

		// Every bit in 0x7 leads to the same work, so any change re-reads loading and passes it
		// again. For example, setViewModel sets 0x2, and 0x2 & 0x7 is nonzero.
		if ((dirtyFlags & 0x7L) != 0) {


			if ((dirtyFlags & 0x7L) != 0) {


				if (viewModel != null) {
					// read viewModel.loading
					viewModelLoading = viewModel.getLoading();
				}
				// A null view model or null loading drops the observer on any previous LiveData.
				updateLiveDataRegistration(0, viewModelLoading);

				if (viewModelLoading != null) {
					// read viewModel.loading.getValue()
					viewModelLoadingGetValue = viewModelLoading.getValue();
				}
			}
		}
		if ((dirtyFlags & 0x7L) != 0) {

			// The LiveData object itself is passed, not its value, and it is null when the view
			// model or its loading is null.
			this.progressBarBinding.setLoading(viewModelLoading);
		}
		// The included binding is executed after it has received the LiveData.
		executeBindingsOn(progressBarBinding);
	}
}
