/*
 * An Android AsyncTask whose background work, progress callback and post-result callback are
 * passed to the constructor rather than written in a subclass. The shorter constructors leave the
 * missing callbacks null and all chain to the three-argument one, which stores them in final
 * fields.
 */
package threading;

import android.os.AsyncTask;

import lambda.Function;

public class InlineAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    final Function<Params[], Result> backgroundFunc;
    final AsyncProgress<Progress[]> progressFunc;
    final AsyncPostResult<Result> postFunc;

    public InlineAsyncTask(Function<Params[], Result> backgroundFunc) {
        this(backgroundFunc, (AsyncProgress<Progress[]>) null, (AsyncPostResult<Result>) null);
    }

    public InlineAsyncTask(Function<Params[], Result> backgroundFunc, AsyncProgress<Progress[]> progressFunc) {
        this(backgroundFunc, progressFunc, (AsyncPostResult<Result>) null);
    }

    public InlineAsyncTask(Function<Params[], Result> backgroundFunc, AsyncPostResult<Result> postFunc) {
        this(backgroundFunc, (AsyncProgress<Progress[]>) null, postFunc);
    }

    public InlineAsyncTask(Function<Params[], Result> backgroundFunc, AsyncProgress<Progress[]> progressFunc, AsyncPostResult<Result> postFunc) {
        this.backgroundFunc = backgroundFunc;
        this.progressFunc = progressFunc;
        this.postFunc = postFunc;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onProgressUpdate(Progress... progress) {
    }

    @Override
    protected void onPostExecute(Result result) {
    }
}
