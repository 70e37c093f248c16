/*
 * Shared single Success and InProgress instances, usable as constants anywhere.
 */
package work.state;

public interface WorkStates {

    Success SUCCESS = new Success();

    InProgress IN_PROGRESS = new InProgress();
}
