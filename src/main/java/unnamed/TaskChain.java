package unnamed;

import java.io.IOException;

public final class TaskChain {
    private ItemList tasks = new ItemList();

    /**
     * Filters run in this order. The first one that sets finished stops the rest, so the main menu
     * filter runs only if none before it finished.
     */
    public TaskChain(final Object displayable) {
        addToChain(new NewVersionFilter(displayable));
        addToChain(new StartupProductFilter(displayable));
        addToChain(new UnlimitedPaymentFilter(displayable));
        addToChain(new ResumeFilter(displayable));
        addToChain(new AcceptSmsFilter());
        addToChain(new StartMainMenuFilter());
    }

    // runs the calls in order until one of them reports that it is finished
    public final void executeChain() throws Exception, IOException {
        // An empty chain runs nothing.
        for (int i = 0; i < tasks.size; i++) {
            RemoteCall task = (RemoteCall) tasks.get(i);
            task.execute();
            if (task.finished) break;
        }
        System.out.println("AFTER LOOP");
    }

    private void addToChain(RemoteCall task) {
        tasks.add(task);
    }
}
