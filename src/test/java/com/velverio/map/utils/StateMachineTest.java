/*
 * Checks two rules of StateMachine with a three-state tree in which P is the parent of A and B.
 * First, a message a child returns false for goes on to the parent. Second, a message deferred
 * before a transition is handled in the new state ahead of anything queued after it. The test
 * thread sends 9 and waits on a latch that only P's exit releases, so the log is complete and
 * visible once await returns.
 */
package com.velverio.map.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Message;

@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

	static class Machine extends StateMachine {
		final List<String> log = new ArrayList<String>();
		final CountDownLatch done = new CountDownLatch(1);
		/**
		 * P handles what 1 and the 9 burst; A and B both handle what 2, but only A defers it and
		 * moves on.
		 */
		final State p = new Node("P", 1, true), a = new Node("A", 2, false), b = new Node("B", 2, false);

		Machine() {
			super("test");
			addState(p);
			addState(a, p);
			addState(b, p);
			setInitialState(a);
		}

		class Node extends State {
			final String name;
			final int what;
			final boolean root;

			Node(String name, int what, boolean root) {
				this.name = name;
				this.what = what;
				this.root = root;
			}

			public void enter() {
				log.add("enter " + name);
			}

			public void exit() {
				log.add("exit " + name);
				// Only P's exit releases the latch, and P exits last on quit, after B.
				if (root)
					done.countDown();
			}

			public boolean processMessage(Message m) {
				if (root && m.what == 9) { // queue a burst from the machine's thread
					sendMessage(1); // A leaves it to P
					sendMessage(2); // A defers it and moves to B
					sendMessage(3); // nobody handles it; the deferred 2 must come first
					sendMessage(1);
					quit();
					return true;
				}
				// Returning false passes the message to the parent state: the 3 reaches P, which
				// also returns false, so nobody logs it.
				if (m.what != what)
					return false;
				log.add(name + ":" + m.what);
				if (this == a) {
					// Deferring before the transition makes B see the same 2 first in its new
					// state, which gives the B:2 entry right after enter B.
					deferMessage(m);
					transitionTo(b);
				}
				return true;
			}
		}
	}

	@Test
	public void unhandledGoesToParentAndDeferredComesFirstAfterTransition() throws Exception {
		Machine sm = new Machine();
		sm.start();
		sm.sendMessage(9);
		assertTrue(sm.done.await(5, TimeUnit.SECONDS));
		// Trace: 9 falls through A to P, which queues 1, 2, 3, 1 and quits. The first 1 goes from
		// A to P (P:1). A logs 2, defers it and gives way to B. The deferred 2 runs in B before 3,
		// which nobody takes. The last 1 goes from B to P, and quitting exits B, then P.
		assertEquals("[enter P, enter A, P:1, A:2, exit A, enter B, B:2, P:1, exit B, exit P]",
				sm.log.toString());
	}
}
