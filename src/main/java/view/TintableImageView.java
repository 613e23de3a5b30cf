/*
 * An ImageView whose color filter is rebuilt from a stored color and PorterDuff mode (SRC_ATOP
 * unless changed). The color comes from a resource id or a raw int. Each setter stores its part,
 * then applies the color and mode together, or clears the filter when either is missing.
 */
package view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

public class TintableImageView extends android.widget.ImageView
{

	private PorterDuff.Mode colorFilterMode = PorterDuff.Mode.SRC_ATOP;
	/**
	 * Null means no tint color; a resource id of 0 sets it back to null.
	 */
	private Integer colorFilterColor;
	private int colorFilterColorRes;

	public TintableImageView(Context context)
	{
		super(context);
	}

	public TintableImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TintableImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setColorFilterColorRes(int colorFilterColorRes)
	{
		if (this.colorFilterColorRes != colorFilterColorRes)
		{
			this.colorFilterColorRes = colorFilterColorRes;
			// Resource id 0 clears the tint; any other id is looked up as a color.
			this.colorFilterColor = colorFilterColorRes != 0 ? getContext().getResources().getColor(colorFilterColorRes) :
															   null;

			if (colorFilterMode != null && colorFilterColor != null)
			{
				super.setColorFilter(colorFilterColor, colorFilterMode);
			}
			else
			{
				super.setColorFilter(null);
			}
		}
	}

	public void setColorFilterMode(PorterDuff.Mode colorFilterMode)
	{
		if (this.colorFilterMode != colorFilterMode)
		{
			this.colorFilterMode = colorFilterMode;

			if (colorFilterMode != null && colorFilterColor != null)
			{
				super.setColorFilter(colorFilterColor, colorFilterMode);
			}
			else
			{
				super.setColorFilter(null);
			}
		}
	}

	/**
	 * Stores a raw color and forgets any resource id, so a later setColorFilterColorRes with the
	 * same id as before is applied again. With a null mode the filter is left as it is.
	 */
	public void setColorFilterWtf(int colorFilterColor)
	{
		this.colorFilterColor = colorFilterColor;
		this.colorFilterColorRes = 0;

		if (colorFilterMode != null && this.colorFilterColor != null)
		{
			super.setColorFilter(colorFilterColor, colorFilterMode);
		}
	}

	/**
	 * Sets color and mode together; a null mode clears the filter.
	 */
	public void setColorFilterWtf(int colorFilterColor, PorterDuff.Mode colorFilterMode)
	{
		this.colorFilterMode = colorFilterMode;
		this.colorFilterColor = colorFilterColor;
		this.colorFilterColorRes = 0;

		if (colorFilterMode != null && this.colorFilterColor != null)
		{
			super.setColorFilter(this.colorFilterColor, colorFilterMode);
		}
		else
		{
			super.setColorFilter(null);
		}
	}
}
