package soltenia;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.TextView;

import event.Event;

import org.apache.commons.lang3.ObjectUtils;

import threading.Async;

import view.TextWatcherChangeListener;

/**
 * A word wheel that allows realtime processing of a word text field using a Wheelie that executes on a separate thread.
 * @param <T> the type of value returned by the wheelie.
 */
public class WordWheeler<T>
{
    /**
     * State indicating the WordWheeler is idle and the last wheelie session that processed the text.
     */
    public static final int STATE_IDLE = 0;

    /**
     * State indicating the WordWheeler is processing the text field text in the wordHandlerThread.
     */
    public static final int STATE_WHEELING = 1;

    /**
     * State indicating the WordWheeler has finished processing the text field text and has the result.
     */
    public static final int STATE_FINISHED = 2;

    /** The default delay for receiving events in a text field. */
    public static final int DEFAULT_DELAY = 600;

    /** Status of this wheeler. Changes are posted to listeners via mainHandler. */
    public final Status<T> status = new Status<T>(0, "", null);

    /** Triggered when the status has changed. */
    public final StatusChangedEvent statusChangedEventHandler = new StatusChangedEvent();

    /** Handles changes in the TextView's text. */
    private final TextWatcherChangeListener textWatcherChangeListener = new TextWatcherChangeListener(this::newText);

    /** Handler for the main thread. */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Handler for WordWheeler's separate thread. */
    private Handler wordHandler;

    /** The separate thread for WordWheeler. */
    private HandlerThread wordHandlerThread;

    /** The user-specified Wheelie that operates on text strings. */
    private Wheelie<T> wheelie;

    /** The currently registered text field whose text is processed by the wheelie. */
    private TextView textView;

    /** Lock guarding access to the currentText. */
    private Object textLock = new Object();

    /** The current text field text. */
    private String currentText = "";

    /** Indicates if the invalidation has been scheduled and been started. */
    private boolean isInvalidationScheduled;

    /** Indicates the object that was passed in to invalidation. */
    private Object pendingInvalidationObject;

    /** The delay to wait after text field changes before running the wheelie on the wordHandlerThread. */
    private int wheelieDelay = DEFAULT_DELAY;

    /**
     * Initializes a new instance of this class. It does not start the wordHandlerThread and does not register
     * a wheelie.
     */
    public WordWheeler()
    {
    }

    /**
     * Initializes a new instance of this class. It will start the wordHandlerThread and register
     * a wheelie.
     *
     * @param wheelie a WordWheeler action that will be executed off the main thread.
     * @param textView a TextView to track.
     */
    public WordWheeler(Wheelie<T> wheelie, TextView textView)
    {
        // The thread is started before the view is attached. newText ignores all input while
        // wordHandler is null.
        startup();
        this.wheelie = wheelie;
        if (wheelie != null)
        {
            wheelie.setWordWheeler(this);
        }
        attachTextView(textView);
    }

    /**
     * Initializes a new instance of this class. It will start the wordHandlerThread and register
     * a wheelie.
     *
     * @param wheelie a WordWheeler action that will be executed off the main thread.
     */
    public WordWheeler(Wheelie<T> wheelie)
    {
        this(wheelie, null);
    }

    /**
     * Starts this word wheeler to process text changes. If the WordWheeler was shutdown,
     * it is necessary to call startup again.
     */
    public void startup()
    {
        if (wordHandler == null)
        {
            // Quits any thread still referenced before a new one is created, so at most one
            // HandlerThread is kept.
            shutdown();
            wordHandlerThread = new HandlerThread("WordHandlerThread");
            wordHandlerThread.start();
            // The handler is bound to the new thread's looper, so every delayed wheelie and
            // invalidation check runs on that thread.
            wordHandler = new Handler(wordHandlerThread.getLooper());
        }
    }

    /**
     * Shuts down the wordHandlerThread for the WordWheeler so that the inner thread is destroyed
     * when it is no longer needed. Call startup to start this word wheeler again.
     */
    public void shutdown()
    {
        if (wordHandlerThread != null)
        {
            // wordHandler is cleared first, so newText and scheduleInvalidationCheck ignore input
            // from here on. quitSafely still runs messages that are already due.
            wordHandler = null;
            wordHandlerThread.quitSafely();
            wordHandlerThread = null;
        }
    }

    /**
     * Inner destructor that ensures that all threads have been shutdown properly. This should not
     * normally be relied upon and instead shutdown should be called in the activity's lifecycle.
     * @throws Throwable
     */
    @Override
    public void finalize() throws Throwable
    {
        try
        {
            if (wordHandlerThread != null)
            {
                Log.e(getClass().getName(), "You didn't shutdown WordWheeler!");
                wordHandler = null;
                // Unlike quitSafely, quit drops all pending messages, including delayed wheelies.
                wordHandlerThread.quit();
                wordHandlerThread = null;
            }
        }
        finally
        {
            super.finalize();
        }
    }

