/*
 * Builds a media picker: a collapsing top bar holds a black preview area (a video player with an
 * image view stacked over it) and a tab strip along its bottom edge, and a pager of media grids
 * sits below it once permission is granted. The nested pager adapter keeps one grid table per
 * enabled media type in a SparseArray keyed by type, fills each grid asynchronously from the media
 * store, and keeps the pager page, the tab and each grid's selection in step. When a selection
 * settles, updateSelection loads the chosen item into the preview and stores it as selectedMedia,
 * which fires SelectedMediaChangedEvent; the binding adapter forwards that event to a bound
 * property. The constructor reads attributes before any adapter exists, so the setters only store
 * values until setPermissionGranted creates the pager.
 */
package view;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentLayoutHelper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import binding.PropertyToSource;

import com.evdevo.dumbstruck.R;

import event.Event;

import java.util.ArrayList;

import model.media.MediaReference;

import table.MediaGridTable;

import util.MediaStoreUtil;
import util.MediaUtil;
import util.ThreadUtil;

import view.table.SuperTableView;
import view.toolbar.AppBarLayout;

public class MediaPickerView extends CoordinatorLayout {

    /**
     * Media types serve as indices and as SparseArray keys; the MEDIA_TYPES_ masks below are their
     * bits, so video is 1, photo is 2, and both together are 3.
     */
    public static final int MEDIA_TYPE_VIDEO = 0;
    public static final int MEDIA_TYPE_PHOTO = 1;

    public static final int MEDIA_TYPES_VIDEO = 1 << MEDIA_TYPE_VIDEO;
    public static final int MEDIA_TYPES_PHOTO = 1 << MEDIA_TYPE_PHOTO;

    /**
     * Shared by every picker, so that setPermissionGranted builds its pager on the main thread
     * whatever thread calls it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    protected ViewPager mediaPager;
    protected FrameLayout tabContainer;
    protected DumbstruckAppBarLayout topBarLayout;
    protected MediaPickerPagerAdapter pagerAdapter;
    /**
     * Starts at -1 so that the first setMediaType call with 0 or 1 gets past the equality guard.
     */
    private int mediaType = -1;
    /**
     * Bitmask of the MEDIA_TYPES_ flags; zero enables no grid and leaves the pager empty.
     */
    private int mediaTypes;
    private boolean previewPlayerEnabled = true;
    protected MediaReference selectedMedia;
    protected VideoPlayerView previewVideo;
    protected ImageView previewImage;
    private float density;
    public SelectedMediaChangedEvent selectedMediaChangedEventHandler =
            new SelectedMediaChangedEvent();

    @BindingAdapter("selectedMediaToSource")
    public static void setSelectedMediaToSource(MediaPickerView view,
                                                PropertyToSource<MediaReference> property) {
        // Registers a listener keyed by the view; each time the selected media changes, the new
        // reference, or null, is pushed back to the bound property.
        view.selectedMediaChangedEventHandler.addInstance(view, (sender, selectedMedia) -> {
            property.fromTarget(selectedMedia);
        });
    }

    public MediaPickerView(Context context) {
        this(context, null);
    }

    public MediaPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Density is needed only to build the 48dp fallback height, for example 96 px at density
        // 2.
        this.density = context.getResources().getDisplayMetrics().density;
        setFitsSystemWindows(true);

        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
        int actionBarHeight = (int) typedArray.getDimension(0, 48 * density);
        typedArray.recycle();

        TypedValue value = new TypedValue();
        TypedArray ta =
                context.obtainStyledAttributes(attrs, R.styleable.MediaPickerView, defStyleAttr, 0);
        // Only the attributes actually set in the layout are visited, so each setter runs only for
        // a value that was given.
        for (int i = 0, c = ta.getIndexCount(); i < c; i++) {
            int attrId = ta.getIndex(i);
            ta.getValue(attrId, value);

            // indices into R.styleable.MediaPickerView
            switch (attrId) {
                case 0: {
                    // No adapter exists yet, so this setter only stores the type; the adapter
                    // later reads it as its starting page.
                    setMediaType(ta.getInt(attrId, MEDIA_TYPE_VIDEO));
                    break;
                }

                case 1: {
                    setMediaTypes(ta.getInt(attrId, 0));
                    break;
                }

                case 2: {
                    setPreviewPlayerEnabled(ta.getBoolean(attrId, previewPlayerEnabled));
                    break;
                }

                case 3: {
                    // An explicit attribute overrides the theme height; both the header's minimum
                    // height and the preview's extra vertical size use this value.
                    actionBarHeight = Math.round(ta.getDimension(attrId, actionBarHeight));
                    break;
                }

            }
        }
        ta.recycle();

