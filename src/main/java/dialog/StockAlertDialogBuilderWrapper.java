/*
 * Adapts a stock android.app.AlertDialog.Builder to the AlertDialogBuilderWrapper interface by
 * forwarding each setter to the wrapped builder and returning the wrapper, so calls chain without
 * exposing the builder. All configuration lives in the builder, so setters must run before create
 * or show. create returns the builder's dialog as is. show builds the dialog and, when a view was
 * given at construction, copies that view's window system UI visibility onto the dialog before the
 * dialog takes focus. setView with a layout resource is forwarded only on Lollipop and later.
 */
package dialog;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ListAdapter;

public class StockAlertDialogBuilderWrapper implements AlertDialogBuilderWrapper {

    /**
     * Holds every setting made through this wrapper; create and show each build a new dialog from
     * its current state, so calling both yields two dialogs with the same settings.
     */
    private final Builder wrappedBuilder;
    /**
     * Optional source of system UI visibility flags read in show; null, as the one-argument
     * constructor passes, skips the copy entirely.
     */
    private final View preserveSystemUiView;

    public StockAlertDialogBuilderWrapper(Builder wrappedBuilder) {
        // Passing null means show behaves like a plain create-then-show apart from the temporary
        // focus flag.
        this(wrappedBuilder, null);
    }

    public StockAlertDialogBuilderWrapper(Builder wrappedBuilder, View preserveSystemUiView) {
        this.wrappedBuilder = wrappedBuilder;
        this.preserveSystemUiView = preserveSystemUiView;
    }

    @Override
    public Dialog create() {
        // Skips the focus and system UI handling done in show, so a caller who shows this dialog
        // itself gets the default system UI behaviour.
        return wrappedBuilder.create();
    }

    @Override
    public Context getContext() {
        return wrappedBuilder.getContext();
    }

    @Override
    public AlertDialogBuilderWrapper setAdapter(ListAdapter adapter, OnClickListener listener) {
        wrappedBuilder.setAdapter(adapter, listener);
        // Returning the wrapper rather than the builder's own return value keeps chained calls on
        // the AlertDialogBuilderWrapper interface, and the same pattern holds for every setter
        // below.
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setCancelable(boolean cancelable) {
        wrappedBuilder.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setCursor(Cursor cursor, OnClickListener listener, String labelColumn) {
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
    public AlertDialogBuilderWrapper setItems(int itemsId, OnClickListener listener) {
        wrappedBuilder.setItems(itemsId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setItems(CharSequence[] items, OnClickListener listener) {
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
    public AlertDialogBuilderWrapper setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
        wrappedBuilder.setMultiChoiceItems(items, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, OnMultiChoiceClickListener listener) {
        wrappedBuilder.setMultiChoiceItems(cursor, isCheckedColumn, labelColumn, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setMultiChoiceItems(int itemsId, boolean[] checkedItems, OnMultiChoiceClickListener listener) {
        wrappedBuilder.setMultiChoiceItems(itemsId, checkedItems, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNegativeButton(CharSequence text, OnClickListener listener) {
        wrappedBuilder.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNegativeButton(int textId, OnClickListener listener) {
        wrappedBuilder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNeutralButton(int textId, OnClickListener listener) {
        wrappedBuilder.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setNeutralButton(CharSequence text, OnClickListener listener) {
        wrappedBuilder.setNeutralButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnCancelListener(OnCancelListener onCancelListener) {
        wrappedBuilder.setOnCancelListener(onCancelListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnDismissListener(OnDismissListener onDismissListener) {
        wrappedBuilder.setOnDismissListener(onDismissListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnItemSelectedListener(OnItemSelectedListener listener) {
        wrappedBuilder.setOnItemSelectedListener(listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setOnKeyListener(OnKeyListener onKeyListener) {
        wrappedBuilder.setOnKeyListener(onKeyListener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setPositiveButton(int textId, OnClickListener listener) {
        wrappedBuilder.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setPositiveButton(CharSequence text, OnClickListener listener) {
        wrappedBuilder.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(CharSequence[] items, int checkedItem, OnClickListener listener) {
        // A checkedItem of -1 leaves no item selected initially; the listener receives the index
        // of the clicked item.
        wrappedBuilder.setSingleChoiceItems(items, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener listener) {
        wrappedBuilder.setSingleChoiceItems(adapter, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(int itemsId, int checkedItem, OnClickListener listener) {
        wrappedBuilder.setSingleChoiceItems(itemsId, checkedItem, listener);
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, OnClickListener listener) {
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
        // Builder.setView(int) only exists from API 21, so on older devices this call is silently
        // ignored and the dialog gets no custom content; callers needing older devices must
        // inflate the layout and use setView(View) instead.
        if (VERSION.SDK_INT >= VERSION_CODES.LOLLIPOP) {
            wrappedBuilder.setView(layoutResId);
        }
        return this;
    }

    @Override
    public AlertDialogBuilderWrapper setView(View view) {
        wrappedBuilder.setView(view);
        return this;
    }

    @Override
    public Dialog show() {
        // Built with create rather than the builder's show so window flags can be changed between
        // creation and display.
        Dialog dialog = wrappedBuilder.create();
        // Show without focus so the system UI visibility can be copied over before the dialog takes focus.
        dialog.getWindow().addFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        // The window is added while still flagged not focusable, so it appears without taking
        // focus yet.
        dialog.show();
        if (preserveSystemUiView != null) {
            // Reads the flags in effect for the host view's window, such as hidden navigation or
            // status bars, and applies them to the dialog's decor view so the dialog matches the
            // host's system UI state instead of using its own defaults.
            dialog.getWindow().getDecorView().setSystemUiVisibility(preserveSystemUiView.getWindowSystemUiVisibility());
        }
        // Must follow the visibility copy; clearing the flag lets the dialog take focus and
        // receive key and input method events, which it could not do while the flag stayed set.
        dialog.getWindow().clearFlags(LayoutParams.FLAG_NOT_FOCUSABLE);
        // The returned dialog is already showing, unlike the one from create.
        return dialog;
    }
}