    /**
     * Registers a TextView with this WordWheeler.
     * @param textView the text view to register.
     */
    public void attachTextView(TextView textView)
    {
        // Attaching the same view again does nothing, so the listener is never added twice.
        if (this.textView != textView)
        {
            detachTextView();
            if (textView != null)
            {
                textView.addTextChangedListener(textWatcherChangeListener);
                this.textView = textView;
            }
        }
    }

    /**
     * Detaches the current TextView associated with this WordWheeler.
     */
    public void detachTextView()
    {
        if (textView != null)
        {
            textView.removeTextChangedListener(textWatcherChangeListener);
            textView = null;
        }
    }

    /**
     * Notifies this WordWheeler that a new text has been set on the current attached TextView.
     * @param text the text generated by the TextView.
     * Note: The event is passed to the wordHandlerThread for execution.
     */
    public void newText(String text)
    {
        newText(text, false);
    }

    /**
     * Notifies this WordWheeler that a new text has been set on the current attached TextView.
     * @param text the text generated by the TextView.
     * @param invalidated forces processing even if the text has not changed.
     * Note: The event is passed to the wordHandlerThread for execution.
     */
    public void newText(String text, boolean invalidated)
    {
        Handler h = wordHandler;
        if (h != null)
        {
            synchronized (textLock)
            {
                // Null is treated as empty text, so currentText never becomes null.
                String wheelieText = text != null ? text : "";
                currentText = wheelieText;
                // Unchanged text is skipped unless invalidated. Every accepted change posts its
                // own delayed run, and doWheelie drops runs whose text is no longer current; this
                // gives the debounce.
                if ((invalidated) || !wheelieText.equals(status.text))
                {
                    if (wheelieText.length() == 0)
                    {
                        //Nothing is in the text box, so there is nothing to process.
                        updateStatus(wheelieText, null, STATE_IDLE);
                    }
                    else
                    {
                        //Mark as wheeling and run the wheelie after the delay.
                        updateStatus(wheelieText, null, STATE_WHEELING);
                        // wheelieText is captured per post. With the 600 ms default, typing "a",
                        // "ab" and "abc" inside that window leaves only the "abc" run to call the
                        // wheelie.
                        h.postDelayed(() -> doWheelie(wheelieText), wheelieDelay);
                    }
                }
            }
        }
    }

    /**
     * Invalidates the results of the current text in the text box and requests a wheelie of the same text.
     * @param obj the object to aggregate invalidations. Pass the same argument to prevent multiple
     *            invalidate passes and only execute one wheelie on the current text box.
     */
    public void invalidate(Object obj)
    {
        // Only the latest object is kept. The scheduled check compares it with the object it was
        // scheduled for.
        pendingInvalidationObject = obj;
        scheduleInvalidationCheck(obj);
    }

    /**
     * Schedules the invalidation check to be run in a half of a second so that multiple calls to
     * invalidate are collapsed and the newText is only processed once at the most.
     */
    protected void scheduleInvalidationCheck(Object obj)
    {
        // Only one check is pending at a time. Further calls only replace
        // pendingInvalidationObject.
        if (!isInvalidationScheduled)
        {
            isInvalidationScheduled = true;
            // The handler is read once into a local, so a shutdown cannot null it between the
            // check and postDelayed.
            Handler h = wordHandler;
            if (h == null)
            {
                // Reset here so a later invalidate can schedule again once the wheeler is
                // restarted.
                isInvalidationScheduled = false;
            }
            else
            {
                synchronized (textLock)
                {
                    updateStatus(currentText, null, STATE_WHEELING);
                }
                h.postDelayed(() ->
                {
                    isInvalidationScheduled = false;
                    Object pendingObj = pendingInvalidationObject;
                    // Another object arrived during the wait, so the check is rescheduled for it
                    // and the 500 ms window starts over. Calls with A and then B run once, after
                    // B's window.
                    if (pendingObj != obj)
                    {
                        scheduleInvalidationCheck(pendingObj);
                    }
                    else
                    {
                        // A String object is processed as the text itself. Any other object
                        // reprocesses the current text.
                        String text = (pendingObj instanceof String) ? (String)pendingObj : currentText;
                        // The run is forced even though the text equals status.text. It still
                        // waits wheelieDelay, so by default an invalidation takes about 500 + 600
                        // ms.
                        newText(text, true);
                    }
                }, 500 /* half of a second */);
            }
        }
    }

