/*
 * Defers publishing a post until the task runs; building it through of only stores references, so
 * no work happens until execute.
 */
package model.dumbstruck;

import content.ContentResult;

import threading.TaskFunction;

/**
 * Task bundling what a post needs: content, text, options and category, all forwarded unchanged to
 * Me.publishPost.
 */
final class CreatePostTask implements TaskFunction
{
    private final Me me;
    private final ContentResult result;
    /**
     * Post text, stored as given; a null passes through unchanged to publishPost.
     */
    private final String text;
    private final PostOptions options;
    private final Category category;

    private CreatePostTask(Me me, ContentResult result, String text, PostOptions options, Category category)
    {
        this.me = me;
        this.result = result;
        this.text = text;
        this.options = options;
        this.category = category;
    }

    private static TaskFunction create(Me me, ContentResult result, String text, PostOptions options, Category category)
    {
        return new CreatePostTask(me, result, text, options, category);
    }

    /**
     * Values, including null, are stored as given; whatever publishPost does with them happens
     * only when execute runs.
     */
    public static TaskFunction of(Me me, ContentResult result, String text, PostOptions options, Category category)
    {
        return create(me, result, text, options, category);
    }


    @Override
    public Object execute()
    {
        return me.publishPost(result, text, options, category);
    }
}
