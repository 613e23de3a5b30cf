/*
 * View model for a conversation cell tied to one user. setUser swaps the user on the handler
 * thread, moves a weak listener to that user's message list, rebuilds the status line and requests
 * rebinding. setLastActionText reads the message at index 0 and picks the action text, icon,
 * overlay color and unopened flag from whether it has a reaction, whether that part was read, and
 * whether the current user is its elicitor or its recipient. List changes that touch position 0
 * rebuild the line. While detached, setCellItem only stores the item in preservedItem; onAttached
 * applies it, and onDetached saves it and then drops the user.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableList;
import android.text.style.CharacterStyle;
import android.text.style.RelativeSizeSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;

import application.Dumbstruck;

import com.evdevo.dumbstruck.R;

import event.EventTarget;

import java.util.ArrayList;
import java.util.Date;

import list.ListChangedEvent;

import model.dumbstruck.Message;
import model.dumbstruck.Reaction;
import model.dumbstruck.User;

import navigation.NavigationRequest;

import page.Action;

import span.SpanReplacement;

import table.Table;

import util.SpannableStringUtil;
import util.StringUtil;

public class ConversationCellViewModel extends BaseCellViewModel implements DumbstruckCellViewModel< User >
{
	/**
	 * Colors are resolved once, when the class is loaded.
	 */
	public final static int MESSAGE_RECEIVED_OVERLAY_COLOR = Dumbstruck.color( R.color.purple );
	public final static int REACTION_RECEIVED_OVERLAY_COLOR = Dumbstruck.color( R.color.blue );
	public final static int SENT_OVERLAY_COLOR = Dumbstruck.color( R.color.medium_grey );
	public final static int OPENED_OVERLAY_COLOR = Dumbstruck.color( R.color.background_grey );

	public final ObservableField< User > user = new ObservableField<>();
	public final ObservableBoolean isUnopened = new ObservableBoolean();
	public final ObservableInt actionOverlayColor = new ObservableInt( OPENED_OVERLAY_COLOR );
	public final ObservableField< CharSequence > text = new ObservableField<>();
	public final View.OnClickListener onClick = view -> onClicked( view );
	private EventTarget< ObservableList, ListChangedEvent.Args > onMessagesChangedTarget = ( list, args ) -> onMessagesChanged( list, args );
	/**
	 * Keeps the item while the cell is detached, so it can be restored when the cell is attached
	 * again.
	 */
	private User preservedItem;

	public void setUser( User user )
	{
		Dumbstruck.runOnHandler(() ->
		{
			if (this.user.get() != user)
			{
				// Unsubscribes from the old user's message list before it is replaced, so old
				// lists stop calling back into this cell.
				if (this.user.get() != null)
					this.user.get().getMessages().listChangedEventHandler.removeWeakInstance(ConversationCellViewModel.this);

				this.user.set(user);

				if (this.user.get() != null)
					this.user.get().getMessages().listChangedEventHandler.addWeakInstance(ConversationCellViewModel.this, onMessagesChangedTarget);

				// The text is rebuilt before rebinding is requested, so the binding sees the new
				// values.
				setLastActionText();

				needExecuteBindings.set(true);
			}
		} );
	}

	final void onMessagesChanged( ObservableList list, ListChangedEvent.Args args )
	{
		final User user = this.user.get();

		// Reacts only to changes at the top of the list: an event of type 3 whose toPosition is 0,
		// or any event whose positionStart is 0. Example: an insert at position 0 rebuilds the
		// line, while a change at position 5 is ignored.
		if ( user != null &&
			( ( args.eventType == 3 && args.toPosition == 0 ) || args.positionStart == 0 ) &&
			this.user.get() != null )
			Dumbstruck.runOnHandler( () ->
		   {
			   setLastActionText();
			   needExecuteBindings.set( true );
		   } );
	}

	public void setLastActionText()
	{
		final User user = this.user.get();
		if ( user != null )
		{
			final ArrayList< Message > messages = user.getMessages();
			// Index 0 is taken as the latest message; an empty or null list yields no message.
			final Message lastMessage = ( messages != null && messages.size() > 0 ) ? messages.get( 0 ) : null;
			boolean isUnopened = false;
			int overlayColor = OPENED_OVERLAY_COLOR;
			// Cleared first, so with no message, or one not yet loaded, the text is empty, the
			// overlay uses the opened color and isUnopened is false.
			this.text.set( "" );
			if ( lastMessage != null && lastMessage.isLoaded() )
			{
				String actionText = "";
				int icon = R.drawable_2.new_opened;
				// Roles are found by equals against the signed-in user; if that user is neither
				// elicitor nor recipient, actionText stays empty.
				final boolean isSender = Dumbstruck.Me().user.get().equals( lastMessage.getElicitor() );
				final boolean isReceiver = Dumbstruck.Me().user.get().equals( lastMessage.getRecipient() );
				final Reaction reaction = lastMessage.getReaction();
				// When a reaction exists, the text is written from the elicitor's view: the sender
				// sees a reaction received and the receiver sees one sent.
				if ( reaction != null )
				{
					// A null read flag counts as unread.
					final boolean reactionOpened = lastMessage.getReactionRead() != null && lastMessage.getReactionRead();
					if ( reactionOpened )
					{
						if ( isSender )
							actionText = Dumbstruck.string( R.string.reaction_received_opened );
						else if ( isReceiver )
						{
							actionText = Dumbstruck.string( R.string.reaction_sent_opened );
							icon = R.drawable_2.sent_arrow_opened;
						}
					}
					else
					{
						if ( isSender )
						{
							actionText = Dumbstruck.string( R.string.reaction_received );
							overlayColor = REACTION_RECEIVED_OVERLAY_COLOR;
							icon = R.drawable_2.new_reaction;
						}
						else if ( isReceiver )
						{
							actionText = Dumbstruck.string( R.string.reaction_sent );
							overlayColor = SENT_OVERLAY_COLOR;
							icon = R.drawable_2.sent_arrow;
						}

						// Set even when neither role matched, so the cell can be unopened while
						// showing no text.
						isUnopened = true;
					}
				} else
				{
					// A null read flag counts as unread, here for the message itself rather than
					// the reaction.
					final boolean messageOpened = lastMessage.getMessageRead() != null && lastMessage.getMessageRead();
					if ( messageOpened )
					{
						if ( isReceiver )
							actionText = Dumbstruck.string( R.string.message_received_opened );
						else if ( isSender )
						{
							actionText = Dumbstruck.string( R.string.message_sent_opened );
							icon = R.drawable_2.sent_arrow_opened;
						}
					}
					else
					{
						if ( isReceiver )
						{
							actionText = Dumbstruck.string( R.string.message_received );
							overlayColor = MESSAGE_RECEIVED_OVERLAY_COLOR;
							icon = R.drawable_2.new_message;
						}
						else if ( isSender )
						{
							actionText = Dumbstruck.string( R.string.message_sent );
							overlayColor = SENT_OVERLAY_COLOR;
							icon = R.drawable_2.sent_arrow;
						}

						isUnopened = true;
					}
				}

				// Example: the text "X" becomes "^s X ^s", and format is given the icon
				// replacement and then the age replacement for the two placeholders.
				if ( actionText.length() > 0 )
				{
					actionText = "^s " + actionText + " " + "^s";
					// Uses the last action date when one exists and the entry date otherwise.
					final Date date = lastMessage.getLastActionDate() != null ? lastMessage.getLastActionDate() : lastMessage.getEntryDate();
					final SpanReplacement ageReplacement = new SpanReplacement( StringUtil.getAgeString( date ), new CharacterStyle[] { new TextAppearanceSpan( Dumbstruck.Context(), R.style.ConversationCell_Content_AgeText ), new RelativeSizeSpan( 0.9f ) } );
					final SpanReplacement iconReplacement = SpannableStringUtil.createIconReplacement( Dumbstruck.Context(), icon );
					// Keeps only the last style of the icon replacement and pairs it with a 1.1
					// times size span, which enlarges the icon slightly.
					final CharacterStyle iconStyle = iconReplacement.getStyles()[ iconReplacement.getStyles().length - 1 ];
					final SpanReplacement scaledReplacement = new SpanReplacement( iconReplacement.getText(), new CharacterStyle[] { new RelativeSizeSpan( 1.1f ), iconStyle } );
					this.text.set( SpannableStringUtil.format( actionText, scaledReplacement, ageReplacement ) );
				}
			}

			// Applied on every call, including when there is no message, so a cell reset this way
			// shows the opened state.
			this.actionOverlayColor.set( overlayColor );
			this.isUnopened.set( isUnopened );
		}
	}

	final void onClicked( View v )
	{
		// Opens the messages page as a modal child, with the current user as its link parameter.
		Dumbstruck.Navigation().navigate().setPresentationType( NavigationRequest.PresentationType.MODAL_CHILD ).setAction( Action.MESSAGES ).addLinkParam( user.get() ).go();
	}

	@Override
	public void init( Table< ? extends ItemListCellViewModel< User >, User, ? extends ArrayList< User > > table ) {}

	@Override
	public void setCellItem( User obj )
	{
		// Before attachment the item is only stored; onAttached applies it later.
		if ( isAttached == false )
			preservedItem = obj;
		else
			setUser( obj );
	}

	@Override
	public User getCellItem()
	{
		// Returns the stored item while detached, because user is cleared when the cell is
		// detached.
		return isAttached ? user.get() : preservedItem;
	}

	@Override
	public void onPageResume()
	{
		super.onPageResume();
		// Rebuilt on resume so the age text and read state are current.
		setLastActionText();
	}

	@Override
	public void onFinish()
	{
		super.onFinish();
		// Passing null removes the weak listener from the current user's message list.
		setUser( null );
	}

	@Override
	public void onAttached()
	{
		super.onAttached();
		onBind();
		// isAttached is already true here, so setCellItem passes the stored item on to setUser.
		setCellItem( preservedItem );
	}

	@Override
	public void onDetached()
	{
		// Must be saved before super clears isAttached, because getCellItem returns user only
		// while attached; onFinish then drops the user.
		preservedItem = getCellItem();
		super.onDetached();
		onFinish();
	}
}
