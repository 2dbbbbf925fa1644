package c.z2.s;

import c.k2.f;
import c.r0;
import c.z2.g;
import c.z2.h;
import c.z2.m;

import java.time.Duration;

import org.jetbrains.annotations.NotNull;

/**
 * Converts between java.time.Duration and the package's own duration value; both directions keep
 * seconds and nanoseconds as separate parts.
 */
public final class a_2 {

    // Combines the seconds and nanoseconds of a java.time.Duration into a single duration value
    @f
    @r0(version = "1.3")
    @m
    private static final double a(@NotNull Duration duration) {
        return g.f(h.h(duration.getSeconds()), h.g(duration.getNano()));
    }

    // Splits a duration value back into seconds and nanoseconds of a java.time.Duration
    @f
    @r0(version = "1.3")
    @m
    private static final Duration a(double d) {
        // The whole-second part is cast to long and the nanosecond part is passed as the
        // adjustment.
        Duration duration = Duration.ofSeconds((long) g.l(d), g.n(d));
        return duration;
    }
}
