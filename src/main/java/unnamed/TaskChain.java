package unnamed;

import java.io.IOException;

public final class TaskChain {
    private ItemList tasks = new ItemList();

    public TaskChain(final Object displayable) {
        addToChain(new InitialCall(displayable));
        addToChain(new SecondCall(displayable));
        addToChain(new ThirdCall(displayable));
        addToChain(new FourthCall(displayable));
        addToChain(new FifthCall());
        addToChain(new FinalCall());
    }

    // runs the calls in order until one of them reports that it is finished
    public final void executeChain() throws Exception, IOException {
        for (int i = 0; i < tasks.count; i++) {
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
