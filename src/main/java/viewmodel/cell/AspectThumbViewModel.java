/*
 * Holds the observable display state for a cell that shows a thumbnail at a given aspect ratio:
 * the image, a loading flag, a border color with a width for each side, a background color, and
 * padding for each side. The protected helpers set paired sides together, so a subclass can apply
 * one symmetric value in a single call. The defaults are a ratio of 1, transparent colors and zero
 * widths.
 */
package viewmodel.cell;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableFloat;
import android.databinding.ObservableInt;
import android.graphics.Bitmap;
import android.graphics.Color;

public abstract class AspectThumbViewModel extends BaseCellViewModel
{
	/**
	 * Starts at 1, a square, until a subclass sets a real ratio.
	 */
	public final ObservableFloat aspectRatio = new ObservableFloat( 1f );
	public final ObservableField< Bitmap > thumbImage = new ObservableField<>();
	public final ObservableBoolean isLoading = new ObservableBoolean();
	public final ObservableInt borderColor = new ObservableInt( Color.TRANSPARENT );
	public final ObservableInt borderWidthLeft = new ObservableInt( 0 );
	public final ObservableInt borderWidthTop = new ObservableInt( 0 );
	public final ObservableInt borderWidthRight = new ObservableInt( 0 );
	public final ObservableInt borderWidthBottom = new ObservableInt( 0 );
	public final ObservableInt backgroundColor = new ObservableInt( Color.TRANSPARENT );
	public final ObservableInt thumbPaddingLeft = new ObservableInt( 0 );
	public final ObservableInt thumbPaddingTop = new ObservableInt( 0 );
	public final ObservableInt thumbPaddingRight = new ObservableInt( 0 );
	public final ObservableInt thumbPaddingBottom = new ObservableInt( 0 );

	/**
	 * Sets only top and bottom; left and right keep their current values.
	 */
	protected void setVerticalBorderWidth( int width )
	{
		borderWidthTop.set( width );
		borderWidthBottom.set( width );
	}

	protected void setHorizontalBorderWidth( int width )
	{
		borderWidthLeft.set( width );
		borderWidthRight.set( width );
	}

	/**
	 * Example: setBorderWidth( 4 ) sets all four sides to 4, and each of the four observables
	 * notifies on its own.
	 */
	protected void setBorderWidth( int width )
	{
		setVerticalBorderWidth( width );
		setHorizontalBorderWidth( width );
	}

	protected void setVerticalThumbPadding( int width )
	{
		thumbPaddingTop.set( width );
		thumbPaddingBottom.set( width );
	}

	protected void setHorizontalThumbPadding( int width )
	{
		thumbPaddingLeft.set( width );
		thumbPaddingRight.set( width );
	}

	/**
	 * Uses the same vertical-then-horizontal order as setBorderWidth, so all four padding sides
	 * get the one value.
	 */
	protected void setThumbPadding( int width )
	{
		setVerticalThumbPadding( width );
		setHorizontalThumbPadding( width );
	}
}
