package view.filter;

import android.util.Log;
import android.widget.Filter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Special-purpose filter which allows a custom delay to be set
 * and specified, by installing a proxy for the inner Delayer interface of
 * {@link Filter}
 */
public abstract class DelayFilter extends Filter {
    /** Log tag */
    private static final String TAG = "DelayFilter";

    /** Last defined delay. Here to ensure it's persistent even if the delayer is overwritten */
    private int mDelay;



    /* ***********************************************************************
     * Constructor
     * **********************************************************************/

    /**
     * Constructor.
     */
    public DelayFilter() {
        // Starts with a zero delay until setDelay is called.
        this(0);
    }

    /**
     * Constructor with initial delay
     *
     * @param delay     Delay, in millis
     */
    public DelayFilter(int delay) {
        super();
        mDelay = delay;
        // Runs inside the constructor, so an override executes before any subclass field
        // initializers have run.
        doReflectionHacks();
    }

    /**
     * Perform the reflection hacks to override the delay of the {@link Filter} class
     */
    protected void doReflectionHacks() {
        Class<?> delayerInterfaceClass = null;

        // Find the delayer interface
        for(Class<?> nestedClass : Filter.class.getDeclaredClasses()) {
            // Matched by simple name only, and the first nested class with that name is used.
            if (!nestedClass.getSimpleName().equals("Delayer")) {
                continue;
            }

            // Bingo!
            delayerInterfaceClass = nestedClass;
            break;
        }

        // Now try to set the delayer
        if (delayerInterfaceClass != null) {
            // Any reflection failure is logged and swallowed, so construction still succeeds and
            // Filter keeps its own delay.
            try {
                // Find the setter
                Method setterInFilter = Filter.class.getMethod("setDelayer", delayerInterfaceClass);
                if (setterInFilter != null) {
                    // Success. Override the delayer
                    setterInFilter.invoke(this, createDelayer(delayerInterfaceClass));
                }
                else {
                    Log.e(TAG, "No delayer setter in Filter. Check API!");
                }
            }
            catch (Exception e) {
                Log.e(TAG, "Exception performing reflection hacks.", e);
                e.printStackTrace();
            }
        }
        else {
            // Without the interface, mDelay is still stored but Filter never consults it.
            Log.e(TAG, "No delayer interface in Filter. Check API!");
        }
    }



    /* ***********************************************************************
     * Public Methods
     * **********************************************************************/

    /**
     * Retrieve the filter delay
     *
     * @return
     */
    public int getDelay() {
        return mDelay;
    }

    /**
     * Override the default filter delay
     *
     * @param delay
     */
    public void setDelay(int delay) {
        // Takes effect from the next posting, with no reinstall of the delayer.
        mDelay = delay;
    }



    /* ***********************************************************************
     * Protected Methods
     * **********************************************************************/

    /**
     * Create the proxied delayer impl. As it's only one method, light reflection will do.
     *
     * @param delayerInterface  Interface class for the delayer
     * @return
     */
    protected Object createDelayer(Class<?> delayerInterface) {
        // Create the invocation handler
        final InvocationHandler invocationHandler = new DelayerProxy();

        // Proxy away!
        Object result = Proxy.newProxyInstance(DelayerProxy.class.getClassLoader(),
            new Class[]{delayerInterface}, invocationHandler);

        return result;
    }



    /* ***********************************************************************
     * Protected Classes
     * **********************************************************************/

    /**
     * Proxied implementation of Filter#Delayer
     */
    private class DelayerProxy implements InvocationHandler {

        /**
         * Proxy away the call to Delayer#getPostingDelay,
         * and just return our delay.
         *
         * @param proxy     Proxied instance
         * @param method    Method instance
         * @param args      Invocation args
         * @return
         * @throws Throwable
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only getPostingDelay is answered here. mDelay is read on every call, so setDelay
                // affects later postings without reinstalling the proxy.
                return (method.getName().equals("getPostingDelay"))
                    ? Long.valueOf(mDelay)
                    : method.invoke(proxy, args);
            }
            catch (InvocationTargetException ite) {
                // Rethrows what the target method threw rather than the reflective wrapper.
                throw ite.getTargetException();
            }
            catch (Exception exc) {
                throw new RuntimeException("unexpected invocation exception: " + exc.getMessage());
            }
        }
    }

}
