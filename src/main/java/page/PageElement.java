/*
 * Lifecycle hooks PageHelper fans out: resume, pause, pre-finish, then finish.
 */
package page;

public interface PageElement {

    void onResume();
    void onPause();
    void onPreFinish();
    void onFinish();
}
