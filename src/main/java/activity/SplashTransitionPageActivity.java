/*
 * When the launching intent carries the splash-transition flag, this activity inflates the page
 * layout through data binding, places a full-size splash layout over it, and binds the page's root
 * view as the activity's page. It then animates the splash away and detaches it from its parent.
 * Without the flag, the base activity's setContentPage runs unchanged.
 */
package activity;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.evdevo.dumbstruck.R;

import page.Page;

public class SplashTransitionPageActivity<P extends Page> extends PageActivity<P> {

  @Override
  public void setContentPage(int layoutResource) {
    final boolean isSplashTransitionPage = getIntent().getBooleanExtra(
      "com.evdevo.dumbstruck.IsSplashTransitionPage",
      false
    );

    // The extra defaults to false, so intents that lack it take the base path.
    if (!isSplashTransitionPage) {
      super.setContentPage(layoutResource);
    } else {
      ViewDataBinding pageContentView = DataBindingUtil.setContentView(this, layoutResource);
      final View splashLayout = LayoutInflater.from(this).inflate(R.layout.layout_splash, null);
      final View splashLogo = splashLayout.findViewById(R.id.splashLogo);
      // The splash is added after the page content, so it draws on top of the page and fills the
      // content area.
      addContentView(splashLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));;

      try {
        // The cast to P is unchecked. If the layout root is not a Page, the exception is logged
        // below and the splash animation still runs.
        page = (P) pageContentView.getRoot();
        pageContentView.getRoot().setFitsSystemWindows(!isTranslucentStatus);
        pageContentView.getRoot().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        page.updateInfo(null);

        detectSystemUiVisibility(getWindow().getAttributes());
        page.getPageProperties().statusBarColor.addOnPropertyChangedCallback(statusBarColorChangedListener);

        createPageDecorViews();
      } catch (Exception e) {
        Log.e(getClass().getSimpleName(), "Page activity type parameter " +
          "does not have a matching page in the layout", e);
      }

      // Animate the splash overlay away, then detach it once the outer animation ends
      mainHandler.post(() -> {
        final Animation splashLogoAnim = AnimationUtils.loadAnimation(this, R.anim.anim_splash_transition);
        final Animation splashScreenAnim = AnimationUtils.loadAnimation(this, R.anim.anim_splash_outer_transition);
        // Removal is posted again, so the splash is detached in a later main-thread message rather
        // than inside the animation's end callback.
        splashScreenAnim.setAnimationListener(new util.AnimationUtils.AnimationOnEndListenerAdapter(() -> mainHandler.post(() -> {
          ViewGroup splashParent = (ViewGroup) splashLayout.getParent();
          splashParent.removeView(splashLayout);
        })));

        // Both animations start together: the logo animates on its own while the whole splash
        // layout runs the outer animation.
        splashLogo.startAnimation(splashLogoAnim);
        splashLayout.startAnimation(splashScreenAnim);
      });
    }
  }
}
