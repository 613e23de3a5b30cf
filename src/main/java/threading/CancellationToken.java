/*
 * A read-only view of a CancellationTokenSource. Code holding the token can poll for cancellation
 * or throw on it, but cannot request it. Each call reads the source's flag under the source's
 * lock.
 */
package threading;

import java.util.concurrent.CancellationException;

public class CancellationToken {

    private final CancellationTokenSource tokenSource;

    CancellationToken(CancellationTokenSource tokenSource) {
        this.tokenSource = tokenSource;
    }

    public boolean isCancellationRequested() {
        return tokenSource.isCancellationRequested();
    }

    public void throwIfCancellationRequested() throws CancellationException {
        tokenSource.throwIfCancellationRequested();
    }

}
