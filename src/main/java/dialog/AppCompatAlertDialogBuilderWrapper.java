/*
 * Adapts the support library's AlertDialog.Builder to the AlertDialogBuilderWrapper interface.
 * Each setter forwards its arguments to the wrapped builder and returns this wrapper, so chained
 * calls stay on the interface type. show adds the dialog window with focus blocked, copies the
 * system UI visibility of an optional view onto the dialog's decor view, and only then lets the
 * dialog take focus. create returns the builder's dialog without any of that handling.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;

public class AppCompatAlertDialogBuilderWrapper implements AlertDialogBuilderWrapper {
    /**
     * Holds every dialog setting, and this class keeps no state of its own apart from the view
     * below.
     */
    private final AlertDialog.Builder wrappedBuilder;
    /**
     * Optional. When it is null, show only toggles focus and leaves the dialog's system UI
     * visibility as the builder made it.
     */
    private final View preserveSystemUiView;

    public AppCompatAlertDialogBuilderWrapper(AlertDialog.Builder wrappedBuilder) {
        // Passes null, so dialogs shown through this wrapper never copy any view's system UI
        // visibility.
        this(wrappedBuilder, null);
    }

    public AppCompatAlertDialogBuilderWrapper(AlertDialog.Builder wrappedBuilder, View preserveUiView) {
        this.wrappedBuilder = wrappedBuilder;
        this.preserveSystemUiView = preserveUiView;
    }

    @Override
    public Dialog create() {
        // The dialog is neither shown nor given the focus and visibility handling of show, so a
        // caller who shows it directly gets the builder's plain behavior.
        return wrappedBuilder.create();
    }

    @Override
    public Context getContext() {
        return wrappedBuilder.getContext();
    }

    @Override
    public AlertDialogBuilderWrapper setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setAdapter(adapter, listener);
        // Returning this, rather than the builder's own return value, keeps further calls on the
        // wrapper.
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setCancelable(boolean cancelable) {
        wrappedBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setCursor(Cursor cursor, DialogInterface.OnClickListener listener, String labelColumn) {
        // labelColumn names the cursor column displayed for each row, and the cursor and listener
        // go to the builder as given.
        wrappedBuilder.setCursor(cursor, listener, labelColumn);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setCustomTitle(View customTitleView) {
        wrappedBuilder.setCustomTitle(customTitleView);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setIcon(Drawable icon) {
        wrappedBuilder.setIcon(icon);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setIcon(int iconId) {
        wrappedBuilder.setIcon(iconId);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setIconAttribute(int attrId) {
        wrappedBuilder.setIconAttribute(attrId);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setInverseBackgroundForced(boolean useInverseBackground) {
        wrappedBuilder.setInverseBackgroundForced(useInverseBackground);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setItems(int itemsId, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMessage(CharSequence message) {
        wrappedBuilder.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMessage(int messageId) {
        wrappedBuilder.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        // checkedItems goes to the builder as the same array, with no length check against items
        // here.
        wrappedBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, DialogInterface.OnMultiChoiceClickListener listener) {
        wrappedBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMultiChoiceItems(int itemsId, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
        wrappedBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        wrappedBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        wrappedBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        wrappedBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        wrappedBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
        // checkedItem is the index of the preselected item, for example -1 for none, and it is
        // forwarded without any range check.
        wrappedBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, DialogInterface.OnClickListener listener) {
        wrappedBuilder.setSingleChoiceItems(cursor, checkedItem, labelColumn, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setTitle(CharSequence title) {
        wrappedBuilder.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setTitle(int titleId) {
        wrappedBuilder.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setView(int layoutResId) {
        // Only the resource id is forwarded, and this class does not inflate the layout itself.
        wrappedBuilder.setView(layoutResId);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setView(View view) {
        wrappedBuilder.setView(view);
        return this;
    }

    @Override
    public Dialog show() {
        // Built from the same builder that create uses, so both paths yield dialogs with identical
        // settings.
        Dialog dlg = wrappedBuilder.create();
        // Set before show, so that the window is first added to the window manager already
        // unfocusable.
        dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dlg.show();
        // copy the system UI visibility of the given view to the dialog while it is unfocusable
        if (preserveSystemUiView != null) {
            // For example, if the view's window has FULLSCREEN and HIDE_NAVIGATION set, the decor
            // view receives that same combined value in place of its own.
            dlg.getWindow().getDecorView().setSystemUiVisibility(preserveSystemUiView.getWindowSystemUiVisibility());
        }
        // Cleared only after the visibility has been copied, so the dialog takes focus once it
        // matches the view. The flag is cleared whatever focus setting the window had before
        // addFlags above.
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Returned already showing and focusable, with the builder's settings applied.
        return dlg;
    }
}
