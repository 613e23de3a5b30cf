/*
 * Next step of a chain: takes the prior task's result of type U and returns the T that fills the
 * next Task.
 */
package threading;

public interface TaskFunctionContinuation<T, U> {
    T execute(U param);
}
