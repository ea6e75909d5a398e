package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;

import t8.a_2;

public final class ThreadLocalRandomProvider extends a_2 {

    @Override
    public Random c() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        // Throws if current() returned null.
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
