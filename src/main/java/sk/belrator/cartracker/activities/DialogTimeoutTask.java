/*
 * One-shot Runnable that shows dialog 1 on its MainActivity the first time it runs unless cancel
 * was called before; later runs do nothing.
 */
package sk.belrator.cartracker.activities;

final class DialogTimeoutTask implements Runnable
{
	private boolean cancelled;
	final MainActivity activity;

	DialogTimeoutTask(MainActivity activity)
	{
		this.activity = activity;
		this.cancelled = false;
	}
	
	public final boolean isActive(){return !cancelled;}
	public final void cancel(){cancelled=true;}
	
	@Override
	public final void run()
	{
		if (!cancelled)
		{
			cancelled = true;
			activity.showDialog(1);
		}
	}
}
