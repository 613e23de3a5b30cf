/*
 * Drives a two-tab screen that shares a captured content result either as a public post or as a
 * direct message to chosen users. onInitialize registers one shared property callback on the view
 * model and on three observables, decodes the content thumbnail, picks the starting tab from the
 * activity's page link data and starts loading the recipient lists. Changes to the tab, the
 * caption or the message selection reach that callback, and each path ends in
 * evaluateForwardEnabled, which gates onForwardButtonClicked. The forward click creates the post
 * or the messages, then finishes the page group on success or restores the controls and shows an
 * alert on failure. onPreFinish detaches the callback and the tooltip watching.
 */
package viewmodel;

import activity.PageActivity;

import android.databinding.Observable;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import application.Dumbstruck;

import binding.PropertyToField;
import binding.PropertyToIntField;

import com.evdevo.dumbstruck.R;

import content.ContentResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import list.DumbstruckList;
import list.PageableList;

import model.dumbstruck.Category;
import model.dumbstruck.CategoryItem;
import model.dumbstruck.Hashtag;
import model.dumbstruck.Post;
import model.dumbstruck.PostOptions;
import model.dumbstruck.User;
import model.loader.MessageableUserListLoader;

import page.Action;
import page.PageLinkData;

import table.RefreshHandler;

import threading.Async;
import threading.Task;

import view.adapter.TagSearchAdapter;
import view.tokenizer.TagTokenizer;
import view.tooltip.ToolTip;
import view.tooltip.ToolTipItem;

import viewmodel.cell.HashtagCellViewModel;
import viewmodel.cell.UserCellViewModel;

public class CreateElicitationViewModel extends PageViewModel
{
	/**
	 * Set while a connect request is pending, so that repeated taps on the option do not start a
	 * second connect; the main-thread continuation clears it.
	 */
	private boolean isConnectingToTwitter;
	private boolean isConnectingToFacebook;

	/**
	 * postCaptionTextCount counts down from this limit, and a negative count disables forward; for
	 * example, a 150-character caption gives -10.
	 */
	public static final int POST_CAPTION_MAX_LENGTH = 140;
	/**
	 * These are the same drawables that onCurrentChildChanged assigns to forwardIcon for the post
	 * tab and the message tab.
	 */
	public static final int POST_FORWARD_ICON = R.drawable.share_checkmark_purple_selector;
	public static final int MESSAGE_FORWARD_ICON = R.drawable.send_checkmark_blue_selector;
	/**
	 * Only the first five users returned by getMyConversations go into the recent section.
	 */
	public static final int MESSAGE_RECENT_USER_COUNT = 5;

	/**
	 * Holds the layout id of the visible tab and starts on the post page; evaluateForwardEnabled
	 * and onForwardButtonClicked both branch on it.
	 */
	public final ObservableInt currentChild = new ObservableInt(R.layout.page_create_post);
	public final PropertyToIntField currentChildToSource = new PropertyToIntField(currentChild);

	public final ObservableField<Bitmap> contentThumb = new ObservableField<>();

	/**
	 * Starts at the full limit because the caption starts empty.
	 */
	public final ObservableInt postCaptionTextCount = new ObservableInt(POST_CAPTION_MAX_LENGTH);
	public final ObservableField<String> postCaption = new ObservableField<>();
	public final PropertyToField<String> postCaptionToSource = new PropertyToField<>(postCaption);

	public final ObservableBoolean postOptionTwitterSelected = new ObservableBoolean(false);
	public final ObservableBoolean postOptionFacebookSelected = new ObservableBoolean(false);
	public final ObservableBoolean postOptionClipboardSelected = new ObservableBoolean(false);

	/**
	 * Holds one entry per CategoryItem value; findSelectedCategory returns the first entry whose
	 * selected flag is set.
	 */
	public final ObservableField<ArrayList<CategoryItem>> categories = new ObservableField<>(new ArrayList<>(Arrays.asList(CategoryItem.values())));

	public final View.OnClickListener onClickPostOptionTwitter = view -> onPostOptionTwitterClicked(view);
	public final View.OnClickListener onClickPostOptionFacebook = view -> onPostOptionFacebookClicked(view);
	public final View.OnClickListener onClickPostOptionClipboard = view -> onPostOptionClipboardClicked(view);

	/**
	 * Stays null until the first load started by createMessageTableSections completes.
	 */
	public final ObservableField<List<Pair<String, PageableList<User>>>> messageUserSections = new ObservableField<>();
	public final ObservableField<RefreshHandler> messageRefreshHandler = new ObservableField<>(() -> loadMessageUsersAsync());

