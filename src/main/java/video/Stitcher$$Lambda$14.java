package video;

import lambda.Consumer;

final class Stitcher$$Lambda$14 implements Runnable {
    private final Consumer arg$1;

    private Stitcher$$Lambda$14(Consumer consumer) {
        this.arg$1 = consumer;
    }

    private static Runnable create(Consumer consumer) {
        return new Stitcher$$Lambda$14(consumer);
    }

    public static Runnable of(Consumer consumer) {
        return new Stitcher$$Lambda$14(consumer);
    }

    @Override
    public void run() {
        // The target is static, so no Stitcher instance is kept. Only the consumer is captured and
        // passed on.
        Stitcher._lambda$null$702(this.arg$1);
    }
}
