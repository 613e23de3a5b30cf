/*
 * Holds the lifecycle and top-bar logic a Page delegates to. Title and top-bar background changes
 * are stored in the page's PageProperties and, only when they differ, pushed on the main thread to
 * each TitleToolbar found under a given container. Each lifecycle call first notifies the view
 * model, then either the child pages or, for a page without child pages, the PageElement views
 * inside the page; a root page also notifies PageElement views found from the window's root view.
 * isPaused is cleared by onResume and set by onPause and onResult, and setCurrentPage consults it
 * to decide whether to switch child lifecycles.
 */
package page;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collection;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;

import toolbar.TitleToolbar;

import util.ThreadUtil;
import util.ViewUtil;

public class PageHelper
{
    /**
     * The page being served; all state beyond isPaused is read from it on each call.
     */
    private final Page page;
    /**
     * The same object seen as a View, or null when the page is not a View.
     */
    private final View pageView;
    /**
     * Starts true, so setCurrentPage before the first onResume only records the index and fires no
     * child callbacks.
     */
    private boolean isPaused = true;
    /**
     * Bound to the main looper so toolbar updates posted through it run on the UI thread whatever
     * thread calls the setter.
     */
    private Handler mainHandler = new Handler( Looper.getMainLooper() );

    public PageHelper(Page page )
    {
        this.page = page;
        pageView = page instanceof View ? (View) page : null;
    }

    /**
     * ObjectUtils.notEqual treats two nulls as equal, so setting the stored title again, including
     * null over null, does nothing; a new title is stored at once while the toolbar update is
     * deferred to the main thread.
     */
    public void setPageTitle(String title, ViewGroup titleBarContainer ) {
        PageProperties properties = page.getPageProperties();

        if( properties != null && ObjectUtils.notEqual( properties.getTitle(), title) )
        {
            properties.setTitleString( title );
            if( titleBarContainer != null ) {
                ThreadUtil.postOnHandler( mainHandler, () -> {
                    for( View bar : ViewUtil.getAllChildrenOfType( titleBarContainer,
                                                                          TitleToolbar.class ) ) {
                        ((TitleToolbar) bar).setTitle( title );
                    }
                } );
            }
        }
    }

    /**
     * Same pattern as setPageTitle: store the background only when it changed, then apply it to
     * every TitleToolbar under the container on the main thread.
     */
    public void setTopBarBackground(Drawable background, ViewGroup titleBarContainer) {
        PageProperties properties = page.getPageProperties();
        if( properties != null && ObjectUtils.notEqual( properties.getTopBarBackground(), background) ) {
            properties.setTopBarBackground( background );

            if( titleBarContainer != null ) {
                ThreadUtil.postOnHandler( mainHandler, () -> {
                    for (View bar : ViewUtil.getAllChildrenOfType( titleBarContainer, TitleToolbar.class ) ) {
                        bar.setBackground( background );
                    }
                } );
            }
        }
    }

    /**
     * Only records the color; unlike the title and background nothing is pushed to views here and
     * no equality check is made.
     */
    public void setStatusBarColor( int color ) {
        PageProperties properties = page.getPageProperties();
        if( properties != null ) {
            properties.setStatusBarColor( color );
        }
    }

