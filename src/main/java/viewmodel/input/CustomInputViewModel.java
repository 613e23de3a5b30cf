/*
 * Contract for view models that supply a listener for custom input.
 */
package viewmodel.input;

import view.input.CustomInputListener;

public interface CustomInputViewModel {
    CustomInputListener getCustomInputListener();
}
