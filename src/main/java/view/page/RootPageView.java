/*
 * Turns the template into a page backed by a view model of type T. The constructor reads
 * PageProperties from the XML attributes and applies them, PageInfo holds the binding, parent and
 * view model, and PageHelper receives title, background, status bar and lifecycle calls. Bars from
 * the properties are built only on the first updateInfo call and only when there is no parent
 * page; barsSet then decides whether title and background updates get the top bar container.
 */
package view.page;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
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

public class RootPageView<T extends PageViewModel> extends RootPageTemplate implements Page<T>
{
    private final PageHelper pageHelper = new PageHelper(this);
    private final PageProperties pageProperties;
    /**
     * Bound to the main looper, so posted title and background updates run on the UI thread
     * whichever thread calls them.
     */
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    private FrameLayout pageContentView;
    private boolean barsSet;
    private PageInfo<T> pageInfo;

    public RootPageView(Context context)
    {
        this(context, null);
    }

    public RootPageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RootPageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        // In the layout editor, the app object is set up for edit mode before properties are read,
        // and updateInfo(null) at the end builds the bars for the preview.
        if (isInEditMode())
        {
            Dumbstruck.createForEditMode(context);
        }

        pageProperties = PageProperties.createFromAttributes(this, attrs, defStyleAttr);

        pageInfo = new PageInfo<T>(this);
        applyProperties(pageProperties);
        barsSet = false;

        if (isInEditMode())
        {
            updateInfo(null);
        }
    }

    @Override
    public PageInfo<T> updateInfo(Page<?> parentPage)
    {
        // DataBindingUtil gives null for a view without a binding, and that result is handed to
        // pageInfo.
        ViewDataBinding binding = DataBindingUtil.getBinding(this);
        pageInfo.setBinding(binding);
        pageInfo.setParent(parentPage);

        // barsSet becomes true after any first call, so a page first updated with a parent never
        // builds its own bars later.
        if (!barsSet && parentPage == null)
        {
            setBarsFromProperties(pageProperties, pageInfo);
        }

        barsSet = true;

        return pageInfo;
    }

    @Override
    public PageInfo<T> getPageInfo()
    {
        return pageInfo;
    }


    @Override
    public PageProperties getPageProperties()
    {
        return pageProperties;
    }

    public void setPageTitle(String title)
    {
        // barsSet is read when the posted task runs; until then PageHelper gets null instead of
        // the top bar container.
        ThreadUtil.postOnHandler(mainHandler, () -> pageHelper.setPageTitle(title, barsSet ? topBarContainer : null));
    }

    public void setTopBarBackground(Drawable background)
    {
        ThreadUtil.postOnHandler(mainHandler, () -> pageHelper.setTopBarBackground(background, barsSet ? topBarContainer : null));
    }

    public void setStatusBarColor(int color)
    {
        // Unlike the title and background, this is not posted, so it runs on the calling thread.
        pageHelper.setStatusBarColor(color);
    }

    @Override
    public boolean onBackPressed()
    {
        return pageHelper.onBackPressed();
    }

    @Override
    public void onResume()
    {
        pageHelper.onResume();
    }

    @Override
    public void onPause()
    {
        pageHelper.onPause();
    }

    @Override
    public void onPreFinish()
    {
        pageHelper.onPreFinish();
    }

    @Override
    public void onFinish()
    {
        pageHelper.onFinish();
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent intent)
    {
        pageHelper.onResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean isPaused()
    {
        return pageHelper.isPaused();
    }


    @Override
    public T getVm()
    {
        return pageInfo.getVm();
    }
}
