/*
 * Single child page bound to the elicitation view model through the MvvmPage annotation; its
 * constructors only forward their arguments to PageView.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import view.page.PageView;

import viewmodel.CreateElicitationViewModel;

@MvvmPage(CreateElicitationViewModel.class)
public class CreateElicitationChildPage
   extends PageView<CreateElicitationViewModel>
{
   public CreateElicitationChildPage(Context context)
   {
      super(context, null);
   }

   public CreateElicitationChildPage(Context context, AttributeSet attrs)
   {
      super(context, attrs, 0);
   }

   public CreateElicitationChildPage(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
   }
}
