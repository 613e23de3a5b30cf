/*
 * Work with no result; Task.run wraps it in a function that returns null.
 */
package threading;

public interface TaskAction {
    public void execute();
}
