/*
 * Multi-page view for the elicitation view model. The MvvmPage annotation names the post and
 * message layouts as its child layouts, and the constructors only forward their arguments to
 * MultiPageView.
 */
package page;

import android.content.Context;
import android.util.AttributeSet;

import annotation.MvvmPage;

import com.evdevo.dumbstruck.R;

import view.page.MultiPageView;

import viewmodel.CreateElicitationViewModel;

@MvvmPage(
   value = CreateElicitationViewModel.class,
   childLayoutIds = { R.layout.page_create_post, R.layout.page_create_message }
)
public class CreateElicitationPage
   extends MultiPageView<CreateElicitationViewModel>
{
   public CreateElicitationPage(Context context)
   {
      super(context, null);
   }

   public CreateElicitationPage(Context context, AttributeSet attrs)
   {
      super(context, attrs, 0);
   }

   public CreateElicitationPage(Context context, AttributeSet attrs, int defStyleAttr)
   {
      super(context, attrs, defStyleAttr);
   }
}
