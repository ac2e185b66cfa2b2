/*
 * Abstract unit of work run by execute, with a public finished flag.
 */
package unnamed;

public abstract class RemoteCall {

	public boolean finished = false;

	public abstract void execute() throws Exception;

}
