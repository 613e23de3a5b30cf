/*
 * Holds a replacement text, the character styles to apply to it and a padding size in em, with no
 * behaviour beyond getters and setters.
 */
package span;

import android.text.style.CharacterStyle;

public class SpanReplacement {

  private CharSequence text;

  private CharacterStyle[] styles;

  private float paddingSizeEm = 0;

  /**
   * Leaves text and styles null and the padding at zero.
   */
  public SpanReplacement() {
  }

  public SpanReplacement(CharSequence text, float paddingSizeEm, CharacterStyle... styles) {
    this.text   = text;
    this.styles = styles;
    this.paddingSizeEm = paddingSizeEm;
  }

  public SpanReplacement(CharSequence text, CharacterStyle... styles) {
    // Delegates with zero padding; the styles array is stored as passed, not copied.
    this(text, 0, styles);
  }


  public CharSequence getText() {
    return text;
  }

  public void setText(CharSequence text) {
    this.text = text;
  }

  public CharacterStyle[] getStyles() {
    return styles;
  }

  public void setStyles(CharacterStyle... styles) {
    this.styles = styles;
  }

  public float getPaddingSizeEm() {
    return paddingSizeEm;
  }

  public void setPaddingSizeEm(float paddingSizeEm) {
    this.paddingSizeEm = paddingSizeEm;
  }

}
