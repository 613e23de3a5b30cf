/*
 * Adds Page lifecycle and view-model access on top of PageTemplate: PageProperties are read from
 * the XML attributes, PageInfo and the busy view are created in the constructor, and lifecycle
 * calls are handed to a PageHelper. Bars are built in updateInfo, at most once and only when no
 * parent page is given.
 */
package view.page;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import application.Dumbstruck;

import page.Page;
import page.PageHelper;
import page.PageInfo;
import page.PageProperties;

import util.ThreadUtil;

import viewmodel.PageViewModel;

public class PageView<T extends PageViewModel> extends PageTemplate implements Page<T> {
    private final PageHelper pageHelper;
    protected PageInfo<T> pageInfo;
    protected final PageProperties pageProperties;
    protected FrameLayout pageContentView;
    protected Handler mainHandler;
    /**
     * Becomes true on the first updateInfo call even when a parent was passed, so a page first
     * updated with a parent never gets bars from its properties.
     */
    private boolean barsSet;

    public PageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.pageHelper = new PageHelper(this);
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Create dumbstruck only if in edit mode
        if(isInEditMode()){
            Dumbstruck.createForEditMode(context);
        }

        // Create page properties
        pageProperties = PageProperties.createFromAttributes(this, attrs, defStyleAttr);

        // Create page info
        pageInfo = new PageInfo<>(this);
        // The busy view exists right after construction, but bars wait for updateInfo.
        applyProperties(pageProperties);
        barsSet = false;

        if (isInEditMode()) {
            // In the editor no parent page calls updateInfo, so it is called here to build the
            // bars for the preview.
            updateInfo(null);
        }
    }

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public PageInfo<T> updateInfo(Page<?> parent) {
        // The data binding attached to this view, or null when the view was not inflated through
        // data binding.
        final ViewDataBinding binding = DataBindingUtil.getBinding(this);
        pageInfo.setBinding(binding);
        pageInfo.setParent(parent);

        if (!barsSet && parent == null) {
            setBarsFromProperties(pageProperties, pageInfo);
        }

        barsSet = true;
        return pageInfo;
    }

    @Override
    public PageInfo<T> getPageInfo() {
        return pageInfo;
    }

    @Override
    public PageProperties getPageProperties() {
        return pageProperties;
    }

    public void setPageTitle(String title){
        // Posted to the main-thread handler, so it can be called from any thread; barsSet is read
        // when the task runs, and before the bars exist the helper gets null instead of the top
        // bar container.
        ThreadUtil.postOnHandler(mainHandler, () -> pageHelper.setPageTitle(title, barsSet ? topBarContainer : null));
    }

    @Override
    public boolean onBackPressed() {
        return pageHelper.onBackPressed();
    }

    @Override
    public void onResume() {
        pageHelper.onResume();
    }

    @Override
    public void onPause() {
        pageHelper.onPause();
    }

    @Override
    public void onPreFinish() {
        pageHelper.onPreFinish();
    }

    @Override
    public void onFinish() {
        pageHelper.onFinish();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        pageHelper.onResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isPaused() {
        return pageHelper.isPaused();
    }

    @Override
    public T getVm() {
        return pageInfo.getVm();
    }
}
