/*
 * Clickable span whose look (fake bold or italic, size, colour, underline) and click action are
 * set through the nested Builder, the only way to construct it since both constructors are
 * private. The span holds either an OnClickListener or a Runnable: every constructor and setter
 * that stores one nulls the other, so onClick runs at most one of them.
 */
package span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

public class StyleableClickableSpan extends ClickableSpan {

  private int typefaceStyle = Typeface.NORMAL;

  private float textSize;

  private Integer textColor;

  private View.OnClickListener onClick;

  private Runnable onClickRunnable;

  /**
   * Set on the paint on every draw, so false actively removes an underline.
   */
  private boolean underlined;


  private StyleableClickableSpan(View.OnClickListener onClick, int typefaceStyle, Integer textColor, float textSize,
      boolean underlined) {
    this.typefaceStyle = typefaceStyle;
    this.textSize = textSize;
    this.textColor = textColor;
    this.onClick = onClick;
    this.onClickRunnable = null;
    this.underlined = underlined;
  }

  private StyleableClickableSpan(Runnable onClickRunnable, int typefaceStyle, Integer textColor, float textSize,
      boolean underlined) {
    this.typefaceStyle = typefaceStyle;
    this.textSize = textSize;
    this.textColor = textColor;
    this.onClickRunnable = onClickRunnable;
    this.onClick = null;
    this.underlined = underlined;
  }


  public int getTypefaceStyle() {
    return typefaceStyle;
  }

  public void setTypefaceStyle(int typefaceStyle) {
    this.typefaceStyle = typefaceStyle;
  }

  public float getTextSize() {
    return textSize;
  }

  public void setTextSize(float textSize) {
    this.textSize = textSize;
  }

  public Integer getTextColor() {
    return textColor;
  }

  public void setTextColor(Integer textColor) {
    this.textColor = textColor;
  }

  public void setOnClick(View.OnClickListener onClick) {
    this.onClick = onClick;
    onClickRunnable = null;
  }

  public void setOnClick(Runnable onClickRunnable) {
    this.onClickRunnable = onClickRunnable;
    this.onClick = null;
  }

  @Override
  public void onClick(View widget) {
    // Logs every click at debug level, even when no action is set.
    Log.d(getClass().getSimpleName(), "onClick   onClick=" + onClick + "   onClickRunnable=" + onClickRunnable);
    if (onClick != null) {
      onClick.onClick(widget);
    }
    if (onClickRunnable != null) {
      onClickRunnable.run();
    }
  }

  /**
   * super is not called, so no link colour or default underline is applied. Styles are faked on
   * the paint rather than by setting a typeface; BOLD_ITALIC has both bits set and gets both
   * effects.
   */
  @Override
  public void updateDrawState(TextPaint tp) {
    if ((typefaceStyle & Typeface.BOLD) != 0) {
      tp.setFakeBoldText(true);
    }

    if ((typefaceStyle & Typeface.ITALIC) != 0) {
      tp.setTextSkewX(-0.25f);
    }

    // Zero, the default, keeps the paint's size.
    if (getTextSize() > 0) {
      tp.setTextSize(getTextSize());
    }

    if (getTextColor() != null) {
      tp.setColor(textColor);
    }

    tp.setUnderlineText(underlined);
  }


  /**
   * Collects settings before creating a span; create can be called again, giving separate spans
   * with the same settings.
   */
  public static class Builder {

    private int typefaceStyle = Typeface.NORMAL;

    private float textSize;

    private Integer textColor;

    private boolean underlined;

    private View.OnClickListener onClick;

    private Runnable onClickRunnable;


    private Builder() {
    }

    public static Builder instance() {
      return new Builder();
    }

    /**
     * A set listener wins; otherwise the Runnable constructor is used, even with a null Runnable,
     * giving a span whose click only logs.
     */
    public StyleableClickableSpan create() {
      return onClick != null
          ? new StyleableClickableSpan(onClick, typefaceStyle, textColor, textSize, underlined)
          : new StyleableClickableSpan(onClickRunnable, typefaceStyle, textColor, textSize, underlined);
    }


    public Builder setTypefaceStyle(int typefaceStyle) {
      this.typefaceStyle = typefaceStyle;
      return this;
    }

    public Builder setTextSize(float textSize) {
      this.textSize = textSize;
      return this;
    }

    public Builder setTextColor(Integer textColor) {
      this.textColor = textColor;
      return this;
    }

    public Builder setUnderlined(boolean underlined) {
      this.underlined = underlined;
      return this;
    }

    public Builder setOnClick(View.OnClickListener onClick) {
      this.onClick = onClick;
      this.onClickRunnable = null;
      return this;
    }

    /**
     * Clears the listener, so whichever setOnClick overload is called last decides the action that
     * create uses.
     */
    public Builder setOnClick(Runnable onClickRunnable) {
      this.onClickRunnable = onClickRunnable;
      this.onClick = null;
      return this;
    }

  }
}
