/*
 * Keeps, per bundle id, the items the scanner found, passing them to the observer when a bundle
 * starts and back when it stops. found is shared between event threads and start/stop, so it is
 * only touched under its own lock. Observer calls happen outside that lock.
 */
package com.ixnodor.transform.runtime.osgi.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.SynchronousBundleListener;

/**
 * Scans every bundle as it starts (and those already active when the watcher starts) and hands
 * what was found to the observer; when the bundle stops, the same items are handed back for
 * removal. Events are handled synchronously, on the thread that changes the bundle.
 */
public class SynchronousBundleWatcher<T> implements SynchronousBundleListener {

	private final BundleContext context;
	private final BundleScanner<T> scanner;
	private final BundleObserver<T> observer;
	private final Map<Long, List<T>> found = new HashMap<Long, List<T>>();

	public SynchronousBundleWatcher(BundleContext context, BundleScanner<T> scanner, BundleObserver<T> observer) {
		this.context = context;
		this.scanner = scanner;
		this.observer = observer;
	}

	public void start() {
		// The listener is added before the active bundles are walked, so a bundle starting in
		// between is not missed. If it is seen twice, adding keeps only the first.
		context.addBundleListener(this);
		for (Bundle bundle : context.getBundles()) {
			if (bundle.getState() == Bundle.ACTIVE) {
				adding(bundle);
			}
		}
	}

	public void stop() {
		context.removeBundleListener(this);
		// Every bundle is offered for removal, but only those with recorded items reach the
		// observer.
		for (Bundle bundle : context.getBundles()) {
			removing(bundle);
		}
		// Drops any entry still left, such as one for a bundle no longer listed, without calling
		// the observer.
		synchronized (found) {
			found.clear();
		}
	}

	public void bundleChanged(BundleEvent event) {
		switch (event.getType()) {
		case BundleEvent.STARTED:
			adding(event.getBundle());
			break;
		// STOPPING and UNINSTALLED both remove. Whichever comes second finds nothing left and does
		// nothing.
		case BundleEvent.STOPPING:
		case BundleEvent.UNINSTALLED:
			removing(event.getBundle());
			break;
		default:
			break;
		}
	}

	private void adding(Bundle bundle) {
		// The scan runs outside the lock, so a bundle may be scanned twice at once, but only the
		// first result to reach the map is recorded and passed on. A scan with no items records
		// nothing, so that bundle is skipped on removal.
		List<T> items = scanner.scan(bundle);
		if (items == null || items.isEmpty()) {
			return;
		}
		synchronized (found) {
			if (found.containsKey(bundle.getBundleId())) {
				return;
			}
			found.put(bundle.getBundleId(), items);
		}
		observer.addingEntries(bundle, items);
	}

	private void removing(Bundle bundle) {
		List<T> items;
		synchronized (found) {
			items = found.remove(bundle.getBundleId());
		}
		if (items != null) {
			observer.removingEntries(bundle, items);
		}
	}
}
