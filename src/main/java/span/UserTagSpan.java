/*
 * Clickable span that, when tapped, runs a stored Runnable if one is set, and draws its text
 * without underline, recoloured only when a colour was given.
 */
package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class UserTagSpan extends ClickableSpan {

  private Integer textColor = null;

  private Runnable onClickRunnable = null;

  /**
   * null selects the Runnable constructor since an int parameter cannot take null, so textColor
   * remains null.
   */
  public UserTagSpan() {
    this(null);
  }

  public UserTagSpan(Runnable onClickRunnable) {
    this.onClickRunnable = onClickRunnable;
  }

  public UserTagSpan(int textColor) {
    this(textColor, null);
  }

  public UserTagSpan(int textColor, Runnable onClickRunnable) {
    this.textColor = textColor;
    this.onClickRunnable = onClickRunnable;
  }


  public Integer getTextColor() {
    return textColor;
  }

  public void setTextColor(Integer textColor) {
    this.textColor = textColor;
  }

  public void setOnClick(Runnable onClickRunnable) {
    this.onClickRunnable = onClickRunnable;
  }

  @Override
  public void onClick(View widget) {
    if (onClickRunnable != null) {
      onClickRunnable.run();
    }
  }

  /**
   * ClickableSpan's own drawing is skipped, so no link colour is applied; underline is always
   * turned off.
   */
  @Override
  public void updateDrawState(TextPaint tp) {
    if (getTextColor() != null) {
      tp.setColor(textColor);
    }
    tp.setUnderlineText(false);
  }
}
