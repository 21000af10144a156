/*
 * Keeps one Client per profile name, plus a single ErrorEvent queue shared by every client it
 * creates. findByName looks a name up and, when Flags.get() is non-null, builds and stores a
 * missing client. Listing methods return snapshot copies, and clear drops both the clients and the
 * queued events.
 */
package me.quanebex.matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class SessionRegistry implements ResourceFactory {

	public final Map<String, Client> clients;

	public boolean closed = false;

	public final LinkedBlockingQueue<ErrorEvent> events;

	public SessionRegistry() {
		this.clients = new HashMap<>();
		this.events = new LinkedBlockingQueue<>();
	}

	/**
	 * Only clients created after this call see it, because findByName passes the flag's current
	 * value into each new Client.
	 */
	public void close() {
		this.closed = true;
	}

	/**
	 * Returns a new list, so editing the list leaves the map unchanged.
	 */
	public List<String> getClientNames() {
		return new ArrayList<>(this.clients.keySet());
	}

	public List<Client> getClients() {
		return new ArrayList<>(this.clients.values());
	}

	/**
	 * Synchronized, so concurrent calls for the same new name create it once. When Flags.get() is
	 * null it returns whatever is stored, possibly null, and creates nothing.
	 */
	public synchronized Named findByName(String profile) {
		Client toCreate = this.clients.get(profile);
		try {
			if (Flags.get() == null)
				return toCreate; 
			try {
				if (toCreate == null) {
					toCreate = new Client(profile, this.events, this.closed);
					this.clients.put(profile, toCreate);
				} 
			} catch (RuntimeException exception) {
				throw rethrow(exception);
			} 
		} catch (RuntimeException exception) {
			throw rethrow(exception);
		} 
		return toCreate;
	}
	
	public void clear() {
		this.clients.clear();
		events.clear();
	}

	public LinkedBlockingQueue<ErrorEvent> getEvents() {
		return this.events;
	}

	private static RuntimeException rethrow(RuntimeException exception) {
		return exception;
	}
}
