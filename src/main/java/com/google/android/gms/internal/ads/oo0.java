/*
 * A provider whose a() builds one of several objects, chosen by the integer a that is fixed at
 * construction. Most branches build from whatever the wrapped provider b returns. Case 8 instead
 * returns a scheduled executor with one core thread, made by b's thread factory.
 */
package com.google.android.gms.internal.ads;

import android.content.Context;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public final class oo0 implements ai1 {
    /**
     * Selects the branch of a(): values 0 to 8 each have their own case, while 9 and any unmatched
     * value both build ht0.
     */
    public final int a;
    public final hi1 b;

    public oo0(ai1 provider, int i) {
        this.a = i;
        this.b = provider;
    }

    @Override
    public final Object a() {
        switch (this.a) {
            case 0:
                return new no0((pq0) this.b.a());
            case 1:
                su executorRef = tu.a;
                gd1.k(executorRef);
                ((ny) this.b).b();
                return new gn0(executorRef);
            case 2:
                Context context = ((ny) this.b).b();
                return new fp0(context);
            case 3:
                gd1.k(tu.a);
                gd1.k(((hp0) this.b).a.q());
                return new yn0();
            case 4:
                return new qp0((as0) this.b.a());
            case 5:
                return new vq0((as0) this.b.a());
            case 6:
                return new pr0((gb) this.b.a());
            case 7:
                return new q70((zr0) this.b.a(), tu.f);
            case 8:
                // The unconfigurable wrapper hides the pool's tuning methods from callers, while
                // the single core thread comes from the factory that b supplies.
                ScheduledExecutorService unconfigurableScheduledExecutorService = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, (ThreadFactory) this.b.a()));
                gd1.k(unconfigurableScheduledExecutorService);
                return unconfigurableScheduledExecutorService;
            case 9:
                return new ht0((it0) this.b.a());
            default:
                return new ht0((it0) this.b.a());
        }
    }

    /**
     * This constructor always selects case 7.
     */
    public oo0(ei1 provider) {
        this.a = 7;
        this.b = provider;
    }

    public oo0(ei1 provider, int i) {
        this.a = i;
        this.b = provider;
    }
}