    /**
     * Precondition: while resumed, index must be within the child list. Example with three
     * children, current 0 and setCurrentPage(2) while resumed: children 0 and 1 get onPause, child
     * 2 gets onResume.
     */
    public void setCurrentPage( int index ) {
        PageInfo pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.hasChildPages() && pageInfo.getCurrentPage() != index ) {
            pageInfo.setCurrentPage( index );

            // When paused only the index is stored; the next onResume resumes that child.
            if( !isPaused ) {
                List<Page<?>> childPages = pageInfo.getChildPages();
                for( int i = 0; i < childPages.size(); i++ ) {

                    if( i != index ) {
                        childPages.get( i ).onPause();
                    }
                }

                childPages.get( index ).onResume();
            }
        }

    }

    /**
     * True only when a view model exists and its onBackPressed returns true; no info or no view
     * model gives false.
     */
    public boolean onBackPressed( ) {
        PageInfo pageInfo = page.getPageInfo();
        return pageInfo != null && pageInfo.getVm() != null && pageInfo.getVm().onBackPressed();

    }

    /**
     * Order: view model first, then the selected child or the inner PageElement views, then
     * window-level elements for a root page.
     */
    public void onResume()
    {
        isPaused = false;

        PageInfo<?> pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.getVm() != null ) {
            pageInfo.getVm().onResume();
        }

        if( pageInfo != null && pageInfo.hasChildPages() ) {
            int index = pageInfo.getCurrentPage();
            List<Page<?>> childPages = pageInfo.getChildPages();

            // currentPage starts at -1, so no child resumes until an index has been chosen; an
            // out-of-range index is skipped silently.
            if( index >= 0 && index < childPages.size() ) {
                childPages.get( index ).onResume();
            }
        } else {
            // The page itself is a PageElement and may be among the results, so the e != pageView
            // check stops it re-entering its own onResume.
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView, PageElement.class );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onResume();
                }
            }
        }

        // A root page also reaches PageElement views elsewhere in the window, passing its own
        // layout as an extra argument to the search.
        if( pageInfo != null && pageInfo.isRoot() ) {
            ViewGroup pageLayout =
                    pageView instanceof ViewGroup ? (ViewGroup) pageView : null;
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView.getRootView(),
                                                  PageElement.class, pageLayout );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onResume();
                }
            }
        }
    }

    /**
     * Unlike onResume, every child page is paused, not just the current one.
     */
    public void onPause()
    {
        isPaused = true;
        PageInfo<?> pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.getVm() != null ) {
            pageInfo.getVm().onPause();
        }

        if( pageInfo != null && pageInfo.hasChildPages() ) {
            List<Page<?>> childPages = pageInfo.getChildPages();;

            for( Page<?> p : childPages ) {
                p.onPause();
            }
        } else {
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView, PageElement.class );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onPause();
                }
            }
        }

        if( pageInfo != null && pageInfo.isRoot() ) {
            ViewGroup pageLayout = pageView instanceof ViewGroup ? (ViewGroup) pageView : null;
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView.getRootView(),
                                                  PageElement.class, pageLayout );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onPause();
                }
            }
        }
    }

    /**
     * Notifies the view model, child pages or inner elements and window elements, then flushes
     * bindings, and only then lets PageInfo detach its callback.
     */
    public void onPreFinish()
    {

        PageInfo<?> pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.getVm() != null ) {
            pageInfo.getVm().onPreFinish();
        }

        if( pageInfo != null && pageInfo.hasChildPages() ) {
            List<Page<?>> childPages = pageInfo.getChildPages();;

            for( Page<?> p : childPages ) {
                p.onPreFinish();
            }
        } else {
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView, PageElement.class );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onPreFinish();
                }
            }
        }

        if( pageInfo != null && pageInfo.isRoot() ) {
            ViewGroup pageLayout = pageView instanceof ViewGroup ? (ViewGroup) pageView : null;
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView.getRootView(),
                                                  PageElement.class, pageLayout );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onPreFinish();
                }
            }
        }

        // Pending bindings are executed synchronously here and the flag cleared, so the view
        // reflects the final state without waiting on the posted flush in PageInfo.
        if( pageInfo != null && pageInfo.getBinding() != null &&
                pageInfo.getBinding().hasPendingBindings() ) {
            pageInfo.getBinding().executePendingBindings();
            if( pageInfo.getVm() != null ) {
                pageInfo.getVm().needExecuteBindings.set( false );
            }
        }

        // Must come last: it removes the needExecuteBindings callback that earlier steps may still
        // rely on.
        if( pageInfo != null ) { pageInfo.onPreFinish(); }
    }

    /**
     * Same fan-out as onPreFinish; the final pageInfo.onFinish drops the view model, parent and
     * child list, so it has to run after all notifications.
     */
    public void onFinish()
    {
        PageInfo<?> pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.getVm() != null ) {
            pageInfo.getVm().onFinish();
        }

        if( pageInfo != null && pageInfo.hasChildPages() ) {
            List<Page<?>> childPages = pageInfo.getChildPages();;

            for( Page<?> p : childPages ) {
                p.onFinish();
            }
        } else {
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView, PageElement.class );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onFinish();
                }
            }
        }

        if( pageInfo != null && pageInfo.isRoot() ) {
            ViewGroup pageLayout = pageView instanceof ViewGroup ? (ViewGroup) pageView : null;
            Collection<View> allChildren = ViewUtil
                    .getAllChildrenOfType( pageView.getRootView(),
                                                  PageElement.class, pageLayout );

            for( View e : allChildren ) {
                if( e != pageView ) {
                    ((PageElement) e).onFinish();
                }
            }
        }

        if( pageInfo != null ) { pageInfo.onFinish(); }
    }

    /**
     * Marks the page paused and passes the result to the view model and to every child page
     * regardless of the current index; PageElement views are not notified.
     */
    public void onResult( int requestCode, int resultCode, Intent data ) {

        isPaused = true;

        PageInfo<?> pageInfo = page.getPageInfo();

        if( pageInfo != null && pageInfo.getVm() != null ) {
            pageInfo.getVm().onResult( requestCode, resultCode, data );
        }

        if( pageInfo != null && pageInfo.hasChildPages() ) {
            List<Page<?>> childPages = pageInfo.getChildPages();;

            for( Page<?> p : childPages ) {
                p.onResult( requestCode, resultCode, data );
            }
        }
    }

    public boolean isPaused() {
        return isPaused;
    }
}
