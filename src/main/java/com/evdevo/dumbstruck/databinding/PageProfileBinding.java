/*
 * Keeps a profile view model in sync with one page view, passing it a title string and a busy
 * flag. Changes from the view model and its title and busy observables OR bits into a shared dirty
 * mask under the object's lock and ask for a rebind. executeBindings takes and clears the mask,
 * re-reads only the flagged values, re-attaches listeners to the observables the view model holds
 * now, and then sets the page's busy state and title. The static inflate and bind factories create
 * instances, and bind first checks the root view's tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageProfileBinding extends ViewDataBinding {

	private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds = null;
	// views
	private final page.ProfilePage profilePage;
	// variables
	private viewmodel.ProfileViewModel mVm;

	public PageProfileBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// Three observer slots are used: 0 title, 1 isBusy, 2 the view model.
		super(bindingComponent, root, 3);
		// The page is the only tagged view collected, at index 0.
		final java.lang.Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.profilePage = (page.ProfilePage) bindings[0];
		this.profilePage.setTag(null);
		setRootTag(root);
		// This sets only the invalidateAll bit 0x8, which is in both masks (0xd and 0xe), so the
		// first pass sets both the title and the busy state.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Other pending bits are overwritten, which loses nothing because 0x8 alone passes
			// both mask tests.
			mDirtyFlags = 0x8L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		switch (variableId) {
		// Only variable id 3 is handled; any other id returns false and leaves state unchanged.
		case 3:
			setVm((viewmodel.ProfileViewModel) variable);
			return true;
		}
		return false;
	}

	public void setVm(viewmodel.ProfileViewModel vm) {
		// Slot 2 moves its listener to the new view model. Bit 0x4 is in both 0xd and 0xe, so both
		// values are re-read.
		updateRegistration(2, vm);
		mVm = vm;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		super.requestRebind();
	}

	public viewmodel.ProfileViewModel getVm() {
		return mVm;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slot 0 sets bit 0x1, slot 1 sets 0x2 and slot 2 sets 0x4; a true result schedules a
		// rebind.
		switch (localFieldId) {
		case 0:
			return onChangeVmTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
		case 1:
			return onChangeVmIsBusy((android.databinding.ObservableBoolean) object, fieldId);
		case 2:
			return onChangeVm((viewmodel.ProfileViewModel) object, fieldId);
		}
		return false;
	}

	private boolean onChangeVmTitle(android.databinding.ObservableField<java.lang.String> vmTitle, int fieldId) {
		switch (fieldId) {
		// Only field id 0, the whole-object change, updates the flags.
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onChangeVmIsBusy(android.databinding.ObservableBoolean vmIsBusy, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onChangeVm(viewmodel.ProfileViewModel vm, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags = 0;
		// The mask is read and cleared under the lock, so changes made while binding are kept for
		// the next pass.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		java.lang.String vmTitleGet = null;
		boolean vmIsBusyBoolean = false;
		viewmodel.ProfileViewModel vm = mVm;
		android.databinding.ObservableBoolean vmIsBusy = null;
		android.databinding.ObservableField<java.lang.String> vmTitle = null;

		if ((dirtyFlags & 0xfL) != 0) {
			updateRegistration(2, vm);
			// 0xd is title, vm and invalidateAll. Example: an isBusy change gives dirtyFlags 0x2,
			// which fails 0xd and passes 0xe, so the title is neither re-read nor written.
			if ((dirtyFlags & 0xdL) != 0) {

				if (vm != null) {
					// read vm.title
					vmTitle = vm.title;
				}
				// Registering null drops the old title listener; with no view model or no title
				// field, the page is given a null title.
				updateRegistration(0, vmTitle);

				if (vmTitle != null) {
					// read vm.title.get()
					vmTitleGet = vmTitle.get();
				}
			}
			if ((dirtyFlags & 0xeL) != 0) {

				if (vm != null) {
					// read vm.isBusy
					vmIsBusy = vm.isBusy;
				}
				// With no view model or no isBusy field, the page is given false.
				updateRegistration(1, vmIsBusy);

				if (vmIsBusy != null) {
					// read vm.isBusy.get()
					vmIsBusyBoolean = vmIsBusy.get();
				}
			}
		}
		// Views are written only after every read, using the same masks as the reads.
		if ((dirtyFlags & 0xeL) != 0) {

			this.profilePage.setIsBusy(vmIsBusyBoolean);
		}
		if ((dirtyFlags & 0xdL) != 0) {

			this.profilePage.setPageTitle(vmTitleGet);
		}
	}
	// dirty flag
	private long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): vm.title
        flag 1 (0x2L): vm.isBusy
        flag 2 (0x4L): vm
        flag 3 (0x8L): invalidateAll
    flag mapping end*/

	public static PageProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageProfileBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
		return android.databinding.DataBindingUtil.<PageProfileBinding> inflate(inflater, com.evdevo.dumbstruck.R.layout.page_profile, root, attachToRoot, bindingComponent);
	}

	public static PageProfileBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageProfileBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
		// The view is inflated with no parent, and bind then checks its tag.
		return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_profile, null, false), bindingComponent);
	}

	public static PageProfileBinding bind(View view) {
		return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageProfileBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
		// A root whose tag is not exactly this layout's tag throws rather than being bound.
		if (!"layout/page_profile_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new PageProfileBinding(bindingComponent, view);
	}
}