	/**
	 * Only its changes matter: onMessageSelectionChanged rescans each user's selected flag rather
	 * than reading this value.
	 */
	public final ObservableInt messageSelection = new ObservableInt(-1);
	public final PropertyToIntField messageSelectionToSource = new PropertyToIntField(messageSelection, true);

	public final ObservableBoolean forwardEnabled = new ObservableBoolean(false);
	public final ObservableBoolean backEnabled = new ObservableBoolean(true);
	public final ObservableInt forwardIcon = new ObservableInt(R.drawable.share_checkmark_purple_selector);

	public final View.OnClickListener onClickForward = view -> onForwardButtonClicked(view);

	private ContentResult contentResult;

	/**
	 * The recent list is filled from conversations and the other from mutual followers; both lists
	 * are handed to messageUserSections as they are, so the sections show their live contents.
	 */
	private final DumbstruckList<User> messageRecentUsers = new DumbstruckList<>(User.class, 20, new MessageableUserListLoader());
	private final DumbstruckList<User> mutualFollowers = new DumbstruckList<>(User.class, 20, new MessageableUserListLoader());

	/**
	 * Holds the recipients for createMessages and also serves as the lock between
	 * onMessageSelectionChanged and updateSelections, which runs in a task continuation.
	 */
	private final ArrayList<User> messageSelectedUsers = new ArrayList<>();

	/**
	 * Makes sure ShareCaptionAdded is tracked at most once per view model, on the first caption
	 * change.
	 */
	private boolean captionAddTracked;

	/**
	 * One callback serves four sources and dispatches by sender identity; a change raised on the
	 * view model itself matches no branch and is ignored.
	 */
	private Observable.OnPropertyChangedCallback propertyChangeCallback = new Observable.OnPropertyChangedCallback()
	{
		@Override
		public void onPropertyChanged(Observable sender, int i)
		{
			if (sender == currentChild)
			{
				onCurrentChildChanged();
			}
			else if (sender == postCaption)
			{
				onPostCaptionChanged();
			}
			else if (sender == messageSelection)
			{
				onMessageSelectionChanged();
			}
		}
	};

	/**
	 * Completion is triggered by '@' and '#'; the adapter offers users after '@' and hashtags
	 * after '#'.
	 */
	public final MultiAutoCompleteTextView.Tokenizer tokenizer = new TagTokenizer(true, '@', '#');
	public final TagSearchAdapter adapter = TagSearchAdapter.Builder.get(Dumbstruck.Context(), Dumbstruck.AppServer())
		.config('@', User.class)
			.setVmCls(UserCellViewModel.class)
			.setResource(R.layout.cell_user_completion)
			.add()
		.config('#', Hashtag.class)
			.setVmCls(HashtagCellViewModel.class)
			.setResource(R.layout.cell_hashtag_completion)
			.add()
		.build();
	public final view.MultiAutoCompleteTextView.OnNewConstraintListener onNewFilterConstraint = sequence -> onNewFilterConstraint(sequence);
	final void onNewFilterConstraint(CharSequence sequence)
	{
		// Filtering is on whenever the constraint is non-empty.
		adapter.setIsFiltering(TextUtils.isEmpty(sequence) == false);
	}

	@Override
	public void onInitialize(PageActivity<?> activity)
	{
		// The callbacks are registered before the sets below, so a tab change coming from the page
		// link data already runs onCurrentChildChanged and updates the icon.
		addOnPropertyChangedCallback(propertyChangeCallback);
		currentChild.addOnPropertyChangedCallback(propertyChangeCallback);
		postCaption.addOnPropertyChangedCallback(propertyChangeCallback);
		messageSelection.addOnPropertyChangedCallback(propertyChangeCallback);

		watchToolTips();

		contentResult = (ContentResult) activity.getIntent().getSerializableExtra("com.evdevo.dumbstruck.content");
		if (contentResult != null && contentResult.thumb != null)
		{
			try
			{
				contentThumb.set(BitmapFactory.decodeByteArray(contentResult.thumb, 0, contentResult.thumb.length));
			}
			catch (Exception ex)
			{
				// If decoding throws, the error is logged and contentThumb stays unset; the rest
				// of initialization still runs.
				Log.e(getClass().getSimpleName(), "Could not load thumb from result.", ex);
			}
		}

		PageLinkData data = activity.getPageLinkData();
		Log.d(getClass().getSimpleName(), "pageLinkData=" + data);
		if (data != null)
		{
			Log.d(getClass().getSimpleName(), "initialPageRes=" + data.getInitialPageRes());
			// A non-zero initial page resource takes precedence over the action, and any other
			// action leaves the default post tab.
			if (data.getInitialPageRes() != 0)
			{
				currentChild.set(data.getInitialPageRes());
			}
			else if (data.getAction() == Action.CREATE_MESSAGE)
			{
				currentChild.set(R.layout.page_create_message);
			}
			else if (data.getAction() == Action.CREATE_POST)
			{
				currentChild.set(R.layout.page_create_post);
			}
		}

		// evaluateForwardEnabled is called directly because, when currentChild keeps its default,
		// no change callback fires.
		createMessageTableSections();
		evaluateForwardEnabled();
	}

