/*
 * Gives each thread a number from a shared counter on first use, starting at 0; releaseId drops
 * it, and the next call draws a new one.
 */
package com.teltevio.androidapp.services.results;

class ThreadId {
	
	private static int counter = 0;

	private static ThreadLocal<Integer> threadIds = new ThreadLocal<Integer>()
	{
		@Override
		protected Integer initialValue()
		{
			return nextId();
		}

		protected synchronized Integer nextId()
		{
			return counter++;
		}
	};

	public static int currentId()
	{
		return threadIds.get();
	}

	public static void releaseId()
	{
		threadIds.remove();
	}
}