    /**
     * Handles the wheelie processing for this WordWheeler.
     */
    private void doWheelie(String text)
    {
        // This local shadows the field on purpose; it holds the snapshot taken under textLock.
        final String currentText;
        final boolean textMatched;
        synchronized (textLock)
        {
            //Grab the current text. The user may have changed the text field since this was scheduled,
            //so operations should bail quickly if this is not the same as the passed in "text".
            currentText = this.currentText;
            textMatched = currentText.equals(text);

            // Empty text is settled here without calling the wheelie.
            if ((textMatched) && (currentText.length() == 0))
            {
                updateStatus("", null, STATE_IDLE);
                return;
            }
        }

        if (textMatched && (currentText.length() != 0))
        {
            // This runs outside textLock, so newText is not held up while the wheelie works. A
            // missing wheelie produces a failed result.
            WordWheelerResult<T> wwr = wheelie != null ? Async.await(wheelie.execute(currentText)) : WordWheelerResult.createFailed("No wheelie is set!");

            synchronized (textLock)
            {
                //The user may have changed the text while the wheelie was running; a stale result is dropped.
                if (currentText.equals(this.currentText))
                {
                    updateStatus(currentText, wwr, 2);
                }
            }
        }
    }

    /**
     * Updates the status of this WordWheeler.
     */
    private void updateStatus(String text, WordWheelerResult<T> result, int state)
    {
        // Listeners are notified only on a real change. The result is compared by reference; the
        // text is compared by value, with null allowed.
        if (state != status.state || result != status.result || ObjectUtils.notEqual(text, status.text))
        {
            status.text = text;
            status.result = result;
            status.state = state;
            // A copy is posted, so listeners see this state even if status changes again before
            // the main thread runs the event.
            Status<T> postStatus = new Status<>(state, text, result);
            mainHandler.post(() -> statusChangedEventHandler.trigger(this, postStatus));
        }
    }

    /** Gets the currently registered wheelie. */
    public Wheelie<T> getWheelie()
    {
        return wheelie;
    }

    /** Sets the currently registered wheelie. This method resets the current text and state of this WordWheeler. */
    public void setWheelie(Wheelie<T> wheelie)
    {
        if (this.wheelie != wheelie)
        {
            // A new wheelie always starts with the default delay, and any custom value is dropped.
            wheelieDelay = DEFAULT_DELAY;

            if (this.wheelie != null)
            {
                // The old wheelie is detached so it no longer refers to this wheeler.
                this.wheelie.setWordWheeler(null);
            }

            this.wheelie = wheelie;
            if (this.wheelie != null)
            {
                this.wheelie.setWordWheeler(this);
            }

            synchronized (textLock)
            {
                // Clearing status.text makes the newText call below treat the current text as
                // changed, so it is processed with the new wheelie.
                status.text = "";
                status.result = null;
                if (status.state != STATE_IDLE)
                {
                    status.state = STATE_IDLE;
                    // This triggers on the calling thread with the live status object, not a copy
                    // posted through mainHandler.
                    statusChangedEventHandler.trigger(this, status);
                }
                newText(currentText);
            }
        }
    }

    /** Event triggered when the status of this WordWheeler has changed. */
    public static class StatusChangedEvent extends Event<WordWheeler, Status>
    {
        /**
         * Invokes the event.
         */
        @Override
        protected void trigger(WordWheeler sender, Status status)
        {
            super.trigger(sender, status);
        }
    }

    /** Defines the current status of the text and the return value if the text has changed. */
    public static class Status<T>
    {
        /** The current state of this WordWheeler. */
        private int state;

        /** The current text of the text field. */
        private String text;

        /** The current returned value. Null represents that it does not apply. */
        private WordWheelerResult<T> result;

        /** Initializes a new status with the given state, text and result. */
        private Status(int state, String text, WordWheelerResult<T> result)
        {
            this.state = state;
            this.text = text;
            this.result = result;
        }

        /** Gets the current state of this WordWheeler. */
        public int getState()
        {
            return state;
        }

        /** Sets the current state of this WordWheeler. */
        private void setState(int state)
        {
            this.state = state;
        }

        /** Gets the result of the wheelie processing on the current text. */
        public WordWheelerResult<T> getResult()
        {
            return result;
        }

        /** Sets the result of the wheelie processing on the current text. */
        private void setResult(WordWheelerResult<T> result)
        {
            this.result = result;
        }

        /** Gets the current text of the text field. */
        public String getText()
        {
            return text;
        }

        /** Sets the current text of the text field. */
        private void setText(String text)
        {
            this.text = text;
        }
    }

    /** Gets the currently registered TextView for WordWheeler. */
    public TextView getTextView()
    {
        return textView;
    }

    /**
     * Gets the current delay in milliseconds after the text has stopped changing before the wheelie
     * is executed in the wordHandler thread. The default value is 600 milliseconds.
     */
    public int getWheelieDelay()
    {
        return wheelieDelay;
    }

    /** Sets the current delay in milliseconds before the wheelie is executed. */
    public void setWheelieDelay(int wheelieDelay)
    {
        // No range check is made. The value is passed to postDelayed as milliseconds.
        this.wheelieDelay = wheelieDelay;
    }
}
