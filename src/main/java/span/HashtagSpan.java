/*
 * Clickable text span that runs an optional Runnable on click and draws its text without
 * underline, in an optional colour.
 */
package span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class HashtagSpan extends ClickableSpan {

  private Integer textColor = null;

  private Runnable onClickRunnable = null;

  /**
   * this(null) resolves to the Runnable constructor, because null cannot bind to an int; the
   * colour stays null.
   */
  public HashtagSpan() {
    this(null);
  }

  public HashtagSpan(Runnable onClickRunnable) {
    this.onClickRunnable = onClickRunnable;
  }

  public HashtagSpan(int textColor) {
    this(textColor, null);
  }

  public HashtagSpan(int textColor, Runnable onClickRunnable) {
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
   * super is not called, so the platform's link colour is not applied; with no textColor the paint
   * keeps its current colour.
   */
  @Override
  public void updateDrawState(TextPaint tp) {
    if (getTextColor() != null) {
      tp.setColor(textColor);
    }
    tp.setUnderlineText(false);
  }
}
