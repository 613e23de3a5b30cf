package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Builder surface shared by dialog builders so callers can swap the implementation. Every setter
 * returns the wrapper itself, for chaining.
 */
public interface AlertDialogBuilderWrapper {
    /**
     * Int overloads take resource ids; CharSequence overloads take the text directly.
     */
    public abstract AlertDialogBuilderWrapper setTitle(int titleId);
    public abstract AlertDialogBuilderWrapper setTitle(CharSequence title);
    public abstract AlertDialogBuilderWrapper setCustomTitle(View customTitleView);
    public abstract AlertDialogBuilderWrapper setMessage(int messageId);
    public abstract AlertDialogBuilderWrapper setMessage(CharSequence message);
    public abstract AlertDialogBuilderWrapper setIcon(int iconId);
    public abstract AlertDialogBuilderWrapper setIcon(Drawable icon);
    public abstract AlertDialogBuilderWrapper setIconAttribute(int attrId);
    public abstract AlertDialogBuilderWrapper setPositiveButton(int textId, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setNegativeButton(int textId, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setNeutralButton(int textId, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setNeutralButton(CharSequence text, final DialogInterface.OnClickListener listener);

    /**
     * When false, the back key does not cancel the dialog.
     */
    public abstract AlertDialogBuilderWrapper setCancelable(boolean cancelable);
    public abstract AlertDialogBuilderWrapper setOnCancelListener(DialogInterface.OnCancelListener onCancelListener);
    public abstract AlertDialogBuilderWrapper setOnDismissListener(DialogInterface.OnDismissListener onDismissListener);
    public abstract AlertDialogBuilderWrapper setOnKeyListener(DialogInterface.OnKeyListener onKeyListener);

    public abstract AlertDialogBuilderWrapper setItems(CharSequence[] items, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setItems(int itemsId, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setAdapter(final ListAdapter adapter, final DialogInterface.OnClickListener listener);
    /**
     * labelColumn names the cursor column whose value is shown for each row.
     */
    public abstract AlertDialogBuilderWrapper setCursor(final Cursor cursor, final DialogInterface.OnClickListener listener, String labelColumn);
    /**
     * isCheckedColumn names the cursor column holding each row's checked state; labelColumn holds
     * the shown text.
     */
    public abstract AlertDialogBuilderWrapper setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn, final DialogInterface.OnMultiChoiceClickListener listener);
    /**
     * checkedItems holds one initial checked state per entry of items, index for index.
     */
    public abstract AlertDialogBuilderWrapper setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener);
    public abstract AlertDialogBuilderWrapper setMultiChoiceItems(int itemsId, boolean[] checkedItems, final DialogInterface.OnMultiChoiceClickListener listener);
    public abstract AlertDialogBuilderWrapper setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn, final DialogInterface.OnClickListener listener);
    /**
     * checkedItem is the index of the initially selected entry; -1 selects none.
     */
    public abstract AlertDialogBuilderWrapper setSingleChoiceItems(CharSequence[] items, int checkedItem, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setSingleChoiceItems(ListAdapter adapter, int checkedItem, final DialogInterface.OnClickListener listener);
    public abstract AlertDialogBuilderWrapper setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener);

    public abstract AlertDialogBuilderWrapper setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener);

    /**
     * @param view the view to use as the contents of the dialog
     * @return this
     */
    public abstract AlertDialogBuilderWrapper setView(View view);
    /**
     * Takes a layout resource id instead of an already inflated view.
     */
    public abstract AlertDialogBuilderWrapper setView(int layoutResId);

    /**
     * @param useInverseBackground Whether to force the background to the 'inverse' color.
     */
    public abstract AlertDialogBuilderWrapper setInverseBackgroundForced(boolean useInverseBackground);

    /**
     * The builder's context, for inflating content that is passed to setView.
     */
    public abstract Context getContext();

    /**
     * Creates a {@link Dialog} with the arguments supplied to this builder. It does not
     * {@link Dialog#show()} the dialog. This allows the user to do any extra processing
     * before displaying the dialog. Use {@link #show()} if you don't have any other processing
     * to do and want this to be created and displayed.
     */
    public abstract Dialog create();

    /**
     * Creates a {@link Dialog} with the arguments supplied to this builder and
     * {@link Dialog#show()}'s the dialog.
     */
    public abstract Dialog show();
}