        topBarLayout = new DumbstruckAppBarLayout(context, null);
        topBarLayout.setFitsSystemWindows(true);
        topBarLayout.setCompleteAtExtentEnabled(true);
        topBarLayout.setAlwaysAllowDragEnabled(true);
        topBarLayout.setScrollWhileExitingFactor(2f);
        addView(topBarLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        AspectPercentRelativeLayout aspectPercentRelativeLayout =
                new AspectPercentRelativeLayout(context);
        // With the 48dp fallback at density 2 this gives a 192 px minimum header height.
        aspectPercentRelativeLayout.setMinimumHeight(actionBarHeight * 2);
        AppBarLayout.LayoutParams params =
                new AppBarLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        params.setScrollFlags(3);
        topBarLayout.addView(aspectPercentRelativeLayout, params);

        FrameLayout mediaPreview = new FrameLayout(context);
        // The id lets the tab container below align its bottom edge with the preview.
        mediaPreview.setId(R.id.mediaPreview);
        mediaPreview.setBackgroundColor(0xFF000000);
        AspectPercentRelativeLayout.LayoutParams layoutParams =
                new AspectPercentRelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
        PercentLayoutHelper.PercentLayoutInfo percentLayoutInfo =
                layoutParams.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent = 1;
        AspectLayoutHelper.AspectLayoutInfo aspectLayoutInfo =
                layoutParams.getAspectLayoutInfo();
        aspectLayoutInfo.extraVerticalSize = actionBarHeight;
        aspectLayoutInfo.aspectRatio = 9f / 8f;
        aspectPercentRelativeLayout.addView(mediaPreview, layoutParams);

        // Video and image both fill the preview; updateSelection clears whichever one does not
        // match the selected type, so only one shows content.
        previewVideo = new VideoPlayerView(context);
        previewVideo.setAutoLoop(true);
        mediaPreview.addView(previewVideo, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        previewImage = new ImageView(context);
        previewImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        previewImage.setEnabled(false);
        mediaPreview.addView(previewImage, new ViewGroup.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Aligning its bottom with the preview's bottom makes the tab strip overlay the lower edge
        // of the preview; addTabView fills this container.
        tabContainer = new FrameLayout(context);
        layoutParams = new AspectPercentRelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        percentLayoutInfo = layoutParams.getPercentLayoutInfo();
        percentLayoutInfo.widthPercent = 1;
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.mediaPreview);
        aspectPercentRelativeLayout.addView(tabContainer, layoutParams);
    }

    public void setPermissionGranted(boolean permissionGranted) {
        // A grant builds the pager only once; a later grant, or a call with false, leaves it
        // unchanged.
        ThreadUtil.postOnHandler(mainHandler, () -> {
            if (permissionGranted && mediaPager == null)
                addMediaPager();
        });
    }

    private void addMediaPager() {
        mediaPager = new ViewPager(getContext());
        // The adapter constructor already builds the tables and tabs and selects the starting
        // page, so it must run before the pager is added.
        pagerAdapter = new MediaPickerPagerAdapter(this, mediaPager);
        mediaPager.setAdapter(pagerAdapter);
        int currentIdx = pagerAdapter.getTables().indexOfKey(pagerAdapter.getCurrentMediaType());
        // Index 0 is the pager's default page, and -1, meaning the type has no table, also leaves
        // the pager there.
        if (currentIdx > 0)
            mediaPager.setCurrentItem(currentIdx, false);

        CoordinatorLayout.LayoutParams layoutParams = new CoordinatorLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // This behavior is what places the pager in relation to the top bar and links their
        // scrolling.
        layoutParams.setBehavior(new DumbstruckAppBarLayout.ScrollingViewBehavior());
        addView(mediaPager, layoutParams);
    }

    public int getMediaType() {
        return mediaType;
    }

    /**
     * Stores the type first; once an adapter exists, it moves the pager only if that type has a
     * table, and the page-change callback then refreshes the preview.
     */
    public void setMediaType(int mediaType) {
        if (this.mediaType == mediaType)
            return;
        this.mediaType = mediaType;

        if (pagerAdapter != null) {
            int mediaTypeIdx = pagerAdapter.tables.indexOfKey(mediaType);
            if (mediaTypeIdx >= 0 &&
                    mediaPager.getCurrentItem() != mediaTypeIdx)
                mediaPager.setCurrentItem(mediaTypeIdx);
        }
    }

    public int getMediaTypes() {
        return mediaTypes;
    }

    /**
     * Changing the mask rebuilds the tables and tabs, and it reloads the items of every table that
     * is still enabled.
     */
    public void setMediaTypes(int mediaTypes) {
        if (this.mediaTypes == mediaTypes)
            return;
        this.mediaTypes = mediaTypes;
        if (pagerAdapter != null)
            pagerAdapter.updateTables();
    }

    public MediaReference getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * Compares references, so the event fires only on a real change, including a change to or from
     * null.
     */
    private void setSelectedMedia(MediaReference mediaReference) {
        if (selectedMedia == mediaReference)
            return;
        selectedMedia = mediaReference;
        selectedMediaChangedEventHandler.trigger(this, mediaReference);
    }

    @Override
    public void setVisibility(int visibility) {
        // Running updateSelection again when visibility changes stops the preview and clears the
        // selection while hidden, and reloads both when shown.
        super.setVisibility(visibility);

        if (pagerAdapter != null)
            pagerAdapter.updateSelection();
    }

    public boolean isPreviewPlayerEnabled() {
        return previewPlayerEnabled;
    }

    /**
     * Reapplies the current selection so the preview starts playing or stops straight away.
     */
    public void setPreviewPlayerEnabled(boolean previewPlayerEnabled) {
        if (this.previewPlayerEnabled == previewPlayerEnabled)
            return;
        this.previewPlayerEnabled = previewPlayerEnabled;
        if (pagerAdapter != null)
            pagerAdapter.updateSelection();
    }

    /**
     * Each pager page is a MediaGridTable view itself; the adapter also listens to its own pager
     * so it can follow page changes.
     */
    static class MediaPickerPagerAdapter extends PagerAdapter
            implements ViewPager.OnPageChangeListener {
        private MediaPickerView picker;
        private ViewPager pager;
        private SparseArray<MediaGridTable> tables;
        private TextTabView tabView;
        /**
         * Together with the next field, this delays loading the preview while a swipe is in
         * progress and runs the pending load once the pager goes idle.
         */
        private boolean isPagerScrolling;
        private boolean needsUpdateSelection;
        /**
         * Key of the table on the selected page; it may name a type without a table until
         * updateTables or onPageSelected corrects it.
         */
        private int currentMediaType;

        public MediaPickerPagerAdapter(MediaPickerView picker, ViewPager pager) {
            this.picker = picker;
            this.pager = pager;
            this.currentMediaType = picker.getMediaType();
            // The tab view must exist before updateTables, because updateTables removes and
            // re-adds its tabs.
            addTabView();
            pager.addOnPageChangeListener(this);
            tables = new SparseArray<>();
            updateTables();
            if (tables.size() > 0) {
                // Math.max turns a missing type into the first page: for mediaType -1 and tables
                // {0, 1}, indexOfKey gives -1, so page 0 (video) is selected.
                int currentIdx = Math.max(tables.indexOfKey(currentMediaType), 0);
                tabView.setSelectedTab(currentIdx);
                onPageSelected(currentIdx);
            }
        }

        /**
         * For each type bit, this creates the table if needed and starts an asynchronous load, or
         * removes the table; the tabs are then rebuilt in key order, so video always comes before
         * photo.
         */
        private void updateTables() {
            if ((picker.getMediaTypes() & MEDIA_TYPES_VIDEO) != 0) {
                MediaGridTable table = tables.get(MEDIA_TYPE_VIDEO);
                if (table == null) {
                    table = createMediaGridTable();
                    tables.put(MEDIA_TYPE_VIDEO, table);
                }

                // Loading is skipped in the layout editor, where such queries cannot run.
                if (!picker.isInEditMode()) {
                    MediaGridTable finalTable = table;
                    MediaStoreUtil.findMediaReferencesAsync(0)
                            .continueOnMainTread(items -> {
                                finalTable.setItems((ArrayList)items);
                                if (currentMediaType == MEDIA_TYPE_VIDEO)
                                    updateSelection();
                            });
                }
            } else {
                removeTable(MEDIA_TYPE_VIDEO);
            }

            if ((picker.getMediaTypes() & MEDIA_TYPES_PHOTO) != 0) {
                MediaGridTable table = tables.get(MEDIA_TYPE_PHOTO);
                if (table == null) {
                    table = createMediaGridTable();
                    tables.put(MEDIA_TYPE_PHOTO, table);
                }

                if (!picker.isInEditMode()) {
                    MediaGridTable finalTable = table;
                    MediaStoreUtil.findMediaReferencesAsync(1)
                            .continueOnMainTread(items -> {
                                finalTable.setItems((ArrayList)items);
                                if (currentMediaType == MEDIA_TYPE_PHOTO)
                                    updateSelection();
                            });
                }
            } else {
                removeTable(MEDIA_TYPE_PHOTO);
            }

            tabView.removeAllTabs();
            for (int i = 0; i < tables.size(); i++)
                addMediaTab(tables.keyAt(i));

            // Removed tables report POSITION_NONE from getItemPosition, so the pager drops their
            // pages here.
            notifyDataSetChanged();

            int currentTableIdx = tables.indexOfKey(currentMediaType);
            // Example: the mask changes from 3 to 2 while video is shown; tables become {1}, so
            // page 0 is set, and because setCurrentItem on the page already shown reports no
            // selection, onPageSelected(0) is called directly to switch to photo.
            if (currentTableIdx < 0) {
                pager.setCurrentItem(0);
                if (tables.size() > 0 && currentMediaType != tables.keyAt(0))
                    onPageSelected(0);
            } else if (pager.getCurrentItem() != currentTableIdx) {
                pager.setCurrentItem(currentTableIdx);
            } else if (tabView != null) { // manually set selection if already on current item
                tabView.setSelectedTab(currentTableIdx);
            }
        }

        /**
         * Builds a vertical grid with four columns, and subscribes the adapter to its selection
         * under the key this, so removeTable can unsubscribe it.
         */
        private MediaGridTable createMediaGridTable() {
            MediaGridTable table = new MediaGridTable(pager.getContext());
            table.setCellLayout(R.layout.cell_media_grid);
            RecyclerView.LayoutManager.Properties properties =
                    new RecyclerView.LayoutManager.Properties();
            properties.spanCount = 4;
            properties.orientation = LinearLayoutManager.VERTICAL;
            table.createLayoutManager(properties);

            table.selectionChangedEventHandler.addInstance(this, (sender, selection) -> {
                onTableSelectionChanged((SuperTableView) sender, selection);
            });
            return table;
        }

        private void addTabView() {
            TypedArray typedArray = picker.getContext().getTheme()
                    .obtainStyledAttributes(new int[]{ android.R.attr.actionBarSize });
            // If the theme has no action bar size, -1 is the value of MATCH_PARENT, so the strip
            // takes the container's height.
            int minHeight = (int) typedArray.getDimension(0, -1);
            typedArray.recycle();

            tabView = new TextTabView(picker.getContext());
            tabView.setBackgroundColor(
                    picker.getContext().getResources().getColor(R.color.create_content_bar));
            picker.tabContainer.addView(
                    tabView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            minHeight));
            tabView.getTabSelectedEventHandler().addInstance(this, (sender, position) -> {
                onTabSelected((TextTabView) sender, position);
            });
        }

        public SparseArray<MediaGridTable> getTables() {
            return tables;
        }

        public int getCurrentMediaType() {
            return currentMediaType;
        }

        /**
         * The quantity Integer.MAX_VALUE picks the plural form of the title; the layout editor
         * gets fixed strings, and an unknown type gets an empty title. Returns false only when
         * there is no tab view.
         */
        public boolean addMediaTab(int mediaType) {
            boolean added = true;
            if (tabView != null) {
                String title = "";
                if (mediaType == MEDIA_TYPE_PHOTO) {
                    if (tabView.isInEditMode())
                        title = "Photos";
                    else
                        title = tabView.getResources().getQuantityString(R.plurals.photoProper,
                                Integer.MAX_VALUE);
                } else if (mediaType == MEDIA_TYPE_VIDEO) {
                    if (tabView.isInEditMode())
                        title = "Videos";
                    else
                        title = tabView.getResources().getQuantityString(R.plurals.videoProper,
                                Integer.MAX_VALUE);
                }
                tabView.addTab(title);
            } else {
                added = false;
            }
            return added;
        }

        /**
         * Returns whether the type had a table; the tabs and the pager are not refreshed here.
         */
        public boolean removeMediaType(int mediaType) {
            boolean removed = tables.indexOfKey(mediaType) >= 0;
            if (removed) {
                removeTable(mediaType);
            }
            return removed;
        }

        /**
         * Unsubscribing keeps a removed table's selection changes from reaching the adapter.
         */
        private void removeTable(int mediaType) {
            MediaGridTable table = tables.get(mediaType);
            if (table != null) {
                tables.remove(mediaType);
                table.selectionChangedEventHandler.removeInstance(this);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Pages follow the sorted key order, so a position maps to the key at that index.
            MediaGridTable table = tables.get(tables.keyAt(position));
            collection.addView(table);
            return table;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object object) {
            collection.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Surviving tables report their new index after a rebuild, and removed ones report
            // POSITION_NONE so the pager destroys them.
            int position = tables.indexOfValue((MediaGridTable) object);
            return position >= 0 ? position : POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Syncs the picker's field directly rather than through setMediaType, then loads the
         * preview now, or once scrolling stops.
         */
        @Override
        public void onPageSelected(int position) {
            currentMediaType = tables.keyAt(position);
            picker.mediaType = currentMediaType;
            if (tabView != null)
                tabView.setSelectedTab(position);

            needsUpdateSelection = true;
            if (!isPagerScrolling)
                updateSelection();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Any state other than idle counts as scrolling; reaching idle runs the pending
            // preview load.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                isPagerScrolling = false;
                if (needsUpdateSelection)
                    updateSelection();
            } else {
                isPagerScrolling = true;
            }
        }

        final void onTabSelected(TextTabView sender, Integer position) {
            // removeAllTabs in updateTables reports -1, which is no page to go to.
            if (position < 0)
                return;
            // An animated move reaches onPageSelected through the listener; if the pager is
            // already on that page but currentMediaType differs, for example after a table change,
            // the call is made directly.
            if (pager.getCurrentItem() != position)
                pager.setCurrentItem(position, true);
            else if (currentMediaType != tables.keyAt(position))
                onPageSelected(position);
        }

        /**
         * A tap in a grid that is not the current type only selects its tab, which moves the
         * pager; a tap in the current grid refreshes the preview. Either way, the header expands
         * and the tapped cell scrolls to the start.
         */
        final void onTableSelectionChanged(SuperTableView sender, Integer selection) {
            MediaGridTable table = (MediaGridTable) sender;
            int tablePosition = tables.indexOfValue(table);
            int tableMediaType = tables.keyAt(tablePosition);
            if (currentMediaType != tableMediaType)
                tabView.setSelectedTab(tablePosition);
            else
                updateSelection();

            picker.topBarLayout.setExpanded(true, true);
            table.scrollPositionToStart(selection);
        }

        private void updateSelection() {
            // Cleared first, so a later idle scroll state does not repeat this load.
            needsUpdateSelection = false;

            int currentPage = pager.getCurrentItem();
            MediaGridTable table = tables.valueAt(currentPage);
            // While the current table is empty or not yet loaded, the preview and selectedMedia
            // are left as they are; the load callback calls this method again.
            if (table.getItems() == null || table.getItems().size() == 0)
                return;
            int selectedIndex = table.getSelection();
            // Picks the first item when the grid has no selection, so a non-empty grid always
            // previews something.
            if (selectedIndex < 0)
                table.setSelection(0);

            // When the picker is hidden, video is released and the selection is cleared; the
            // header is expanded without animation.
            if (picker.getVisibility() != View.VISIBLE) {
                picker.previewVideo.setPlayerRequest(0);
                picker.previewVideo.setDataSource(null);
                picker.setSelectedMedia(null);
                picker.topBarLayout.setExpanded(true, false);
            } else {
                int currentSelection = table.getSelection();
                MediaReference selectedItem = table.getItems().get(currentSelection);
                if (currentMediaType == MEDIA_TYPE_PHOTO) {
                    picker.previewVideo.setPlayerRequest(0);
                    picker.previewVideo.setDataSource(null);

                    // The previous image stays shown until the new bitmap arrives; a late result
                    // is dropped if the page or the selection changed, for example item 3's bitmap
                    // arriving after item 5 was chosen.
                    MediaUtil.getImageAsync(selectedItem).continueOnMainTread(img -> {
                        if (pager.getCurrentItem() == currentPage &&
                                table.getSelection() == currentSelection) {
                            picker.previewImage.setImageBitmap((Bitmap) img);
                        }
                    });
                } else if (currentMediaType == MEDIA_TYPE_VIDEO) {
                    picker.previewImage.setImageBitmap(null);
                    // With the preview player disabled, the video is stopped and its source
                    // cleared, but the item is still reported as selected.
                    if (picker.previewPlayerEnabled) {
                        picker.previewVideo.setDataSource(selectedItem.getPath());
                        picker.previewVideo.play();
                    } else {
                        picker.previewVideo.stopSync();
                        picker.previewVideo.setDataSource(null);
                    }
                }

                picker.setSelectedMedia(selectedItem);
            }
        }
    }

    /**
     * Redeclaring trigger in package view lets setSelectedMedia call it, because protected access
     * extends to the declaring class's package.
     */
    public static class SelectedMediaChangedEvent
            extends Event<MediaPickerView, MediaReference> {
        @Override
        protected void trigger(MediaPickerView sender, MediaReference args) {
            super.trigger(sender, args);
        }
    }
}
