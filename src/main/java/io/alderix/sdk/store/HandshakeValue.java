/*
 * Stores handshakes as an array and returns them sorted by creation time. It also merges check-ins
 * with their matching check-outs. pairHandshakes walks its input from front to back: each entry
 * with no checkout looks ahead for a same-beacon entry that is only a check-out, later than its
 * check-in. The search stops at a newer check-in from that beacon.
 */
package io.alderix.sdk.store;

import io.alderix.sdk.model.impl.Handshake;
import io.alderix.sdk.storage.StorageProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HandshakeValue extends ArrayValue<Handshake> {
	public HandshakeValue(StorageProvider provider) {
		super(provider, Handshake[].class, Handshake.class);
	}

	public void setHandshakes(List<Handshake> list) {
		super.setList(new ArrayList<>(list));
	}

	@Override
	protected Collection<Handshake> fetchList(boolean force) {
		// The base result is copied into an ArrayList, giving a mutable list to sort and return.
		ArrayList<Handshake> result = new ArrayList<>(super.fetchList(force));
		Collections.sort(result, new Comparator<Handshake>() {
			@Override
			public int compare(Handshake h1, Handshake h2) {
				// Ascending by createdAt, e.g. 100 sorts before 250.
				return new Long(h1.getCreatedAt()).compareTo(new Long(h2.getCreatedAt()));
			}
		});
		return result;
	}

	public List<Handshake> getHandshakes() {
		return new ArrayList<>(super.getList());
	}

	public List<Handshake> reloadHandshakes() {
		return new ArrayList<>(super.reloadList());
	}

	public List<Handshake> pairHandshakes(List<Handshake> handshakes) {
		List<Handshake> result = new ArrayList<>();
		List<Handshake> remaining = new ArrayList<>(handshakes);
		while (remaining.size() > 0) {
			Handshake first = remaining.get(0);
			remaining.remove(0);
			if (first.getCheckoutAt() == null) {
				Handshake match = findMatch(first, remaining);
				if (match != null) {
					remaining.remove(match);
					// The merged Handshake takes the check-in's place, and the matched check-out
					// was removed so it cannot be paired a second time.
					first = new Handshake(first, match);
				}
			}
			result.add(first);
		}
		return result;
	}

	private Handshake findMatch(Handshake handshake, List<Handshake> remaining) {
		for (Handshake other : remaining) {
			if (!sameBeacon(handshake, other)) {
				continue;
			}
			// A later check-in from the same beacon ends the search, so any check-out after it is
			// left for that newer visit.
			if (other.getCheckinAt() != null && other.getCheckinAt() > handshake.getCheckinAt()) {
				break;
			}
			if (other.getCheckinAt() == null && other.getCheckoutAt() > handshake.getCheckinAt()) {
				return other;
			}
		}
		return null;
	}

	private boolean sameBeacon(Handshake left, Handshake other) {
		// A null uuid on other matches any uuid; major and minor are compared with ==.
		return (other.getUuid() == null || left == null || other.getUuid().equals(left.getUuid())) &&
				other.getMajor() == left.getMajor() &&
				other.getMinor() == left.getMinor();
	}

	@Override
	public Collection<Handshake> reloadList() {
		return reloadHandshakes();
	}

	@Override
	public Collection<Handshake> getList() {
		return getHandshakes();
	}
}
