/*
 * Builds a preview grid of inflated cells inside nested LinearLayouts, with the outer layout
 * running along the primary orientation and each row running across it.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class TableUtil
{
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    /**
     * Each row holds length copies of layoutId. A layoutId of 0 returns an empty container.
     */
    public static View createLayoutToolsSample(Context context, int layoutId, int primaryOrientation, int length)
    {
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout ret = new LinearLayout(context);
        ret.setOrientation(primaryOrientation);

        if(layoutId != 0)
        {
            int rowCount = 15;
            // The loop creates rowCount × length rows, so length 3 gives 45 rows of 3 cells each.
            int entryCount = rowCount * length;
            for(int i = 0; i < entryCount; i++)
            {
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(primaryOrientation == VERTICAL ? HORIZONTAL : VERTICAL);
                for(int k = 0; k < length; ++k)
                {
                    View cell = inflater.inflate(layoutId, row, false);

                    // Starts from the inflated layout's own size (inflating against row supplies
                    // its layout params); then weight 1 with zero size along the row's axis splits
                    // that axis equally among the cells.
                    LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cell.getLayoutParams().width, cell.getLayoutParams().height);
                    cellParams.weight = 1;
                    if(row.getOrientation() == HORIZONTAL)
                        cellParams.width = 0;
                    else
                        cellParams.height = 0;

                    row.addView(cell, cellParams);
                }

                // Rows fill the cross axis and wrap their content along the primary axis.
                ret.addView(row, row.getOrientation() == HORIZONTAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT,
                        row.getOrientation() == VERTICAL ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }

        return ret;
    }
}
