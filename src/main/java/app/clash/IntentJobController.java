/*
 * Runs one coroutine job at a time in its own scope, with an AtomicBoolean gating start() and
 * stop() so each acts only when the other ran last. Both reset state to null, and stateAlias
 * refers to the same object.
 */
package app.clash;

import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import v6.B_2;
import v6.Z_2;
import v6.f0_2;
import v6.g0_2;
import v6.s;
import v6.u_2;

import y6.E_2;
import y6.F_2;

public final class IntentJobController implements s {

    public final s scope;

    public final Intent intent;
    public final n6.g_2 callbacks;
    public final m6.l listener;
    public final AtomicBoolean started;
    public final E_2 state;
    public final E_2 stateAlias;

    public f0_2 job;

    public IntentJobController(Intent intent,
                               m6.l callbackSource,
                               m6.l listener) {
        this.scope = u_2.a(M6.l.A(new g0_2(), B_2.a));
        this.intent = intent;
        this.callbacks = (n6.g_2) callbackSource;
        this.listener = listener;
        this.started = new AtomicBoolean(false);
        this.state = F_2.a(null);
        this.stateAlias = this.state;
    }

    public final void start() {
        // Only the first start() after construction or after a stop() wins; later calls return
        // without touching the job.
        boolean started = this.started.compareAndSet(false, true);
        if (started) {
            // Drops any earlier job and clears state before launching, so the new job begins with
            // a null state.
            Z_2 job = this.job;
            if (job != null) {
                job.d(null);
            }
            this.job = null;
            this.state.b(null);
            this.job = u_2.k(
                    this,
                    null,
                    new J1.b_2(this, null, 1),
                    3
            );
        }
    }

    public final void stop() {
        boolean stopped = this.started.compareAndSet(true, false);
        if (stopped) {
            Z_2 job = this.job;
            if (job != null) {
                job.d(null);
            }
            this.job = null;
            this.state.b(null);
        }
    }

    /**
     * Delegates to the private scope, so the job launched with this as receiver runs in that
     * context.
     */
    @Override
    public final e6.h_2 j() {
        return this.scope.j();
    }
}
