/*
 * Gathers a worker's id, WorkSpec and tags, then builds WorkRequest objects from them. The
 * constructor tags the request with the worker class name. build checks the constraints, then
 * gives the builder a new id and its own copy of the spec.
 */
package work.state;

import android.os.Build;

import model.WorkSpec;

import java.util.HashSet;
import java.util.UUID;

public abstract class WorkRequestBuilder {
    public UUID id;
    public WorkSpec workSpec;
    public final HashSet tags;

    public WorkRequestBuilder(Class workerClass) {
        this.tags = new HashSet();
        this.id = UUID.randomUUID();
        this.workSpec = new WorkSpec(this.id.toString(), workerClass.getName());
        this.tags.add(workerClass.getName());
    }

    public final WorkRequest build() {
        // build works only when the concrete builder is a DefaultWorkRequestBuilder; the cast
        // throws otherwise.
        DefaultWorkRequestBuilder builder = (DefaultWorkRequestBuilder) this;
        WorkRequest request = new WorkRequest(builder);
        Constraints constraints = this.workSpec.constraints;
        // Content URI triggers count only on API 24 and higher, while the battery, charging and
        // idle flags count on any version.
        boolean hasUnsupportedConstraints = Build.VERSION.SDK_INT >= 24 && constraints.contentUriTriggers.triggers.size() > 0
                || constraints.requiresBatteryNotLow || constraints.requiresCharging || constraints.requiresDeviceIdle;
        if (this.workSpec.expedited && hasUnsupportedConstraints) {
            throw new IllegalArgumentException("Expedited jobs only support network and storage constraints");
        }
        // Each built request gets a fresh id and its own copy of the spec
        this.id = UUID.randomUUID();
        this.workSpec = new WorkSpec(this.workSpec);
        this.workSpec.id = this.id.toString();
        return request;
    }
}
