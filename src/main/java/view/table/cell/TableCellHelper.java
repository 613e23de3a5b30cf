/*
 * Stores one Runnable per page event and runs it when the matching lifecycle method is called; the
 * three layout cells delegate all their TableCell methods here, so they behave identically.
 */
package view.table.cell;

public class TableCellHelper implements TableCell {

    /**
     * Each field is null until set; a null field makes its lifecycle call a no-op, and passing
     * null to a setter clears it.
     */
    Runnable onPagePause;
    Runnable onPageResume;
    Runnable onPagePreFinish;
    Runnable onPageFinish;

    @Override
    public void setOnPagePause(Runnable action) {
        onPagePause = action;
    }

    @Override
    public void setOnPageResume(Runnable action) {
        onPageResume = action;
    }

    @Override
    public void setOnPagePreFinish(Runnable action) {
        onPagePreFinish = action;
    }

    @Override
    public void setOnPageFinish(Runnable action) {
        onPageFinish = action;
    }

    @Override
    public void onResume() {
        if (onPageResume != null) onPageResume.run();
    }

    @Override
    public void onPause() {
        if (onPagePause != null) onPagePause.run();
    }

    @Override
    public void onPreFinish() {
        if (onPagePreFinish != null) onPagePreFinish.run();
    }

    @Override
    public void onFinish() {
        if (onPageFinish != null) onPageFinish.run();
    }
}
