/*
 * Camera-style creation page that switches between a camera, a media picker and an editor, and
 * between video and picture capture, by animating its bound child views. Outside code sets a mode
 * request and a content-state request. Each request is chased by a chain of animations: their end
 * listeners update the displayed value and re-run the animate method until it matches the request.
 * Nothing happens until the page has pageInfo, has finished inflating and has been laid out, and
 * whichever of those comes last calls onPageReady. Reached values are reported through two events,
 * which the binding adapters forward to view-model properties.
 */
package page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import annotation.MvvmPage;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;
import com.evdevo.dumbstruck.databinding.PageCreateContentBinding;

import content.edit.tool.EditingTool;

import event.Event;

import java.util.Locale;

import toolbar.NavigateBackToolbar;
import toolbar.TitleToolbar;

import util.DisplayUtil;
import util.MediaUtil;

import view.EditContentView;
import view.page.PageView;

import viewmodel.CreateContentViewModel;

@MvvmPage(CreateContentViewModel.class)
public class CreateContentPage
   extends PageView<CreateContentViewModel>
{
   /**
    * Durations are in milliseconds, as passed to ViewPropertyAnimator.setDuration.
    */
   private static final int MODE_PHASE_ANIMATION_DURATION = 100;
   private static final int CAMERA_PREVIEW_ENTER_DURATION = 200;
   private static final int CAMERA_PREVIEW_EXIT_DURATION = 200;
   private static final int CAMERA_ACTION_ENTER_DURATION = 200;
   private static final int CAMERA_ACTION_EXIT_DURATION = 200;
   private static final int BACK_ICON_CHANGE_FADE_DURATION = 100;

   // Mode: -1 none, 0 video, 1 picture
   private int mode = -1;
   /**
    * Mode that the button positions currently show; it trails mode and only catches up when both
    * animations of a mode phase have ended.
    */
   private int currentMode = -1;
   /**
    * Mode asked for from outside; mode moves toward it in two phases, first collapsing through -1
    * and then spreading out for the new mode.
    */
   private int modeRequest;
   private boolean modeChangeEnabled = true;
   // Content state: 0 camera, 1 picker, 2 editor
   private int contentState = 0;
   /**
    * Content state asked for from outside; contentState only takes this value once a transition
    * finishes.
    */
   private int contentStateRequest;
   /**
    * Target of the transition in progress, copied when it starts. A request that changes
    * mid-animation is therefore handled by a later pass instead of altering this one.
    */
   private int contentStateRequestBeingProcessed;
   private PageCreateContentBinding createContentBinding;
   /**
    * Set on the first layout; it is one of the three conditions checked by isPageReady.
    */
   private boolean isLaidOut;
   /**
    * True from the three-argument constructor until onFinishInflate; it is another readiness
    * condition.
    */
   private boolean isInflating;
   /**
    * Each mode phase starts exactly two animations and sets this to 2; the listener counts down
    * and acts on the second end.
    */
   private int numModeAnimationsRunning;
   private int numContentStateAnimationsRunning;
   public ModeChangedEvent modeChangedEventHandler = new ModeChangedEvent();
   public ContentStateChangedEvent contentStateChangedEventHandler = new ContentStateChangedEvent();
   private boolean readStoragePermissionGranted = false;
   /**
    * Runs as each mode animation ends. After the last of the pair, it records the reached mode and
    * calls animateModeChange again to start the next phase or settle on the request.
    */
   private Animator.AnimatorListener modeAnimationListener = new AnimatorListenerAdapter()
   {
      @Override
      public void onAnimationEnd(Animator animation)
      {
         numModeAnimationsRunning--;

         if (numModeAnimationsRunning == 0)
         {
            currentMode = mode;
            animateModeChange();
         }
      }
   };

   /**
    * After the last of the pair, it finishes the transition and then tries another pass. That pass
    * does the work when the page is not ready, because setContentState then skips its own call to
    * animateContentStateChange.
    */
   private Animator.AnimatorListener contentStateAnimationListener = new AnimatorListenerAdapter()
   {
      @Override
      public void onAnimationEnd(Animator animation)
      {
         numContentStateAnimationsRunning--;

         if (numContentStateAnimationsRunning == 0)
         {
            finishContentStateChange();
            animateContentStateChange();
         }
      }
   };
   /**
    * Camera-roll drawable decoded once in the constructor. The picture and video images start as
    * this same bitmap and are replaced only after storage permission is granted.
    */
   private Bitmap mediaPickerPlaceholderImage;
   private Bitmap mediaPickerPictureImage;
   private Bitmap mediaPickerVideoImage;
   private CharSequence videoTitle;
   private CharSequence photoTitle;
   /**
    * Carries each mode set through setMode to the listeners registered with addInstance.
    */
   public static class ModeChangedEvent
      extends Event<CreateContentPage, Integer>
   {
      @Override
      protected void trigger(CreateContentPage sender, Integer args)
      {
         super.trigger(sender, args);
      }
   }

   /**
    * Carries each content state reached at the end of a transition.
    */
   public static class ContentStateChangedEvent
      extends Event<CreateContentPage, Integer>
   {
      @Override
      protected void trigger(CreateContentPage sender, Integer args)
      {
         super.trigger(sender, args);
      }
   }

   /**
    * Two-way binding hook: every reported mode is passed to fromTarget on the bound property, so
    * the source receives the mode the page actually reached.
    */
   @BindingAdapter("dumbstruck:modeToSource")
   public static void setModeToSource(final CreateContentPage view, final PropertyToSource<Integer> property)
   {
      view.modeChangedEventHandler.addInstance(view, (sender, status) -> property.fromTarget(status));
   }

   /**
    * Same as the mode adapter, but it forwards each finished content state.
    */
   @BindingAdapter("dumbstruck:contentStateToSource")
   public static void setContentStateToSource(final CreateContentPage view, final PropertyToSource<Integer> property)
   {
      view.contentStateChangedEventHandler.addInstance(view, (sender, status) -> property.fromTarget(status));
   }

   public CreateContentPage(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
      // Assumes inflation from XML; onFinishInflate clears the flag.
      isInflating = true;
      mediaPickerPlaceholderImage = BitmapFactory.decodeResource(getResources(), R.drawable.camera_roll);
      mediaPickerPictureImage = mediaPickerPlaceholderImage;
      mediaPickerVideoImage = mediaPickerPlaceholderImage;
   }

   public CreateContentPage(Context context)
   {
      this(context, null);
      // A page built in code is not inflated from XML, so onFinishInflate never runs to clear the
      // flag.
      isInflating = false;
   }

   public CreateContentPage(Context context, AttributeSet attrs)
   {
      this(context, attrs, 0);
   }

   /**
    * Acts only on a change. On a grant, it asks MediaUtil for the newest video and photo
    * thumbnails. Each main-thread callback stores its bitmap and refreshes the button only when
    * the page is in the matching mode. Revoking leaves the stored thumbnails as they are.
    */
   public void setReadStoragePermissionGranted(boolean readStoragePermissionGranted)
   {
      if (readStoragePermissionGranted != this.readStoragePermissionGranted)
      {
         this.readStoragePermissionGranted = readStoragePermissionGranted;

         if (readStoragePermissionGranted)
         {
            MediaUtil.acquireRecentVideoThumbnail()
               .continueOnMainTread(bitmap ->
               {
                  mediaPickerVideoImage = bitmap;

                  if (mode == 0)
                  {
                     setMediaPickerImage();
                  }
               });
            MediaUtil.acquireRecentPhotoThumbnail()
               .continueOnMainTread(bitmap ->
               {
                  mediaPickerPictureImage = bitmap;

                  if (mode == 1)
                  {
                     setMediaPickerImage();
                  }
               });
         }
      }
   }

   @Override
   protected void onLayout(boolean changed, int l, int t, int r, int b)
   {
      super.onLayout(changed, l, t, r, b);

      // Only the first layout counts toward readiness.
      if (!isLaidOut)
      {
         isLaidOut = true;

         if (isPageReady())
         {
            onPageReady();
         }
      }
   }

   @Override
   public PageInfo<CreateContentViewModel> updateInfo(Page<?> currentPage)
   {
      PageInfo<CreateContentViewModel> pageInfo = super.updateInfo(currentPage);

      // Readiness is rechecked on every info update, so onPageReady can run here again after its
      // first call.
      if (isPageReady())
      {
         onPageReady();
      }

      return pageInfo;
   }

   @Override
   protected void onFinishInflate()
   {
      super.onFinishInflate();
      isInflating = false;
      if (isPageReady())
      {
         onPageReady();
      }
   }

   private boolean isPageReady()
   {
      return pageInfo != null && !isInflating && isLaidOut;
   }

   /**
    * Takes the data binding from pageInfo and subscribes to the editor's tool changes so the
    * editor title follows the selected tool. It then animates toward any mode that was set before
    * the page was ready.
    */
   protected void onPageReady()
   {
      if (pageInfo.getBinding() instanceof PageCreateContentBinding)
      {
         createContentBinding = (PageCreateContentBinding) pageInfo.getBinding();

         if (createContentBinding != null)
         {
            createContentBinding.editor.selectedToolChangedEvent.addInstance(this, (view, tool) -> onSelectedToolChanged(view, tool));
         }
      }

      animateModeChange();
   }

   /**
    * Only the editor state shows a tool name in its title.
    */
   final void onSelectedToolChanged(EditContentView editContentView, EditingTool editingTool)
   {
      if (contentState == 2)
      {
         updateTitle(contentState, mode);
      }
   }


   /**
    * Picks the thumbnail for the current mode, falling back to the placeholder when that thumbnail
    * is null or mode is -1. The placeholder is drawn centred inside with no border or rounding. A
    * real thumbnail gets a 1 dp border and a corner radius factor of 0.07, and is cropped to fill.
    */
   private void setMediaPickerImage()
   {
      if (createContentBinding != null)
      {
         Bitmap imageToUse = mediaPickerPlaceholderImage;

         if (mode == 1 && mediaPickerPictureImage != null)
         {
            imageToUse = mediaPickerPictureImage;
         }
         else if (mode == 0 && mediaPickerVideoImage != null)
         {
            imageToUse = mediaPickerVideoImage;
         }

         // Identity comparison: a thumbnail that is still the placeholder object, as it is after
         // construction, is styled as the placeholder.
         if (imageToUse == mediaPickerPlaceholderImage)
         {
            createContentBinding.camera.mediaPickerButton.setBorderWidth(0);
            createContentBinding.camera.mediaPickerButton.setCornerRadiusFactor(0);
            createContentBinding.camera.mediaPickerButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
         }
         else
         {
            createContentBinding.camera.mediaPickerButton.setBorderWidth(DisplayUtil.dpToPx(1));
            createContentBinding.camera.mediaPickerButton.setCornerRadiusFactor(0.07f);
            createContentBinding.camera.mediaPickerButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
         }

         createContentBinding.camera.mediaPickerButton.setImageBitmap(imageToUse);
      }
   }

   /**
    * Drives the mode buttons one phase at a time and does nothing while a phase is animating. If
    * the shown mode differs from mode, it animates toward mode; without a binding, it jumps there
    * and recurses. Once they match but differ from modeRequest, it calls setMode with the request,
    * which re-enters here. When all three match a request of -1, it hides both side buttons.
    */
   private void animateModeChange()
   {
      if (numModeAnimationsRunning <= 0)
      {
         if (currentMode != mode)
         {
            if (createContentBinding != null)
            {
               // Every animated branch below starts exactly two animations that share the
               // listener.
               numModeAnimationsRunning = 2;

               // Collapse phase: both side buttons slide back to their untranslated positions.
               if (mode == -1)
               {
                  createContentBinding.camera.mediaPickerButton.animate()
                     .translationX(0)
                     .setDuration(MODE_PHASE_ANIMATION_DURATION)
                     .setListener(modeAnimationListener);
                  createContentBinding.camera.cameraModeButton.animate()
                     .translationX(0)
                     .setDuration(MODE_PHASE_ANIMATION_DURATION)
                     .setListener(modeAnimationListener);
               }
               else
               {
                  // Example: a 1080 px wide page with a 200 px action button gives spacing
                  // (1080-200)/2 = 440 and offset 440/2 + 200/2 = 320. The picker then moves 320
                  // px right and the mode button 320 px left.
                  int actionButtonSpacing = (getWidth() - createContentBinding.camera.cameraActionButton.getWidth()) / 2;
                  int buttonOffset = actionButtonSpacing / 2 + createContentBinding.camera.cameraActionButton.getWidth() / 2;

                  createContentBinding.camera.mediaPickerButton.setVisibility(VISIBLE);
                  // The mode switch button stays gone while mode changes are disabled.
                  createContentBinding.camera.cameraModeButton.setVisibility(modeChangeEnabled ? VISIBLE : GONE);
                  setMediaPickerImage();

                  if (mode == 0)
                  {
                     createContentBinding.camera.cameraActionButton.setBackgroundResource(R.drawable.record_video_button_outer);
                     createContentBinding.camera.cameraActionButton.setImageResource(R.drawable.record_video_button_inner);
                     createContentBinding.camera.cameraModeButton.setImageResource(R.drawable.camera_icon);

                     createContentBinding.camera.mediaPickerButton.animate()
                        .translationX(buttonOffset)
                        .setDuration(MODE_PHASE_ANIMATION_DURATION)
                        .setListener(modeAnimationListener);
                     createContentBinding.camera.cameraModeButton.animate()
                        .translationX(-buttonOffset)
                        .setDuration(MODE_PHASE_ANIMATION_DURATION)
                        .setListener(modeAnimationListener);
                  }
                  else if (mode == 1)
                  {
                     createContentBinding.camera.cameraActionButton.setBackgroundResource(R.drawable.take_picture_button_outer);
                     createContentBinding.camera.cameraActionButton.setImageResource(R.drawable.take_picture_button_inner);
                     createContentBinding.camera.cameraModeButton.setImageResource(R.drawable.video_icon);

                     createContentBinding.camera.mediaPickerButton.animate()
                        .translationX(buttonOffset)
                        .setDuration(MODE_PHASE_ANIMATION_DURATION)
                        .setListener(modeAnimationListener);
                     createContentBinding.camera.cameraModeButton.animate()
                        .translationX(-buttonOffset)
                        .setDuration(MODE_PHASE_ANIMATION_DURATION)
                        .setListener(modeAnimationListener);
                  }

                  updateTitle(contentState, modeRequest);
               }
            }
            else
            {
               // Without a binding nothing can animate, so the shown mode is updated at once and
               // the next step runs directly.
               currentMode = mode;
               animateModeChange();
            }
         }
         else if (mode != modeRequest)
         {
            setMode(modeRequest);
         }
         else
         {
            if (modeRequest == -1)
            {
               if (createContentBinding != null)
               {
                  createContentBinding.camera.mediaPickerButton.setVisibility(GONE);
                  createContentBinding.camera.cameraModeButton.setVisibility(GONE);
               }
            }
         }
      }
   }

   /**
    * Runs one content-state transition toward contentStateRequest when none is running. Leaving
    * the camera stops its preview, fades the preview out and slides the action bar off the bottom.
    * Returning to the camera fades and slides them back in. Picker and editor swap without
    * animation. The title and back icon switch to the target at the start.
    */
   private void animateContentStateChange()
   {
      if (numContentStateAnimationsRunning <= 0 && contentState != contentStateRequest)
      {
         contentStateRequestBeingProcessed = contentStateRequest;

         if (createContentBinding != null)
         {
            if (contentState == 0)
            {
               createContentBinding.camera.cameraRecorder.stopPreview();

               if (contentStateRequestBeingProcessed == 1)
               {
                  // The target is made visible before the camera fades, so it shows through as the
                  // camera disappears.
                  createContentBinding.picker.setVisibility(VISIBLE);
                  numContentStateAnimationsRunning = 2;
                  createContentBinding.camera.cameraPreviewLayout.animate()
                     .alpha(0)
                     .setDuration(CAMERA_PREVIEW_EXIT_DURATION)
                     .setListener(contentStateAnimationListener);
                  // Example: on a 1920 px tall page whose action layout top is at 1500,
                  // translationY becomes 420, which moves the layout's top edge to the page's
                  // bottom edge.
                  createContentBinding.camera.cameraActionLayout.animate()
                     .translationY(getHeight() - createContentBinding.camera.cameraActionLayout.getTop())
                     .setDuration(CAMERA_ACTION_EXIT_DURATION)
                     .setListener(contentStateAnimationListener);
               }
               else if (contentStateRequestBeingProcessed == 2)
               {
                  createContentBinding.editor.setVisibility(VISIBLE);
                  numContentStateAnimationsRunning = 2;
                  createContentBinding.camera.cameraPreviewLayout.animate()
                     .alpha(0)
                     .setDuration(CAMERA_PREVIEW_EXIT_DURATION)
                     .setListener(contentStateAnimationListener);
                  createContentBinding.camera.cameraActionLayout.animate()
                     .translationY(getHeight() - createContentBinding.camera.cameraActionLayout.getTop())
                     .setDuration(CAMERA_ACTION_EXIT_DURATION)
                     .setListener(contentStateAnimationListener);
               }
            }
            else if (contentState == 1)
            {
               if (contentStateRequestBeingProcessed == 0)
               {
                  createContentBinding.camera.cameraLayout.setVisibility(VISIBLE);
                  numContentStateAnimationsRunning = 2;
                  createContentBinding.camera.cameraPreviewLayout.animate()
                     .alpha(1)
                     .setDuration(CAMERA_PREVIEW_ENTER_DURATION)
                     .setListener(contentStateAnimationListener);
                  createContentBinding.camera.cameraActionLayout.animate()
                     .translationY(0)
                     .setDuration(CAMERA_ACTION_ENTER_DURATION)
                     .setListener(contentStateAnimationListener);
               }
               else if (contentStateRequestBeingProcessed == 2)
               {
                  // Picker-to-editor swap: the editor is shown at once, and
                  // finishContentStateChange hides the picker.
                  createContentBinding.editor.setVisibility(VISIBLE);
               }
            }
            else if (contentState == 2)
            {
               if (contentStateRequestBeingProcessed == 0)
               {
                  createContentBinding.camera.cameraLayout.setVisibility(VISIBLE);
                  numContentStateAnimationsRunning = 2;
                  createContentBinding.camera.cameraPreviewLayout.animate()
                     .alpha(1)
                     .setDuration(CAMERA_PREVIEW_ENTER_DURATION)
                     .setListener(contentStateAnimationListener);
                  createContentBinding.camera.cameraActionLayout.animate()
                     .translationY(0)
                     .setDuration(CAMERA_ACTION_ENTER_DURATION)
                     .setListener(contentStateAnimationListener);
               }
               else if (contentStateRequestBeingProcessed == 1)
               {
                  createContentBinding.picker.setVisibility(VISIBLE);
               }
            }

            updateTitle(contentStateRequestBeingProcessed, mode);
            // The camera state shows a close icon; picker and editor show a back icon.
            setBackIcon(contentStateRequestBeingProcessed == 0 ? R.drawable.x_close : R.drawable.back_white);
         }

         // No animation was started, either because there is no binding or because the transition
         // is a picker/editor swap, so the transition completes now.
         if (numContentStateAnimationsRunning == 0)
         {
            finishContentStateChange();
         }
      }
   }

   /**
    * Hides the view of the state being left and restarts the camera preview when returning to the
    * camera. It then commits the processed target through setContentState, which reports it and,
    * once the page is ready, starts the next pass toward any newer request.
    */
   private void finishContentStateChange()
   {
      if (createContentBinding != null)
      {
         if (contentState == 0)
         {
            createContentBinding.camera.cameraLayout.setVisibility(GONE);

            if (contentStateRequestBeingProcessed == 1)
            {
            }
            else if (contentStateRequestBeingProcessed == 2)
            {
            }
         }
         else if (contentState == 1)
         {
            createContentBinding.picker.setVisibility(GONE);

            if (contentStateRequestBeingProcessed == 0)
            {
               createContentBinding.camera.cameraRecorder.startPreview();
            }
            else if (contentStateRequestBeingProcessed == 2)
            {
            }
         }
         else if (contentState == 2)
         {
            createContentBinding.editor.setVisibility(GONE);

            if (contentStateRequestBeingProcessed == 0)
            {
               createContentBinding.camera.cameraRecorder.startPreview();
            }
            else if (contentStateRequestBeingProcessed == 1)
            {
            }
         }
      }

      setContentState(contentStateRequestBeingProcessed);
   }

   private void setBackIcon(int resourceId)
   {
      // Only a NavigateBackToolbar can show the icon; other top bars are left alone.
      if (primaryTopBar != null && primaryTopBar instanceof NavigateBackToolbar)
      {
         ((NavigateBackToolbar) primaryTopBar).setBackIcon(resourceId, true);
      }
   }

   /**
    * Takes state and mode as arguments so callers can show a target's title before it is reached.
    * In the camera state, mode 0 uses the video title and every other mode, including -1, uses the
    * photo title. A null title shows as an empty string.
    */
   private void updateTitle(int contentState, int mode)
   {
      if (contentState == 0)
      {
         if (mode == 0)
         {
            if (videoTitle == null)
            {
               setTitle("");
            }
            else
            {
               setTitle(videoTitle.toString());
            }
         }
         else
         {
            if(photoTitle == null)
            {
               setTitle("");
            }
            else
            {
               setTitle(photoTitle.toString());
            }
         }
      }
      else if (contentState == 1)
      {
         setTitle(R.string.picker_title);
      }
      else if (contentState == 2)
      {
         // Without a binding or a selected tool, the generic edit title is used.
         EditingTool editingTool = null;

         if (createContentBinding != null)
         {
            editingTool = createContentBinding.editor.getSelectedTool();
         }

         if (editingTool == null)
         {
            setTitle(R.string.edit_title);
         }
         else
         {
            setTitle(editingTool.getToolName().toUpperCase(Locale.getDefault()));
         }
      }
   }

   private void setTitle(int resource)
   {
      setTitle(getResources().getString(resource));
   }

   private void setTitle(String title)
   {
      // Titles are upper-cased with the default locale, and only a TitleToolbar displays them.
      if (primaryTopBar != null && primaryTopBar instanceof TitleToolbar)
      {
         ((TitleToolbar) primaryTopBar).setTitle(title.toUpperCase(Locale.getDefault()));
      }
   }

   public int getMode()
   {
      return this.mode;
   }

   private void setMode(int mode)
   {
      setMode(mode, false);
   }

   /**
    * force lets setModeRequest re-run this even when mode is already -1. Before the page is ready
    * only the field changes, and onPageReady starts the animation later. The -1 used as a collapse
    * step is reported only when -1 is itself the request.
    */
   private void setMode(int mode, boolean force)
   {
      if (this.mode != mode || force)
      {
         this.mode = mode;

         if (isPageReady())
         {
            if (mode != -1 || mode == modeRequest)
            {
               modeChangedEventHandler.trigger(this, mode);
            }

            animateModeChange();
         }
      }
   }

   public int getModeRequest()
   {
      return this.modeRequest;
   }

   /**
    * Resets mode to -1 so the buttons collapse first; the chain in animateModeChange then moves
    * mode to the request. Example: going from video (0) to picture (1), the buttons slide
    * together, then mode becomes 1 and they slide apart with the picture icons.
    */
   public void setModeRequest(int modeRequest)
   {
      if (this.modeRequest != modeRequest)
      {
         this.modeRequest = modeRequest;
         this.mode = -1;
         setMode(mode, true);
      }
   }

   public int getContentState()
   {
      return this.contentState;
   }

   /**
    * contentState changes only here, when a transition finishes.
    */
   private void setContentState(int contentState)
   {
      if (this.contentState != contentState)
      {
         this.contentState = contentState;

         if (isPageReady())
         {
            this.contentStateChangedEventHandler.trigger(this, contentState);
            animateContentStateChange();
         }
      }
   }

   public int getContentStateRequest()
   {
      return contentStateRequest;
   }

   /**
    * Starts a transition at once if none is running; otherwise the current transition's end picks
    * up the new value.
    */
   public void setContentStateRequest(int contentStateRequest)
   {
      if (this.contentStateRequest != contentStateRequest)
      {
         this.contentStateRequest = contentStateRequest;
         animateContentStateChange();
      }
   }

   public boolean isModeChangeEnabled()
   {
      return modeChangeEnabled;
   }

   /**
    * The change is applied to the button directly, and the button stays gone while mode is -1.
    */
   public void setModeChangeEnabled(boolean modeChangeEnabled)
   {
      if (this.modeChangeEnabled != modeChangeEnabled)
      {
         this.modeChangeEnabled = modeChangeEnabled;

         if (createContentBinding != null)
         {
            createContentBinding.camera.cameraModeButton.setVisibility(modeChangeEnabled && mode != -1 ? VISIBLE : GONE);
         }
      }
   }

   public CharSequence getVideoTitle()
   {
      return videoTitle;
   }

   /**
    * Refreshes the title at once in case the camera is showing video mode.
    */
   public void setVideoTitle(CharSequence videoTitle)
   {
      this.videoTitle = videoTitle;
      updateTitle(contentState, mode);
   }

   public CharSequence getPhotoTitle()
   {
      return photoTitle;
   }

   /**
    * Refreshes the title at once in case the camera is showing a non-video mode.
    */
   public void setPhotoTitle(CharSequence photoTitle)
   {
      this.photoTitle = photoTitle;
      updateTitle(contentState, mode);
   }
}
