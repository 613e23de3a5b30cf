/*
 * Lets a page element take one Runnable per lifecycle event: pause, resume, pre-finish and finish.
 */
package view.table.cell;

import page.PageElement;

public interface TableCell extends PageElement {

    void setOnPagePause(Runnable action);

    void setOnPageResume(Runnable action);

    void setOnPagePreFinish(Runnable action);

    void setOnPageFinish(Runnable action);
}
