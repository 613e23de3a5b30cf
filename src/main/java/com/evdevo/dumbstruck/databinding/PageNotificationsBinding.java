/*
 * Keeps a notifications view model in sync with two views: a page that shows a busy flag, and a
 * table that takes a refresh handler and a pageable list of interactions. Changes reported by the
 * view model's observables OR bits into one dirty-flag mask under the object's lock, and each
 * change asks for a rebind. executeBindings takes that mask and clears it, re-reads only the
 * groups whose bits are set, re-attaches listeners to whatever observables the view model holds
 * now, and then writes the values into the views. The static inflate and bind factories build an
 * instance, and bind refuses a root whose tag is wrong.
 */
package com.evdevo.dumbstruck.databinding;

import android.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PageNotificationsBinding extends ViewDataBinding {

	/**
	 * With no included layouts and no id-only views, mapBindings collects just the tagged views.
	 */
	private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
	private static final android.util.SparseIntArray sViewsWithIds = null;
	// views
	private final page.NotificationsPage notificationsPage;
	private final table.NotificationTable notificationTable;
	// variables
	private viewmodel.NotificationsViewModel mVm;

	public PageNotificationsBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
		// The 3rd argument is the number of observer slots, ids 0 to 4, that updateRegistration
		// and onFieldChange use; a slot id at or above it has no place to live.
		super(bindingComponent, root, 5);
		// Two views are mapped: index 0 is the page and index 1 is the table.
		final java.lang.Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
		this.notificationsPage = (page.NotificationsPage) bindings[0];
		this.notificationsPage.setTag(null);
		this.notificationTable = (table.NotificationTable) bindings[1];
		this.notificationTable.setTag(null);
		// Tagging the root links this binding to its view so DataBindingUtil can find it again
		// later.
		setRootTag(root);
		// This replaces the all-ones start value with the single invalidateAll bit 0x20, which
		// every view mask in executeBindings contains, so the first pass sets all three view
		// properties.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Plain assignment drops any other pending bits; nothing is lost because 0x20 alone
			// passes every mask test.
			mDirtyFlags = 0x20L;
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
		// Only variable id 3 is accepted; any other id changes nothing and returns false, which
		// tells the caller the variable is not part of this layout.
		switch (variableId) {
		case 3:
			setVm((viewmodel.NotificationsViewModel) variable);
			return true;
		}
		return false;
	}

	public void setVm(viewmodel.NotificationsViewModel vm) {
		// Slot 2 moves its listener from the old view model to this one, and null just removes it.
		// Bit 0x4 is in all three masks (0x25, 0x26, 0x3c), so a new view model refreshes every
		// view property.
		updateRegistration(2, vm);
		mVm = vm;
		synchronized (this) {
			mDirtyFlags |= 0x4L;
		}
		super.requestRebind();
	}

	public viewmodel.NotificationsViewModel getVm() {
		return mVm;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		// The slot maps to a dirty bit: 0 isBusy gives 0x1, 1 refreshHandler gives 0x2, 2 vm gives
		// 0x4, 3 the notifications field gives 0x8, 4 the list object gives 0x10. Returning true
		// lets the base class schedule a rebind.
		switch (localFieldId) {
		case 0:
			return onChangeVmIsBusy((android.databinding.ObservableBoolean) object, fieldId);
		case 1:
			return onChangeVmRefreshHandler((android.databinding.ObservableField<table.RefreshHandler>) object, fieldId);
		case 2:
			return onChangeVm((viewmodel.NotificationsViewModel) object, fieldId);
		case 3:
			return onChangeVmNotifications((android.databinding.ObservableField<list.PageableList<model.dumbstruck.Interaction>>) object, fieldId);
		case 4:
			return onChangeVmNotificationsList((list.PageableList<model.dumbstruck.Interaction>) object, fieldId);
		}
		return false;
	}

	private boolean onChangeVmIsBusy(android.databinding.ObservableBoolean vmIsBusy, int fieldId) {
		switch (fieldId) {
		// Only field id 0, meaning the whole observable, sets the bit; any other id returns false
		// and leaves the flags as they were.
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onChangeVmRefreshHandler(android.databinding.ObservableField<table.RefreshHandler> vmRefreshHandler, int fieldId) {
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

	private boolean onChangeVm(viewmodel.NotificationsViewModel vm, int fieldId) {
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

	private boolean onChangeVmNotifications(android.databinding.ObservableField<list.PageableList<model.dumbstruck.Interaction>> vmNotifications, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		}
		return false;
	}

	private boolean onChangeVmNotificationsList(list.PageableList<model.dumbstruck.Interaction> vmNotificationsList, int fieldId) {
		switch (fieldId) {
		case 0: {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		// The mask is read and cleared inside the lock, so a change that arrives during this pass
		// sets fresh bits for the next pass and is not lost.
		long dirtyFlags = 0;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		boolean vmIsBusyBoolean = false;
		table.RefreshHandler vmRefreshHandlerGet = null;
		android.databinding.ObservableBoolean vmIsBusy = null;
		viewmodel.NotificationsViewModel vm = mVm;
		list.PageableList<model.dumbstruck.Interaction> vmNotificationsList = null;
		android.databinding.ObservableField<list.PageableList<model.dumbstruck.Interaction>> vmNotifications = null;
		android.databinding.ObservableField<table.RefreshHandler> vmRefreshHandler = null;

		if ((dirtyFlags & 0x3fL) != 0) {
			// 0x3f covers every bit, so any pending change re-attaches the view model in slot 2
			// first.
			updateRegistration(2, vm);
			// Example: if only isBusy changed, dirtyFlags is 0x1. Then 0x1 & 0x25 is nonzero,
			// while 0x1 & 0x3c and 0x1 & 0x26 are zero, so only setIsBusy runs.
			if ((dirtyFlags & 0x25L) != 0) {

				if (vm != null) {
					// read vm.isBusy
					vmIsBusy = vm.isBusy;
				}
				// Registration happens even when the value is null, so the listener on a replaced
				// observable is dropped; a null vm leaves the busy value false.
				updateRegistration(0, vmIsBusy);

				if (vmIsBusy != null) {
					// read vm.isBusy.get()
					vmIsBusyBoolean = vmIsBusy.get();
				}
			}
			// The list group responds to a new view model, a replaced field (0x8) or a change in
			// the list itself (0x10).
			if ((dirtyFlags & 0x3cL) != 0) {

				if (vm != null) {
					// read vm.notifications
					vmNotifications = vm.notifications;
				}
				updateRegistration(3, vmNotifications);

				if (vmNotifications != null) {
					// read vm.notifications.get()
					vmNotificationsList = vmNotifications.get();
				}
				// Slot 4 watches the list object, so changes the list reports set 0x10 without
				// touching the field.
				updateRegistration(4, vmNotificationsList);
			}
			if ((dirtyFlags & 0x26L) != 0) {

				if (vm != null) {
					// read vm.refreshHandler
					vmRefreshHandler = vm.refreshHandler;
				}
				updateRegistration(1, vmRefreshHandler);

				if (vmRefreshHandler != null) {
					// read vm.refreshHandler.get()
					vmRefreshHandlerGet = vmRefreshHandler.get();
				}
			}
		}
		// Every read is done before any view is written, and the same masks pick the writes;
		// groups that were not read keep their null or false defaults but are not written.
		if ((dirtyFlags & 0x25L) != 0) {

			this.notificationsPage.setIsBusy(vmIsBusyBoolean);
		}
		if ((dirtyFlags & 0x26L) != 0) {

			this.notificationTable.setRefreshHandler(vmRefreshHandlerGet);
		}
		if ((dirtyFlags & 0x3cL) != 0) {

			// The table can receive null here when the view model or its field is null.
			this.notificationTable.setItems(vmNotificationsList);
		}
	}
	// dirty flag
	private long mDirtyFlags = 0xffffffffffffffffL;
	/* flag mapping
        flag 0 (0x1L): vm.isBusy
        flag 1 (0x2L): vm.refreshHandler
        flag 2 (0x4L): vm
        flag 3 (0x8L): vm.notifications
        flag 4 (0x10L): vm.notifications.get()
        flag 5 (0x20L): invalidateAll
    flag mapping end*/

	public static PageNotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageNotificationsBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, android.databinding.DataBindingComponent bindingComponent) {
		return android.databinding.DataBindingUtil.<PageNotificationsBinding> inflate(inflater, com.evdevo.dumbstruck.R.layout.page_notifications, root, attachToRoot, bindingComponent);
	}

	public static PageNotificationsBinding inflate(LayoutInflater inflater) {
		return inflate(inflater, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageNotificationsBinding inflate(LayoutInflater inflater, android.databinding.DataBindingComponent bindingComponent) {
		// The view is inflated with no parent, and bind then checks its root tag.
		return bind(inflater.inflate(com.evdevo.dumbstruck.R.layout.page_notifications, null, false), bindingComponent);
	}

	public static PageNotificationsBinding bind(View view) {
		return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
	}

	public static PageNotificationsBinding bind(View view, android.databinding.DataBindingComponent bindingComponent) {
		// The tag must match this layout's tag exactly; a view from another layout, or with no
		// tag, throws.
		if (!"layout/page_notifications_0".equals(view.getTag())) {
			throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
		}
		return new PageNotificationsBinding(bindingComponent, view);
	}
}
