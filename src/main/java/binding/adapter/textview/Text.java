/*
 * Binding adapters for TextView text. They handle integer text, two-way text toward a
 * PropertyToSource, and optional hashtag and user-tag colouring. Per-view state lives in view
 * tags: the current watcher, whether colouring is on, and the chosen color. This lets repeated
 * bindings change only what differs. A color may be bound before or after colouring is switched
 * on; both orders end with the stored color in use.
 */
package binding.adapter.textview;

import android.databinding.BindingAdapter;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import view.TextWatcherChangeListener;

public class Text {
	@BindingAdapter("text")
	public static void setText(TextView view, int intValue) {
		// Concatenating with "" makes the value a string; an int passed straight to setText would
		// be taken as a string resource id.
		view.setText(intValue + "");
	}
	
	@BindingAdapter("textToSource")
	public static void setTextToSource(TextView view, PropertyToSource<String> property) {
		// The tag holds the current listener. A later binding replaces it, so typed text always
		// goes to the latest property.
		Object previous = view.getTag(R.id.listenerBinded);
		if (previous instanceof TextWatcherChangeListener) {
			view.removeTextChangedListener((TextWatcherChangeListener) previous);
		}
		// property is not null-checked here, so typed text reaches it only when a property is
		// actually bound.
		TextWatcherChangeListener listener = new TextWatcherChangeListener((s) -> property.fromTarget(s));
		view.setTag(R.id.listenerBinded, listener);
		view.addTextChangedListener(listener);
	}
	
	@BindingAdapter("colorHashtags")
	public static void setColorHashtags(TextView view, boolean isColored) {
		// A missing tag counts as off, so the first binding with false does nothing and the first
		// with true installs the watcher.
		Boolean wasColored = (Boolean) view.getTag(R.id.colorHashtagsTag);
		if (wasColored == null) wasColored = false;
		
		if (wasColored != isColored) {
			HashtagWatcher watcher = (HashtagWatcher) view.getTag(R.id.hashtagsWatcherTag);
			Integer color = (Integer) view.getTag(R.id.hashtagsColor);
			// Blue is the default until a hashtagColor binding stores a color in the tag.
			if (color == null) color = Color.BLUE;
			
			if (watcher != null) {
				// The watcher is always removed before it may be re-added, so it is never
				// registered twice.
				view.removeTextChangedListener(watcher);
			}
			if (isColored) {
				if (watcher == null) {
					watcher = new HashtagWatcher(color);
				} else {
					watcher.setHashTagColor(color);
				}
				view.addTextChangedListener(watcher);
				view.setTag(R.id.hashtagsWatcherTag, watcher);
			} else {
				view.setTag(R.id.hashtagsWatcherTag, null);
			}
			
			view.setTag(R.id.colorHashtagsTag, isColored);
			
			// Setting the text again makes the watchers rerun and rebuild spans. Passing a String
			// when turning colouring off drops the existing spans, because a String carries none.
			CharSequence text = view.getText();
			if (!TextUtils.isEmpty(text)) {
				view.setText(isColored ? text : text.toString());
			}
		}
	}
	
	/**
	 * Stores the color even while colouring is off, so a later colorHashtags(true) picks it up.
	 * While colouring is on, it resets the text so the watcher respans with the new color.
	 */
	@BindingAdapter("hashtagColor")
	public static void setHashtagColor(TextView view, int color) {
		Boolean isColored = (Boolean) view.getTag(R.id.colorHashtagsTag);
		HashtagWatcher watcher = (HashtagWatcher) view.getTag(R.id.hashtagsWatcherTag);
		if (watcher != null) {
			watcher.setHashTagColor(color);
		}
		view.setTag(R.id.hashtagsColor, color);
		
		if (isColored != null && isColored) {
			CharSequence text = view.getText();
			if (!TextUtils.isEmpty(text)) {
				view.setText(text);
			}
		}
	}
	
	
	/**
	 * Same flow as the hashtag pair above, using separate tags and a UserTagWatcher, so both kinds
	 * of colouring can be on at once without interfering.
	 */
	@BindingAdapter("colorUserTags")
	public static void setColorUserTags(TextView view, boolean isColored) {
		Boolean wasColored = (Boolean) view.getTag(R.id.colorUserTagsTag);
		if (wasColored == null) wasColored = false;
		
		if (wasColored != isColored) {
			UserTagWatcher watcher = (UserTagWatcher) view.getTag(R.id.userTagsWatcherTag);
			Integer color = (Integer) view.getTag(R.id.userTagsColor);
			if (color == null) color = Color.BLUE;
			
			if (watcher != null) {
				view.removeTextChangedListener(watcher);
			}
			if (isColored) {
				if (watcher == null) {
					watcher = new UserTagWatcher(color);
				} else {
					watcher.setUserTagColor(color);
				}
				view.addTextChangedListener(watcher);
				view.setTag(R.id.userTagsWatcherTag, watcher);
			} else {
				view.setTag(R.id.userTagsWatcherTag, null);
			}
			
			view.setTag(R.id.colorUserTagsTag, isColored);
			
			CharSequence text = view.getText();
			if (!TextUtils.isEmpty(text)) {
				view.setText(isColored ? text : text.toString());
			}
		}
	}
	
	@BindingAdapter("userTagColor")
	public static void setUserTagColor(TextView view, int color) {
		Boolean isColored = (Boolean) view.getTag(R.id.colorUserTagsTag);
		UserTagWatcher watcher = (UserTagWatcher) view.getTag(R.id.userTagsWatcherTag);
		if (watcher != null) {
			watcher.setUserTagColor(color);
		}
		view.setTag(R.id.userTagsColor, color);
		
		if (isColored != null && isColored) {
			CharSequence text = view.getText();
			if (!TextUtils.isEmpty(text)) {
				view.setText(text);
			}
		}
	}
}
