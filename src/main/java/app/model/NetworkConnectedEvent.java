/*
 * Empty event class with no fields; an instance carries no data.
 */
package app.model;

public class NetworkConnectedEvent {
}
