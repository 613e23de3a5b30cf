/*
 * Contract a page view meets so PageHelper and PageInfo can drive it: it exposes its content view,
 * PageInfo and PageProperties, and receives lifecycle callbacks, back presses and activity
 * results.
 */
package page;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import binding.ViewModelBinded;

import viewmodel.PageViewModel;

public interface Page<T extends PageViewModel> extends ViewModelBinded< T >, PageElement
{
    View getContentView();
    PageInfo<T> getPageInfo();
    PageProperties getPageProperties();
    PageInfo<T> updateInfo( Page<?> c );
    Context getContext();
    boolean onBackPressed();
    void onResult( int requestCode, int resultCode, Intent data );
    boolean isPaused();
}
