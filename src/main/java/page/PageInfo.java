package page;

import activity.PageActivity;

import android.databinding.DataBindingUtil;
import android.databinding.Observable;
import android.databinding.ViewDataBinding;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import annotation.MvvmPage;

import application.Dumbstruck;

import java.util.List;

import viewmodel.PageViewModel;

/**
 * Wrapper of page view, providing view, bindings and view model.
 */
public class PageInfo< T extends PageViewModel >
{
    /**
     * Binding variable id from the annotation, 0 without one; setBinding, setVmFromParent and
     * createViewModel assign the view model only when it is above zero.
     */
    private int bindingResource;
    /**
     * Fixed at construction; when true the view model is borrowed from the parent page instead of
     * created.
     */
    private boolean useParentVm;

    ViewDataBinding binding;
    ViewDataBinding topBarBinding;
    ViewDataBinding bottomBarBinding;

    private final Class< T > viewModelClass;
    /**
     * -1 means no child page selected yet.
     */
    private int currentPage = -1;
    private List<Page<?>> childPages;
    private Page<?> parent;

    T vm;

    /**
     * Fires on any change of needExecuteBindings but acts only when it turned true, flushing the
     * main, top-bar and bottom-bar bindings on a handler.
     */
    private Observable.OnPropertyChangedCallback onNeedExecuteBindingsChanged = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged( Observable sender, int propertyId )
        {
            if( sender == vm.needExecuteBindings && vm.needExecuteBindings.get() ) {
                Dumbstruck.runOnHandler( () -> {

                      // onFinish may have cleared vm before the posted runnable runs, so it bails
                      // out then.
                      if( vm == null ) {
                          return;
                      }

                      if( binding != null && binding.hasPendingBindings() ) {
                          binding.executePendingBindings();
                      }

                    if( topBarBinding != null && topBarBinding.hasPendingBindings() ) {
                        topBarBinding.executePendingBindings();
                    }

                    if( bottomBarBinding != null && bottomBarBinding.hasPendingBindings() ) {
                        bottomBarBinding.executePendingBindings();
                    }

                    // Resetting the flag fires this callback again, but get() is then false, so no
                    // loop follows.
                    vm.needExecuteBindings.set( false );
                });
            }
        }
    };

    /**
     * Order matters: bindingResource and viewModelClass must be set before createViewModel; with
     * useParentVm, setBinding runs while parent is still null so its setVmFromParent does nothing,
     * and setParent then borrows the parent's view model once binding is in place.
     */
    private PageInfo( Page<T> page, ViewDataBinding binding, Page<?> parent, List<Page<?>> childPages ) {

        // Read first: without an MvvmPage annotation pageAnno is null, and bindingResource stays
        // 0.
        MvvmPage pageAnno = getPageAnnotation( page );
        bindingResource = pageAnno != null ? pageAnno.bindingResource() : 0;
        viewModelClass = getViewModelClass( pageAnno );

        // Read once here; later changes to the page properties do not switch modes.
        useParentVm = page != null && page.getPageProperties() != null && page.getPageProperties().isUseParentVm();

        if( !useParentVm ) {
            vm = createViewModel( page );
            // Only an owned view model gets the flush callback; a borrowed one is not subscribed.
            addExecuteBindingsCallback();
        }

        setBinding( binding );
        setParent( parent );
        setChildPages( childPages );
    }

    public PageInfo( Page<T> page ) {
        this( page, null, null, null );
    }

    public PageInfo( Page<T> page, ViewDataBinding binding ) {
        this( page, binding, null, null );
    }

    public PageInfo( Page<T> page, ViewDataBinding binding, Page<?> parent ) {
        this( page, binding, parent, null );
    }

    public PageInfo( Page<T> page, ViewDataBinding binding, List<Page<?>> childPages ) {
        this( page, binding, null, childPages );
    }

    /**
     * A new parent re-reads its view model in borrow mode; passing the same parent is a no-op.
     */
    public void setParent( Page<?> p ) {
        if( parent != p ) {
            parent = p;

            if( useParentVm ) {
                setVmFromParent();
            }
        }
    }

    /**
     * In owning mode the view model is assigned to the new binding, and a flush already pending is
     * re-announced so the callback flushes the new binding too.
     */
    public void setBinding( ViewDataBinding b ) {
        if( binding != b ) {
            binding = b;

            if( useParentVm ) {
                setVmFromParent();
            } else if( b != null && vm != null && bindingResource > 0 ) {
                b.setVariable( bindingResource, vm );

                if( vm.needExecuteBindings.get() ) {
                    vm.needExecuteBindings.notifyChange();
                }
            }
        }
    }

    /**
     * Clears the variable so the old binding no longer refers to the view model, then drops the
     * binding.
     */
    public void unsetBinding() {

        if( bindingResource != 0 && binding != null ) {
            binding.setVariable( bindingResource, null );
        }
        binding = null;
    }

    /**
     * Stores the caller's list itself; PageHelper later iterates this same list.
     */
    public void setChildPages( List<Page< ?>>childPages ) {
        if( this.childPages != childPages ) {
            this.childPages = childPages;
        }
    }

    private void addExecuteBindingsCallback() {
        if( vm != null ) {
            vm.needExecuteBindings.addOnPropertyChangedCallback( onNeedExecuteBindingsChanged );
        }
    }

    /**
     * Needs borrow mode, a parent, a binding and a binding variable id above zero; any exception
     * is logged and not rethrown.
     */
    @SuppressWarnings("unchecked")
    private void setVmFromParent() {
        if( useParentVm && parent != null && binding != null && bindingResource > 0 ) {
            try {
                vm = (T) parent.getVm();
                binding.setVariable( bindingResource, vm );
            } catch( Exception e ) {
                Log.e( PageInfo.class.getSimpleName(),
                       "Cannot set view model from parent", e );
            }

        }
    }

    private MvvmPage getPageAnnotation( Page page ) {

        MvvmPage annotation = page.getClass().getAnnotation( MvvmPage.class );

        return annotation;
    }

    /**
     * Returns null without an annotation, and then createViewModel makes nothing and vm stays
     * null.
     */
    private Class<T> getViewModelClass( MvvmPage pageAnno ) {

        Class<T> viewModelClazz = null;

        if( pageAnno == null ) {
            Log.e( PageInfo.class.getSimpleName(),
                   "In order to generate page info, the page class must contain a valid MvvmPage annotation." );
        } else {

            try {
                @SuppressWarnings("unchecked")
                Class<T> clazz = (Class< T >) pageAnno.value();

                viewModelClazz = clazz;

            } catch( Exception e ) {
                Log.e( PageInfo.class.getSimpleName(),
                       "The PageViewModel class configured with the page MvvmPage annotation does not "
                       + "match the specified page view model generic type", e );
            }
        }

        return viewModelClazz;
    }

    /**
     * newInstance needs an accessible no-argument constructor; the context passed to initialize is
     * the PageActivity if the page has one, otherwise null, and any failure is logged and gives
     * null.
     */
    private T createViewModel( Page<T> page ) {

        T viewModel = null;

        if( viewModelClass != null ) {

            PageActivity context = null;

            try {
                if( page.getContext() != null &&
                        page.getContext() instanceof PageActivity) {
                    context = (PageActivity) page.getContext();
                }

                viewModel = viewModelClass.newInstance();
                viewModel.initialize( context );

                // Called only from the constructor, where the binding field is still unset, so the
                // variable is actually assigned later by setBinding.
                if( viewModel != null && binding != null && bindingResource > 0 ) {
                    binding.setVariable( bindingResource, viewModel );
                }

            } catch( Exception e ) {
                Log.e( PageInfo.class.getSimpleName(), "Could not create view model class.", e );
                viewModel = null;
            }
        }

        return viewModel;
    }

    /**
     * Each call replaces the previous top-bar binding; the root view is returned for the caller to
     * place when attachToParent is false.
     */
    public View createBindedTopBar( LayoutInflater inflater, int layoutId, ViewGroup parent,
                                   boolean attachToParent )
    {
       topBarBinding = createBindedView( inflater, layoutId, parent, attachToParent );
       return topBarBinding.getRoot();
    }

    public View createBindedBottomBar( LayoutInflater inflater, int layoutId, ViewGroup parent,
                                      boolean attachToParent )
    {
        bottomBarBinding = createBindedView( inflater, layoutId, parent, attachToParent );
        return bottomBarBinding.getRoot();
    }

    /**
     * Assigns the current vm, so a bar inflated while vm is null holds null until the variable is
     * set again.
     */
    private ViewDataBinding createBindedView(LayoutInflater inflater, int layoutId,
                                             ViewGroup parent, boolean attachToParent )
    {
        ViewDataBinding binding = DataBindingUtil.inflate( inflater, layoutId, parent, attachToParent );
        binding.setVariable( bindingResource, vm );

        return binding;
    }

    /**
     * Detaches the flush callback; PageHelper runs its own final flush just before this.
     */
    public void onPreFinish(  ) {
        if( vm != null ) {
            vm.needExecuteBindings.removeOnPropertyChangedCallback( onNeedExecuteBindingsChanged );
        }
    }

    /**
     * setParent(null) also makes setVmFromParent a no-op; the binding is kept and is cleared only
     * by unsetBinding.
     */
    public void onFinish() {
        vm = null;
        setParent( null );
        setChildPages( null );
    }

    /**
     * An empty list counts as no children, so PageHelper then falls back to the PageElement views
     * inside the page.
     */
    public boolean hasChildPages() {
        return childPages != null && childPages.size() > 0;
    }

    public List<Page<?>> getChildPages() {
        return childPages;
    }

    public T getVm() {
        return vm;
    }

    public ViewDataBinding getBinding() {
        return binding;
    }

    /**
     * A page with no parent is root; PageHelper uses this to also reach window-level PageElement
     * views.
     */
    public boolean isRoot() {
        return parent == null;
    }

    public Page<?> getParent() {
        return parent;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage( int currentPage ) {
        this.currentPage = currentPage;
    }

    public ViewDataBinding getTopBarBinding() {
        return topBarBinding;
    }

    public ViewDataBinding getBottomBarBinding() {
        return bottomBarBinding;
    }
}
