/*
 * Keeps a people view model in sync with one page view, passing it a busy flag and a current-child
 * index. Changes reported by the view model and its two observables OR bits into a shared dirty
 * mask under the object's lock and ask for a rebind. executeBindings takes and clears the mask,
 * re-reads only the flagged values, re-attaches listeners to the observables the view model holds
 * now, and then writes those values to the page. The static inflate and bind factories create
 * instances after checking the root tag.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PagePeopleBinding extends ViewDataBinding {

	private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds = null;
	// views
	private final page.PeoplePage peoplePage;
	// variables
	private viewmodel.PeopleViewModel mVm;

	public PagePeopleBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// Three observer slots are used: 0 isBusy, 1 the view model, 2 currentChild.
		super(bindingComponent, root, 3);
		// Only one tagged view, the page, is collected.
		final java.lang.Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		this.peoplePage = (page.PeoplePage) bindings[0];
		this.peoplePage.setTag(null);
		setRootTag(root);
		// This sets only the invalidateAll bit 0x8, which both masks (0xb and 0xe) contain, so the
		// first pass sets both page properties.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Assignment replaces any pending bits, which is fine because 0x8 alone passes both
			// mask tests.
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
		// Variable id 3 is the only one handled; any other id returns false and changes nothing.
		case 3:
			setVm((viewmodel.PeopleViewModel) variable);
			return true;
		}
		return false;
	}

	public void setVm(viewmodel.PeopleViewModel vm) {
		// Slot 1 now watches the new view model, or nothing if it is null. Bit 0x2 is in both 0xb
		// and 0xe, so both properties are re-read.
		updateRegistration(1, vm);
		mVm = vm;
		synchronized (this) {
			mDirtyFlags |= 0x2L;
		}
		super.requestRebind();
	}

	public viewmodel.PeopleViewModel getVm() {
		return mVm;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// Slot 0 sets bit 0x1, slot 1 sets 0x2 and slot 2 sets 0x4; a true result schedules a
		// rebind.
		switch (localFieldId) {
		case 0:
			return onChangeVmIsBusy((android.databinding.ObservableBoolean) object, fieldId);
		case 1:
			return onChangeVm((viewmodel.PeopleViewModel) object, fieldId);
		case 2:
			return onChangeVmCurrentChild((android.databinding.ObservableInt) object, fieldId);
		}
		return false;
	}

	private boolean onChangeVmIsBusy(android.databinding.ObservableBoolean vmIsBusy, int fieldId) {
		switch (fieldId) {
		// Only field id 0, the whole-object change, counts as a change.
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onChangeVm(viewmodel.PeopleViewModel vm, int fieldId) {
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

	private boolean onChangeVmCurrentChild(android.databinding.ObservableInt vmCurrentChild, int fieldId) {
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
		// The mask is read and cleared under the lock, so changes made during the pass are kept
		// for the next pass.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		int vmCurrentChildGet = 0;
		boolean vmIsBusyBoolean = false;
		android.databinding.ObservableBoolean vmIsBusy = null;
		viewmodel.PeopleViewModel vm = mVm;
		android.databinding.ObservableInt vmCurrentChild = null;

		if ((dirtyFlags & 0xfL) != 0) {
			updateRegistration(1, vm);
			// 0xb is isBusy, vm and invalidateAll. Example: a currentChild change gives dirtyFlags
			// 0x4, which fails 0xb and passes 0xe, so only setCurrentChild runs.
			if ((dirtyFlags & 0xbL) != 0) {

				if (vm != null) {
					// read vm.isBusy
					vmIsBusy = vm.isBusy;
				}
				// Registering null drops the listener on an old observable; with no view model the
				// busy value stays false.
				updateRegistration(0, vmIsBusy);

				if (vmIsBusy != null) {
					// read vm.isBusy.get()
					vmIsBusyBoolean = vmIsBusy.get();
				}
			}
			if ((dirtyFlags & 0xeL) != 0) {

				if (vm != null) {
					// read vm.currentChild
					vmCurrentChild = vm.currentChild;
				}
				// With no view model or no currentChild field, the page is given index 0.
				updateRegistration(2, vmCurrentChild);

				if (vmCurrentChild != null) {
					// read vm.currentChild.get()
					vmCurrentChildGet = vmCurrentChild.get();
				}
			}
		}
		// Writes happen after every read and use the same masks as the reads.
		if ((dirtyFlags & 0xeL) != 0) {

			this.peoplePage.setCurrentChild(vmCurrentChildGet);
		}
		if ((dirtyFlags & 0xbL) != 0) {

			this.peoplePage.setIsBusy(vmIsBusyBoolean);
		}
	}
	// dirty flag
	private long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm
        flag 2 (0x4L): vm.currentChild
        flag 3 (0x8L): invalidateAll
    flag mapping end*/

	public static PagePeopleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PagePeopleBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
		return android.databinding.DataBindingUtil.<PagePeopleBinding> inflate(inflater, com.evdevo.dumbstruck.R.layout.page_people, root, attachToRoot, bindingComponent);
	}

	public static PagePeopleBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PagePeopleBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
		// The view is inflated with no parent, and bind then checks its tag.
		return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_people, null, false), bindingComponent);
	}

	public static PagePeopleBinding bind(View view) {
		return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PagePeopleBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
		// A root without this layout's exact tag throws instead of being bound.
		if (!"layout/page_people_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new PagePeopleBinding(bindingComponent, view);
	}
}
