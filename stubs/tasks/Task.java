// Stand-in for the analytics SDK's prioritised task.
package tasks;

public interface Task extends Runnable {
    int getPriority();
}