	private void watchToolTips()
	{
		// Both tooltips are watched with this view model as owner, so that stopWatchingInstance in
		// onPreFinish removes them together.
		Dumbstruck.ToolTip().watch(this,
			ToolTipItem.forViewId(R.id.pageCreatePostTab)
				.withFlags(125)
				.withName("CreatePostTab")
				.withToolTip(new ToolTip()
					.withText(R.string.tooltip_create_post_tab)
					.withColor(Dumbstruck.color(R.color.purple))
					.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW)));

		Dumbstruck.ToolTip().watch(this,
			ToolTipItem.forViewId(R.id.pageCreateMessageTab)
				.withFlags(125)
				.withName("CreateMessageTab")
				.withToolTip(new ToolTip()
					.withText(R.string.tooltip_create_message_tab)
					.withColor(Dumbstruck.color(R.color.blue))
					.withAnimationType(ToolTip.AnimationType.FROM_MASTER_VIEW)));
	}

	public void createMessageTableSections()
	{
		// The sections are built only after the load finishes, on the main thread, and each one
		// wraps its live list object.
		loadMessageUsersAsync()
			.continueOnMainTread(h ->
			{
				List<Pair<String, PageableList<User>>> sections = new ArrayList<>();
				sections.add(new Pair(Dumbstruck.string(R.string.message_recent_section_heading), messageRecentUsers));
				sections.add(new Pair(Dumbstruck.string(R.string.message_all_section_heading), mutualFollowers));
				messageUserSections.set(sections);
			});
	}

	/**
	 * Returns a task that completes once every load started here has finished; updateSelections
	 * then reapplies the current selection to the reloaded users. Pull-to-refresh uses the same
	 * method.
	 */
	public Task<Void> loadMessageUsersAsync()
	{
		ArrayList<Task<?>> tasks = new ArrayList<>();

		// The recent list is fetched only while it is empty, so a refresh reloads mutual followers
		// but keeps the existing recent users.
		if (messageRecentUsers.size() == 0)
		{
			tasks.add(Dumbstruck.Me()
				.getMyConversations()
				.continueWith(result ->
				{
					ArrayList<User> userList = (ArrayList<User>) result;

					// iterate conversations and filter by MESSAGE_RECENT_USER_COUNT
					messageRecentUsers.clear();
					if (userList != null)
					{
						// For example, 8 conversations put 5 users in the list, and 3 put all 3.
						for (int i = 0; i < userList.size() && i < MESSAGE_RECENT_USER_COUNT; i++)
						{
							messageRecentUsers.add(userList.get(i));
						}
					}
					// Awaiting inside the continuation makes this task, and therefore whenAll,
					// finish only after the first page of user details has loaded.
					Async.await(messageRecentUsers.requestLoadPageAfter(0));
					return null;
				}));
		}

		// mutual followers
		tasks.add(Dumbstruck.Me()
			.getMyMutualFollowers()
			.continueWith(result ->
			{
				ArrayList<User> userList = (ArrayList<User>) result;

				mutualFollowers.clear();
				if (userList != null && userList.size() > 0)
				{
					// Only the first user is checked; if it is already loaded, every user is
					// marked unloaded so that requestLoadPageAfter fetches their details again.
					if (userList.get(0).isLoaded())
					{
						for (User user : userList) user.setLoaded(false);
					}

					mutualFollowers.addAll(userList);
					Async.await(mutualFollowers.requestLoadPageAfter(0));
				}
				return null;
			}));

		return Async.whenAll(tasks)
			.continueWith(t ->
			{
				updateSelections();
				return null;
			});
	}

	/**
	 * Sets each user in Me().conversations and Me().mutualFollowers as selected exactly when
	 * messageSelectedUsers contains it, so selections carry over to reloaded objects as far as
	 * User equality allows.
	 */
	private void updateSelections()
	{
		synchronized (messageSelectedUsers)
		{
			for (User user : Dumbstruck.Me().conversations)
			{
				user.selected.set(messageSelectedUsers.contains(user));
			}

			for (User user : Dumbstruck.Me().mutualFollowers)
			{
				user.selected.set(messageSelectedUsers.contains(user));
			}
		}
	}

	private void onPostCaptionChanged()
	{
		if (!captionAddTracked)
		{
			captionAddTracked = true;
			Dumbstruck.EventTracking().trackEvent("ShareCaptionAdded");
		}
		String caption = postCaption.get();
		int len = caption == null ? 0 : caption.length();
		// For example, the caption "hello" gives 135, and a null caption gives 140.
		postCaptionTextCount.set(POST_CAPTION_MAX_LENGTH - len);
		evaluateForwardEnabled();
	}

	private void onMessageSelectionChanged()
	{
		// The recipient list is rebuilt from scratch. A user counts only if it is selected and has
		// a non-null, non-zero messages setting, and a user that appears in both sections is added
		// once.
		synchronized (messageSelectedUsers)
		{
			ArrayList<User> users = new ArrayList<>();
			for (Pair<String, PageableList<User>> pair : messageUserSections.get())
			{
				if (pair.second != null)
				{
					users.addAll(pair.second);
				}
			}

			messageSelectedUsers.clear();
			for (User user : users)
			{
				if (user.selected.get())
				{
					if (user.getMessagesSetting() != null)
					{
						if (user.getMessagesSetting().intValue() != 0)
						{
							if (!messageSelectedUsers.contains(user))
							{
								messageSelectedUsers.add(user);
							}
						}
					}
				}
			}

			evaluateForwardEnabled();
		}
	}

	private void onCurrentChildChanged()
	{
		int res = currentChild.get();
		// A layout other than these two keeps the previous icon but still re-evaluates forward.
		if (res == R.layout.page_create_post)
		{
			forwardIcon.set(R.drawable.share_checkmark_purple_selector);
		}
		else if (res == R.layout.page_create_message)
		{
			forwardIcon.set(R.drawable.send_checkmark_blue_selector);
		}
		evaluateForwardEnabled();
	}

	final void onPostOptionTwitterClicked(View v)
	{
		Dumbstruck.EventTracking().trackEvent("ShareTwitterSelected");
		// Selecting the option requests a connection; if the connection fails, the continuation
		// turns the option off again.
		postOptionTwitterSelected.set(!postOptionTwitterSelected.get());
		if (postOptionTwitterSelected.get())
		{
			ensureTwitterConnected();
		}
	}

	final void onPostOptionFacebookClicked(View v)
	{
		Dumbstruck.EventTracking().trackEvent("ShareFacebookSelected");
		postOptionFacebookSelected.set(!postOptionFacebookSelected.get());
		if (postOptionFacebookSelected.get())
		{
			ensureFacebookConnected();
		}
	}

	final void onPostOptionClipboardClicked(View v)
	{
		Dumbstruck.EventTracking().trackEvent("ShareCopySelected");
		postOptionClipboardSelected.set(!postOptionClipboardSelected.get());
	}

	final void onForwardButtonClicked(View v)
	{
		// Forward is cleared first so that a second tap cannot submit twice; it is restored on
		// failure or on an unknown tab.
		if (forwardEnabled.get())
		{
			forwardEnabled.set(false);
			int res = currentChild.get();
			if (res == R.layout.page_create_post)
			{
				backEnabled.set(false);
				isBusy.set(true);
				Dumbstruck.EventTracking().trackEvent("SharedPost");
				String caption = postCaption.get();
				if (caption != null)
				{
					// The caption is cut to at most 140 characters; a null caption is passed
					// through unchanged.
					caption = caption.substring(0, Math.min(caption.length(), POST_CAPTION_MAX_LENGTH));
				}

				PostOptions options = PostOptions.Builder.get()
					.setCopyToClipboard(postOptionClipboardSelected.get())
					.setPostToTwitter(postOptionTwitterSelected.get())
					.setPostToFacebook(postOptionFacebookSelected.get())
					.build();

				Category category = findSelectedCategory();
				Log.d(getClass().getSimpleName(), "Selected category: " + (category != null ? category.getValue() : "null"));

				// Only a non-null post counts as success, which closes the page group.
				Dumbstruck.Me().createPost(contentResult, options, caption, category).continueOnMainTread(result ->
				{
					Post post = (Post) result;
					if (post != null)
					{
						finishGroup();
					}
					else
					{
						isBusy.set(false);
						backEnabled.set(true);
						forwardEnabled.set(true);
						Dumbstruck.Alert().showOkAlert(R.string.alert_post_create_error_title, R.string.alert_post_create_error_message);
					}
				});
			}
			else if (res == R.layout.page_create_message)
			{
				backEnabled.set(false);
				isBusy.set(true);
				Dumbstruck.EventTracking().trackEvent("SentMessage");
				Dumbstruck.Me().createMessages(contentResult, messageSelectedUsers).continueOnMainTread(result ->
				{
					List messages = (List) result;
					// Success needs at least one created message; null or an empty list restores
					// the controls and shows the alert.
					if (messages != null && !messages.isEmpty())
					{
						finishGroup();
					}
					else
					{
						isBusy.set(false);
						backEnabled.set(true);
						forwardEnabled.set(true);
						Dumbstruck.Alert().showOkAlert(R.string.alert_message_create_error_title, R.string.alert_message_create_error_message);
					}
				});
			}
			else
			{
				forwardEnabled.set(true);
			}
		}
	}

	/**
	 * Returns null when no category is selected, and the post is then created without one.
	 */
	private Category findSelectedCategory()
	{
		ArrayList<CategoryItem> items = categories.get();
		for (CategoryItem item : items)
		{
			if (item.selected.get())
			{
				return item.getCategory();
			}
		}
		return null;
	}

	private void evaluateForwardEnabled()
	{
		int res = currentChild.get();
		if (res == R.layout.page_create_post)
		{
			// An empty caption keeps the count at 140, so posting is allowed; 141 characters give
			// -1 and disable forward.
			forwardEnabled.set(postCaptionTextCount.get() >= 0);
		}
		else if (res == R.layout.page_create_message)
		{
			forwardEnabled.set(messageSelectedUsers.size() > 0);
		}
		else
		{
			forwardEnabled.set(false);
		}
	}

	private void ensureTwitterConnected()
	{
		// A connect is started only when Twitter is not connected and no earlier connect is still
		// pending.
		if (!Dumbstruck.Twitter().isConnected() && !isConnectingToTwitter)
		{
			isConnectingToTwitter = true;
			Dumbstruck.Twitter().connect()
				.continueOnMainTread(result ->
				{
					boolean success = (Boolean) result;
					if (!success)
					{
						postOptionTwitterSelected.set(false);
					}
					isConnectingToTwitter = false;
				});
		}
	}

	private void ensureFacebookConnected()
	{
		// Facebook needs both a connection and publish permission. After a successful connect that
		// lacks permission, the early return leaves isConnectingToFacebook set until the
		// permission request also completes.
		if ((!Dumbstruck.Facebook().isConnected() || !Dumbstruck.Facebook().canPublish()) && !isConnectingToFacebook)
		{
			isConnectingToFacebook = true;
			Dumbstruck.Facebook().connect()
				.continueOnMainTread(result ->
				{
					boolean success = (Boolean) result;
					if (success)
					{
						if (!Dumbstruck.Facebook().canPublish())
						{
							Dumbstruck.Facebook().getPublishPermissions()
								.continueOnMainTread(result2 ->
								{
									boolean success2 = (Boolean) result2;
									if (!success2)
									{
										postOptionFacebookSelected.set(false);
									}
									isConnectingToFacebook = false;
								});
							return;
						}
					}
					else
					{
						postOptionFacebookSelected.set(false);
					}
					isConnectingToFacebook = false;
				});
		}
	}

	@Override
	public void onPreFinish()
	{
		super.onPreFinish();
		// Every callback added in onInitialize is removed here, so later changes to these
		// observables no longer reach this view model.
		removeOnPropertyChangedCallback(propertyChangeCallback);
		currentChild.removeOnPropertyChangedCallback(propertyChangeCallback);
		postCaption.removeOnPropertyChangedCallback(propertyChangeCallback);
		messageSelection.removeOnPropertyChangedCallback(propertyChangeCallback);
		Dumbstruck.ToolTip().stopWatchingInstance(this);
	}
}
