package net.evvavan.imgurbrowser.events;

/**
 * Event to tell the drawer that a new page has been set as default
 */
public class NewDefaultPageEvent {
}
