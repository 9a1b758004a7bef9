/*
 * Checks that DownLoadImgTask, a singleton download queue, reports a duplicate task once and a bad
 * URL as a failure. Two identical tasks are queued while a download counts as running; a third
 * task with a broken URL starts the work. The listener records labelId followed by the result, as
 * in l1true.
 */
package com.obdera.med.ebook.pad.read.task;

import com.obdera.test.Sandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class DownLoadImgTaskTest {

	@Test
	public void aQueuedImageIsDownloadedOnceAndReported() throws Exception {
		Sandbox.reset();
		Sandbox.shop();
		final List<String> ready = Collections.synchronizedList(new ArrayList<String>());
		DownLoadImgTask task = DownLoadImgTask.getInstance();
		task.setDownLoadReadyListener((ok, labelId) -> ready.add(labelId + ok));
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img");
		String image = "http://member.example/files/books/1/Images/a.png";
		// While threadIsRunning is true, addTask only queues; the third add, made with the flag
		// false, is expected to start processing.
		task.threadIsRunning = true; // as while a download runs: the tasks wait in the queue
		task.addTask("l1", image, dir + "/a.png");
		task.addTask("l1", image, dir + "/a.png");
		task.threadIsRunning = false;
		task.addTask("l2", image + "x", dir + "/b.png");
		assertTrue(Sandbox.await(() -> ready.size() == 2));
		// The extra 200 ms gives a duplicate report time to arrive; the list must still hold
		// exactly two entries.
		Thread.sleep(200);
		assertEquals("[l1true, l2false]", ready.toString());
		assertTrue(new File(dir, "a.png").length() > 0);
		// The task comes from getInstance, so its queue is cleared before the test ends.
		task.clear();
	}
}
